/*
 * Removes a named session entry. It is allowed only when the session key of the current location
 * starts with the key derived from the requested name.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcInvalidateSession extends ProcCmd {
	static final byte byteCode = 8;

	@Override
	protected boolean onRunProc() throws Exception {
		String strName;
		try {
			strName = disScript.readUTF();
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		// If the prefix does not match, code "6" is set and SecurityException is thrown; the entry
		// is left untouched.
		if (!UtilTools.getSessionString(pgContext.m_strLoc).startsWith(
				UtilTools.getSessionString(strName))) {
			pgContext.m_strErrCodeHold = "6";
			throw new SecurityException();
		}
		pgContext.m_htSession.remove(UtilTools
				.getSessionString(strName));
		return false;
	}
}
