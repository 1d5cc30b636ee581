package com.zenvirio.catwarz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

public class WidgetTest extends AppRunner {
    @Test
    public void widgetShowsTopCatAndOpensApp() throws Exception {
        // the white cat has the highest score
        server.cats.get("2").score = 5;
        Application application = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
        int id = widgets.createWidget(TopCatWidgetProvider.class, R.layout.topcat_appwidget);

        ImageView image = widgets.getViewFor(id).findViewById(R.id.img_cat);
        WaitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1) == 0xffebebeb);

        image.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());
    }
}
