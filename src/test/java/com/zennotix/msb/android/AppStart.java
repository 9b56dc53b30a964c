package com.zennotix.msb.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.felicanetworks.mfc.Felica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * The start command (not a test: surefire's default includes skip it):
 * mvn -q test -Dtest=AppStart [-Dboot='?load=...'] [-Dtap='Agree,1=text,key:BACK,launch'] [-Dwait=10]
 * [-Dpermissions=ask]
 * Runs the stand-in servers of stubs/java (every *Server class), launches the app through
 * AppHarness with the boot URI as launch data, and does what "tap" lists, in order, each as soon
 * as what it names shows on a settled screen: a label or content description to tap, N=text to
 * type into the Nth editable field, box:N to tap the Nth check box or radio button (those without
 * a label), key:NAME to press a device key (HOME, BACK, 5, *, #, ...), launch to start the app from
 * the launcher again. Writes each screen it settles on to
 * target/screens/NN.txt (texts) and NN.png. With permissions=ask the three permissions are not
 * granted beforehand, so the system's prompt shows. Ends when the app has no activity left (and no
 * launch is next) or nothing changes for "wait" seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		String boot = System.getProperty("boot", "");
		run(host -> {
			if ("ask".equals(System.getProperty("permissions"))) {
				shadowOf(host.app).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE,
						Manifest.permission.READ_PHONE_STATE);
			}
			host.launch(boot.isEmpty() ? null : boot);
		}, AppStart::screen, AppStart::png, AppStart::act, true);
	}

	/** A start command's own start, and its picture of a screen. */
	interface Begin {
		void on(AppHarness host) throws Exception;
	}

	interface Picture {
		void write(AppHarness host, File file) throws Exception;
	}

	/**
	 * A start command's run: the chip's card, the stand-in servers and the host; then begin, and the
	 * entries of "tap" (each done by act as soon as it can) while each settled screen is written.
	 * Ends when the app closes (if app, and no launch is next) or nothing changes for "wait" s.
	 */
	static void run(Begin begin, Function<AppHarness, List<String>> screen, Picture png, BiPredicate<AppHarness, String> act,
			boolean app) throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		Felica.load(System.getProperty("chip", "stubs/chip.txt"));
		List<Object> servers = startServers();
		AppHarness host = new AppHarness();
		try {
			List<String> taps = new ArrayList<>(List.of(System.getProperty("tap", "").split(",")));
			taps.removeIf(String::isEmpty);
			long wait = Long.parseLong(System.getProperty("wait", "10")) * 1000;
			begin.on(host);
			String last = "";
			int n = 0, out = 0;
			long changed = System.currentTimeMillis();
			while (System.currentTimeMillis() - changed < wait) {
				for (; out < host.outside.size(); out++) {
					Intent i = host.outside.get(out);
					if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) { // that one shows as a screen
						boolean opens = host.app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) != null;
						System.out.println((opens ? "-- opened outside the app: " : "-- nothing on the device opens: ")
								+ i.getAction() + " " + (i.getData() != null ? i.getData() : i.getComponent()));
					}
				}
				if (app && host.top() == null && !(taps.size() > 0 && taps.get(0).equals("launch"))) {
					break;
				}
				String seen = String.join("\n", screen.apply(host));
				host.await(() -> false, 300);
				if (!seen.equals(String.join("\n", screen.apply(host)))) {
					continue; // not settled yet
				}
				if (!seen.equals(last)) {
					last = seen;
					changed = System.currentTimeMillis();
					String name = String.format("%02d", ++n);
					Files.write(new File(dir, name + ".txt").toPath(), (seen + "\n").getBytes(StandardCharsets.UTF_8));
					png.write(host, new File(dir, name + ".png"));
					System.out.println("== screen " + name + "\n" + seen);
				}
				if (!taps.isEmpty() && act.test(host, taps.get(0))) {
					String t = taps.remove(0);
					System.out.println(t.equals("launch") || t.startsWith("key:") || t.startsWith("box:") ? "-- " + t
							: t.matches("\\d+=.*") ? "-- typed " + t : "-- tapped " + t);
					changed = System.currentTimeMillis();
				}
			}
			System.out.println(app && host.top() == null ? "-- the app closed" : "-- no change for " + wait / 1000 + " s");
			if (!taps.isEmpty()) {
				System.out.println("-- not done: " + String.join(",", taps));
			}
		} finally {
			host.close();
			for (Object s : servers) {
				for (String stop : new String[] { "close", "stop" }) {
					try {
						s.getClass().getMethod(stop).invoke(s);
						break;
					} catch (NoSuchMethodException e) {
						// try the other name
					}
				}
			}
		}
	}

	/** Does one entry of "tap" if it can now: launch, N=text, key:NAME, box:N, or a label to tap. */
	static boolean act(AppHarness host, String t) {
		if (t.equals("launch")) {
			return (host.top() == null || host.home) && host.launch(null) != null;
		}
		if (t.startsWith("key:")) {
			return host.key(t.substring(4));
		}
		if (t.matches("box:\\d+")) {
			return host.box(Integer.parseInt(t.substring(4)));
		}
		if (t.matches("\\d+=.*")) {
			return host.type(Integer.parseInt(t.substring(0, t.indexOf('='))), t.substring(t.indexOf('=') + 1));
		}
		return host.tap(t, 0);
	}

	static List<String> screen(AppHarness host) {
		List<String> lines = new ArrayList<>();
		lines.add("[" + (host.home ? "home screen" : host.opened != null ? "outside the app: " + host.opened.getAction()
				+ " " + host.opened.getData() : host.top() == null ? "no activity" : host.top().getClass().getSimpleName()) + "]");
		lines.addAll(host.texts());
		return lines;
	}

	/** The top activity with its showing dialogs drawn over it, centred (blank when the app's windows are hidden). */
	static void png(AppHarness host, File file) throws IOException {
		Activity a = host.top();
		if (a == null) {
			return;
		}
		View root = a.getWindow().getDecorView();
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.WHITE);
		List<View> windows = host.windows();
		for (int k = windows.size() - 1; k >= 0; k--) {
			View v = windows.get(k);
			if (v != root) {
				canvas.drawColor(0x80000000);
			}
			canvas.save();
			canvas.translate((w - v.getWidth()) / 2f, (h - v.getHeight()) / 2f);
			v.draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts every stand-in server class in stubs/java: static start(), or new X() then start(). */
	private static List<Object> startServers() throws Exception {
		List<Object> servers = new ArrayList<>();
		Path src = Paths.get("stubs/java");
		if (!Files.isDirectory(src)) {
			return servers;
		}
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith("Server.java"))::iterator) {
				String name = src.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.java$", "");
				Class<?> cls = Class.forName(name);
				Object s;
				try {
					s = cls.getMethod("start").invoke(null);
				} catch (NullPointerException e) {
					// start() is an instance method
					s = cls.getConstructor().newInstance();
					Method start = cls.getMethod("start");
					start.invoke(s);
				} catch (NoSuchMethodException e) {
					s = cls.getConstructor().newInstance();
				}
				servers.add(s);
				System.out.println("-- stand-in " + cls.getSimpleName());
			}
		}
		return servers;
	}
}
