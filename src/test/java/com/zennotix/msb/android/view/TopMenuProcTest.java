/*
 * Checks the tabbed top menu that is built from anchors whose labels carry specialProcKeyword
 * entries. page() writes a script with one anchor per label, and launch() boots with load set to
 * that script, agrees to the terms and waits for tabmain_layout. Each keyword and its
 * comma-separated attributes set what a tab shows. Tapping a view must make MainService run its
 * anchor's load, which shows up as a GET of /tapped/name/i in the content server's request log. A
 * pocket server answers the banner's queries, and malformed labels must end the app with the run
 * error naming the keyword.
 */
package com.zennotix.msb.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.felicanetworks.mfc.Felica;
import com.zennotix.msb.android.AppHarness;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.command.PageScript;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.PocketServer;
import stubs.ContentServer;

/**
 * The top menu as the app shows it: a page script under /topmenu/ on the content stand-in, run by
 * MainService from the boot parameter "load", shown by MainActivity's TopMenuProc.
 */
@RunWith(RobolectricTestRunner.class)
public class TopMenuProcTest {
	/**
	 * The content server's base URL; every anchor target is resolved against it.
	 */
	private static final String SITE = "http://127.0.0.1:18080/";
	private static final String KW = "specialProcKeyword=";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final AppHarness host = new AppHarness();
	private ContentServer content;
	private PocketServer pocket;
	private File site;

	@Before
	public void servers() throws Exception {
		// The pocket request runs at execute(); its answer arrives when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		site = tmp.getRoot();
		// Every file of the first site is copied, so the site still starts normally while the
		// tests add pages to it.
		for (File f : new File("stubs/content").listFiles()) {
			Files.copy(f.toPath(), new File(site, f.getName()).toPath());
		}
		content = new ContentServer(site);
		pocket = PocketServer.start();
		// a chip that already has the app's area: no area questions at start
		Felica.reset();
		Felica.divided = true;
	}

	@After
	public void close() {
		host.close();
		content.close();
		pocket.stop();
	}

	/**
	 * Stores /topmenu/name with one anchor per label. Anchor i loads what its label names after
	 * '|', else /tapped/name/i (an empty page).
	 */
	private void page(String name, String... labels) throws Exception {
		PageScript p = new PageScript();
		for (int i = 0; i < labels.length; i++) {
			// For "X|topmenu/p2" the label is X and the anchor loads SITE + "topmenu/p2"; for a
			// label without '|' at index 1 of page m, it loads SITE + "tapped/m/1".
			String[] l = labels[i].split("\\|");
			String target = l.length > 1 ? l[1] : "tapped/" + name + "/" + i;
			p.anchor(l[0], PageScript.load(SITE + target));
			// A "Done" page is written for every index, whether or not the anchor points to it.
			write("tapped/" + name + "/" + i, new PageScript().script("Done"));
		}
		write("topmenu/" + name, p.script("Top menu"));
	}

