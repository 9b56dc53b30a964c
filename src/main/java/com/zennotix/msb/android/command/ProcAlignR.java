package com.zennotix.msb.android.command;

/** Right alignment (no operands): adds an "AL" component with "R". */
class ProcAlignR extends ProcCmd {
	static final byte byteCode = (byte) 0xA9;

	protected boolean onRunProc() throws Exception {
		info = new String[2];
		info[0] = "AL";
		info[1] = "R";
		pgContext.add(info);
		return false;
	}
}
