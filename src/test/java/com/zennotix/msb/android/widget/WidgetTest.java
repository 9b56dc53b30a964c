/*
 * Robolectric tests of the home-screen widget: setUp creates one widget and runs the service its
 * provider starts, click() replays the last RemoteViews and sends the PendingIntent it carries,
 * and views are read back by widget id. Balance reads run on WidgetService's static reader thread
 * against the static Felica chip, so the chip is reset around every test and tearDown stops that
 * thread first.
 */
package com.zennotix.msb.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.felicanetworks.mfc.Felica;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.view.RootActivity;

import org.junit.After;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetTest {

    /** Robolectric drops updates by provider name; hand them to that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * Read by the test thread while updates may arrive from the service's reader thread.
         */
        volatile RemoteViews last;

        /**
         * Synchronized on this shadow, the same lock view() takes, so a lookup never sees a widget
         * mid-update.
         */
        @Implementation
        protected synchronized void updateAppWidget(ComponentName provider, RemoteViews views) {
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
        Felica.reset();
        app = RuntimeEnvironment.getApplication();
        // Yields ProviderUpdates because the class-level Config installs it as the
        // AppWidgetManager shadow.
        widgets = Shadow.extract(AppWidgetManager.getInstance(app));
        id = widgets.createWidget(WidgetMain.class, R.layout.widget);
        // Creating the widget started WidgetService; running it here puts every test in the idle
        // state assertIdle checks.
        runService(shadowOf(app).getNextStartedService());
    }

    @After
    public void tearDown() throws Exception {
        Thread reader = ReflectionHelpers.getStaticField(WidgetService.class, "thread");
        if (reader != null) {
            reader.interrupt();
            // Bounded wait, so a reader that does not stop cannot hang the run.
            reader.join(5000);
        }
        Felica.reset();
    }

    private WidgetService runService(Intent intent) {
        WidgetService s = Robolectric.buildService(WidgetService.class, intent).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    /** Taps a view of the last update and sends its PendingIntent, as the home screen does. */
    private Intent click(int viewId) throws Exception {
        // The handler records the PendingIntent instead of firing it and returns true; this needs
        // at least one update by provider name, or last is null.
        widgets.last.apply(app, null, (v, pi, response) -> (clicked = pi) != null).findViewById(viewId).performClick();
        // Sending records a service start, which is fetched and returned for the caller to run.
        clicked.send();
        return shadowOf(app).getNextStartedService();
    }

    private View view(int viewId) {
        synchronized (widgets) {
            return widgets.getViewFor(id).findViewById(viewId);
        }
    }

    private void assertIdle() {
        // The idle look is the logo image and the check button, compared by the resource id each
        // drawable was created from.
        assertEquals(R.drawable.wf_logo, shadowOf(((ImageView) view(R.id.widget_img)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.suica_chk, shadowOf(((ImageView) view(R.id.widget_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void updateShowsLogoAndButton() {
        assertIdle();
        assertTrue(view(R.id.widget_img).hasOnClickListeners());
        assertTrue(view(R.id.widget_btn).hasOnClickListeners());
    }

    @Test
    public void buttonShowsBalanceThenIdle() throws Exception {
        byte[] block = new byte[16];
        // Bytes 11 (low) and 12 (high) form 0x2710 = 10000, which the widget shows as ¥10,000.
        block[11] = 0x10;
        block[12] = 0x27;
        Felica.setBlock(139, 0, block);
        WidgetService s = runService(click(R.id.widget_btn));
        Thread reader = ReflectionHelpers.getStaticField(WidgetService.class, "thread");
        // The reader works off the main thread, so wait up to 500 × 10 ms = 5 s for the balance
        // text to appear.
        for (int i = 0; i < 500 && view(R.id.widget_txt) == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("\u00a510,000", ((TextView) view(R.id.widget_txt)).getText().toString());
        assertEquals(5000, (int) ReflectionHelpers.getField(s, "showTime"));
        reader.interrupt(); // ends the display time early
        reader.join(5000);
        assertIdle();
    }

    @Test
    public void failingCardShowsLurkActivity() throws Exception {
        // Polling then fails in the stub's select with a no-response error.
        Felica.refusePolling = true;
        runService(click(R.id.widget_btn));
        Thread reader = ReflectionHelpers.getStaticField(WidgetService.class, "thread");
        // The field can already be null here, so join only when a thread is set.
        if (reader != null) {
            reader.join(5000);
        }
        assertIdle();
        // The failed read started LurkActivity; setup() takes it through create, start and resume,
        // after which its dialog is the latest shown.
        LurkActivity lurk = Robolectric.buildActivity(LurkActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Balance check", shadowOf(dialog).getTitle().toString());
        assertEquals("The balance could not be read from the card. (W005)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lurk.isFinishing());
    }

    @Test
    public void restartWithNoIntentShowsIdle() throws Exception {
        // killed during a read, the sticky service is started again by the system with no intent
        WidgetService s = Robolectric.buildService(WidgetService.class).create().get();
        s.onStartCommand(null, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertIdle();
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void logoOpensApp() throws Exception {
        runService(click(R.id.widget_img));
        Intent start = shadowOf(app).getNextStartedActivity();
        // The logo click routes through the service, which then starts RootActivity with the
        // package name as its action.
        assertEquals(RootActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("com.zennotix.msb.android", start.getAction());
    }
}
