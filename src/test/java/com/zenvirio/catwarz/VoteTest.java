package com.zenvirio.catwarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import server.CatServer;

public class VoteTest extends AppRunner {
    private static final String PAUSED = "Paused. Click to view next set of cats";

    private MainActivity activity;
    private ImageView top;
    private TextView refresh;

    @Before
    public void setUp() throws Exception {
        activity = Start().get();
        top = activity.findViewById(R.id.cat_top);
        refresh = activity.findViewById(R.id.txt_refresh);
    }

    private String Text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void voteRaisesScoreThenNextPairShows() throws Exception {
        CatData voted = (CatData) top.getTag(R.id.CatData);
        CatServer.Cat cat = server.cats.get(String.valueOf(voted.id));
        int before = cat.score;

        top.performClick();
        assertEquals("Score: " + (before + 1), Text(R.id.txt_score));
        WaitFor(() -> Text(R.id.txt_refresh).equals("Click here to pause refresh -- 3 seconds"));
        WaitFor(() -> cat.score == before + 1);
        WaitFor(() -> top.getTag(R.id.CatData) != voted);
        assertEquals(activity.getString(R.string.select), Text(R.id.txt_instructions));

        // the countdown line is hidden again: a tap on it does nothing
        refresh.performClick();
        assertEquals("Loading next set of cats...", Text(R.id.txt_refresh));
    }

    @Test
    public void countdownPausesAndResumes() throws Exception {
        Object voted = top.getTag(R.id.CatData);
        top.performClick();
        WaitFor(() -> Text(R.id.txt_refresh).startsWith("Click here to pause refresh"));

        refresh.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(PAUSED, Text(R.id.txt_refresh));
        assertSame(voted, top.getTag(R.id.CatData));

        refresh.performClick();
        // a tap on the loading graphic votes for no cat
        top.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_instructions).getVisibility());
        WaitFor(() -> top.getTag(R.id.CatData) != voted);
    }

    @Test
    public void nextPairWaitsForItsPictures() throws Exception {
        // new pairs come in while their pictures are still on the way
        Hold();
        shadowOf(activity).clickMenuItem(R.id.action_top);
        shadowOf(activity).clickMenuItem(R.id.action_main);
        // each GetCat logs its answer and its two cats: two at the start, two on coming back
        WaitFor(() -> ShadowLog.getLogsForTag("GetCat").size() == 12);

        top.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(((CatData) top.getTag(R.id.CatData)).bitmap);
    }

    @Test
    public void tapOnEmptyCountdownDoesNothing() {
        refresh.performClick();
        assertEquals("", Text(R.id.txt_refresh));
    }
}
