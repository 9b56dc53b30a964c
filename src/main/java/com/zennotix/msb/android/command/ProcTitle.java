/*
 * Reads a string from the script and sets it as the page title.
 */
package com.zennotix.msb.android.command;

class ProcTitle extends  ProcCmd
{
	static final byte byteCode = (byte)0xA0;

	@Override
	protected boolean onRunProc() throws Exception
	{
		String title = disScript.readUTF();
		pgContext.setTitle(title);
		return false;
	}

}
