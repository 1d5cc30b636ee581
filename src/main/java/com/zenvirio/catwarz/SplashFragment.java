/*
 * Shows a splash image while startup work runs, then switches to the "Main" fragment once
 * IncrementLoad has been called LoadCount times while "Splash" is active. Each time the fragment
 * is shown it starts Authenticate, queues cats on the Main fragment and loads the first Top cat.
 * Authenticate either reuses a stored username or requests a new user id from the server. Both
 * paths end in postAuthentication on the UI thread, which registers with Google Cloud Messaging,
 * sends the registration id to the backend and loads the user's first cat. The load counters are
 * private static and only ever incremented here, so the switch depends on the total number of
 * calls made during the process.
 */
package com.zenvirio.catwarz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashFragment extends Fragment {
	private static final String TAG = "SplashFragment";
    /**
     * Number of IncrementLoad calls needed before the switch: with 6, the first five calls only
     * log, and the sixth makes LoadCurrent reach 6 and triggers it.
     */
    private static int LoadCount = 6;
    private static int LoadCurrent = 0;
    /**
     * Static and set only by onCreateView, so onHiddenChanged requires the view to have been
     * created first.
     */
    private static ImageView img_splash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        img_splash = (ImageView) rootView.findViewById(R.id.img_splash);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            // The splash bitmap is loaded each time the fragment is shown and released when it is
            // hidden, so it does not stay in memory while other fragments are visible.
            Graphics.LoadBitmap(getResources(), img_splash, R.drawable.splash, 200, 200);


            // Runs in the background, so authentication finishes after the preloading below has
            // started.
            new Authenticate().execute();

			/*
			 * Preload some images
			 */
            MainActivityFragment mainFragment = (MainActivityFragment) Fragments.Get("Main");
            // Called twice, so the queue holds two rounds of cats before SetCatsFromQueue moves
            // them into view at the end of loading.
            mainFragment.AddCatsToQueue();
            mainFragment.AddCatsToQueue();

            TopFragment topFragment = (TopFragment) Fragments.Get("Top");
            topFragment.LoadCat(1);
        }
        else {
            // Swaps in a transparent colour so the splash bitmap is no longer referenced by the
            // view.
            img_splash.setImageResource(android.R.color.transparent);
        }
    }

    public static void IncrementLoad() {
        // Same as IncrementLoad with a status message, but logs only the counter.
        IncrementLoad(null);
    }

    /**
     * Counts one finished load step; calls made while "Splash" is not active are ignored and not
     * counted. Once LoadCurrent is at least LoadCount, the queued cats are moved into Main before
     * Main is shown, so it appears with them already set.
     */
    public static void IncrementLoad(String StatusMessage) {
        if (Fragments.isActive("Splash")) {
            LoadCurrent++;
            //debug
            final String msg = "Loading: " + LoadCurrent + " of " + LoadCount;
            String message = (StatusMessage != null) ? (msg + " " + StatusMessage) : msg;
            Log.i(TAG, message);

            if (LoadCurrent >= LoadCount) {
                if (Fragments.isActive("Splash")) {
                    Log.d(TAG, "LOADED: Switching to Main View");
                    MainActivityFragment f = (MainActivityFragment) Fragments.Get("Main");
                    f.SetCatsFromQueue();

                    Fragments.Show("Main");
                }
            }
        }
    }

    /**
     * Runs off the UI thread: reads the stored username and, if none is stored, asks
     * "user/request" for a new id. The returned JSON is applied in onPostExecute, while a
     * returning user is handled straight away through runOnUiThread.
     */
    private class Authenticate extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(Void... args) {
        	/*
        	 * Check for existing Username
        	 */
            MainActivity.sharedPreferences = getActivity().getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
            // An empty default means no username has been saved, which marks a new user below.
            String username = MainActivity.sharedPreferences.getString("username", "");

            boolean newuser = username.isEmpty();

            // For a returning user, postAuthentication is handed to the UI thread, as it starts
            // tasks and may show a dialog. json stays null, so onPostExecute does nothing more.
            if (!newuser) {
                // The username is set before postAuthentication is queued, so the backend call in
                // SendRegistrationToBackend can read it through getUsername.
                MainActivity.setUsername(username);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        postAuthentication();
                    }
                });
            }

            JSONObject json = null;
            if (newuser) {
            	/*
            	 * Request a User ID
            	 */
                try {
                    // If the response is not valid JSON, the exception is logged and json stays
                    // null, so a new user then gets neither a username nor a GCM registration.
                    String result = Network.GetHttp("user/request");
                    json = new JSONObject(result);
                    Log.d(TAG, json.toString());
                }
                catch (JSONException e) {
                    Log.e(TAG, "Failed to get User ID", e);
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (result != null) {
                /*
                 * Set the returned User ID
                 */
                try {
                	// Expects a "user_id" key; if it is missing, the exception is logged and
                	// postAuthentication still runs without a username being set.
                	Log.d(TAG, "Setting Username: " + result.getString("user_id"));
                    MainActivity.setUsername(result.getString("user_id"));
                }
                catch (JSONException e) {
                    Log.e(TAG, "Failed to set User ID", e);
                }

                postAuthentication();
            }
        }

        /**
         * Runs on the UI thread in both paths. It registers for push messages first, then loads
         * the first cat of the "MyCats" fragment.
         */
        private void postAuthentication() {
            RegisterPlayServices();

			/*
			 * Load user cats
			 */
            ((MyCatsFragment) Fragments.Get("MyCats")).LoadCat(1);
        }

        /**
         * A valid stored id is sent to the backend again. Otherwise RegisterInBackground obtains a
         * new id, and that task sends it to the backend only if registration succeeds. Nothing is
         * registered when Play Services is unavailable.
         */
        private void RegisterPlayServices() {
            if (checkPlayServices()) {
                MainActivity.googleCloudMessaging = GoogleCloudMessaging.getInstance(getActivity().getApplicationContext());
                MainActivity.GCMRegistrationId = getRegistrationId(getActivity().getApplicationContext());

                if (MainActivity.GCMRegistrationId.isEmpty()) {
                    Log.i(TAG, "Registering GCM");
                    new RegisterInBackground().execute();
                }
                else {
                    Log.i(TAG, "Existing GCM Registration: " + MainActivity.GCMRegistrationId);
                    new SendRegistrationToBackend().execute(MainActivity.GCMRegistrationId);
                }
            }
            else {
                Log.i(TAG, "No valid Google Play Services APK found");
            }
        }

        /**
         * Returns the stored GCM id, or "" when none is stored or it was saved under another app
         * version. For example, an id stored with appVersion 3 is dropped when the current version
         * is 4. The Integer.MAX_VALUE default makes an id with no stored version count as changed
         * for any current version other than Integer.MAX_VALUE.
         */
        public String getRegistrationId(Context context) {
            //get sharedpref
            final SharedPreferences prefs = getGCMPreferences(context);
            //registation value
            String registrationId = prefs.getString("registration_id", "");
            //empty or not
            if (!registrationId.isEmpty()) {
                //get stored app version
                int registeredVersion = prefs.getInt("appVersion", Integer.MAX_VALUE);
                int currentVersion = Utils.AppVersion(context);

                if (registeredVersion != currentVersion) {
                    Log.i(TAG, "App version changed");
                    registrationId = "";
                }
            }
            else {
                Log.i(TAG, "Registration not found");
            }
            return registrationId;
        }

        /**
         * Returns true only on ConnectionResult.SUCCESS. A recoverable error shows the Play
         * Services dialog with request code 9000, and an unrecoverable one finishes the activity;
         * both return false.
         */
        public boolean checkPlayServices() {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 9000).show();
                }
                else {
                    Log.i(TAG, "This device is not supported");
                    getActivity().finish();
                }
                return false;
            }
            else {
                Log.i(TAG, "Play Services Supported and Connected");
            }
            return true;
        }

        private SharedPreferences getGCMPreferences(Context context) {
            // Uses the same preferences file as the username in doInBackground, so the GCM keys
            // and "username" live side by side.
            return context.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        }

        /**
         * Obtains a new GCM id on a background thread, stores it with the app version, and then
         * passes it to SendRegistrationToBackend.
         */
        private class RegisterInBackground extends AsyncTask<Void, Void, String> {
            @Override
            protected String doInBackground(Void... params) {
                // On IOException the global ID keeps its earlier, empty value, and onPostExecute
                // sends nothing to the backend.
                String msg = "";
                try {
                    if (MainActivity.googleCloudMessaging == null) {
                        MainActivity.googleCloudMessaging = GoogleCloudMessaging.getInstance(getActivity().getApplicationContext());
                    }
                    MainActivity.GCMRegistrationId = MainActivity.googleCloudMessaging.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + MainActivity.GCMRegistrationId;

                    //persist the registration id
                    storeRegistrationId(getActivity().getApplicationContext(), MainActivity.GCMRegistrationId);
                }
                catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // The message returned by doInBackground is ignored; only the shared registration
                // id decides whether anything is sent.
                if (!MainActivity.GCMRegistrationId.isEmpty())
                    new SendRegistrationToBackend().execute(MainActivity.GCMRegistrationId);
            }

            /**
             * Saves the app version next to the id so that getRegistrationId can drop the id after
             * an upgrade. commit writes synchronously, which this background thread can afford.
             */
            public void storeRegistrationId(Context context, String regId) {
                final SharedPreferences prefs = getGCMPreferences(context);
                int appVersion = Utils.AppVersion(context);
                Log.i(TAG, "Saving regId on app version " + appVersion);
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("registration_id", regId);
                editor.putInt("appVersion", appVersion);
                editor.commit();
            }
        }

        /**
         * Sends a GET to "user/gcm/<username>/<id>", so user "abc" with id "xyz" becomes
         * "user/gcm/abc/xyz". Both values are inserted as they are, and the response is only
         * logged.
         */
        private class SendRegistrationToBackend extends AsyncTask<String, Void, JSONObject> {
            /**
             * Shadows the outer TAG so this task's log lines carry their own tag.
             */
            private String TAG = "SendRegistrationToBackend";

            @Override
            protected JSONObject doInBackground(String... params) {
                JSONObject json = null;
                try {
                    Log.d(TAG, "Getting Username");
                    /*
                     * Get user name
                     */
                    String username = MainActivity.getUsername();
                    String response = Network.GetHttp("user/gcm/" + username + "/" + params[0]);
                    json = new JSONObject(response);
                }
                catch (JSONException ex) {
                    Log.e(TAG, ex.toString());
                }
                return json;
            }

            @Override
            protected void onPostExecute(JSONObject result) {
                if (result != null) {
                    Log.d(TAG, result.toString());
                }
            }
        }

    }
}
