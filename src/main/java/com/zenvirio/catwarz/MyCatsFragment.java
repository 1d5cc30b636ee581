/*
 * Shows the user's own cats in the inherited image slider: LoadCat requests the per-user list and
 * ignores its id argument, and showError replaces the error text with an upload hint.
 */
package com.zenvirio.catwarz;

import android.util.Log;
import android.view.View;

public class MyCatsFragment extends ImageSliderFragment {
    private static final String TAG = "MyCatsFragment";

    public void LoadCat(int id) {
        Log.d(TAG,"Getting Username");
        new GetCat().execute("cat/my/" + MainActivity.getUsername());
    }

    @Override
    protected void showError() {
        textView_error.setText("After you upload a picture of one or more of your cats, they will appear here, so you can see how they rank");
        textView_error.setVisibility(View.VISIBLE);
    }
}
