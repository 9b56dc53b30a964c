package com.zennotix.msb.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zennotix.msb.android.extension.view.RootActivity;
import com.zennotix.msb.android.system.MainService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Test host: does under Robolectric what the device and the user do for the app, and no more.
 * It grants the permissions, has a ready SIM with a device id, today's date, a browser and a
 * dialer, starts the activities and services the app starts, binds MainService (the one service the
 * app binds), draws the top windows as a device's frames do, and lets tests and the start command
 * act as a user does: tap what a finger reaches, type into fields, tick boxes, press keys, answer
 * the system's permission prompt.
 * Broadcasts reach the app's receivers when the main looper idles, which every call here does, in
 * the order the app sent them and its activity starts: each start holds back (with a sync barrier)
 * what was posted after it until the host has taken it. An activity that is covered is paused at
 * once and stopped a little later, as a device does once the new one shows.
 * Use: host = new AppHarness(); host.launch(null); host.tap("Agree", 5000) (waits for the label, in
 * a dialog or on screen, and taps it); host.texts(); host.await(condition, ms); host.close() after.
 */
public class AppHarness {
	public final Application app = RuntimeEnvironment.getApplication();
	/** The app's activities, bottom to top. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** Activities started outside the app (browser, dialer, settings, permission prompt), for tests to look at. */
	public final List<Intent> outside = new ArrayList<>();
	/** Running services by class. */
	public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/** The activity outside the app on top of it, until BACK (null: none). */
	public Intent opened;
	/** The app is in the background after HOME, until it is launched again. */
	public boolean home;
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
	/** The system's permission prompt while it shows, and the permissions denied for good. */
	private Dialog prompt;
	private final Set<String> never = new HashSet<>();

