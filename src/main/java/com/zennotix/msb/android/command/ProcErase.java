/*
 * Clears the scratch pad through the main service and reads no script operands.
 */
package com.zennotix.msb.android.command;

class ProcErase extends ProcCmd{
	final static byte byteCode=(byte) 0xbe;
	
	protected boolean onRunProc() throws Exception {
		mainSvc.clearScrachPad("ProcErase.run");
		return false;
	}
}
