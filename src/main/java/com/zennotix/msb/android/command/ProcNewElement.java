/*
 * Appends an empty map to the target list and selects it, so the next variable assignment writes
 * into it; without a list, "5-3-1" is set.
 */
package com.zennotix.msb.android.command;

import java.util.Hashtable;

class ProcNewElement extends ProcCmd {
	static final byte byteCode = 65;

	@Override
	protected boolean onRunProc() {
		if (pgContext.m_vecTargetLst == null) {
			pgContext.m_strErrCodeHold = "5-3-1";
			throw new RuntimeException();
		} else {
			pgContext.m_vecTargetLst.addElement(new Hashtable<String, String>());
			pgContext.m_intTargetLstIdx = pgContext.m_vecTargetLst.size() - 1;
		}
		return false;

	}
}
