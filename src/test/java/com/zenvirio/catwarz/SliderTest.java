package com.zenvirio.catwarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SliderTest extends AppRunner {
    private ShadowActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = shadowOf(Start().get());
    }

    // the rank lines of the pages that the pager holds now
    private static List<String> Slides(String screen) {
        ViewPager pager = Fragments.Get(screen).getView().findViewById(R.id.pager);
        List<String> slides = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            slides.add(((TextView) pager.getChildAt(i).findViewById(R.id.txt_rank)).getText().toString());
        }
        return slides;
    }

    @Test
    public void trendingShowsMostVotedFirst() throws Exception {
        String user = MainActivity.getUsername();
        Network.GetHttp("cat/score/4/" + user);
        Network.GetHttp("cat/score/3/" + user);
        Network.GetHttp("cat/score/3/" + user);

        activity.clickMenuItem(R.id.action_top);
        WaitFor(() -> Slides("Top").contains("#1   Score: 2   Shadow"));

        ViewPager pager = Fragments.Get("Top").getView().findViewById(R.id.pager);
        pager.setCurrentItem(1);
        WaitFor(() -> Slides("Top").contains("#3   Score: 0   Tiger"));
        assertTrue(Slides("Top").contains("#2   Score: 1   Marmalade"));
    }

    @Test
    public void myCatsWithoutUploadsShowsError() throws Exception {
        activity.clickMenuItem(R.id.action_mycats);
        TextView error = Fragments.Get("MyCats").getView().findViewById(R.id.txt_error);
        WaitFor(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().startsWith("After you upload a picture of one or more of your cats"));
        assertEquals(0, Slides("MyCats").size());
    }
}
