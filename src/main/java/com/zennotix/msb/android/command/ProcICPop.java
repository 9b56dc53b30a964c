/*
 * Discards the top IC command stack element whatever its type; an empty stack fails with 5-2-1.
 */
package com.zennotix.msb.android.command;

class ProcICPop extends ProcCmd{
	
	final static byte byteCode=(byte) 0x69;

	protected boolean onRunProc() {
		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold="5-2-1";
			throw new RuntimeException();
		}
		pgContext.m_stcICCmdStack.pop();
		return false;
	}
}
