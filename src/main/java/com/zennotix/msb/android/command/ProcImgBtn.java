/*
 * Adds an image button. The image is fetched and recorded as for a plain image, then a button
 * command is attached.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;

class ProcImgBtn extends ProcCmd {
	static final byte byteCode = (byte) 0xB8;

	@Override
	protected boolean onRunProc() throws Exception {
		info = new String[6];

		String url = disScript.readUTF();
		String alt = disScript.readUTF();
		byte[] bSource = null;
		try {
			PageContext nextPageContext = pgContext.next(url, true);
			bSource = processor.procFetch(nextPageContext, pgContext, true);
		} catch (Exception e) {
			if (alt == null || alt.equals("")) {
				alt = processor.label_batsu;
			}
		}

		// Slot 1 is left null here, unlike the plain image element.
		info[0] = "IB";
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;

		info[4] = url;
		info[5] = alt;

		pgContext.add(info);
		pgContext.setViewElement(url, bSource);
		// The button's command bytes follow the image fields in the script, so they are read only
		// after the fetch.
		pgContext.addBtn(info, UtilTools.readByteArray(disScript,
				pgContext));

		return false;
	}
}
