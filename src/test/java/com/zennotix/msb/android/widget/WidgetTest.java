package com.zennotix.msb.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.view.RootActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

    /** Robolectric drops updates by provider name; hand them to that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        RemoteViews last;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            last = views;
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private ProviderUpdates widgets;
    private PendingIntent clicked;
    private int id;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = Shadow.extract(AppWidgetManager.getInstance(app));
        id = widgets.createWidget(WidgetMain.class, R.layout.widget);
        runService(shadowOf(app).getNextStartedService());
    }

    private WidgetService runService(Intent intent) {
        WidgetService s = Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    private View view(int viewId) {
        return widgets.getViewFor(id).findViewById(viewId);
    }

    /** Taps a view of the last update and sends its PendingIntent, as the home screen does. */
    private Intent click(int viewId) throws Exception {
        widgets.last.apply(app, null, (v, pi, response) -> (clicked = pi) != null).findViewById(viewId).performClick();
        clicked.send();
        return shadowOf(app).getNextStartedService();
    }

    private int image(int viewId) {
        return shadowOf(((ImageView) view(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void updateShowsLogoAndButton() {
        assertEquals(R.drawable.wf_logo, image(R.id.widget_img));
        assertEquals(R.drawable.suica_chk, image(R.id.widget_btn));
        assertTrue(view(R.id.widget_img).hasOnClickListeners());
        assertTrue(view(R.id.widget_btn).hasOnClickListeners());
    }

    @Test
    public void logoOpensApp() throws Exception {
        runService(click(R.id.widget_img));
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("com.zennotix.msb.android", start.getAction());
    }
}
