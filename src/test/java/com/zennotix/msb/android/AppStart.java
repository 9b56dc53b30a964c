package com.zennotix.msb.android;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.felicanetworks.mfc.Felica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

/**
 * The start command (not a test: surefire's default includes skip it):
 * mvn -q test -Dtest=AppStart [-Dboot='?load=...'] [-Dtap='Agree,Yes'] [-Dwait=10]
 * Runs the stand-in servers of stubs/java (every *Server class), launches the app through
 * AppHarness with the boot URI as launch data, taps the labels given (as a user would, each once
 * it shows), and writes each screen it settles on to target/screens/NN.txt (texts) and NN.png.
 * Ends when the app has no activity left or nothing changes for "wait" seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		File dir = new File("target/screens");
		dir.mkdirs();
		for (File f : dir.listFiles()) {
			f.delete();
		}
		Felica.load(System.getProperty("chip", "stubs/chip.txt"));
		List<Object> servers = startServers();
		AppHarness host = new AppHarness();
		try {
			String boot = System.getProperty("boot", "");
			List<String> taps = new ArrayList<>(List.of(System.getProperty("tap", "").split(",")));
			taps.removeIf(String::isEmpty);
			long wait = Long.parseLong(System.getProperty("wait", "10")) * 1000;
			host.launch(boot.isEmpty() ? null : boot);
			String last = "";
			int n = 0;
			long changed = System.currentTimeMillis();
			while (host.top() != null && System.currentTimeMillis() - changed < wait) {
				String seen = String.join("\n", screen(host));
				host.await(() -> false, 300);
				if (!seen.equals(String.join("\n", screen(host))) || seen.equals(last)) {
					continue;
				}
				last = seen;
				changed = System.currentTimeMillis();
				String name = String.format("%02d", ++n);
				Files.write(new File(dir, name + ".txt").toPath(), (seen + "\n").getBytes(StandardCharsets.UTF_8));
				png(host, new File(dir, name + ".png"));
				System.out.println("== screen " + name + "\n" + seen);
				if (!taps.isEmpty() && host.tap(taps.get(0), 0)) {
					System.out.println("-- tapped " + taps.remove(0));
				}
			}
			System.out.println(host.top() == null ? "-- the app closed" : "-- no change for " + wait / 1000 + " s");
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

	static List<String> screen(AppHarness host) {
		List<String> lines = new ArrayList<>();
		lines.add("[" + (host.top() == null ? "no activity" : host.top().getClass().getSimpleName()) + "]");
		lines.addAll(host.texts());
		return lines;
	}

	/** The top activity with its showing dialogs drawn over it, centred. */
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
		root.draw(canvas);
		Set<Dialog> drawn = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && drawn.add(d)) {
				View v = d.getWindow().getDecorView();
				canvas.drawColor(0x80000000);
				canvas.save();
				canvas.translate((w - v.getWidth()) / 2f, (h - v.getHeight()) / 2f);
				v.draw(canvas);
				canvas.restore();
			}
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts every stand-in server class in stubs/java: static start(), or new X() then start(). */
	static List<Object> startServers() throws Exception {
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
