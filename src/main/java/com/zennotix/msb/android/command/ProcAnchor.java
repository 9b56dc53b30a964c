package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

/**
 * Adds an anchor. Operands: label (text expression, so it may carry variable values), image URL
 * ("" = none), alternative text, action script (byte array). The component is
 * [AC, label, foreground colour, font, image, alt]; the image is fetched as ProcImage does and its
 * action is registered by addBtn on the same array.
 */
class ProcAnchor extends ProcCmd {
	static final byte byteCode = (byte) 0xB2;

	@Override
	protected boolean onRunProc() throws Exception {
		byte[] action;
		info = new String[6];
		try {
			info[1] = processor.procText(disScript, pgContext);
			info[4] = disScript.readUTF();
			info[5] = disScript.readUTF();
			action = UtilTools.readByteArray(disScript, pgContext);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		info[0] = "AC";
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;
		String url = info[4];
		byte[] bSource = fetch(url, 5);

		pgContext.add(info);
		pgContext.setViewElement(url, bSource);
		pgContext.addBtn(info, action);
		return false;
	}

	/**
	 * Fetches the image at url ("" fetches nothing). On failure an empty alternative text in
	 * info[altIndex] becomes label_batsu, as in ProcImage.
	 */
	byte[] fetch(String url, int altIndex) {
		if (url.length() == 0) {
			return null;
		}
		try {
			return processor.procFetch(pgContext.next(url, true), pgContext, true);
		} catch (Exception e) {
			if (info[altIndex].equals("")) {
				info[altIndex] = processor.label_batsu;
			}
			return null;
		}
	}
}
