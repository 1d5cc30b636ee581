/*
 * Lets the user name and describe an uploaded cat. The static setCat_id and setCat_bitmap supply
 * the target cat and its picture, and Save posts the name and description to "cat/set/<id>", with
 * the button's text and enabled state tracking progress. All views are static fields set in
 * onCreateView, so the static setters require a view to have been created and act on the most
 * recent one.
 */
package com.zenvirio.catwarz;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class UploadFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "UploadFragment";
    private static ImageView imageView_cat;
    private static EditText editText_name;
    private static EditText editText_desc;
    private static TextView textView_uploading;
    private static Button button_send;
    /**
     * Zero means no cat has been set yet; Save does nothing until the id is positive, and id 42,
     * for example, posts to "cat/set/42".
     */
    private static int cat_id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_upload, container, false);

        imageView_cat = (ImageView) rootView.findViewById(R.id.img_cat);
        textView_uploading = (TextView) rootView.findViewById(R.id.txt_uploading);
        button_send = (Button) rootView.findViewById(R.id.button_save);
        editText_name = (EditText) rootView.findViewById(R.id.edit_name);
        editText_desc = (EditText) rootView.findViewById(R.id.edit_desc);

        button_send.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the image and the status text are reset; the name and description fields, and
        // cat_id, keep their values.
        if (hidden) {
            //Attempt to reset
            imageView_cat.setImageResource(R.drawable.loading);
            textView_uploading.setText(R.string.adding);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_save:
                // Clicks with no cat set are silently ignored.
                if (cat_id > 0) {
                    button_send.setText("Saving...");
                    // Disabled to stop repeat sends, until a failed save or setCat_bitmap for the
                    // next cat enables it.
                    button_send.setEnabled(false);

					/*
					 * Close Keyboard
					 */
                    if (getView() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }

                    // The field texts are read on the UI thread at click time and handed to the
                    // task, which then does not touch the views.
                    new SendData(editText_name.getText().toString(), editText_desc.getText().toString()).execute();
                }
                break;
        }
    }

    public static void setCat_id(int cat_id) {
        // Sets the id that the next SendData will use.
        UploadFragment.cat_id = cat_id;
    }

    // Shows the uploaded picture and readies Save for the new cat
    public static void setCat_bitmap(Bitmap bitmap) {
        imageView_cat.setImageBitmap(bitmap);
        button_send.setText("Save");
        button_send.setEnabled(true);
    }

    /**
     * Posts the name and description off the UI thread and updates the Save button with the
     * outcome.
     */
    private class SendData extends AsyncTask<String, Void, Boolean> {
        private static final String TAG = "SendData";

        private String name;
        private String desc;

        public SendData(String name, String desc) {
            this.name = name;
            this.desc = desc;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // cat_id is read when the task runs, so a setCat_id call after the click changes the
            // target.
            return Network.SendPost("cat/set/" + cat_id, name, desc);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Nothing was saved: Save is ready for another try
            if (!result) {
                button_send.setText("Save");
                button_send.setEnabled(true);
                return;
            }

            // The button's context stays valid after this fragment has left its activity
            Toast.makeText(button_send.getContext(), "Your cat has been added", Toast.LENGTH_SHORT).show();

            button_send.setText("Saved");
        }

    }
}
