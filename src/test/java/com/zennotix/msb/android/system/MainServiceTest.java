package com.zennotix.msb.android.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.felicanetworks.mfc.Felica;
import com.zennotix.msb.android.AppHarness;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.view.RootActivity;
import com.zennotix.msb.android.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import stubs.ContentServer;

/** Start-up as the app joins it: MainActivity, MainService, Card, the stand-in chip and content server. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
	/**
	 * AGREE is the consent answer that is remembered; plain "Agree" consents only once, so the
	 * next start asks again.
	 */
	private static final String AGREE = "Agree (do not ask again)", WELCOME = "Welcome";
	private static final String TOP = "local://c3e5f027-bed4-11d8-a00e-ec3d370ec81c/0/index.xml";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private AppHarness host = new AppHarness();
	private ContentServer content;

	@Before
	public void setUp() throws IOException {
		// Clears the chip state an earlier test left behind, such as Felica.divided.
		Felica.reset();
		content = ContentServer.start();
	}

	@After
	public void tearDown() {
		host.close();
		if (content != null) content.close();
	}

	private boolean shows(String text) {
		// Polls every shown text for up to 10 seconds; a text that contains the given part is
		// enough, whereas page() needs an exact title.
		return host.await(() -> host.texts().stream().anyMatch(t -> t.contains(text)), 10000);
	}

	/** A page of the site shown on MainActivity, known by its title. */
	private boolean page(String title) {
		return host.await(() -> host.top() instanceof MainActivity && host.texts().contains(title), 10000);
	}

	private boolean ended() {
		// The app counts as ended once MainService is gone and no activity is shown.
		return host.await(() -> host.service(MainService.class) == null && host.top() == null, 10000);
	}

	private void restart() {
		// Only the harness, with its activities and services, is replaced; the content server,
		// Felica and the app's stored data stay as they were.
		host.close();
		host = new AppHarness();
	}

	/** The ADF as MainService loaded it, changed in place (while the consent screen waits). */
	private static void adf(String key, String value) {
		Bundle b = new Bundle();
		// The tests call this after the consent text has appeared and before it is tapped, so that
		// the service goes on with the changed value.
		UtilTools.saveToBundle(b);
		b.getBundle("KEY_adfParam").putString(key, value);
	}

	/** Starts RootActivity as another app or the browser would. */
	private void start(Intent i) {
		// setClassName sends any intent, whatever its action or data, to RootActivity; NEW_TASK is
		// required to start an activity from the application context.
		host.app.startActivity(i.setClassName(host.app, RootActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.pump();
	}

	private void launchFromBrowser() {
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("msb://start")).addCategory(Intent.CATEGORY_BROWSABLE));
	}

	@Test
	public void firstStartDividesAreaAndShowsInitialSite() {
		host.launch(null);
		// Felica.divided is still false, so the consent is followed by two area questions, and the
		// server sees /init and then /index.xml.
		assertTrue(host.tap(AGREE, 10000));
		assertTrue(host.tap("Yes", 10000)); // prepare the IC card area?
		assertTrue(host.tap("Next", 10000)); // area ready
		assertTrue(page(WELCOME));
		assertTrue(Felica.divided);
		assertEquals(List.of("GET /init", "GET /index.xml"), content.requests);
	}

	@Test
	public void nextStartRunsStoredIndexWithoutConsent() {
		host.launch(null);
		assertTrue(host.tap(AGREE, 10000));
		assertTrue(host.tap("Yes", 10000));
		assertTrue(host.tap("Next", 10000));
		assertTrue(page(WELCOME));
		restart();
		host.launch(null);
		// The second start shows the stored index ("Top") without consent and without any new
		// request, so the count stays at 2.
		assertTrue(page("Top"));
		assertEquals(2, content.requests.size());
	}

	@Test
	public void consentOnceAsksAgainAndRefusalQuits() {
		// With the chip already divided, the area questions are skipped.
		Felica.divided = true;
		host.launch(null);
		assertTrue(host.tap("Agree", 10000));
		assertTrue(page(WELCOME));
		restart();
		host.launch(null);
		// Consent given with plain "Agree" was not remembered, so it is asked again, and refusing
		// ends the app.
		assertTrue(host.tap("Do not agree", 10000));
		assertTrue(ended());
	}

	@Test
	public void bootLoadRunsHttpAndLocalPages() {
		Felica.divided = true;
		host.launch("msb://start?load=" + TOP);
		assertTrue(host.tap(AGREE, 10000));
		assertTrue(page("Top"));
		restart();
		host.launch("msb://start?load=http://127.0.0.1:18080/index.xml");
		assertTrue(page("Top"));
		// The local load adds no request; the http load fetches /index.xml a second time.
		assertEquals(List.of("GET /init", "GET /index.xml", "GET /index.xml"), content.requests);
	}

	@Test
	public void bootLoadOfAMissingResourcePageShowsItsCode() {
		Felica.divided = true;
		host.launch(null);
		assertTrue(host.tap(AGREE, 10000));
		assertTrue(page(WELCOME));
		restart();
		host.launch("msb://start?load=resource://none");
		assertTrue(shows("(code 4-1)"));
	}

	/** Serves the initial site and a domain map "hosts", then starts with iphosts=that map and a load it maps. */
	private void startWithHosts(byte[] hosts) throws IOException {
		File site = tmp.newFolder();
		for (String f : new String[] { "init", "index.xml" }) {
			// Only init and index.xml are copied into the new folder, and the server is restarted
			// on that folder so that it also serves the hosts file.
			Files.copy(new File("stubs/content", f).toPath(), new File(site, f).toPath());
		}
		Files.write(new File(site, "hosts").toPath(), hosts);
		content.close();
		content = new ContentServer(site);
		Felica.divided = true;
		host.launch("msb://start?iphosts=http://127.0.0.1:18080/hosts&load=http://shop.invalid/index.xml");
		assertTrue(host.tap(AGREE, 10000));
	}

	@Test
	public void bootIphostsMapsTheLoadUrl() throws IOException {
		startWithHosts("http://shop.invalid/,http://127.0.0.1:18080/\n".getBytes());
		assertTrue(page("Top"));
		// /hosts is fetched after the first site and before the mapped /index.xml.
		assertEquals(List.of("GET /init", "GET /index.xml", "GET /hosts", "GET /index.xml"), content.requests);
	}

	@Test
	public void bootIphostsMapMayHoldJapanese() throws IOException {
		// Each line maps "from,to"; the map is encoded in Shift_JIS, and a line with non-ASCII
		// text must not stop the first line from mapping.
		startWithHosts("http://shop.invalid/,http://127.0.0.1:18080/\nhttp://shop.invalid/店/,http://127.0.0.1:18080/\n".getBytes("Shift_JIS"));
		assertTrue(page("Top"));
	}

	/** The file system of the given FSsize as MainService.run finds it, its records read once. */
	private static FileSystem fileSystem(int size) throws IOException {
		FileSystem fs = new FileSystem(Robolectric.buildService(MainService.class).create().get(), size);
		fs.getSysFlag();
		return fs;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void fileSystemOfAnySizeReadsBackWhole() throws Exception {
		// 131112 mod 16 is 8, so the data runs into a block that is only partly inside the given
		// size.
		int size = 131104 + 8; // the smallest FSsize plus 8: not a multiple of 16
		PageContext ctx = new PageContext(null);
		FileSystem fs = fileSystem(size);
		fs.format(ctx);
		fs.registVendor(new Hashtable<>(), ctx);
		byte[] data = new byte[fs.getNokori() - 12]; // with its entry, fills the file system
		Arrays.fill(data, (byte) 7);
		// The file goes under the root object of the vendor registered above, and commit writes it
		// out before a fresh FileSystem of the same size reads it back.
		fs.write((Hashtable<Object, Object>) fs.getRootObj(FileSystem.PRMVND_APPID), "f", data, ctx, false);
		fs.commit(ctx);
		fs = fileSystem(size);
		fs.open(ctx);
		Hashtable<?, ?> vendor = (Hashtable<?, ?>) fs.getRootObj(FileSystem.PRMVND_APPID);
		assertNotNull(vendor);
		// The entry is a Vector whose element 1 holds the bytes; every byte, up to the end of the
		// size, must come back.
		assertArrayEquals(data, (byte[]) ((Vector<?>) vendor.get("f")).get(1));
	}

	@Test
	public void convertRejectsALocationWhoseOnlySlashEndsIt() throws Exception {
		DomainConverter conv = new DomainConverter(host.app, fileSystem(262176));
		conv.store(new PageContext(null)); // the table of R.xml.domainconfig
		PageContext ctx = new PageContext(null);
		// A location whose only slash is its last character is refused with
		// IllegalArgumentException, and code 4-2-2 is left in the context.
		assertThrows(IllegalArgumentException.class, () -> conv.convert("online/", ctx));
		assertEquals("4-2-2", ctx.m_strErrCodeHold);
	}

	/** Threads running MainService.run. */
	private static long mainThreads() {
		// Counts the threads that have a MainService.run frame on their stack; the count is taken
		// before and after a second startService.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().equals(MainService.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void secondStartWhileRunningStartsNoSecondMainThread() {
		Felica.divided = true;
		host.launch(null);
		assertTrue(host.await(() -> host.texts().contains(AGREE), 10000));
		long running = mainThreads();
		host.app.startService(new Intent(host.app, MainService.class));
		// No extra thread appears within 2 seconds, and the first run still answers the consent.
		assertFalse(host.await(() -> mainThreads() > running, 2000));
		assertTrue(host.tap(AGREE, 1000));
		assertTrue(page(WELCOME));
	}

	@Test
	public void bootLoadFailureShowsCodeAndOpensOnerror() {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		Uri help = Uri.parse("http://127.0.0.1:18080/help");
		// Registering a browser for ACTION_VIEW on the help URL lets the app open the onerror
		// address outside itself.
		shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, help), browser);
		Felica.divided = true;
		host.launch(null);
		assertTrue(host.tap(AGREE, 10000));
		assertTrue(page(WELCOME));
		restart();
		host.launch("msb://start?load=http://127.0.0.1:18080/missing&onerror=" + help);
		// The 404 for /missing shows as code 2-10-404; after OK the onerror URL goes to the
		// browser and the app ends.
		assertTrue(shows("(code 2-10-404)"));
		assertTrue(host.tap("OK", 1000));
		assertTrue(host.await(() -> !host.outside.isEmpty(), 5000)); // after the answer, as the service ends
		assertEquals(help, host.outside.get(0).getData());
		assertTrue(ended());
	}

	@Test
	public void browserLaunchNeedsLaunchByBrowserAny() {
		Felica.divided = true;
		launchFromBrowser();
		assertTrue(host.tap("Agree", 10000));
		// Started from a browser without LaunchByBrowser changed, the app shows code 6 after
		// consent and ends; with "any" set it goes on to the site.
		assertTrue(shows("(code 6)"));
		assertTrue(host.tap("OK", 1000));
		assertTrue(ended());
		restart();
		launchFromBrowser();
		assertTrue(host.await(() -> host.texts().contains(AGREE), 10000));
		adf("LaunchByBrowser", "any");
		assertTrue(host.tap(AGREE, 1000));
		assertTrue(page(WELCOME));
	}

	@Test
	public void startErrors() {
		Felica.divided = true;
		// INITURL not http(s)
		host.launch(null);
		assertTrue(host.await(() -> host.texts().contains(AGREE), 10000));
		// An ftp INITURL is refused as an invalid application definition.
		adf("INITURL", "ftp://127.0.0.1/init");
		assertTrue(host.tap("Agree", 1000));
		assertTrue(shows("The application definition is invalid."));
		assertTrue(host.tap("OK", 1000));
		assertTrue(ended());
		// server unreachable
		restart();
		// With the server closed, the start fails; only "(code " is checked, not which code.
		content.close();
		content = null;
		host.launch(null);
		assertTrue(host.tap("Agree", 10000));
		assertTrue(shows("(code "));
		assertTrue(host.tap("OK", 1000));
		assertTrue(ended());
		// SIM not ready (no consent screen before it)
		restart();
		// With no SIM and ShowPriorActivity set to false, the SIM message comes with no consent
		// screen before it.
		shadowOf(host.app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		start(new Intent(Intent.ACTION_MAIN).putExtra("ShowPriorActivity", false));
		assertTrue(shows("The SIM card is not ready."));
		assertTrue(host.tap("Quit", 1000));
		assertTrue(ended());
	}

	@Test
	public void foregroundNotificationAndBackKeyQuit() {
		Felica.divided = true;
		host.launch(null);
		assertTrue(host.tap(AGREE, 10000));
		assertTrue(page(WELCOME));
		MainService svc = host.service(MainService.class);
		// MainService runs in the foreground with this notification; Back on MainActivity asks to
		// quit, and Yes makes the service stop itself.
		Notification n = shadowOf(svc).getLastForegroundNotification();
		assertNotNull(n);
		assertEquals("The application is running", n.extras.getString(Notification.EXTRA_TITLE));
		host.top().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.tap("Yes", 1000));
		assertTrue(ended());
		assertTrue(shadowOf(svc).isStoppedBySelf());
	}
}
