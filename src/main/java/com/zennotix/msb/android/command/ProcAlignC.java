package com.zennotix.msb.android.command;

/** Centre alignment (no operands): adds an "AL" component with "C". */
class ProcAlignC extends ProcCmd {
	static final byte byteCode = (byte) 0xA8;

	protected boolean onRunProc() throws Exception {
		info = new String[2];
		info[0] = "AL";
		info[1] = "C";
		pgContext.add(info);
		return false;
	}
}
