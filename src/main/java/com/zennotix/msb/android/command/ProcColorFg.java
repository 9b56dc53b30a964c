/*
 * Sets the page foreground color from the next four-byte int in the script. Read errors propagate
 * without an error code.
 */
package com.zennotix.msb.android.command;

class ProcColorFg extends ProcCmd {
	static final byte byteCode = (byte) 0xA5;

	protected boolean onRunProc() throws Exception {
		pgContext.fgcolor = disScript.readInt();
		return false;
	}
}
