/*
 * Pops a byte array from the IC command stack, reads it as an unsigned little-endian integer of up
 * to eight bytes, and pushes the result back as a Long.
 */
package com.zennotix.msb.android.command;

class ProcBytes2LongLe extends ProcCmd {
	static final byte byteCode = 0x63;
	protected boolean onRunProc() throws Exception {

		// スタックの要素数が0ならばエラー
		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold = "5-2-1";
			throw new RuntimeException();
		}
		// スタックのトップの要素がByteArrayではなければエラー
		if (!(pgContext.m_stcICCmdStack.peek() instanceof byte[])) {
			pgContext.m_strErrCodeHold = "5-2-3";
			throw new RuntimeException();
		}
		byte[] bytes = (byte[]) pgContext.m_stcICCmdStack.pop();
		// Nine or more bytes cannot fit in a long. Exactly eight bytes give a negative result when
		// the last input byte has its top bit set.
		if (bytes.length > 8) {
			// 8byteを超える場合は無効
			pgContext.m_strErrCodeHold = "4-3";
			throw new IllegalArgumentException();
		}

		byte[] reversed = new byte[bytes.length];
		// ビッグエンディアンをリトルエンディアンに変換
		for (int i = 0; i < bytes.length; i++) {
			reversed[i] = bytes[bytes.length - 1 - i];
		}
		// An empty array skips the loop and pushes 0. For input {0x01, 0x02}, reversed is {0x02,
		// 0x01}, which gives 0x0201 = 513.
		long value = 0;
		if (reversed.length > 0) {
			// 先頭のバイトを取得
			value = (reversed[0] & 0x000000FF);
			for (int i = 1; i < reversed.length; i++) {
				value = value << 8;
				// The mask drops sign extension, so a byte of 0xFF adds 255 rather than -1.
				value |= reversed[i] & 0x00000000000000FF;
			}
		}
		pgContext.m_stcICCmdStack.push(new Long(value));
		return false;
	}
}
