/*
 * Reads the box layout bytes and a bound variable name. It builds a "TB" entry, registers it with
 * addTx under its tag and form number, and appends it to the page.
 */
package com.zennotix.msb.android.command;

class ProcTextBox extends ProcCmd
{
	static final byte byteCode = (byte)0xB3;

	@Override
	protected boolean onRunProc() throws Exception
	{
		byte charSize = disScript.readByte();
		String tag = disScript.readUTF();
		String varName = disScript.readUTF();
		byte coordX = disScript.readByte();
		byte coordY = disScript.readByte();
		byte height = disScript.readByte();
		byte formNo = disScript.readByte();

		Object txvar = pgContext.get(varName);
		String value;
		// A missing or non-String variable shows as an empty box.
		if( txvar==null || !(txvar instanceof String) ) {
			value = "";
		}else {
			value = (String)txvar;
		}

		info = new String[8];
		info[0] = "TB";
		info[1] = value;

		// Android向け、ADFに記載したフォント名(任意)
		info[3] = pgContext.fnt;
		// Bytes are stored as signed decimal strings, so a stream byte of 0xFF appears as "-1".
		info[4] = Byte.toString(coordX);
		info[5] = Byte.toString(coordY);
		info[6] = Byte.toString(charSize);
		info[7] = Byte.toString(height);

		pgContext.addTx( info, tag, value, formNo );

		pgContext.add( info );

		return false;
	}

}
