package com.zennotix.msb.android.command;

/** TODO(issue 4) */
class ProcBreak extends ProcCmd {
	protected boolean onRunProc() throws Exception {
		return true;
	}
}
