package com.zennotix.msb.android.command;

/**
 * Test-side page scripts for other packages' tests, assembled with Asm: one ShowPage whose body is
 * anchors (0xB2) and texts (0xB1), in the order added; component i is the i-th one added.
 */
public class PageScript {
	private final Asm body = new Asm();

	/** An anchor with this label (no image) whose action is the given script (a block, no final 00). */
	public PageScript anchor(String label, byte[] action) {
		body.b(0xB2).txt(label).u("", "").arr(action);
		return this;
	}

	/** 03 Load of url (not keeping the scope), as an action. */
	public static byte[] load(String url) {
		return new Asm().b(0x03).u(url).b(0).bytes();
	}

	public PageScript text(String text) {
		body.b(0xB1).txt(text).b(0);
		return this;
	}

	/** 0A ShowPage (no forms) with this title, as a block of commands (for an action). */
	public byte[] block(String title) {
		Asm a = new Asm().b(0x0A).i(0).b(0xA0).u(title).b(0xA4);
		for (byte x : body.bytes()) {
			a.b(x & 0xFF);
		}
		return a.b(0).bytes();
	}

	/** The whole script: signature, ShowPage, final 00. */
	public byte[] script(String title) {
		Asm a = Asm.script();
		for (byte x : block(title)) {
			a.b(x & 0xFF);
		}
		return a.end();
	}
}
