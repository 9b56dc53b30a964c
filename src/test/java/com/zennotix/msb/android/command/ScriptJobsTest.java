package com.zennotix.msb.android.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.zennotix.msb.android.common.PageContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One hand-assembled script per job, run by Processor inside MainService's set-up. */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {
	/** 1. Pages: title, colours, font, align, break, text, ticker, image (MNG flag). */
	@Test
	public void page() throws Exception {
		Rig r = new Rig();
		byte[] img = {1, 2, 3};
		r.store("img.png", img);
		r.run(Asm.script().b(0x0A).i(0)
				.b(0xA0).u("Demo").b(0xA3).i(0xFFFFFF).b(0xA4)
				.b(0xA5).i(0x0000FF).b(0xAA).i(0x02110100).b(0xA8)
				.b(0xB1, 0x51).u("Hi ").b(0x52).u("user", "guest").b(0, 0)
				.b(0xA6).b(0xB0).txt("news").b(0xBA).u("img.png").b(1).u("pic").b(0xA7)
				.b(0).end());
		Bundle v = r.svc.m_cntxtCurrent.getViewInfo();
		assertEquals("Demo ffffff 6", v.getString("title") + " " + v.getString("bgcolor") + " " + v.getInt("cmptcnt"));
		assertEquals("AL,C", r.cmp(0));
		assertEquals("TX,Hi guest,0000ff,F:f2,y2,s1", r.cmp(1));
		assertEquals("BR", r.cmp(2));
		assertEquals("TC,news,0000ff,F:f2,y2,s1", r.cmp(3));
		assertEquals("IM,T,0000ff,F:f2,y2,s1,4,img.png,pic", r.cmp(4));
		assertArrayEquals(img, v.getByteArray("4,img.png"));
		assertEquals("AL,L", r.cmp(5));
	}

	/** 3. Navigation: anchor, button, image button and key actions; load, standby, reload. */
	@Test
	public void navigation() throws Exception {
		Rig r = new Rig();
		r.store("p2", Asm.script().b(0x6E, 0).var("n").lit("1").u("n").b(0x06).end());
		r.store("tmp", Asm.script().set("tmp", "yes").end());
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
		r.proc.procExec(page.getAction('1'), page);
		assertEquals("1", page.get("k"));
		r.click(1);
		assertEquals("yes", page.get("tmp"));
		r.click(0);
		assertEquals("2", page.get("n"));
	}
}
