/*
 * Binds a key index to a command byte sequence in the page's key map.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

class ProcKey extends ProcCmd {
	static final byte byteCode = (byte) 0xA2;

	@Override
	protected boolean onRunProc() throws Exception {
		byte key = disScript.readByte();
		// The command is read before validation, so the stream advances even when the key is
		// rejected.
		byte[] cmd = UtilTools.readByteArray(disScript, pgContext);
		// The byte is signed, so negative values are checked too; an out-of-range index sets
		// "4-1".
		if (key < 0 || key >= pgContext.keyMap.length) {
			pgContext.m_strErrCodeHold = "4-1";
			throw new RuntimeException();
		}
		pgContext.keyMap[key] = cmd;
		return false;
	}
}
