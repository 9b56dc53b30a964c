package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

/**
 * Adds a text button. Operands: label (text expression), action script (byte array).
 * The component is [BT, label, foreground colour, font]; its action is registered by addBtn on the
 * same array. The anchors read their operands through read.
 */
class ProcButton extends ProcCmd {
	static final byte byteCode = (byte) 0xB7;

	@Override
	protected boolean onRunProc() throws Exception {
		byte[] action = read("BT", 0);

		pgContext.add(info);
		pgContext.addBtn(info, action);
		return false;
	}

	/**
	 * Reads the label (text expression), the given number of texts into info[4] on, and the action
	 * script (byte array); fills info[0] with type, info[2] and info[3] with the foreground colour
	 * and font. Returns the action.
	 */
	byte[] read(String type, int texts) throws IOException {
		byte[] action;
		info = new String[4 + texts];
		try {
			info[1] = processor.procText(disScript, pgContext);
			for (int i = 4; i < info.length; i++) {
				info[i] = disScript.readUTF();
			}
			action = UtilTools.readByteArray(disScript, pgContext);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		info[0] = type;
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;
		return action;
	}
}
