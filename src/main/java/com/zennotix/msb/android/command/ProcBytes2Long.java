package com.zennotix.msb.android.command;

/** TODO(issue 4) */
class ProcBytes2Long extends ProcCmd {
	protected boolean onRunProc() throws Exception {
		return true;
	}
}
