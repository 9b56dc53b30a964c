package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

/**
 * Adds an anchor with a focused image (canvas pages only). Operands: label (text expression),
 * image URL, alternative text, focused image URL, focused alternative text, action script (byte
 * array). The component is [AE, label, foreground colour, font, image, alt, focused image,
 * focused alt]; both images are fetched and registered, and the action is registered by addBtn.
 */
class ProcAnchorEx extends ProcAnchor {
	static final byte byteCode = (byte) 0xBC;

	@Override
	protected boolean onRunProc() throws Exception {
		byte[] action;
		info = new String[8];
		try {
			info[1] = processor.procText(disScript, pgContext);
			info[4] = disScript.readUTF();
			info[5] = disScript.readUTF();
			info[6] = disScript.readUTF();
			info[7] = disScript.readUTF();
			action = UtilTools.readByteArray(disScript, pgContext);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		info[0] = "AE";
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;
		String url = info[4];
		String focusUrl = info[6];
		byte[] bSource = fetch(url, 5);
		byte[] bFocus = fetch(focusUrl, 7);

		pgContext.add(info);
		// Each call rewrites the slot still holding its URL, so equal URLs fill slots 4 and 6.
		pgContext.setViewElement(url, bSource);
		pgContext.setViewElement(focusUrl, bFocus);
		pgContext.addBtn(info, action);
		return false;
	}
}
