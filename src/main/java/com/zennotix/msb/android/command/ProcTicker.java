/*
 * Appends a "TC" entry holding the evaluated text, the foreground colour as six hex digits and the
 * font name.
 */
package com.zennotix.msb.android.command;

class ProcTicker extends ProcCmd
{
	static final byte byteCode = (byte)0xB0;

	@Override
	protected boolean onRunProc() throws Exception
	{
		String text = processor.procText( disScript, pgContext );
		info = new String[4];
		info[0] = "TC";
		info[1] = text;
		info[2] = String.format("%06x", pgContext.getFgcolor());
		info[3] = pgContext.fnt;

		pgContext.add( info );
		return false;
	}

}