	private void write(String path, byte[] script) throws Exception {
		File f = new File(site, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), script);
	}

	/** Starts the app with load=/topmenu/name and agrees to the terms. */
	private Activity launch(String name) {
		// Uri.encode escapes the load URL's own colon and slashes, so they do not break up the msb
		// query.
		host.launch("msb://boot?load=" + Uri.encode(SITE + "topmenu/" + name));
		assertTrue(host.tap("Agree", 20000));
		// If the wait fails, the message lists the texts shown and the requests made.
		assertTrue(host.texts() + " " + content.requests, host.await(this::menu, 20000));
		return host.top();
	}

	private boolean menu() {
		return host.top() != null && host.top().findViewById(R.id.tabmain_layout) != null;
	}

	private void click(View v) {
		v.performClick();
		host.pump();
	}

	private boolean shows(String text) {
		return host.await(() -> host.texts().contains(text), 10000);
	}

	/** Whether the service ran anchor i's action of page name: it loads /tapped/name/i. */
	private boolean ran(String name, int i) {
		return host.await(() -> content.requests.contains("GET /tapped/" + name + "/" + i), 10000);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int image(View root, int id) {
		// getCreatedFromResId gives the drawable resource the image was set from, which is
		// compared with R.drawable ids.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static boolean visible(Activity a, int id) {
		// isShown is false when the view or any parent is hidden, so views on a tab that is not
		// chosen count as not visible.
		return a.findViewById(id).isShown();
	}

	/** Today plus days in Tokyo, as yyyyMMdd and as the tabs show it. */
	private static String[] day(int days) {
		// Calendar months start at 0, hence the +1; the second form is not zero-padded, unlike the
		// yyyyMMdd form that the date attributes use.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		c.add(Calendar.DATE, days);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		f.setTimeZone(c.getTimeZone());
		return new String[] { f.format(c.getTime()),
				c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DATE) };
	}

	@Test
	public void mypageTab() throws Exception {
		// Ticket dates are relative to today: 3 days ahead reads "Expires soon", 30 days ahead a
		// plain date, 2 days past "Expired", and 30 days past is not shown at all, so only three
		// of the four tickets appear.
		String[] soon = day(3), later = day(30), past = day(-2), gone = day(-30);
		page("m", KW + "TOPMENU_MYPAGE_SUICA_VALUE,ref=12345",
				KW + "TOPMENU_MYPAGE_CHARGE_LINK",
				KW + "TOPMENU_MYPAGE_SFMENU_LINK",
				KW + "TOPMENU_MYPAGE_TICKETINFO_00,icon=1,fromStation1=Tokyo,roundTrip1=2,toStation1=Ueno,date1=" + soon[0],
				KW + "TOPMENU_MYPAGE_TICKETINFO_01,icon=2,used=1,fromStation1=Ueno,roundTrip1=1,toStation1=Omiya,date1=" + later[0],
				KW + "TOPMENU_MYPAGE_TICKETINFO_02,icon=3,fromStation2=Shinjuku,date2=" + past[0] + ",addInfo2=Car 5",
				KW + "TOPMENU_MYPAGE_TICKETINFO_03,icon=1,date1=" + gone[0],
				KW + "TOPMENU_MYPAGE_UNFINISH,ref=1");
		Activity a = launch("m");
		// ref=12345 is drawn one image per digit, from the ten-thousands down to the ones, with
		// the comma shown.
		int[] digits = { R.id.topmenu_mypage_balance10000, R.id.topmenu_mypage_balance1000,
				R.id.topmenu_mypage_balance100, R.id.topmenu_mypage_balance10, R.id.topmenu_mypage_balance1 };
		int[] shown = { R.drawable.mypage_money_num_1, R.drawable.mypage_money_num_2, R.drawable.mypage_money_num_3,
				R.drawable.mypage_money_num_4, R.drawable.mypage_money_num_5 };
		for (int i = 0; i < 5; i++) {
			assertEquals(shown[i], image(a.getWindow().getDecorView(), digits[i]));
		}
		assertTrue(visible(a, R.id.topmenu_mypage_balanceComma));
		assertTrue(visible(a, R.id.topmenu_mypage_incomplete_error));
		assertFalse(visible(a, R.id.topmenu_mypage_no_ticket));

		ViewGroup tickets = a.findViewById(R.id.topmenu_mypage_ticket);
		assertEquals(3, tickets.getChildCount());
		View pass = tickets.getChildAt(0), green = tickets.getChildAt(1), express = tickets.getChildAt(2);
		assertEquals(R.drawable.mypage_panel_pass, image(pass, R.id.ticketIcon));
		assertEquals("Commuter pass", text(pass, R.id.ticketIconText));
		// roundTrip1=2 joins the stations with "<->", and roundTrip1=1 with "->".
		assertEquals("Tokyo <-> Ueno", text(pass, R.id.station1));
		assertEquals("Expires soon: valid until " + soon[1], text(pass, R.id.ticketDate1));
		assertEquals(a.getColor(R.color.topmenu_text_notice), ((TextView) pass.findViewById(R.id.ticketDate1)).getCurrentTextColor());
		// A ticket with only station 1 hides the second row, and ticket 02, with only station 2,
		// hides the first; its past date turns station and date gray.
		assertFalse(pass.findViewById(R.id.linearLayout2).isShown());
		assertEquals(R.drawable.mypage_panel_green, image(green, R.id.ticketIcon));
		assertEquals("Ueno -> Omiya", text(green, R.id.station1));
		assertEquals("Used, valid until " + later[1], text(green, R.id.ticketDate1));
		assertEquals("Express", text(express, R.id.ticketIconText));
		assertEquals("Expired on " + past[1], text(express, R.id.ticketDate2));
		assertEquals("Car 5", text(express, R.id.additionalInfo2));
		int gray = a.getColor(R.color.topmenu_text_gray2);
		assertEquals(gray, ((TextView) express.findViewById(R.id.station2)).getCurrentTextColor());
		assertEquals(gray, ((TextView) express.findViewById(R.id.ticketDate2)).getCurrentTextColor());
		assertFalse(express.findViewById(R.id.linearLayout1).isShown());

		click(a.findViewById(R.id.topmenu_mypage_helptext));
		// host.outside holds the intents sent outside the app; the help text sends the fixed help
		// URL to a browser.
		Intent browser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(a.getString(R.string.top_menu_help_page_url), browser.getDataString());

		// The tag of the SF menu link is 2, the index of its label in page().
		assertEquals(2, a.findViewById(R.id.topmenu_mypage_link_sf_menu).getTag());
		click(a.findViewById(R.id.btnTopmenuMypageCharge));
		// The charge button is anchor 1, so tapping it loads /tapped/m/1.
		assertTrue(ran("m", 1));
	}

	@Test
	public void ticketTab() throws Exception {
		page("t", KW + "TOPMENU_TICKET_CELLINFO_00,icon=1,title=Pass,description=Monthly",
				KW + "TOPMENU_TICKET_CELLINFO_01,icon=4,title=Express,description=Reserved seat,linkId=TOPMENU_TICKET_CELLINFO_02",
				KW + "TOPMENU_TICKET_CELLINFO_02,description=Return trip,linkId=TOPMENU_TICKET_CELLINFO_01");
		Activity a = launch("t");
		click(a.findViewById(R.id.tab_buy_ticket));
		ViewGroup cells = a.findViewById(R.id.topmenu_ticket_base);
		assertEquals(2, cells.getChildCount());
		View single = cells.getChildAt(0), twin = cells.getChildAt(1);
		assertEquals(R.drawable.ticket_ic_pass, image(single, R.id.ticket_link1_icon));
		assertEquals("Pass", text(single, R.id.ticket_link1_title));
		assertEquals("Monthly", text(single, R.id.ticket_link1_description1));
		assertEquals(R.drawable.ticket_ic_exic, image(twin, R.id.ticket_link2_icon));
		assertEquals("Express", text(twin, R.id.ticket_link2_title));
		assertEquals("Reserved seat", text(twin, R.id.ticket_link2_description1));
		assertEquals("Return trip", text(twin, R.id.ticket_link2_description2));

		// A click on the view with this id must run anchor 2.
		click(a.findViewById(0x22000002));
		assertTrue(ran("t", 2));
	}

	@Test
	public void otherTab() throws Exception {
		page("o", KW + "TOPMENU_OTHER_USE_HISTORY,icon=1",
				KW + "TOPMENU_OTHER_LAST_USE_00,icon=1",
				KW + "TOPMENU_OTHER_LAST_USE_01,icon=3",
				KW + "TOPMENU_OTHER_SUICA_ID,ref=JE0001",
				KW + "TOPMENU_OTHER_LINKINFO_00,icon=1",
				KW + "TOPMENU_OTHER_LINKINFO_01,icon=10",
				KW + "TOPMENU_OTHER_LINKINFO_02,icon=5");
		Activity a = launch("o");
		// Only two last-use labels are given, so they fill the left and centre slots and the right
		// one stays hidden.
		click(a.findViewById(R.id.tab_other));
		assertEquals("Balance use history", text(a.getWindow().getDecorView(), R.id.topmenu_other_history_description));
		View left = a.findViewById(R.id.topmenu_other_last_used_info_left);
		View center = a.findViewById(R.id.topmenu_other_last_used_info_center);
		assertEquals("Commuter pass", text(left, R.id.other_ic_textView));
		assertEquals("Express", text(center, R.id.other_ic_textView));
		assertFalse(visible(a, R.id.topmenu_other_last_used_info_right));
		assertFalse(visible(a, R.id.topmenu_other_05));
		assertFalse(visible(a, R.id.topmenu_other_member));
		assertEquals("ID: JE0001", text(a.getWindow().getDecorView(), R.id.topmenu_other_suica_id));
		assertEquals("Version 1.0", text(a.getWindow().getDecorView(), R.id.topmenu_other_app_ver));
		ViewGroup rows = a.findViewById(R.id.topmenu_other_ic_link_line);
		// Three link labels fill two rows; the second slot of the second row is left invisible.
		assertEquals(2, rows.getChildCount());
		assertEquals(R.drawable.other_ic_link_jre_point_hp,
				image(rows.getChildAt(0).findViewById(R.id.topmenu_other_ic_link_2), R.id.other_ic_link_imageview));
		assertEquals(R.drawable.jre_hotels, image(rows.getChildAt(1), R.id.other_ic_link_imageview));
		assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.topmenu_other_ic_link_2).getVisibility());

		// A click on the view with this id must run anchor 6, the last label.
		click(a.findViewById(0x23000004));
		assertTrue(ran("o", 6));
	}

	private static int back(Activity a, int id) {
		return ((ColorDrawable) a.findViewById(id).getBackground().getCurrent()).getColor();
	}

	@Test
	public void tabsAndTheirStateAcrossAPauseAndARotation() throws Exception {
		String[] labels = new String[20];
		// Twenty cells make the ticket tab long enough to scroll 50 pixels.
		for (int i = 0; i < labels.length; i++) {
			labels[i] = KW + String.format("TOPMENU_TICKET_CELLINFO_%02d,icon=2,title=Cell %d,description=Seat", i, i);
		}
		page("s", labels);
		Activity a = launch("s");
		assertTrue(a.findViewById(R.id.tab_mypage).isSelected());
		click(a.findViewById(R.id.tab_other));
		assertTrue(visible(a, R.id.topmenu_other_tab_scroll_view));
		assertFalse(visible(a, R.id.topmenu_mypage_tab_scroll_view));
		assertTrue(a.findViewById(R.id.tab_other).isSelected());
		// back() reads the colour of the background's current state, so a chosen tab must differ
		// from one that is not chosen.
		assertTrue(back(a, R.id.tab_other) != back(a, R.id.tab_mypage)); // the chosen tab looks chosen
		click(a.findViewById(R.id.tab_mypage));
		// The my page link to buying tickets switches to that tab just as the tab button does.
		click(a.findViewById(R.id.topmenu_mypage_link_buy_ticket));
		assertTrue(a.findViewById(R.id.tab_buy_ticket).isSelected());
		ScrollView scroll = a.findViewById(R.id.topmenu_ticket_tab_scroll_view);
		scroll.scrollTo(0, 50);
		assertEquals(50, scroll.getScrollY());

		// Away and back: the service hands the same page over again and a new TopMenuProc is made.
		ActivityController<? extends Activity> c = host.stack.get(host.stack.size() - 1);
		c.pause().stop();
		host.pump();
		c.restart();
		// Robolectric queues the bind of onStart as a started service too: it is no start
		while (shadowOf(host.app).getNextStartedService() != null) {
		}
		c.resume();
		// A new scroll view instance shows that TopMenuProc has rebuilt the layout; only then are
		// the chosen tab and the scroll position checked.
		assertTrue(host.await(() -> a.findViewById(R.id.topmenu_ticket_tab_scroll_view) != scroll, 10000));
		ScrollView again = a.findViewById(R.id.topmenu_ticket_tab_scroll_view);
		assertTrue(a.findViewById(R.id.tab_buy_ticket).isSelected());
		assertTrue(again.isShown());
		assertTrue(host.await(() -> again.getScrollY() == 50, 5000));

		// A rotation: the new activity restores them in onCreate, before its window is attached. A
		// device relaunches it with the intent it holds, the service's last.
		ReflectionHelpers.setField(c, "intent", a.getIntent());
		// setField has replaced the controller's stored intent, so recreate uses the activity's
		// current intent instead of the one it was built with.
		c.recreate();
		host.pump();
		Activity b = host.top();
		assertTrue(b != a && b.findViewById(R.id.tab_buy_ticket).isSelected());
		ScrollView rotated = b.findViewById(R.id.topmenu_ticket_tab_scroll_view);
		assertTrue(host.await(() -> rotated.getScrollY() == 50, 5000));
	}

	@Test
	public void pocketBanner() throws Exception {
		String charge = KW + "TOPMENU_MYPAGE_CHARGE_LINK|topmenu/";
		// Only p1's IDm gives a banner, "3 items"; the IDm values of p2 to p4 each lead to an
		// answer that shows none.
		page("p1", KW + "TOPMENU_MYPAGE_SUICA_POCKET_LINK,idm=0123456789ABCDEF|topmenu/p2");
		// unknown IDm: count 0; flag 0 with a count; status 400
		page("p2", KW + "TOPMENU_MYPAGE_SUICA_POCKET_LINK,idm=00000000000000FF", charge + "p3");
		page("p3", KW + "TOPMENU_MYPAGE_SUICA_POCKET_LINK,idm=0123456789ABCDE1", charge + "p4");
		page("p4", KW + "TOPMENU_MYPAGE_SUICA_POCKET_LINK,idm=0123456789ABCDE2");
		Activity a = launch("p1");
		assertTrue(shows("3 items are waiting in your pocket."));
		// While the banner shows, the bottom of my page is hidden, and the banner appears on the
		// my page tab only.
		assertFalse(visible(a, R.id.topmenu_mypage_tab_bottom));
		click(a.findViewById(R.id.tab_buy_ticket));
		assertFalse(visible(a, R.id.suica_pocket));
		click(a.findViewById(R.id.tab_mypage));
		assertTrue(visible(a, R.id.suica_pocket));

		// the banner's anchor leads to p2, whose charge link leads to p3, and so on
		View before = a.findViewById(R.id.tabmain_layout);
		click(a.findViewById(R.id.suica_pocket));
		// For p2 to p4, the layout must be rebuilt, the last request must be that page, and no
		// banner may show; the charge link then leads on to the next page.
		for (int i = 2; i <= 4; i++) {
			View shown = before;
			assertTrue(host.await(() -> a.findViewById(R.id.tabmain_layout) != shown, 10000));
			assertEquals("GET /topmenu/p" + i, content.requests.get(content.requests.size() - 1));
			// pump lets the pocket reply arrive before the banner is checked.
			host.pump();
			assertFalse(visible(a, R.id.suica_pocket));
			assertTrue(visible(a, R.id.topmenu_mypage_tab_bottom));
			before = a.findViewById(R.id.tabmain_layout);
			if (i < 4) {
				click(a.findViewById(R.id.btnTopmenuMypageCharge));
			}
		}
	}

	@Test
	public void malformedKeywordGivesTheRunError() throws Exception {
		// missing attribute, value out of range, label not parsable, cells not linked both ways
		page("e0", KW + "TOPMENU_MYPAGE_SUICA_VALUE,ref=10", KW + "TOPMENU_MYPAGE_TICKETINFO_00,date1=20300101");
		page("e1", KW + "TOPMENU_MYPAGE_SUICA_VALUE,ref=100000");
		page("e2", KW + "TOPMENU_OTHER_LAST_USE_00,icon=1=2");
		page("e3", KW + "TOPMENU_TICKET_CELLINFO_01,icon=1,title=T,description=D,linkId=TOPMENU_TICKET_CELLINFO_02",
				KW + "TOPMENU_TICKET_CELLINFO_02,description=D,linkId=TOPMENU_TICKET_CELLINFO_03");
		// The error names the label that fails: in e0 the ticket with a missing attribute, not the
		// valid balance label, and in e3 cell 02, whose link is not returned.
		String[] named = { "TOPMENU_MYPAGE_TICKETINFO_00", "TOPMENU_MYPAGE_SUICA_VALUE", "TOPMENU_OTHER_LAST_USE_00",
				"TOPMENU_TICKET_CELLINFO_02" };
		for (int i = 0; i < named.length; i++) {
			launch("e" + i);
			assertTrue(shows(host.app.getString(R.string.ERRMSG_RUN) + "(" + named[i] + ")"));
			assertTrue(host.tap(host.app.getString(R.string.dlg_ok), 5000));
			// After OK the app must end completely before the next page is launched.
			assertTrue(host.await(() -> host.top() == null && host.services.isEmpty(), 10000));
		}
	}
}
