package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

/**
 * Stores the list of registered applications in a variable. Operand: UTF variable name. The value
 * is FileSystem.getApps' Vector of Hashtables (application_id, label, start_url, logo,
 * removable), for ForEach, Repeat and Sort; a page of another vendor fails there with 6-1-3.
 */
class ProcAppList extends ProcCmd {
	static final byte byteCode = 0x2A;

	protected boolean onRunProc() throws Exception {
		String var;
		try {
			var = disScript.readUTF();
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		pgContext.put(var, fileSys.getApps(pgContext));
		return false;
	}
}
