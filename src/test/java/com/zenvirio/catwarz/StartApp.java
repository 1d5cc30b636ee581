package com.zenvirio.catwarz;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.CatServer;

//
// The start (README): the stand-in server, one home-screen widget, and MainActivity run as the
// launcher would until the vote screen shows, with the app's log printed. Left out of the test run.
//
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        CatServer server = AppRunner.StartServer();
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(TopCatWidgetProvider.class, R.layout.topcat_appwidget);
        AppRunner.Start();
        AppRunner.WaitFor(() -> !server.users.get(MainActivity.getUsername()).isEmpty());
        System.out.println("The vote screen shows; the server knows " + server.users.size() + " user(s)");
        server.Stop();
    }
}
