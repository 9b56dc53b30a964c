package com.zennotix.msb.android.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zennotix.msb.android.common.PageContext;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs through the whole app: launch, content stand-in, screen, taps. Run under the port lock. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private static String params(PageContext c) {
		StringBuilder sb = new StringBuilder();
		for (Object o : c.m_vecParams) sb.append(((String[]) o)[0]).append('=').append(((String[]) o)[1]).append('&');
		return sb.toString();
	}

	/** The first view in the tree, depth first, that matches. */
	private static View find(View v, Predicate<View> match) {
		if (match.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), match);
			if (f != null) return f;
		}
		return null;
	}

	/** Shown ticker and image views HTMLLayout made, in order (images with their bitmap). */
	private static void views(View v, List<String> out) {
		String n = v.getClass().getSimpleName();
		if (v.isShown() && n.matches("Marquee|AnimationImage|Image")) {
			out.add(n + (v instanceof ImageView && ((ImageView) v).getDrawable() == null ? "(empty)" : ""));
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
	}

	/** A PNG chunk: length, type, data, CRC of type and data. */
	private static Asm chunk(Asm a, String type, byte[] data) {
		CRC32 c = new CRC32();
		c.update(type.getBytes());
		c.update(data);
		return a.i(data.length).b(type.getBytes()).b(data).i((int) c.getValue());
	}

	/** 1. Pages: HTMLLayout shows a ticker as a Marquee, an MNG image as an AnimationImage, a PNG as an Image. */
	@Test
	public void pageViews() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		// MNG (as MngDecoder reads it): signature, MHDR (2x1, 1 tick/s, simplicity profile 3), the PNG's chunks, MEND
		Asm mng = chunk(new Asm().b(0x8A, 'M', 'N', 'G', 13, 10, 26, 10), "MHDR", new Asm().i(2).i(1).i(1).i(0).i(0).i(0).i(3).bytes())
				.b(Arrays.copyOfRange(png.toByteArray(), 8, png.size()));
		byte[] page = Asm.script().b(0x0A).i(0).b(0xA4, 0xB0).txt("news").b(0xBA).u("m.mng").b(1).u("m")
				.b(0xBA).u("p.png").b(0).u("p").b(0).end();
		try (App a = new App("v", page, "m.mng", chunk(mng, "MEND", new byte[0]).bytes(), "p.png", png.toByteArray())) {
			a.start("v");
			a.host.await(() -> a.texts().contains("news"), 5000);
			assertEquals("[news]", a.texts().toString());
			List<String> v = new ArrayList<>();
			views(a.host.top().getWindow().getDecorView(), v);
			assertEquals("[Marquee, AnimationImage, Image]", v.toString());
		}
	}

	/** 1. Pages: an MNG whose TERM asks for one pass stops on its first frame. */
	@Test
	public void animationEndsAfterItsTermCount() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB), "png", png);
		byte[] frame = Arrays.copyOfRange(png.toByteArray(), 8, png.size());
		// two frames with no delay, TERM: repeat (3), no delay, one iteration
		Asm mng = chunk(new Asm().b(0x8A, 'M', 'N', 'G', 13, 10, 26, 10), "MHDR", new Asm().i(2).i(1).i(1).i(0).i(0).i(0).i(3).bytes());
		mng = chunk(mng, "TERM", new Asm().b(3, 0).i(0).i(1).bytes()).b(frame).b(frame);
		byte[] page = Asm.script().b(0x0A).i(0).b(0xA4, 0xBA).u("m.mng").b(1).u("m").b(0).end();
		try (App a = new App("t", page, "m.mng", chunk(mng, "MEND", new byte[0]).bytes())) {
			a.start("t");
			ImageView anim = (ImageView) find(a.host.top().getWindow().getDecorView(),
					v -> v.getClass().getSimpleName().equals("AnimationImage"));
			a.host.await(() -> false, 1000); // its pass runs on the page's 100 ms timer
			Set<Bitmap> frames = new HashSet<>();
			for (int i = 0; i < 10; i++) {
				a.host.await(() -> false, 60);
				frames.add(((BitmapDrawable) anim.getDrawable()).getBitmap());
			}
			assertEquals(1, frames.size());
		}
	}

	/** 2. Forms: text box, list boxes, check box, radio, hidden; reset; submit POST and GET. */
	@Test
	public void forms() throws Exception {
		byte[] echo = Asm.script().b(0x0A).i(0).b(0xA0).u("Echo").b(0xA4)
				.b(0xB7).txt("Again").arr(new Asm().b(0x03).u("f").b(0).bytes()).b(0).end();
		Asm page = Asm.script().set("user", "Taro").set("s1", "b").set("c1", "on").set("rv", "r2")
				.b(0x0A).i(1).b(0xA4)
				.b(0xB3, 0).u("name", "user").b(10, 1, 1, 0)
				.b(0xB4, 5).u("one", "s1").sarr("a", "b").sarr("A", "B").b(0)
				.b(0xB4, 4).u("many", "m1").sarr("x", "y", "z").sarr("X", "Y", "Z").b(0)
				.b(0xB5).u("cb", "on", "c1").b(0)
				.b(0xB6).u("r", "r1", "rv").b(0).b(0xB6).u("r", "r2", "rv").b(0)
				.b(0xB9).u("h", "hv").b(0)
				.b(0xB7).txt("Send").arr(new Asm().b(0x02, 1).u("echo").b(0, 0).i(0).bytes())
				.b(0xB7).txt("Get").arr(new Asm().b(0x02, 0).u("echo").b(0, 0).i(0).bytes())
				.b(0xB7).txt("Reset").arr(new Asm().b(0x01, 0).bytes())
				.b(0);
		try (App a = new App("f", page.end(), "echo", echo)) {
			a.start("f");
			assertEquals("[Taro, B, X, Y, Z, Send, Get, Reset]", a.texts().toString());
			assertEquals("LB,M,null,F:f2,y1,s1,6,X,F,Y,F,Z,F", a.cmp(2));
			ListView multi = (ListView) find(a.host.top().getWindow().getDecorView(), v -> v instanceof ListView);
			assertTrue(multi.getChildAt(2).getBottom() <= multi.getHeight()); // "Z" shows whole
			multi.performItemClick(multi.getChildAt(1), 1, 1); // a touch on "Y"
			a.tap("Send");
			a.host.await(() -> a.texts().contains("Echo"), 5000);
			assertEquals("name=Taro&one=b&many=y&cb=on&r=r2&h=hv&", params(a.svc().m_cntxtCurrent));
			a.tap("Again");
			a.host.await(() -> a.texts().contains("Reset"), 5000);
			multi = (ListView) find(a.host.top().getWindow().getDecorView(), v -> v instanceof ListView);
			multi.performItemClick(multi.getChildAt(2), 2, 2);
			a.tap("Reset");
			a.host.await(() -> false, 500); // the page is shown again
			a.texts();
			a.tap("Get");
			a.host.await(() -> a.texts().contains("Echo"), 5000);
			assertEquals("name=Taro&one=b&many=&cb=on&r=r2&h=hv&", params(a.svc().m_cntxtCurrent));
			assertEquals("[POST /echo, GET /f, GET /echo]", a.server.requests.subList(3, 6).toString());
		}
	}

	/** 4. Confirm runs its sub-script on Yes only; quit ends the app (1. align, anchor, break shown). */
	@Test
	public void confirmAndQuit() throws Exception {
		Asm done = new Asm().b(0x0A).i(0).b(0xA4, 0xB1).txt("Done").b(0)
				.b(0xB7).txt("Bye").arr(new Asm().b(0x99).bytes()).b(0);
		byte[] page = Asm.script().b(0x0A).i(0).b(0xA4, 0xA8, 0xB2).txt("Home").u("", "").arr(new byte[] {0x16}).b(0xA6)
				.b(0xB7).txt("Ask").arr(new Asm().b(0x11, 3).u("Q").txt("Sure?").arr(done.bytes()).bytes()).b(0).end();
		try (App a = new App("c", page)) {
			a.start("c");
			assertEquals("[Home, Ask]", a.texts().toString()); // AL, AC, BR, BT rendered by HTMLLayout
			a.tap("Ask");
			assertTrue(a.tap("No"));
			assertTrue(a.tap("Ask"));
			assertTrue(a.tap("Yes"));
			assertTrue(a.host.await(() -> a.texts().contains("Done"), 5000));
			assertTrue(a.tap("Bye"));
			assertTrue(a.host.await(() -> a.host.top() == null, 5000));
		}
	}

	/** 5. Local storage from the vendor's site (the initial site registered the vendor and its top app). */
	@Test
	public void storage() throws Exception {
		byte[] index = Asm.script().set("fromlocal", "yes").end();
		// in two steps: the first answer names the query of the second
		byte[] upd = new Asm().i(3).u("step=2").b(1).i(0).bytes();
		byte[] upd2 = new Asm().u("").b(0).i(1).u("index").b(0).arr(index).bytes();
		byte[] s = Asm.script().b(0x21).u("app1").sarr(App.URL).i(1).u("local://app1/").sarr(App.URL)
				.u("App One", "", "local://app1/p1/index", "true").i(1).u("k1").arr(new byte[16])
				.set("n", "42").set("m", "hello").b(0x35).u("vars.dat").b(1).sarr("n", "m").b(0x32).u("n")
				.b(0x36).u("vars.dat").b(0x2C).u("raw.bin").arr(new byte[] {(byte) 0xCA, (byte) 0xFE})
				.b(0x39).u("raw.bin", "rawhex").b(0x26).u("ds.dat").b(9).i(1).b(1).u("v1", "k1").b(0x36).u("ds.dat")
				.b(0x25).u("p1").b(1).i(1).u("index").arr(index).b(0x04).u("local://app1/p1/index").b(1)
				.b(0x2A).u("apps").b(0x37).u("apps", "obj.dat").b(0x38).u("obj.dat").b(0).u("apps2")
				.b(0x2B).u("p1", "v0").b(0x22).u("upd", "p1").i(3).b(0x2B).u("p1", "v3")
				.b(0x27).u("raw.bin").b(0x23).b(0x28).u("app1").b(0x2A).u("gone").b(0x24).b(0x2A).u("back")
				.b(0x0A).i(0).b(0xA4, 0xB1).txt("Stored").b(0, 0).end();
		try (App a = new App("s", s, "upd", upd, "upd?step=2", upd2)) {
			a.start("s");
			assertTrue(a.host.await(() -> a.texts().contains("Stored"), 5000));
			PageContext c = a.svc().m_cntxtCurrent;
			assertEquals("42 hello cafe v1 yes 0 3", c.get("n") + " " + c.get("m") + " " + c.get("rawhex") + " "
					+ c.get("k1") + " " + c.get("fromlocal") + " " + c.get("v0") + " " + c.get("v3"));
			assertEquals("App One", ((java.util.Hashtable<?, ?>) ((java.util.Vector<?>) c.get("apps2")).get(0)).get("label"));
			assertEquals("2 1 2", ((java.util.Vector<?>) c.get("apps")).size() + " " + ((java.util.Vector<?>) c.get("gone")).size()
					+ " " + ((java.util.Vector<?>) c.get("back")).size());
		}
	}

	/** 5. Local storage: erase wipes the stored file system and ends the app. */
	@Test
	public void erase() throws Exception {
		byte[] e = Asm.script().b(0x0A).i(0).b(0xA4, 0xB7).txt("Erase").arr(new byte[] {(byte) 0xBE}).b(0, 0).end();
		try (App a = new App("e", e)) {
			File sp = a.host.app.getFileStreamPath("scratchpad0.dat");
			a.start("e");
			assertTrue(sp.exists()); // the initial site committed its registration
			assertTrue(a.tap("Erase"));
			assertTrue(a.tap("OK")); // about to delete
			assertTrue(a.tap("OK")); // deleted
			assertTrue(a.host.await(() -> a.host.top() == null && a.svc() == null, 5000));
			assertFalse(sp.exists());
		}
	}

	/** 3. Navigation: a started session goes with the site's requests (type 2: ";sid=abc" in the path) until invalidated. */
	@Test
	public void session() throws Exception {
		byte[] n = Asm.script().b(0x07, 2).u("sid", App.URL, "abc").b(0x03).u("s1").b(0).end();
		byte[] s1 = Asm.script().b(0x08).u(App.URL).b(0x03).u("s2").b(0).end();
		byte[] s2 = Asm.script().b(0x0A).i(0).b(0xA4, 0xB1).txt("Out").b(0, 0).end();
		try (App a = new App("n", n, "s1", s1, "s2", s2)) {
			a.start("n");
			assertTrue(a.host.await(() -> a.texts().contains("Out"), 5000));
			assertEquals("[GET /n, GET /s1;sid=abc, GET /s2]", a.server.requests.subList(2, 5).toString());
		}
	}

	/** 9. Device and phone: version, time, terminal and file-system info, default font, browser, dialer. */
	@Test
	public void device() throws Exception {
		byte[] d = Asm.script().b(0x90).u("ver").b(0x91).u("y", "mo", "d", "h", "mi", "s").b(0x96).u("model", "", "")
				.b(0x94).u("free", "total").b(0x93).i(0x01120200).b(0x9A).i(1).sarr("http://127.0.0.1:18080/web")
				.b(0x9B).u("0123").b(0x0A).i(0).b(0xA4, 0xB1).txt("Dev").b(0, 0).end();
		try (App a = new App("d", d)) {
			// the device has a browser and a dialer
			Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:18080/web"));
			Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0123"));
			for (Intent i : new Intent[] {web, dial}) {
				ResolveInfo ri = new ResolveInfo();
				ri.activityInfo = new ActivityInfo();
				ri.activityInfo.packageName = "other";
				ri.activityInfo.name = "other.A";
				shadowOf(a.host.app.getPackageManager()).addResolveInfoForIntent(i, ri);
			}
			a.start("d");
			assertTrue(a.host.await(() -> a.texts().contains("Dev"), 5000));
			PageContext c = a.svc().m_cntxtCurrent;
			assertEquals("1.0 " + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + " robolectric 262143 F:f2,y3,s2",
					c.get("ver") + " " + c.get("y") + " " + c.get("model") + " " + c.get("total") + " " + c.defFont);
			assertTrue(Integer.parseInt((String) c.get("free")) < 262143);
			assertEquals("[android.intent.action.DIAL tel:0123, android.intent.action.VIEW http://127.0.0.1:18080/web]",
					a.host.outside.stream().map(i -> i.getAction() + " " + i.getData()).sorted().collect(Collectors.toList()).toString());
		}
	}

	/** 8. Online session: FelicaOnline asks the page for values; SetParamList on a tap sends them. */
	@Test
	public void online() throws Exception {
		byte[] o = Asm.script().set("a", "5").b(0x81).i(3)
				.b(0x0A).i(0).b(0xA4, 0xB3, 0).u("amt", "a").b(5, 1, 0, 0)
				.b(0xB7).txt("Pay").arr(new Asm().b(0x86, 0).i(1).u("who", "a").bytes()).b(0)
				.b(0x85).u(App.URL + "online/s?next=" + App.URL + "done", "POST", "").b(0, 0).end();
		byte[] done = Asm.script().b(0x0A).i(0).b(0xA4, 0xB1).txt("Paid").b(0, 0).end();
		try (App a = new App("o", o, "done", done)) {
			a.start("o");
			assertTrue(a.tap("Pay"));
			assertTrue(a.host.await(() -> a.texts().contains("Paid"), 5000));
			assertEquals("[POST /online/s, POST /online/s, GET /done]", a.server.requests.subList(3, 6).toString());
			assertEquals(App.URL + "done?amt=5&who=5", a.svc().m_cntxtCurrent.m_strLoc);
		}
	}
}
