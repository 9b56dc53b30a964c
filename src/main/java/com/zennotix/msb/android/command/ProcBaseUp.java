package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

/**
 * Raises the base of the value on top of the IC command stack. Operand: i32 base. Pops a Long
 * (as made by 0x62/0x63) and pushes base + value, e.g. a 7-bit year field read as 26 with base
 * 2000 gives 2026. Empty stack 5-2-1, top not a Long 5-2-3.
 */
class ProcBaseUp extends ProcCmd {
	static final byte byteCode = 0x65;

	protected boolean onRunProc() throws Exception {
		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold = "5-2-1";
			throw new RuntimeException();
		}
		if (!(pgContext.m_stcICCmdStack.peek() instanceof Long)) {
			pgContext.m_strErrCodeHold = "5-2-3";
			throw new RuntimeException();
		}
		int base;
		try {
			base = disScript.readInt();
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		Long value = (Long) pgContext.m_stcICCmdStack.pop();
		pgContext.m_stcICCmdStack.push(Long.valueOf(value.longValue() + base));
		return false;
	}
}
