/*
 * Fills home-screen widgets with pictures of top-ranked cats. For each widget id, onUpdate builds
 * a layout with a placeholder logo and a tap that opens MainActivity. GetCat then fetches the
 * "cat/top" list, and LoadCatImage downloads the chosen cat's image and pushes the views to that
 * widget. The appWidgetManager field is set in onUpdate and read later by LoadCatImage, so both
 * tasks depend on that call having run.
 */
package com.zenvirio.catwarz;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCatWidgetProvider extends AppWidgetProvider {
    /**
     * Kept so LoadCatImage can update the widget after onUpdate has returned.
     */
    private AppWidgetManager appWidgetManager;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        this.appWidgetManager = appWidgetManager;

        for (int i = 0, N = appWidgetIds.length; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.topcat_appwidget);
            views.setOnClickPendingIntent(R.id.img_cat, pendingIntent);
            // These views are pushed only by LoadCatImage, so the logo and click action reach the
            // widget only when an image load gets that far.
            views.setImageViewResource(R.id.img_cat, R.drawable.logo);

            // The rank is the loop index, so the first widget id in the array shows cat 0 of the
            // top list and the second shows cat 1. A list shorter than that makes getJSONObject
            // throw, which is logged.
            new GetCat(views, i, appWidgetId).execute();

            Toast.makeText(context, "Widget Added", Toast.LENGTH_SHORT).show();
        }
    }

    private class GetCat extends AsyncTask<Integer, Void, JSONArray> {
        private static final String TAG = "Widget/GetCat";

        private RemoteViews views;
        private int rank;
        private int appWidgetId;

        public GetCat(RemoteViews views, int rank, int appWidgetId) {
            super();
            this.views = views;
            this.rank = rank;
            this.appWidgetId = appWidgetId;
        }

        @Override
        protected JSONArray doInBackground(Integer... params) {
            // Null when the response is not a valid JSON array; onPostExecute then stops without
            // changing the widget.
            JSONArray json = null;

            try {
                String response = Network.GetHttp("cat/top");
                json = new JSONArray(response);
            }
            catch (JSONException ex) {
                Log.e(TAG, ex.toString());
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONArray json) {
            if (json == null) {
                return;
            }
            try {
                JSONObject cat = json.getJSONObject(this.rank);

                // Only id, path and score are copied, and only path is used to fetch the image.
                CatData catData = new CatData();
                catData.id = cat.getInt("id");
                catData.path = cat.getString("path");
                catData.score = cat.getInt("score");

                new LoadCatImage(views, rank, appWidgetId).execute(catData);
            }
            catch (JSONException ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }

    private class LoadCatImage extends AsyncTask<CatData, Void, Void> {
        private static final String TAG = "Widget/LoadCatImage";

        private RemoteViews views;
        private int rank;
        private int appWidgetId;

        public LoadCatImage(RemoteViews views, int rank, int appWidgetId) {
            super();
            this.views = views;
            this.rank = rank;
            this.appWidgetId = appWidgetId;
        }

        @Override
        protected Void doInBackground(CatData... params) {
            CatData cat = params[0];

            // Downloads on the worker thread, then sets the bitmap and sends the update from that
            // same thread.
            Bitmap bitmap = Network.GetHttpImage(cat.path);
            views.setImageViewBitmap(R.id.img_cat, bitmap);

            appWidgetManager.updateAppWidget(appWidgetId, views);

            return null;
        }
    }


}
