package com.zennotix.msb.android.command;

/** TODO(issue 4) */
class ProcAdjustYear extends ProcCmd {
	protected boolean onRunProc() throws Exception {
		return true;
	}
}
