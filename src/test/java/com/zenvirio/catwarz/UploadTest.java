package com.zenvirio.catwarz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.CatServer;

public class UploadTest extends AppRunner {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        controller = Start();
        activity = controller.get();
    }

    @Test
    public void pickedPictureBecomesNamedCatOfUser() throws Exception {
        byte[] picture = Files.readAllBytes(Paths.get("stubs/cats/ginger.png"));
        Uri uri = Uri.parse("content://pictures/ginger.png");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_add);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // the Upload screen shows the picture once the server has made it a cat
        ImageView image = activity.findViewById(R.id.img_cat);
        WaitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == 0xffe65a14);
        CatServer.Cat cat = server.cats.get("6");
        assertEquals(MainActivity.getUsername(), cat.owner);
        assertArrayEquals(picture, server.pictures.get(cat.path));
        assertTrue(Fragments.isActive("Upload"));

        ((EditText) activity.findViewById(R.id.edit_name)).setText("Mittens");
        ((EditText) activity.findViewById(R.id.edit_desc)).setText("Sits in boxes");
        Button save = activity.findViewById(R.id.button_save);
        save.performClick();
        WaitFor(() -> save.getText().toString().equals("Saved"));
        assertEquals("Your cat has been added", ShadowToast.getTextOfLatestToast());
        assertEquals("Mittens", cat.name);
        assertEquals("Sits in boxes", cat.description);
    }

    @Test
    public void saveWithoutUploadDoesNothing() throws Exception {
        Button save = activity.findViewById(R.id.button_save);
        save.performClick();
        assertEquals("Save", save.getText().toString());
        assertTrue(save.isEnabled());
    }

    @Test
    public void saveThatServerRejectsCanBeTriedAgain() throws Exception {
        // a cat that the server doesn't know
        UploadFragment.setCat_id(99);
        Button save = activity.findViewById(R.id.button_save);
        save.performClick();
        WaitFor(save::isEnabled);
        assertEquals("Save", save.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveFinishesAfterUserLeaves() throws Exception {
        UploadFragment.setCat_id(1);
        Button save = activity.findViewById(R.id.button_save);
        Hold();
        save.performClick();
        controller.pause().stop().destroy();

        Release();
        WaitFor(() -> save.getText().toString().equals("Saved"));
        assertEquals("Your cat has been added", ShadowToast.getTextOfLatestToast());
    }
}
