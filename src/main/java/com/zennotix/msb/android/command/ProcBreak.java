package com.zennotix.msb.android.command;

/** Line break (no operands): adds a "BR" component. */
class ProcBreak extends ProcCmd {
	static final byte byteCode = (byte) 0xA6;

	protected boolean onRunProc() throws Exception {
		info = new String[1];
		info[0] = "BR";
		pgContext.add(info);
		return false;
	}
}
