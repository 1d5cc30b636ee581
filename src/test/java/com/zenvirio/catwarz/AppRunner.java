package com.zenvirio.catwarz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.CatServer;

//
// Base of the tests: the stand-in server on a free port, reached through the proxy settings, and
// the app started as the launcher would, with the main looper idled until the expected state shows
//
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
    protected CatServer server;
    private final CountDownLatch held = new CountDownLatch(1);

    @Before
    public void StartServer() throws Exception {
        server = new CatServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.Port()));
    }

    @After
    public void StopServer() throws InterruptedException {
        // the tasks still queued finish within this test, and not in the next one's start
        Release();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        shadowOf(Looper.getMainLooper()).idle();
        server.Stop();
    }

    // Holds back the tasks on AsyncTask's serial executor, as a slow network would, until Release
    protected void Hold() {
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    protected void Release() {
        held.countDown();
    }

    //
    // Start: a new process (the app's static state as at its first start) reaches the vote screen
    //
    public static ActivityController<MainActivity> Start() throws Exception {
        Static(SplashFragment.class, "LoadCurrent").set(null, 0);
        Static(UploadFragment.class, "cat_id").set(null, 0);
        ((Collection<?>) Static(MainActivityFragment.class, "catQueue").get(null)).clear();
        ((Map<?, ?>) Static(MainActivityFragment.class, "TextViewVisibility").get(null)).clear();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        WaitFor(() -> Fragments.isActive("Main"));
        return controller;
    }

    // Idles the main looper, 50 ms of its clock at a time, until the condition holds
    public static void WaitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    private static Field Static(Class<?> c, String name) throws NoSuchFieldException {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
