package com.zennotix.msb.android.command;

/** TODO(issue 4) */
class ProcAppList extends ProcCmd {
	protected boolean onRunProc() throws Exception {
		return true;
	}
}
