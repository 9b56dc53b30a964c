/*
 * Registers a hidden item with the page context from an item name, a hidden name and a form number
 * read from the script.
 */
package com.zennotix.msb.android.command;

class ProcHidden extends ProcCmd{
	
	final static byte byteCode=(byte) 0xb9;
	
	protected boolean onRunProc() throws Exception {
		String strItemName;
		String strHdnName;
		byte byteFormNo;
		
		strItemName = disScript.readUTF();
		strHdnName = disScript.readUTF();
		byteFormNo = disScript.readByte();
		pgContext.addHdn(strItemName, strHdnName, byteFormNo);
		return false;
	}
}
