package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.Felica;
import com.zennotix.msb.android.AppHarness;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.system.MainService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import stubs.ContentServer;

/**
 * The whole app as a user starts it (AppHarness), with the content stand-in serving the initial
 * site (stubs/content) and the test's scripts. Run under the port lock.
 */
class App implements AutoCloseable {
	static final String URL = "http://127.0.0.1:18080/";
	final AppHarness host = new AppHarness();
	final ContentServer server;

	/** files: name, bytes, name, bytes ... served beside the initial site. */
	App(Object... files) throws IOException {
		File dir = Files.createTempDirectory("content").toFile();
		for (File f : new File("stubs/content").listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
		}
		for (int i = 0; i < files.length; i += 2) {
			Files.write(new File(dir, (String) files[i]).toPath(), (byte[]) files[i + 1]);
		}
		server = new ContentServer(dir);
		Felica.reset();
		Felica.divided = true;
	}

	/** Launches with boot parameter load=URL+page and agrees to the terms. */
	App start(String page) {
		host.launch("msb://start?load=" + URL + page);
		host.tap("Agree", 10000);
		settle();
		return this;
	}

	/** Waits until a page is on screen and no progress shows. */
	void settle() {
		String wait = host.app.getString(R.string.msg_wait);
		host.await(() -> svc() != null && svc().m_cntxtCurrent != null && !host.texts().contains(wait), 10000);
	}

	/** The texts on screen once they stop changing (the harness draws frames as it pumps). */
	List<String> texts() {
		List<String> last = null;
		for (int n = 0; n < 50 && !host.texts().equals(last); n++) {
			last = host.texts();
			host.await(() -> false, 100);
		}
		return last;
	}

	/** Taps the view showing text once it shows. */
	boolean tap(String text) {
		return host.await(() -> texts().contains(text), 5000) && host.tap(text, 0);
	}

	MainService svc() {
		return host.service(MainService.class);
	}

	/** Component i of the page on screen, slots joined with ','. */
	String cmp(int i) {
		return String.join(",", svc().m_cntxtCurrent.getViewInfo().getStringArray("cmpt" + i));
	}

	@Override
	public void close() {
		host.close();
		server.close();
	}
}
