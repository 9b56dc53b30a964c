/*
 * Adds an image element to the page. It fetches the image source through a derived page context
 * and records the display attributes in a six-slot info array. A failed fetch leaves the source
 * null and, when no alt text was given, substitutes the processor's fallback label.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;

class ProcImage extends ProcCmd {
	static final byte byteCode = (byte) 0xBA;

	@Override
	protected boolean onRunProc() throws Exception {
		info = new String[6];

		String url = disScript.readUTF();
		boolean bVar = disScript.readBoolean();
		String alt = disScript.readUTF();
		byte[] bSource = null;
		try {
			PageContext nextPageContext = pgContext.next(url, true);
			// The fetch always passes true, whatever value bVar was read as.
			bSource = processor.procFetch(nextPageContext, pgContext, true);
		} catch (Exception e) {
			if (alt == null || alt.equals("")) {
				alt = processor.label_batsu;
			}
		}

		info[0] = "IM";

		// bVar is recorded only as "T" or "F" in slot 1.
		if (bVar) {
			info[1] = "T";
		} else {
			info[1] = "F";
		}
		// Six-digit hex colour, e.g. 0x00FF00 gives "00ff00".
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;
		info[4] = url;
		info[5] = alt;

		pgContext.add(info);
		pgContext.setViewElement(url, bSource);

		return false;
	}
}
