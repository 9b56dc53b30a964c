package com.zennotix.msb.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennotix.msb.android.extension.view.RootActivity;
import com.zennotix.msb.android.system.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Test host: does under Robolectric what the device and the user do for the app, and no more.
 * It grants the permissions, has a ready SIM, starts the activities and services the app starts,
 * binds MainService (the one service the app binds), draws the top windows as a device's frames do,
 * and lets tests answer dialogs by their labels. Broadcasts reach the app's receivers when the main
 * looper idles, which every call here does, in the order the app sent them and its activity starts:
 * each start holds back (with a sync barrier) what was posted after it until the host has taken it.
 * An activity that is covered is paused at once and stopped a little later, as a device does once
 * the new one shows.
 * Use: host = new AppHarness(); host.launch(null); host.tap("Agree", 5000) (waits for the label, in
 * a dialog or on screen, and clicks it); host.texts(); host.await(condition, ms); host.close() after.
 */
public class AppHarness {
	public final Application app = RuntimeEnvironment.getApplication();
	/** The app's activities, bottom to top. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Activities started outside the app (browser, dialer, settings), for tests to look at. */
	public final List<Intent> outside = new ArrayList<>();
	/** Running services by class. */
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** Activities not resumed: false = paused, true = stopped. */
	private final Map<Activity, Boolean> down = new HashMap<>();
	private final Set<Class<?>> stopping = new HashSet<>();
	private final Link link = new Link();
	private long clock = System.nanoTime();
	/** Windows drawn once, and the canvas frames are drawn on. */
	private final Set<View> drawn = Collections.newSetFromMap(new WeakHashMap<>());
	private Canvas canvas;
	/** Activity starts in the order the app made them: intent and the barrier posted with it. */
	private final List<Object[]> starts = new ArrayList<>();
	private final Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
		@Override
		public Instrumentation.ActivityResult onStartActivity(Intent intent) {
			synchronized (starts) { // on the thread that starts it, so the barrier falls in send order
				starts.add(new Object[] { intent, Looper.getMainLooper().getQueue().postSyncBarrier() });
			}
			return null;
		}
	};
	/** Covered activities to stop (controller, since when), as a device does once the new one shows. */
	private final List<Object[]> later = new ArrayList<>();

	public AppHarness() {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSubscriberId("440100000000001");
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144); // 1 GiB free
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), link);
		instrumentation().addMonitor(monitor);
	}

	private static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** Starts RootActivity from the launcher intent, with data when not null ("?load=..." as "msb://start?load=..."). */
	public Activity launch(String data) {
		Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, RootActivity.class.getName());
		if (data != null) {
			i.setData(Uri.parse(data.startsWith("?") ? "msb://start" + data : data)); // a bare query has no scheme to parse
		}
		start(i);
		pump();
		return top();
	}

	/** The activity on top, or null. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> c = services.get(cls);
		return c == null ? null : (T) c.get();
	}

	/**
	 * Idles the main looper, starts, binds, stops what the app asked for and draws the windows
	 * that asked to be drawn (a few frames at most), until nothing is left.
	 */
	public void pump() {
		for (int n = 0, frames = 0; n < 200; n++) {
			long now = System.nanoTime(); // the main looper's clock follows real time, as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock));
			clock = now;
			if (!step() && (frames++ == 10 || !frame())) {
				return;
			}
		}
	}

	/**
	 * Draws the top activity's and the showing dialogs' windows that are new or invalidated, as a
	 * device's frames do (Robolectric's legacy graphics never draws); true if one asks for more.
	 */
	private boolean frame() {
		boolean again = false;
		for (View root : roots()) {
			int w = root.getWidth(), h = root.getHeight();
			if (w > 0 && h > 0 && (drawn.add(root) | root.isDirty())) {
				if (canvas == null || canvas.getWidth() != w || canvas.getHeight() != h) {
					canvas = new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
				}
				root.draw(canvas);
			}
			again |= root.isDirty() || root.isLayoutRequested();
		}
		return again;
	}

	/** Pumps until the condition holds (the service's thread runs meanwhile) or ms pass. */
	public boolean await(BooleanSupplier until, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			pump();
			if (until.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Waits up to ms for a shown view with this text (in a dialog or the top activity) and clicks it. */
	public boolean tap(String text, long ms) {
		View[] v = new View[1];
		if (!await(() -> (v[0] = find(text)) != null, ms)) {
			return false;
		}
		v[0].performClick();
		pump();
		return true;
	}

	/** Answers the activity's last permission request as the user would in the system's prompt. */
	public void answerPermission(Activity a, boolean grant) {
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		int[] results = new int[r.requestedPermissions.length];
		if (grant) {
			shadowOf(app).grantPermissions(r.requestedPermissions);
		} else {
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
		}
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, data);
		pump();
	}

	/** The texts shown: showing dialogs first (newest first), then the top activity. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : roots()) {
			collect(root, out);
		}
		return out;
	}

	/** Shut down: activities top first, then services (ends the service's thread). */
	public void close() {
		while (!stack.isEmpty()) {
			finish(stack.size() - 1);
		}
		for (ServiceController<? extends Service> c : services.values()) {
			c.destroy();
		}
		services.clear();
		running();
		instrumentation().removeMonitor(monitor);
		synchronized (starts) {
			for (Object[] s : starts) {
				Looper.getMainLooper().getQueue().removeSyncBarrier((Integer) s[1]);
			}
			starts.clear();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			View root = ds.get(i).getWindow().getDecorView();
			if (ds.get(i).isShowing() && !roots.contains(root)) { // listed once per show()
				roots.add(root);
			}
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	private View find(String text) {
		for (View root : roots()) {
			View v = find(root, text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static View find(View v, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private boolean step() {
		boolean did = takeServices();
		for (Object[] l : new ArrayList<>(later)) {
			ActivityController<? extends Activity> c = (ActivityController<? extends Activity>) l[0];
			if (System.nanoTime() - (Long) l[1] > 100_000_000L) { // the covering one has shown
				later.remove(l);
				if (stack.contains(c) && c != stack.get(stack.size() - 1)) {
					down(c, true);
					did = true;
				}
			}
		}
		Object[] next;
		synchronized (starts) {
			next = starts.isEmpty() ? null : starts.remove(0);
		}
		if (next != null) { // one start at a time, after what the app posted before it
			shadowOf(Looper.getMainLooper()).idle();
			try {
				start((Intent) next[0]);
			} finally {
				Looper.getMainLooper().getQueue().removeSyncBarrier((Integer) next[1]);
			}
			did = true;
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			if (stack.get(k).get().isFinishing()) {
				finish(k);
				did = true;
			}
		}
		if (!stack.isEmpty() && down.containsKey(top())) {
			up(stack.get(stack.size() - 1));
			did = true;
		}
		if (link.bound && shadowOf(app).getBoundServiceConnections().isEmpty()) {
			link.bound = false;
			link.service.onUnbind(link.intent);
			did = true;
		}
		Intent s;
		while ((s = shadowOf(app).getNextStoppedService()) != null) {
			stopping.add(serviceClass(s));
		}
		for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : services.entrySet()) {
			boolean stopped = stopping.contains(e.getKey()) || shadowOf(e.getValue().get()).isStoppedBySelf();
			if (stopped && !(e.getKey() == MainService.class && link.bound)) { // a bound service outlives its stop
				stopping.remove(e.getKey());
				services.remove(e.getKey()).destroy();
				running();
				return true;
			}
		}
		return did;
	}

	/** What ActivityManager.getRunningServices reports. */
	private void running() {
		List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
		for (ServiceController<? extends Service> c : services.values()) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, c.get().getClass());
			list.add(info);
		}
		shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
	}

	/** Starts (or creates and starts) the services the app started. */
	private boolean takeServices() {
		boolean did = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (serviceClass(i) != null) {
				serviceFor(i).withIntent(i).startCommand(0, 1);
			}
			did = true;
		}
		return did;
	}

	/**
	 * Robolectric also queues bindService calls as started services. The app binds only in
	 * onStart and onNewIntent, so what those queue is dropped (the Link below does the binding).
	 */
	private void skipBinds() {
		while (shadowOf(app).getNextStartedService() != null) {
			// a bind, not a start
		}
	}

	@SuppressWarnings("unchecked")
	private ServiceController<? extends Service> serviceFor(Intent i) {
		Class<? extends Service> cls = (Class<? extends Service>) serviceClass(i);
		ServiceController<? extends Service> c = services.get(cls);
		if (c == null) {
			c = Robolectric.buildService(cls, i).create();
			services.put(cls, c);
			running();
		}
		return c;
	}

	/** Starts an activity as the system would: singleTask and CLEAR_TOP reuse the running one. */
	@SuppressWarnings("unchecked")
	private void start(Intent i) {
		ComponentName cn = i.getComponent();
		Class<?> cls = cn == null || !cn.getPackageName().equals(app.getPackageName()) ? null : load(cn.getClassName());
		if (cls == null) {
			outside.add(i);
			return;
		}
		int at = stack.size() - 1;
		while (at >= 0 && stack.get(at).get().getClass() != cls) {
			at--;
		}
		boolean singleTask = false;
		try {
			singleTask = app.getPackageManager().getActivityInfo(cn, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (Exception e) {
			// not in the manifest: Robolectric reports it when building
		}
		if (at >= 0 && (singleTask || (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
			while (stack.size() > at + 1) {
				finish(stack.size() - 1);
			}
			if (singleTask) {
				ActivityController<? extends Activity> c = stack.get(at);
				down(c, false);
				takeServices();
				c.newIntent(i);
				skipBinds();
				up(c);
				return;
			}
			finish(at);
		}
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			down(below, false);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) cls, i);
		stack.add(c);
		c.create();
		takeServices();
		c.start();
		skipBinds();
		c.postCreate(null).resume().visible();
		if (below != null) {
			later.add(new Object[] { below, System.nanoTime() });
		}
	}

	/** Pauses (and stops) an activity as far as it is not already. */
	private void down(ActivityController<? extends Activity> c, boolean stop) {
		Boolean was = down.get(c.get());
		if (was == null) {
			c.pause();
		}
		if (stop && was != Boolean.TRUE) {
			c.stop();
			if (!c.get().isFinishing()) {
				c.saveInstanceState(new Bundle()); // after onStop, as for apps targeting 28+
			}
		}
		down.put(c.get(), stop || was == Boolean.TRUE);
	}

	/** Brings a paused or stopped activity back to resumed. */
	private void up(ActivityController<? extends Activity> c) {
		Boolean was = down.remove(c.get());
		if (was == Boolean.TRUE) {
			takeServices();
			c.restart();
			skipBinds();
		}
		if (was != null) {
			c.resume();
		}
	}

	private void finish(int k) {
		ActivityController<? extends Activity> c = stack.remove(k);
		down(c, true);
		down.remove(c.get());
		c.destroy();
	}

	/** The app's service an intent names, explicitly or through the manifest's intent filters. */
	private Class<?> serviceClass(Intent i) {
		if (i.getComponent() != null) {
			return load(i.getComponent().getClassName());
		}
		ResolveInfo r = app.getPackageManager().resolveService(i, 0);
		return r == null ? null : load(r.serviceInfo.name);
	}

	private static Class<?> load(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** MainService's binder as the system hands it over: onBind once, onRebind after an unbind. */
	private class Link extends Binder {
		Service service;
		Intent intent;
		IInterface binder;
		boolean bound;

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			ServiceController<? extends Service> c = services.get(MainService.class);
			if (c == null) {
				c = serviceFor(new Intent().setClassName(app, MainService.class.getName()));
			}
			if (!bound) {
				intent = c.getIntent();
				if (service != c.get()) {
					service = c.get();
					binder = service.onBind(intent).queryLocalInterface(descriptor);
				} else {
					service.onRebind(intent);
				}
				bound = true;
			}
			return binder;
		}
	}
}
