package com.zenvirio.catwarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class StartTest extends AppRunner {
    @Test
    public void newUserReachesVoteScreenWithTwoCats() throws Exception {
        MainActivity activity = Start().get();
        String user = MainActivity.getUsername();
        WaitFor(() -> !server.users.get(user).isEmpty());

        assertEquals(1, server.users.size());
        assertEquals(MainActivity.GCMRegistrationId, server.users.get(user));

        ImageView top = activity.findViewById(R.id.cat_top);
        ImageView bottom = activity.findViewById(R.id.cat_bottom);
        CatData topCat = (CatData) top.getTag(R.id.CatData);
        CatData bottomCat = (CatData) bottom.getTag(R.id.CatData);
        assertNotEquals(topCat.id, bottomCat.id);
        assertTrue(top.getDrawable() instanceof BitmapDrawable);
        assertTrue(bottom.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void returningUserKeepsUsername() throws Exception {
        ActivityController<MainActivity> first = Start();
        String user = MainActivity.getUsername();
        WaitFor(() -> !server.users.get(user).isEmpty());
        first.pause().stop().destroy();

        Start();
        assertEquals(user, MainActivity.getUsername());
        assertEquals(1, server.users.size());
    }

    @Test
    public void menuShowsScreensAndHidesShareOnVoteScreen() throws Exception {
        ShadowActivity activity = shadowOf(Start().get());
        WaitFor(() -> !Share(activity).isVisible());

        activity.clickMenuItem(R.id.action_top);
        assertTrue(Fragments.isActive("Top"));
        WaitFor(() -> Share(activity).isVisible());

        activity.clickMenuItem(R.id.action_mycats);
        assertTrue(Fragments.isActive("MyCats"));

        activity.clickMenuItem(R.id.action_main);
        assertTrue(Fragments.isActive("Main"));
        WaitFor(() -> !Share(activity).isVisible());
    }

    private static MenuItem Share(ShadowActivity activity) {
        return activity.getOptionsMenu().findItem(R.id.action_share);
    }
}
