package com.zenvirio.catwarz;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

//
// The start (README): the stand-in server, one home-screen widget, and MainActivity run as the
// launcher would until the vote screen shows, with the app's log printed. Left out of the test run.
//
public class StartApp extends AppRunner {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(TopCatWidgetProvider.class, R.layout.topcat_appwidget);
        Start();
        WaitFor(() -> !server.users.get(MainActivity.getUsername()).isEmpty());
        System.out.println("The vote screen shows; the server knows " + server.users.size() + " user(s)");
    }
}
