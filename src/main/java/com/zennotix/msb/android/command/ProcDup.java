/*
 * Pushes the top IC command stack element again. The same object reference is pushed, so a byte
 * array on top is shared, not copied.
 */
package com.zennotix.msb.android.command;

class ProcDup extends ProcCmd {
	static final byte byteCode = (byte) 0x6A;

	protected boolean onRunProc() {
		// スタックの要素数が0ならばエラー
		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold = "5-2-1";
			throw new RuntimeException();
		}
		pgContext.m_stcICCmdStack.push(pgContext.m_stcICCmdStack.peek());
		return false;
	}
}
