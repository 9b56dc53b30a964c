/*
 * Checks Processor one script at a time. Each test builds a Rig, stores under the primary vendor
 * any files the script reads, and runs a script assembled with Asm through Rig.run. It then reads
 * the result from the page on screen (Rig.cmp and the view info Bundle), from the run's context
 * variables, from the file system, or from the Felica class. A component string is the slots of
 * one component joined with ','. The felica test sets Felica's static blocks and PINs before the
 * Rig is built, and reads them back after the run.
 */
package com.zennotix.msb.android.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;

import com.felicanetworks.mfc.Felica;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.system.FileSystem;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One hand-assembled script per job, run by Processor inside MainService's set-up. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class ScriptJobsTest {
	/** 1. Pages: title, colours, font, align, break, text, ticker, image (MNG flag). */
	@Test
	public void page() throws Exception {
		Rig r = new Rig();
		// The image bytes are stored before the run so the page's img.png reference finds them;
		// they are compared with the view info below.
		byte[] img = {1, 2, 3};
		r.store("img.png", img);
		r.run(Asm.script().b(0x0A).i(0)
				.b(0xA0).u("Demo").b(0xA3).i(0xFFFFFF).b(0xA4)
				.b(0xA5).i(0x0000FF).b(0xAA).i(0x02110100).b(0xA8)
				.b(0xB1, 0x51).u("Hi ").b(0x52).u("user", "guest").b(0, 0)
				.b(0xA6).b(0xB0).txt("news").b(0xBA).u("img.png").b(1).u("pic").b(0xA7)
				.b(0).end());
		// cmptcnt is 6, which covers components 0 to 5 and includes both align entries.
		Bundle v = r.svc.m_cntxtCurrent.getViewInfo();
		assertEquals("Demo ffffff 6", v.getString("title") + " " + v.getString("bgcolor") + " " + v.getInt("cmptcnt"));
		assertEquals("AL,C", r.cmp(0));
		assertEquals("TX,Hi guest,0000ff,F:f2,y2,s1", r.cmp(1));
		assertEquals("BR", r.cmp(2));
		assertEquals("TC,news,0000ff,F:f2,y2,s1", r.cmp(3));
		assertEquals("IM,T,0000ff,F:f2,y2,s1,4,img.png,pic", r.cmp(4));
		// The view info holds image bytes under the component index and the file name,
		// "4,img.png", which matches the last image slots of component 4.
		assertArrayEquals(img, v.getByteArray("4,img.png"));
		assertEquals("AL,L", r.cmp(5));
	}

	/** 3. Navigation: anchor, button, image button and key actions; load, standby, reload. */
	@Test
	public void navigation() throws Exception {
		Rig r = new Rig();
		r.store("p2", Asm.script().b(0x6E, 0).var("n").lit("1").u("n").b(0x06).end());
		r.store("tmp", Asm.script().set("tmp", "yes").end());
		// dest is set only after the ShowPage command, so it does not exist yet when the anchor
		// text is built. The fallback "?" is shown instead, as cmp(0) asserts.
		r.run(Asm.script().set("n", "0").b(0x0A).i(0).b(0xA2).b(1).arr(new Asm().set("k", "1").bytes()).b(0xA4)
				.b(0xB2, 0x51).u("To").b(0x52).u("dest", "?").b(0).u("", "")
				.arr(new Asm().b(0x03).u("p2").b(1).bytes())
				.b(0xB7).txt("Go").arr(new Asm().b(0x04).u("tmp").b(1).bytes())
				.b(0xB8).u("none.gif", "alt").arr(new Asm().set("ib", "1").bytes())
				.b(0).set("dest", "p2").end());
		assertEquals("AC,To?,000000,F:f2,y1,s1,,", r.cmp(0));
		assertEquals("BT,Go,000000,F:f2,y1,s1", r.cmp(1));
		assertEquals("IB,null,000000,F:f2,y1,s1,2,none.gif,alt", r.cmp(2));
		PageContext page = r.svc.m_cntxtCurrent;
		// each tap runs in the scope captured with its component (MainService.checkEvent)
		r.click(2);
		assertEquals("1", page.get("ib"));
		// The key action is not a component, so it is fetched by key and run directly with
		// procExec, without setting a captured scope first.
		r.proc.procExec(page.getAction('1'), page);
		assertEquals("1", page.get("k"));
		r.click(1);
		assertEquals("yes", page.get("tmp"));
		r.click(0);
		assertEquals("2", page.get("n"));
	}

	/** 4. Logic: variables, calc, concat, to-string, lists, sort, foreach, if, try, composite, text expressions. */
	@Test
	public void logic() throws Exception {
		Rig r = new Rig();
		r.store("tbl", new byte[] {10, 0, 1, 0, 0, 0, 7, 0, 5, 0, 's', 0, 'e', 0, 'v', 0, 'e', 0, 'n'});
		Asm el = new Asm();
		// Appends one element block for each value, 3, 7 and 5, in that order.
		for (int k : new int[] {3, 7, 5}) el.b(0x41, 0x60).arr(new byte[] {(byte) k}).b(0x62, 0x6C).u("k");
		PageContext c = r.run(Asm.script().b(0x30).u("n", "10").b(0x30).u("n", "99").b(0x31).u("out", "")
				.b(0x6E, 0).var("n").lit("5").u("sum").set("hx", "48698341").b(0xBD, 0).u("hx", "ts").b(0x6D).lit("t=").var("sum").u("msg")
				.b(0x13, 2).u("sum").lit("15").blk(new Asm().set("ok", "yes")).blk(new Asm().set("ok", "no"))
				.b(0x83).i(0).b(0x40).u("L").b(el.bytes()).b(0)
				.b(0x45).u("L").i(1).u("k").b(0, 1)
				.b(0x14).u("L").blk(new Asm().b(0x6D).var("out").var("k").u("out"))
				.b(0x12).blk(new Asm().b(0x6E, 3).lit("1").lit("0").u("x")).blk(new Asm().set("caught", "1")).u("res", "ec", "em")
				.b(0x10).set("comp", "1").b(0).b(0x3A).u("T", "tbl")
				.b(0x0A).i(0).b(0xA4).b(0xB1, 0x55, 0x51).u("7").b(0x53).u("T").b(1).u("?")
				.b(0x55, 0x51).u("5").b(0x54).u("0").b(2).i(3).b(0x56, 2).u("ok").lit("yes")
				.arr(new Asm().txt("Y").bytes()).arr(new Asm().txt("N").bytes()).b(0, 0).b(0)
				.end());
		// n stays 10 even though a second 0x30 gives it 99, so sum is 10 + 5 = 15. out is 753, so
		// after 0x45 the foreach reads L, which was built as 3, 7, 5, in the order 7, 5, 3. caught
		// is 1 because the try block's calculation fails and the catch block runs.
		assertEquals("10 15 t=15 yes 753 1 1", c.get("n") + " " + c.get("sum") + " " + c.get("msg") + " "
				+ c.get("ok") + " " + c.get("out") + " " + c.get("caught") + " " + c.get("comp"));
		assertEquals("TX,seven005Y,000000,F:f2,y1,s1", r.cmp(0));
		assertEquals("Hi\u30a2", c.get("ts")); // ToString: hex as Shift_JIS
	}

	/** 5. Storage: a registration whose info does not fit fails (1-1-3) and keeps the app as it was. */
	@Test
	public void registrationThatDoesNotFit() throws Exception {
		Rig r = new Rig();
		r.store("x", new byte[0]); // the vendor's folders; then its vendor URL, as an initial site registers it
		Hashtable<Object, Object> vendor = new Hashtable<>();
		vendor.put("vendor_url", new String[] {"local://"});
		r.fs.registVendor(vendor, r.root);
		r.run(Asm.script().b(0x21).u("app1").sarr("local://").i(0).u("App One", "", "", "true").i(0)
				.b(0x2C).u("raw.bin").arr(new byte[] {1}).end());
		// The fill is written after the first registration, so app1 already exists. It leaves
		// getNokori() − 5000 bytes, and the second registration, with a 4000-character label, then
		// fails.
		r.fs.write((Hashtable<Object, Object>) r.fs.getRootObj(Rig.PRMVND), "fill", new byte[r.fs.getNokori() - 5000], r.root, false);
		char[] label = new char[4000];
		Arrays.fill(label, 'L');
		assertEquals("1-1-3", r.fail(Asm.script().b(0x21).u("app1").sarr("local://").i(0).u(new String(label), "", "", "true").i(0).end()));
		// The failed registration leaves app1's earlier label and its raw.bin file in place.
		assertEquals("App One", ((Hashtable<?, ?>) r.fs.getAppsObj("app1")).get("label"));
		assertNotNull(((Hashtable<?, ?>) r.fs.getRootObj("app1")).get("raw.bin"));
	}

	/** 5. Storage: Japanese names take their stored size, so a file system filled up with them commits and reads back. */
	@Test
	public void storageFullWithJapaneseNames() throws Exception {
		Rig r = new Rig();
		// format is reached by reflection and run on the Rig's file system before anything is
		// stored.
		Method format = FileSystem.class.getDeclaredMethod("format", PageContext.class);
		format.setAccessible(true);
		format.invoke(r.fs, r.root); // as on a first start
		// The commit script is stored before the fill, so it needs no room once the store is
		// almost full.
		PageContext commit = r.store("commit", Asm.script().b(0x23).end());
		r.run(Asm.script().b(0x2C).u("データ").arr(new byte[] {4, 5}).b(0x25).u("版1").b(1).i(1).u("表紙").arr(new byte[] {1}).end());
		// Only 15 bytes stay free; the commit below must still succeed with the Japanese-named
		// entries in place.
		r.fs.write((Hashtable<Object, Object>) r.fs.getRootObj(Rig.PRMVND), "fill", new byte[r.fs.getNokori() - 15], r.root, false);
		r.proc.procRun(commit, commit);
		Hashtable<?, ?> vendor = (Hashtable<?, ?>) new Rig().fs.getRootObj(Rig.PRMVND); // opened again from the stored records
		// A stored file reads back as a Vector whose element 1 holds its bytes, both at the top
		// level and inside the 版1 folder.
		assertArrayEquals(new byte[] {4, 5}, (byte[]) ((Vector<?>) vendor.get("データ")).get(1));
		assertArrayEquals(new byte[] {1}, (byte[]) ((Vector<?>) ((Hashtable<?, ?>) vendor.get("版1")).get("表紙")).get(1));
	}

	/** 6. FeliCa: polling, read blocks, IC stack, write blocks, IDm, close; 7. PINs. */
	@Test
	public void felica() throws Exception {
		// Felica holds static state, so reset clears blocks and PINs left by earlier tests before
		// this test sets its own.
		Felica.reset();
		Felica.setBlock(0x090F, 0, new byte[] {0x10, 0x27, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		// PIN 1234 for 0x1048 matches the pin variable the script sets first.
		Felica.pins.put(0x1048, 1234L);
		Rig r = new Rig();
		PageContext c = r.run(Asm.script().set("pin", "1234").set("new", "4321")
				.b(0x81).i(3).b(0x83).i(0)
				.b(0x73).i(1).i(0x090F).i(0).b(0x6A, 0x61).i(0).i(2).b(0x63, 0x6C).u("bal")
				.b(0x61).i(0).i(2).b(0x62, 0x6C).u("be")
				.b(0x60).arr(new byte[] {(byte) 0xB4}).b(0x64).i(1).i(7).b(0x62, 0x65).i(2000).b(0x6C).u("yr")
				.b(0x60).arr(new byte[] {26}).b(0x62, 0x92, 0x6C).u("ay")
				.b(0x60).arr(new byte[] {1}).b(0x60).arr(new byte[] {2}).b(0x6B, 0x69, 0x62, 0x6C).u("swap")
				.b(0x60).arr(new byte[16]).b(0x74).i(0x1009).i(1).b(0x75)
				.b(0x70, 0x6C).u("idm").b(0)
				.b(0x77).i(0x1048).u("pin").b(0x78).i(0x1048).u("pin", "new").b(0x76).i(0x1048).u("new").b(0)
				.b(0x82).end());
		assertEquals("10000 4135 2052 2026 2 0102030405060708", c.get("bal") + " " + c.get("be") + " "
				+ c.get("yr") + " " + c.get("ay") + " " + c.get("swap") + " " + c.get("idm"));
		// Block 1 of 0x1009 holds the 16 zero bytes the script wrote.
		assertArrayEquals(new byte[16], Felica.getBlock(0x1009, 1));
		// After the PIN steps, Felica holds the new PIN 4321 and the PIN for 0x1048 is switched
		// off.
		assertEquals("4321 false", Felica.pins.get(0x1048) + " " + Felica.pinEnabled.get(0x1048));
	}
}
