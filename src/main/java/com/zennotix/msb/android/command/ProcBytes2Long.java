package com.zennotix.msb.android.command;

/**
 * Replaces the byte array on top of the IC command stack (at most 8 bytes) with its unsigned
 * big-endian value as a Long: {0x01, 0x02} gives 0x0102 = 258. It hands the reversed array to
 * ProcBytes2LongLe, the little-endian form, which checks the stack and gives the value.
 */
class ProcBytes2Long extends ProcBytes2LongLe {
	static final byte byteCode = 0x62;

	protected boolean onRunProc() throws Exception {
		if (!pgContext.m_stcICCmdStack.empty() && pgContext.m_stcICCmdStack.peek() instanceof byte[]) {
			byte[] bytes = (byte[]) pgContext.m_stcICCmdStack.pop();
			byte[] reversed = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				reversed[i] = bytes[bytes.length - 1 - i];
			}
			pgContext.m_stcICCmdStack.push(reversed);
		}
		return super.onRunProc();
	}
}
