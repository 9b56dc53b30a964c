package com.zennotix.msb.android.command;

import java.util.Calendar;

/**
 * Turns the two-digit year on top of the IC command stack into a four-digit one. No operands.
 * Pops a Long 0..99 (else 4-3) and pushes the year with those last two digits that lies within
 * 50 years before and 49 years after the current year (Calendar): in 2025, 26 gives 2026 and
 * 80 gives 1980. Empty stack 5-2-1, top not a Long 5-2-3.
 */
class ProcAdjustYear extends ProcCmd {
	static final byte byteCode = (byte) 0x92;

	protected boolean onRunProc() throws Exception {
		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold = "5-2-1";
			throw new RuntimeException();
		}
		if (!(pgContext.m_stcICCmdStack.peek() instanceof Long)) {
			pgContext.m_strErrCodeHold = "5-2-3";
			throw new RuntimeException();
		}
		long year = ((Long) pgContext.m_stcICCmdStack.pop()).longValue();
		if (year < 0 || year > 99) {
			pgContext.m_strErrCodeHold = "4-3";
			throw new IllegalArgumentException();
		}
		long from = Calendar.getInstance().get(Calendar.YEAR) - 50;
		pgContext.m_stcICCmdStack.push(Long.valueOf(from + (year - from % 100 + 100) % 100));
		return false;
	}
}
