/*
 * Runs a nested script from the same stream. It returns true if either the nested run or the
 * processor's quit flag asks for processing to end.
 */
package com.zennotix.msb.android.command;

class ProcComposite extends ProcCmd {
	static final byte byteCode = 0x10;

	protected boolean onRunProc() throws Exception {
		boolean bQuit = processor.procScript(disScript, pgContext);
		if (processor.isQuit()) {
			bQuit = true;
		}
		return bQuit;
	}
}
