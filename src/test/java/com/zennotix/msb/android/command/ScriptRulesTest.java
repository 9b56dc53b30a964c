package com.zennotix.msb.android.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.system.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules and error paths the jobs rest on: the code each failure leaves. */
@RunWith(RobolectricTestRunner.class)
public class ScriptRulesTest {
	private static Asm ic(int... ops) {
		return Asm.script().b(0x83).i(0).b(ops);
	}

	/**
	 * Container and operands: signature 3-3-1, unknown or misplaced opcodes 3-3-2, cut operands 1-0-2,
	 * a name not in modified UTF-8 (here Shift_JIS) inside IC Repeat 1-0-1.
	 */
	@Test
	public void scriptErrors() throws Exception {
		Rig r = new Rig();
		assertEquals("3-3-1", r.fail(new byte[] {0x4C, 0x48, 0x63, 0x03, 0}));
		assertEquals("3-3-2", r.fail(Asm.script().b(0x05).end()));
		assertEquals("3-3-2", r.fail(ic(0x71).end()));
		assertEquals("3-3-2", r.fail(Asm.script().b(0x0A).i(0).b(0xA4, 0xBC).txt("x").u("", "", "", "").i(0).b(0).end()));
		assertEquals("1-0-2", r.fail(Asm.script().b(0x0A).i(0).b(0xA4, 0xB7).txt("x").i(5).bytes()));
		assertEquals("1-0-2", r.fail(Asm.script().b(0x0A).i(0).b(0xA4, 0xB2).txt("x").u("").bytes()));
		assertEquals("1-0-2", r.fail(Asm.script().b(0x2A).bytes()));
		assertEquals("1-0-2", r.fail(ic(0x60).arr(new byte[] {1}).b(0x62, 0x65).bytes()));
		assertEquals("1-0-1", r.fail(ic(0x15).i(1).arr(new byte[] {0x6C, 0, 2, (byte) 0x83, 0x41, 0}).b(0).end()));
	}

	/** IC stack: empty 5-2-1, wrong type 5-2-3, out of range 4-3 (more than 8 bytes, year over 99). */
	@Test
	public void stackErrors() throws Exception {
		Rig r = new Rig();
		for (int op : new int[] {0x62, 0x65, 0x92}) {
			assertEquals("5-2-1", r.fail(ic(op).i(0).b(0, 0).end()));
		}
		assertEquals("5-2-3", r.fail(ic(0x60).arr(new byte[] {1}).b(0x62, 0x62, 0).end()));
		assertEquals("5-2-3", r.fail(ic(0x60).arr(new byte[] {1}).b(0x65).i(1).b(0, 0).end()));
		assertEquals("4-3", r.fail(ic(0x60).arr(new byte[9]).b(0x62, 0, 0).end()));
		assertEquals("4-3", r.fail(ic(0x60).arr(new byte[] {100}).b(0x62, 0x92, 0, 0).end()));
	}

	/** Missing variable 5-1-1; a local page of an app that grants no access 6-2. */
	@Test
	public void accessErrors() throws Exception {
		Rig r = new Rig();
		assertEquals("5-1-1", r.fail(Asm.script().b(0x6E, 0).var("nope").lit("1").u("x").end()));
		assertEquals("6-2", r.fail(Asm.script().b(0x03).u("local://other/p/x").b(0).end()));
	}

	/** A context made with the card only (as for the domain table) goes to a local page. */
	@Test
	public void cardContext() {
		assertEquals("local://a/p/r", new PageContext((Card) null).next("local://a/p/r", false).m_strLoc);
	}

	/** AnchorEx on a canvas page: both images fetched and registered, action kept. */
	@Test
	public void canvasAnchor() throws Exception {
		Rig r = new Rig();
		byte[] img = {7, 7};
		r.store("a.png", img);
		r.run(Asm.script().b(0xBB).i(0).b(0xA4, 0xBC).txt("Go").u("a.png", "A", "a.png", "B")
				.arr(new Asm().set("hit", "1").bytes()).b(0).end());
		assertEquals("AE,Go,000000,F:f2,y1,s1,0,a.png,A,0,a.png,B", r.cmp(0));
		assertArrayEquals(img, r.svc.m_cntxtCurrent.getViewInfo().getByteArray("0,a.png"));
		r.click(0);
		assertEquals("1", r.svc.m_cntxtCurrent.get("hit"));
	}
}
