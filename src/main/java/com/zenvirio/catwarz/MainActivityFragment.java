package com.zenvirio.catwarz;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivityFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "MainActivityFragment";

    private static ArrayList<CatData> catQueue = new ArrayList<>();
    private static HashMap<Integer, Integer> TextViewVisibility = new HashMap<>();

    private Boolean refreshPaused = false;

    private static TextView textView_score;
    private static TextView textView_instructions;
    private static TextView textView_name;
    private static TextView textView_description;
    private static TextView textView_refresh;
    private static ImageView imageView_cat_top;
    private static ImageView imageView_cat_bottom;

    private View selectedImage;
    private View notSelectedImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main, container, false);

        imageView_cat_top = (ImageView) v.findViewById(R.id.cat_top);
        imageView_cat_bottom = (ImageView) v.findViewById(R.id.cat_bottom);
        textView_score = (TextView) v.findViewById(R.id.txt_score);
        textView_instructions = (TextView) v.findViewById(R.id.txt_instructions);
        textView_name = (TextView) v.findViewById(R.id.txt_name);
        textView_description = (TextView) v.findViewById(R.id.txt_description);
        textView_refresh = (TextView) v.findViewById(R.id.txt_refresh);

        textView_refresh.setOnClickListener(this);
        TextViewVisibility.put(textView_refresh.getId(), View.INVISIBLE);

        imageView_cat_top.setOnClickListener(this);
        imageView_cat_bottom.setOnClickListener(this);

        AdView adView = (AdView)v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if(!hidden) {
            getActivity().invalidateOptionsMenu();
            Log.d(TAG, "Queue Size: " + catQueue.size());
            for (int i = catQueue.size(); i < 2; i++) {
                AddCatsToQueue();
            }
        }
        else {
            Log.d(TAG,"onHiddenChanged() == Hiding");
            catQueue.clear();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_share);
        item.setVisible(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_refresh:
                if (TextViewVisibility.get(v.getId()) != View.INVISIBLE)
                    ToggleRefreshPause();
                break;
            default:
                // a cat image takes a vote only once SetCatsFromQueue has put a cat in it
                if (Boolean.FALSE.equals(v.getTag(R.id.loading)))
                    new SetCutestCat(v).execute((CatData)v.getTag(R.id.CatData));
                break;
        }

    }

    private void ToggleRefreshPause() {
        if (!refreshPaused) {
            refreshPaused = true;
            textView_refresh.setText("Paused. Click to view next set of cats");
        }
        else {
            refreshPaused = false;
            ResetImages();
        }
    }

    //
    // SetCutestCat: Upon selection of a cat, this task will be run
    // It upvotes the cutest cat that was selected, then initializes an animation sequence
    // to show one cat getting selected, the other fading out, and then brings up new cat images
    // from the queue
    //
    private class SetCutestCat extends AsyncTask<CatData, Void, JSONObject> {
        private static final String TAG = "SetCutestCat";
        public SetCutestCat(View v){
            // we stash which cat was selected.
            selectedImage = v;
        }

        // perform some UI cleanup first
        @Override
        protected void onPreExecute() {
            // Grab the height of the device screen
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screen_height = size.y;

            // since someone has clicked on a cat, we can remove the "Select Cutest Cat" instructions
            textView_instructions.setVisibility(View.INVISIBLE);

            // Determine which cat not to animate and stash it
            notSelectedImage = selectedImage.getId() == R.id.cat_top ? imageView_cat_bottom : imageView_cat_top;

            // Create the animation for the picture that has been selected
            // direction variable defines down (positive) for cat_top, or up (negative) for cat_bottom
            int direction = selectedImage.getId() == R.id.cat_top ? 1 : -1;
            TranslateAnimation translateAnimation_selected = new TranslateAnimation(0,0,0, (screen_height / 4) * direction);
            translateAnimation_selected.setDuration(1000);
            translateAnimation_selected.setFillAfter(true);
            // animate the selectedImage.
            selectedImage.startAnimation(translateAnimation_selected);

            // Create the animation for the picture that was NOT selected
            // first we create an animation that alpha's the image from opaque to transparent
            // at the same time we'll shrink it to a pin-point
            AnimationSet not_selected_animationSet = new AnimationSet(true);
            not_selected_animationSet.setDuration(750);
            not_selected_animationSet.setFillAfter(true);
            //scale the bitmap from 100% to 0% on both axes.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0, 1, 1);
            // make the image transparent
            AlphaAnimation alphaAnimation_cat = new AlphaAnimation(1, 0);
            // add the animation to the AnimationSet
            not_selected_animationSet.addAnimation(scaleAnimation);
            not_selected_animationSet.addAnimation(alphaAnimation_cat);
            // animate the notSelectedImage.
            notSelectedImage.startAnimation(not_selected_animationSet);

            // Fetch more cats into the queue
            AddCatsToQueue();

            // Show Upvote Label
            ShowTextView(textView_score, "Score: " + (((CatData)selectedImage.getTag(R.id.CatData)).score + 1));

            // Show Cat name and breed
            ShowTextView(textView_name, ((CatData)selectedImage.getTag(R.id.CatData)).name);

            // Show Cat Description
            ShowTextView(textView_description, ((CatData)selectedImage.getTag(R.id.CatData)).description);

            // Create the 3 second count down
            ShowTextView(textView_refresh, "");
            ValueAnimator valueAnimator = ValueAnimator.ofInt(3, 0);
            valueAnimator.setDuration(3000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (refreshPaused)
                        return;

                    Integer value = (Integer)animation.getAnimatedValue();
                    if (value > 0)
                        textView_refresh.setText("Click here to pause refresh -- " + value + " seconds");
                    else {
                        textView_refresh.setText("Loading next set of cats...");

                        // now call the method to reset the images
                        ResetImages();
                    }
                }
            });
            valueAnimator.start();
        }

        // Increase our upvote of the cutestCat(s)
        @Override
        protected JSONObject doInBackground(CatData... cat_obj) {
            CatData cat = cat_obj[0];

            JSONObject j = null;

            try {
                Log.d(TAG,"Getting Username");
                j = new JSONObject(Network.GetHttp("cat/score/" + cat.id + "/" + MainActivity.getUsername()));
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            return j;
        }

    }

    // Get the next cats from the server
    public void AddCatsToQueue() {
        new GetCat().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    //
    // GetCat: AsyncTask Class that will connect to the servers, receive cat data with image paths,
    // and then spin up another AsyncTask to download each image
    //
    private class GetCat extends AsyncTask<String, Void, JSONArray> {
        private static final String TAG = "GetCat";

        @Override
        protected JSONArray doInBackground(String... s) {
            JSONArray j = null;

            try {
                // GET the cat path from the server side cat API
                String json_raw = Network.GetHttp("cat");
                j = new JSONArray(json_raw);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            return j;
        }

        @Override
        protected void onPostExecute(JSONArray j) {
            // nothing to queue if the response could not be parsed
            if (j == null)
                return;

            try {
                Log.d(TAG, j.toString());

                for (int i = 0; i < j.length(); i++) {
                    JSONObject c = j.getJSONObject(i);
                    Log.d(TAG, c.toString());

                    CatData cat = new CatData();
                    cat.id = c.getInt("id");
                    cat.path = c.getString("path");
                    cat.score = c.getInt("score");
                    cat.name = c.getString("name");
                    cat.description = c.getString("description");

                    new GetCatImages().execute(cat);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    //
    // GetCatImages: AsyncTask to retrieve actual cat images from previously downloaded file path and
    // set the correct bitmap within the CatData object, which then joins the queue
    //
    private class GetCatImages extends AsyncTask<CatData, Void, Bitmap>{
        private static final String TAG = "GetCatImages";
        private CatData catData;
        @Override
        protected Bitmap doInBackground(CatData... cd) {
            catData = cd[0];
            // retrieve the bitmap
            return Graphics.GetBitmap(getActivity(), catData.path, 0.4f);
        }

        @Override
        protected  void onPostExecute(Bitmap bitmap) {
            catData.bitmap = bitmap;
            if (bitmap != null)
                catQueue.add(catData);
            SplashFragment.IncrementLoad();
        }
    }

    private void ResetImages(){
        // restart the animation of our two cats. The new queued cats are only revealed once the
        // animations have finished.
        ///////////////////////////
        // animate the image that *WAS* selected. this is a dummy animation just getting it back to
        // its starting point after animation was over. The image views show the loading graphic
        // during this animation.

        TranslateAnimation translateAnimation_restart = new TranslateAnimation(0,0,0, 0);
        translateAnimation_restart.setDuration(1000);
        translateAnimation_restart.setFillAfter(true);
        selectedImage.startAnimation(translateAnimation_restart);

        // animate the image that *WAS NOT* selected. This animation scales the image back up from
        // a pin-point. It also makes the image visible just in-case it had been removed.
        ScaleAnimation scaleAnimation_restart = new ScaleAnimation(1, 1, 1, 1);
        scaleAnimation_restart.setDuration(1000);
        scaleAnimation_restart.setFillAfter(true);
        notSelectedImage.setVisibility(View.VISIBLE);
        notSelectedImage.startAnimation(scaleAnimation_restart);

        textView_instructions.setVisibility(View.VISIBLE);

        HideTextView(textView_score);
        HideTextView(textView_name);
        HideTextView(textView_description);
        HideTextView(textView_refresh);

        // Clear the current cat image views, put a loading
        // graphic in and bring them to the front so the user can't click on them
        // yet.

        imageView_cat_bottom.setImageResource(R.drawable.loading);
        imageView_cat_top.setImageResource(R.drawable.loading);

        // instead of saying "Select cutest cat", change instructions text to "Loading"
        textView_instructions.setText(R.string.loading);

        imageView_cat_bottom.setTag(R.id.loading,true);
        imageView_cat_top.setTag(R.id.loading,true);

        // this'll make sure the loading icon stays on TOP of the picture so the user can't
        // click on the image
        // this is doubly important if the queue of images isn't ready yet
        imageView_cat_top.bringToFront();
        imageView_cat_bottom.bringToFront();
        getView().findViewById(R.id.adView).bringToFront();

        // Wait for the animation to finish before setting the next cats
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetCatsFromQueue();
            }
        }, 1000);
    }

    // Set the cats in the view (if available) from the top of the queue
    public void SetCatsFromQueue() {
        if (catQueue.size() < 2) {
            return;
        }

        Log.d(TAG, "Queue Size: " + catQueue.size());

        imageView_cat_top.setImageBitmap(Graphics.ResizeBitmap(getActivity(), catQueue.get(0).bitmap, 0.4f));
        imageView_cat_bottom.setImageBitmap(Graphics.ResizeBitmap(getActivity(), catQueue.get(1).bitmap, 0.4f));

        imageView_cat_top.setTag(R.id.loading, false);
        imageView_cat_bottom.setTag(R.id.loading, false);

        imageView_cat_top.setTag(R.id.CatData,catQueue.get(0));
        imageView_cat_bottom.setTag(R.id.CatData,catQueue.get(1));

        textView_instructions.setText(R.string.select);

        catQueue.remove(0);
        catQueue.remove(0);
    }

    // Show that a text view has been selected
    private void ShowTextView(TextView t, String text) {
        // it seems that the name and breed sometimes is set as the string "null" if they haven't been set by anyone yet. Don't show those.
        if (text == null || text.equals("null"))
            return;

        t.setText(text);

        AlphaAnimation alphaAnimation_textView = new AlphaAnimation(0, 1);
        alphaAnimation_textView.setDuration(500);
        alphaAnimation_textView.setFillAfter(true);
        t.bringToFront();
        t.startAnimation(alphaAnimation_textView);
        TextViewVisibility.put(t.getId(), View.VISIBLE);
    }

    private void HideTextView(TextView t) {
        AlphaAnimation alphaAnimation_textView = new AlphaAnimation(1, 0);
        alphaAnimation_textView.setDuration(500);
        alphaAnimation_textView.setFillAfter(true);
        t.startAnimation(alphaAnimation_textView);
        TextViewVisibility.put(t.getId(), View.INVISIBLE);
    }
}
