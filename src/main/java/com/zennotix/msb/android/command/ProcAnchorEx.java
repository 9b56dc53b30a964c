package com.zennotix.msb.android.command;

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
		byte[] action = read("AE", 4);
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
