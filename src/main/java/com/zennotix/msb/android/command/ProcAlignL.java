package com.zennotix.msb.android.command;

/** Left alignment (no operands): adds an "AL" component with "L". */
class ProcAlignL extends ProcCmd {
	static final byte byteCode = (byte) 0xA7;

	protected boolean onRunProc() throws Exception {
		info = new String[2];
		info[0] = "AL";
		info[1] = "L";
		pgContext.add(info);
		return false;
	}
}
