package com.zennotix.msb.android.command;

/**
 * Replaces the byte array on top of the IC command stack (at most 8 bytes) with its unsigned
 * big-endian value as a Long: {0x01, 0x02} gives 0x0102 = 258. ProcBytes2LongLe is the
 * little-endian form.
 */
class ProcBytes2Long extends ProcCmd {
	static final byte byteCode = 0x62;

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
		if (bytes.length > 8) {
			// 8byteを超える場合は無効
			pgContext.m_strErrCodeHold = "4-3";
			throw new IllegalArgumentException();
		}
		long tmpLng = 0;
		for (int i = 0; i < bytes.length; i++) {
			tmpLng = (tmpLng << 8) | (bytes[i] & 0xFF);
		}
		pgContext.m_stcICCmdStack.push(Long.valueOf(tmpLng));
		return false;
	}
}
