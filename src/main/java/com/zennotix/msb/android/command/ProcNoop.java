/*
 * Does nothing and returns false, so the script continues.
 */
package com.zennotix.msb.android.command;

class ProcNoop extends ProcCmd {
	static final byte byteCode = 22;

	@Override
	protected boolean onRunProc() {
		return false;
	}
}
