/*
 * Pops the top value of the IC command stack and stores it under a name read from the script. Byte
 * arrays are stored as octet strings and other values as Long text. The value goes into the
 * current target-list element when one is selected, otherwise into the page context.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcICSetVar extends ProcCmd {
	static final byte byteCode = 108;

	@Override
	protected boolean onRunProc() throws Exception {
		String ref;
		try {
			ref = disScript.readUTF();
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		// An empty stack sets "5-2-1".
		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold = "5-2-1";
			throw new RuntimeException();
		}

		String st;
		if (pgContext.m_stcICCmdStack.peek() instanceof byte[]) {
			st = UtilTools
					.getOctetString((byte[]) pgContext.m_stcICCmdStack.pop());
		} else {
			st = ((Long) pgContext.m_stcICCmdStack.pop()).toString();
		}

		// A list exists but its index is still the initial marker (no element selected yet): the
		// value falls through to the page context.
		if (pgContext.m_vecTargetLst != null
				&& (pgContext.m_intTargetLstIdx != Processor.TYPE_LSTIDXINIT)) {
			((Hashtable<String, String>) pgContext.m_vecTargetLst
					.elementAt(pgContext.m_intTargetLstIdx)).put(ref, st);
		} else {
			pgContext.put(ref, st);
		}

		return false;
	}
}
