/*
 * Appends a "TX" draw entry holding the evaluated text, the foreground colour and the font name.
 */
package com.zennotix.msb.android.command;

class ProcText extends ProcCmd
{
	static final byte byteCode = (byte)0xB1;

	@Override
	protected boolean onRunProc() throws Exception
	{
		String text = processor.procText( disScript, pgContext );
		// センタリング指定は読み飛ばす
		disScript.readBoolean();

		info = new String[4];
		info[0] = "TX";
		info[1] = text;
		// The colour is written as six lowercase hex digits, so a value of 255 gives "0000ff".
		info[2] = String.format("%06x", pgContext.getFgcolor());

		// Android向け、ADFに記載したフォント名(任意)
		info[3] = pgContext.fnt;

		pgContext.add( info );
		return false;
	}

}
