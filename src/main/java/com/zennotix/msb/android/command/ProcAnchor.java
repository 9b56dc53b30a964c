package com.zennotix.msb.android.command;

/**
 * Adds an anchor. Operands: label (text expression, so it may carry variable values), image URL
 * ("" = none), alternative text, action script (byte array). The component is
 * [AC, label, foreground colour, font, image, alt]; the image is fetched as ProcImage does and its
 * action is registered by addBtn on the same array.
 */
class ProcAnchor extends ProcButton {
	static final byte byteCode = (byte) 0xB2;

	@Override
	protected boolean onRunProc() throws Exception {
		byte[] action = read("AC", 2);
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