	public AppHarness() {
		shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager tm = shadowOf(app.getSystemService(TelephonyManager.class));
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setSubscriberId("440100000000001");
		tm.setDeviceId("353901000000010");
		tm.setImei("353901000000010");
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144); // 1 GiB free
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the device's clock shows today, not 1970
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), link);
		// the device's own apps: a browser, a dialer, the settings
		installed("com.android.browser/.BrowserActivity", Intent.ACTION_VIEW, "http", "https");
		installed("com.android.dialer/.DialtactsActivity", Intent.ACTION_DIAL, "tel");
		installed("com.android.server.telecom/.CallActivity", Intent.ACTION_CALL, "tel");
		installed("com.android.settings/.applications.InstalledAppDetails", Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package");
		instrumentation().addMonitor(monitor);
	}

	private void installed(String component, String action, String... schemes) {
		ComponentName cn = ComponentName.unflattenFromString(component);
		IntentFilter f = new IntentFilter(action);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		for (String scheme : schemes) {
			f.addDataScheme(scheme);
		}
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
	}

	private static Instrumentation instrumentation() {
		return ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
	}

	/** Starts RootActivity from the launcher intent, with data when not null ("?load=..." as "msb://start?load=..."). */
	public Activity launch(String data) {
		if (home && !stack.isEmpty()) { // from the background: the launcher brings the app's task back
			home = false;
			opened = null;
			pump();
			return top();
		}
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
		for (View root : windows()) {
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

	/**
	 * Waits up to ms for what a finger reaches at this text or content description in the top
	 * window (a showing dialog, else the activity) and taps it: the nearest clickable view, itself or
	 * an ancestor, if enabled; a list row through its list's item click; a spinner's entry by its text,
	 * opening the spinner first.
	 */
	public boolean tap(String text, long ms) {
		View[] v = new View[1];
		if (!await(() -> (v[0] = reach(text)) != null, ms)) {
			return false;
		}
		click(v[0], text);
		pump();
		return true;
	}

	private void click(View v, String text) {
		if (v instanceof AbsSpinner) {
			int at = entry((AbsSpinner) v, text);
			v.performClick(); // opens its list: a drop-down, or a dialog
			pump();
			ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
			View row;
			if (at >= 0 && list != null && list.isShowing()) {
				list.performItemClick(at);
			} else if (at >= 0 && (row = reach(text)) != null && row != v) {
				click(row, text);
			}
		} else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int at = list.getPositionForView(v);
			list.performItemClick(v, at, list.getItemIdAtPosition(at));
		} else {
			v.performClick();
		}
	}

	/** What a finger reaches at this text in the top window, or null. */
	private View reach(String text) {
		List<View> roots = windows(), hits = new ArrayList<>();
		if (!roots.isEmpty()) {
			find(roots.get(0), text, hits);
		}
		for (View v : hits) {
			while (!(v instanceof AbsSpinner) && !v.isClickable() && !(v.getParent() instanceof AdapterView)
					&& v.getParent() instanceof View) {
				v = (View) v.getParent();
			}
			if (v.getParent() instanceof AbsSpinner) { // the entry a closed spinner shows
				v = (View) v.getParent();
			}
			boolean row = !v.isClickable() && v.getParent() instanceof AdapterView;
			if ((v instanceof AbsSpinner || v.isClickable() || row) && (row ? (View) v.getParent() : v).isEnabled()) {
				return v;
			}
		}
		return null;
	}

	private static int entry(AbsSpinner s, String text) {
		for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(s.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Types text into the nth (from 1) editable field of the top window in screen order as a
	 * keyboard does: a tap on the field, then the text in place of what it holds.
	 */
	public boolean type(int n, String text) {
		List<View> fields = shown(v -> v instanceof TextView && v.onCheckIsTextEditor());
		if (n < 1 || n > fields.size()) {
			return false;
		}
		TextView f = (TextView) fields.get(n - 1);
		f.performClick();
		f.requestFocus();
		InputConnection ic = f.onCreateInputConnection(new EditorInfo());
		if (ic == null) {
			return false;
		}
		ic.beginBatchEdit();
		ic.setSelection(0, f.length());
		ic.commitText(text, 1);
		ic.endBatchEdit();
		pump();
		return true;
	}

	/** Taps the nth (from 1) check box or radio button of the top window in screen order (boxes without a label). */
	public boolean box(int n) {
		List<View> boxes = shown(v -> v instanceof CompoundButton);
		if (n < 1 || n > boxes.size()) {
			return false;
		}
		boxes.get(n - 1).performClick();
		pump();
		return true;
	}

	/** The enabled views of the top window that pass the test, in screen order (top to bottom, left to right). */
	private List<View> shown(Predicate<View> test) {
		List<View> out = new ArrayList<>(), roots = windows();
		if (!roots.isEmpty()) {
			shown(roots.get(0), test, out);
		}
		int[] a = new int[2], b = new int[2];
		out.sort((x, y) -> {
			x.getLocationOnScreen(a);
			y.getLocationOnScreen(b);
			return a[1] != b[1] ? a[1] - b[1] : a[0] - b[0];
		});
		return out;
	}

	private static void shown(View v, Predicate<View> test, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		if (test.test(v) && v.isEnabled()) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				shown(((ViewGroup) v).getChildAt(i), test, out);
			}
		}
	}

	/**
	 * Presses a device key: HOME (the app goes to the background), or BACK, a KeyEvent.KEYCODE_
	 * name without the prefix, or one character ("5", "*", "#") sent to the top window. With an
	 * activity outside the app on top, BACK closes it and brings the app back.
	 */
	public boolean key(String name) {
		ActivityController<? extends Activity> c = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (name.equals("HOME")) {
			if (c != null && !away() && !down.containsKey(c.get())) {
				c.userLeaving();
				down(c, false);
				later.add(new Object[] { c, System.nanoTime() });
			}
			home = true;
			pump();
			return true;
		}
		if (opened != null && !home && name.equals("BACK")) {
			opened = null;
			pump();
			return true;
		}
		List<View> roots = windows();
		long t = SystemClock.uptimeMillis();
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		KeyEvent[] events = name.length() == 1
				? KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(name.toCharArray())
				: new KeyEvent[] { new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0), new KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0) };
		if (roots.isEmpty() || events == null || (name.length() > 1 && code == KeyEvent.KEYCODE_UNKNOWN)) {
			return false;
		}
		for (KeyEvent e : events) {
			roots.get(0).dispatchKeyEvent(e);
		}
		pump();
		return true;
	}

	/** Answers the activity's last permission request as the user would in the system's prompt. */
	public void answerPermission(Activity a, boolean grant) {
		answer(a, grant ? 1 : 0);
		pump();
	}

	/**
	 * The system's side of a permission request: answered at once if granted or denied for good,
	 * else a prompt over the asking activity (paused meanwhile) with Allow and Deny, and on a second
	 * ask "Deny & don't ask again".
	 */
	private void ask(ActivityController<? extends Activity> c) {
		Activity a = c.get();
		String[] ps = shadowOf(a).getLastRequestedPermission().requestedPermissions;
		boolean question = false, again = false;
		for (String p : ps) {
			question |= !granted(p) && !never.contains(p);
			again |= a.shouldShowRequestPermissionRationale(p);
		}
		if (!question) {
			answer(a, 2);
			return;
		}
		down(c, false);
		CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
		AlertDialog.Builder b = new AlertDialog.Builder(a).setCancelable(false)
				.setMessage("Allow " + label + " to " + (ps[0].equals(Manifest.permission.GET_ACCOUNTS)
						? "access your contacts?" : "make and manage phone calls?"))
				.setPositiveButton("Allow", (d, w) -> answer(a, 1)).setNegativeButton("Deny", (d, w) -> answer(a, 0));
		if (again) {
			b.setNeutralButton("Deny & don't ask again", (d, w) -> answer(a, -1));
		}
		prompt = b.show();
	}

	/** The answer as Android gives it: 1 allow, 0 deny, -1 deny for good, 2 no question asked. */
	private void answer(Activity a, int how) {
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		int[] results = new int[r.requestedPermissions.length];
		for (int k = 0; k < results.length; k++) {
			String p = r.requestedPermissions[k];
			if (how == 1) {
				shadowOf(app).grantPermissions(p);
			} else if (how < 1 && !granted(p) && !never.contains(p)) {
				shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, how == 0);
				if (how < 0) {
					never.add(p);
				}
			}
			results[k] = granted(p) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
		}
		if (prompt != null) {
			prompt.dismiss();
			prompt = null;
		}
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, r.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, data);
	}

	private boolean granted(String p) {
		return app.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
	}

	/** The texts shown: showing dialogs first (newest first), then the top activity. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		for (View root : windows()) {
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

	/** Whether the app's windows are hidden: by HOME, or by an activity outside the app. */
	private boolean away() {
		return home || opened != null;
	}

	/** The windows shown, top first: the top activity's showing dialogs (newest first), then the activity. */
	public List<View> windows() {
		List<View> roots = new ArrayList<>();
		if (top() == null || away()) {
			return roots;
		}
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			View root = ds.get(i).getWindow().getDecorView();
			Context c = ds.get(i).getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			// not another activity's (a receiver's context is the sender's here, where a device gives the activity)
			if (ds.get(i).isShowing() && (c == top() || !(c instanceof Activity)) && root.getVisibility() == View.VISIBLE
					&& !roots.contains(root)) {
				roots.add(root); // listed once per show()
			}
		}
		roots.add(top().getWindow().getDecorView());
		return roots;
	}

	/** Shown views with this text or content description, and spinners with an entry of this text. */
	private static void find(View v, String text, List<View> hits) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())
				|| text.equals(String.valueOf(v.getContentDescription())) || v instanceof AbsSpinner && entry((AbsSpinner) v, text) >= 0) {
			hits.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), text, hits);
			}
		}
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
				if (stack.contains(c) && (away() || c != stack.get(stack.size() - 1))) {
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
		if (!stack.isEmpty() && down.containsKey(top()) && !away() && prompt == null) {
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
		ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (cls == null) {
			outside.add(i);
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
				if (top != null) {
					ask(top);
				}
			} else if (app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				if (top != null && !away()) { // it covers the app
					down(top, false);
					later.add(new Object[] { top, System.nanoTime() });
				}
				opened = i;
				home = false;
			}
			return;
		}
		home = false; // the app comes to the front
		opened = null;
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
