/*
 * Advances the target-list index to the next element and validates it.
 */
package com.zennotix.msb.android.command;

import java.util.Hashtable;

class ProcNextElement extends ProcCmd {
	static final byte byteCode = 67;

	@Override
	protected boolean onRunProc() {
		if (pgContext.m_vecTargetLst == null) {
			pgContext.m_strErrCodeHold = "5-3-1";
			throw new RuntimeException();
		} else {
			// The index moves before the checks, so it stays advanced even when they fail.
			pgContext.m_intTargetLstIdx++;
			// Moving past the end sets "5-3-2"; an element that is not a map sets "5-1-2".
			if (pgContext.m_vecTargetLst.size() <= pgContext.m_intTargetLstIdx) {
				pgContext.m_strErrCodeHold = "5-3-2";
				throw new RuntimeException();
			}
			if (!(pgContext.m_vecTargetLst.elementAt(pgContext.m_intTargetLstIdx) instanceof Hashtable<?, ?>)) {
				pgContext.m_strErrCodeHold = "5-1-2";
				throw new RuntimeException();
			}
		}
		return false;

	}
}
