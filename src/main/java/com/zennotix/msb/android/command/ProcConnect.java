/*
 * Reads a content ID, checks read and write permission for it, and records it as the page's
 * connected content. Later commands such as ProcDecrypt rely on this value.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcConnect extends ProcCmd {
	static final byte byteCode = 0x20;

	protected boolean onRunProc() throws Exception {
		String ctcId;
		try {
			ctcId = disScript.readUTF();
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}

		if (ctcId == null) {
			// コンテンツIDのnullチェック
			pgContext.m_strErrCodeHold = "4-1";
			throw new IllegalArgumentException();
		}

		try {
			fileSys.checkPermRW(ctcId, pgContext);
		} catch (SecurityException ex) {
			// checkPermRW may set its own code, so "6-1" is used only when no code was set.
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "6-1";
			}
			throw ex;
		}

		pgContext.m_strConnId = ctcId;
		return false;
	}

}
