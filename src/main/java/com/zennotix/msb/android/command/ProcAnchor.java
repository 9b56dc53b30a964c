package com.zennotix.msb.android.command;

/** TODO(issue 4) */
class ProcAnchor extends ProcCmd {
	protected boolean onRunProc() throws Exception {
		return true;
	}
}
