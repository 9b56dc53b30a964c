/*
 * Sets the page background color from the next four-byte int in the script. Read errors propagate
 * without an error code.
 */
package com.zennotix.msb.android.command;

class ProcColorBg extends ProcCmd {
	static final byte byteCode = (byte) 0xA3;

	protected boolean onRunProc() throws Exception {
		pgContext.bgcolor = disScript.readInt();
		return false;
	}
}
