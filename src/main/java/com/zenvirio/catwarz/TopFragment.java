/*
 * Fills the inherited image slider with cats from "cat/trending" and, when showError is called,
 * shows a notice that new images are available. The log below prints Cats before GetCat has
 * finished.
 */
package com.zenvirio.catwarz;

import android.util.Log;
import android.view.View;

public class TopFragment extends ImageSliderFragment {
    private static final String TAG = "TopFragment";

    public void LoadCat(int Direction) {
        Log.d(TAG, "LoadCat()");

        //Load up trending cats
        new GetCat().execute("cat/trending");

        Log.d(TAG, Cats.toString());
    }

    @Override
    protected void showError() {
        //Show there are new images
        textView_error.setText("There are new images to show");
        textView_error.setVisibility(View.VISIBLE);
    }
}
