package com.zennotix.msb.android.command;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Test-side script assembler: the primitives of the script format (big-endian). */
class Asm {
	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bos);

	/** A script: signature 4C 48 63 02 first. */
	static Asm script() {
		return new Asm().i(0x4C486302);
	}

	/** Raw bytes (opcodes, b8, bool). */
	Asm b(int... v) {
		for (int x : v) bos.write(x);
		return this;
	}

	Asm b(byte[] v) {
		bos.write(v, 0, v.length);
		return this;
	}

	Asm i(int v) {
		try { out.writeInt(v); } catch (IOException e) { throw new AssertionError(e); }
		return this;
	}

	/** UTF: u16 length + modified UTF-8. */
	Asm u(String... s) {
		try { for (String x : s) out.writeUTF(x); } catch (IOException e) { throw new AssertionError(e); }
		return this;
	}

	/** BARR: i32 length + bytes. */
	Asm arr(byte[] v) {
		i(v.length);
		bos.write(v, 0, v.length);
		return this;
	}

	/** BARR holding a block of commands ending with 00. */
	Asm blk(Asm body) {
		return arr(body.b(0).bytes());
	}

	/** SARR: b8 count + UTFs. */
	Asm sarr(String... s) {
		return b(s.length).u(s);
	}

	/** OPND literal / variable. */
	Asm lit(String s) { return b(1).u(s); }
	Asm var(String s) { return b(0).u(s); }

	/** TEXT holding one literal. */
	Asm txt(String s) { return b(0x51).u(s).b(0); }

	/** 31 SetVar. */
	Asm set(String name, String value) { return b(0x31).u(name, value); }

	byte[] bytes() { return bos.toByteArray(); }

	/** The script with its final 00. */
	byte[] end() { return b(0).bytes(); }
}
