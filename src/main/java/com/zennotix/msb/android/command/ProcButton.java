package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

/**
 * Adds a text button. Operands: label (text expression), action script (byte array).
 * The component is [BT, label, foreground colour, font]; its action is registered by addBtn on the
 * same array.
 */
class ProcButton extends ProcCmd {
	static final byte byteCode = (byte) 0xB7;

	@Override
	protected boolean onRunProc() throws Exception {
		byte[] action;
		info = new String[4];
		try {
			info[1] = processor.procText(disScript, pgContext);
			action = UtilTools.readByteArray(disScript, pgContext);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		info[0] = "BT";
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;

		pgContext.add(info);
		pgContext.addBtn(info, action);
		return false;
	}
}
