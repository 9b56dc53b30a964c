package com.zennotix.msb.android.command;

import static org.junit.Assert.assertEquals;

import com.zennotix.msb.android.common.PageContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ICStackTest {
	@Test
	public void stackCommands() throws Exception {
		PageContext c = new Rig().run(Asm.script().b(0x83).i(0)
				.b(0x60).arr(new byte[] {1, 2}).b(0x62).b(0x6C).u("be")
				.b(0x60).arr(new byte[] {1, 2}).b(0x63).b(0x6C).u("le")
				.b(0x60).arr(new byte[] {0x1A}).b(0x62).b(0x65).i(2000).b(0x6C).u("yr")
				.b(0).end());
		assertEquals("258", c.get("be"));
		assertEquals("513", c.get("le"));
		assertEquals("2026", c.get("yr"));
	}
}
