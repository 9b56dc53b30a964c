package com.zennotix.msb.android;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zennotix.msb.android.widget.WidgetMain;
import com.zennotix.msb.android.widget.WidgetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The widget's start command (not a test: surefire's default includes skip it):
 * mvn -q test -Dtest=WidgetStart [-Dchip=FILE] [-Dtap='Check the balance,OK'] [-Dwait=10]
 * Does a home screen's part and no more: places WidgetMain's widget (id 1) with the provider's
 * initial layout, sends it the update broadcast, and taps the labels given in order, each once it
 * shows: a widget part by its content description (its click runs its PendingIntent), AppStart's
 * entries on an activity on top. The chip holds the card file (stubs/chip.txt unless chip
 * names another), the stand-in servers run and AppHarness does the device's part, as for AppStart.
 * Each state of the widget (texts; images as drawable and content description) and of the screen
 * on top is written to target/screens/NN.txt and NN.png. Ends when nothing changes for "wait" s.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetTest.ProviderUpdates.class)
public class WidgetStart {
	private ShadowAppWidgetManager widgets;
	private int w, h;

	@Test
	public void start() throws Exception {
		AppStart.run(host -> {
			AppWidgetManager manager = AppWidgetManager.getInstance(host.app);
			widgets = Shadow.extract(manager);
			// the provider's info, as the home screen reads it from the manifest
			ComponentName provider = new ComponentName(host.app, WidgetMain.class);
			int infoXml = host.app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
					.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
			XmlResourceParser xml = host.app.getResources().getXml(infoXml);
			while (xml.next() != XmlPullParser.START_TAG) {
				// to the appwidget-provider element
			}
			TypedArray info = host.app.getResources().obtainAttributes(xml,
					new int[] { android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout });
			w = info.getDimensionPixelSize(0, 1);
			h = info.getDimensionPixelSize(1, 1);
			widgets.bindAppWidgetId(1, provider);
			manager.updateAppWidget(1, new RemoteViews(host.app.getPackageName(), info.getResourceId(2, 0)));
			host.app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		}, this::screen, (host, file) -> {
			if (host.top() != null) {
				AppStart.png(host, file);
			} else {
				png(file);
			}
		}, this::tap, false);
	}

	/** The widget's texts and images, then the activity on top (which covers the home screen). */
	private List<String> screen(AppHarness host) {
		List<String> lines = new ArrayList<>();
		lines.add("[widget]");
		for (View v : views()) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				lines.add(((TextView) v).getText().toString());
			}
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
				int id = shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
				lines.add("image " + (id == 0 ? "?" : v.getResources().getResourceEntryName(id))
						+ (v.getContentDescription() == null ? "" : " (" + v.getContentDescription() + ")"));
			}
		}
		if (host.top() != null) {
			lines.addAll(AppStart.screen(host));
		}
		return lines;
	}

	/** The widget's shown views, root first (the service's thread updates them under the lock). */
	private List<View> views() {
		List<View> out = new ArrayList<>();
		synchronized (widgets) {
			View root = widgets.getViewFor(1);
			if (root != null) {
				out.add(root);
			}
			for (int i = 0; i < out.size(); i++) {
				if (out.get(i) instanceof ViewGroup) {
					ViewGroup g = (ViewGroup) out.get(i);
					for (int k = 0; k < g.getChildCount(); k++) {
						if (g.getChildAt(k).getVisibility() == View.VISIBLE) {
							out.add(g.getChildAt(k));
						}
					}
				}
			}
		}
		return out;
	}

	/** A finger's tap on the widget by content description, or an entry for the activity on top as AppStart's. */
	private boolean tap(AppHarness host, String label) {
		if (host.top() != null) {
			return AppStart.act(host, label);
		}
		for (View v : views()) {
			if (label.equals(String.valueOf(v.getContentDescription()))) {
				v.performClick(); // RemoteViews' click: sends the view's PendingIntent
				host.pump();
				return true;
			}
		}
		return false;
	}

	/** The widget laid out in its provider's minimum size, on white. */
	private void png(File file) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		synchronized (widgets) {
			View v = widgets.getViewFor(1);
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			v.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
