/*
 * Reads a variable name and a value from the script stream and stores the value only when the page
 * context has no entry for that name yet, so an existing value is left unchanged.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcVarInit extends ProcCmd {
	static final byte byteCode = 0x30;				// コマンドコード

	protected boolean onRunProc() throws Exception {
		/**
		 *	変数の領域確保
		 */
		String varName;
		String varVal;

		try{
			varName = disScript.readUTF();
			varVal = disScript.readUTF();
		}catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		if (pgContext.get(varName) == null) {
			pgContext.put(varName, varVal);
		}
		return false;
	}
}
