package com.zennotix.msb.android.command;

/** TODO(issue 4) */
class ProcAnchorEx extends ProcCmd {
	protected boolean onRunProc() throws Exception {
		return true;
	}
}
