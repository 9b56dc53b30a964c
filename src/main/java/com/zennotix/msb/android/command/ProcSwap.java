/*
 * Exchanges the top two entries of the page context's command stack.
 */
package com.zennotix.msb.android.command;

class ProcSwap extends ProcCmd
{
	static final byte byteCode = (byte)0x6B;

	@Override
	protected boolean onRunProc()
	{
		if( pgContext.m_stcICCmdStack.size()<2 ) {
			pgContext.m_strErrCodeHold = "5-2-1";
			throw new RuntimeException();
		}

		// With a on the bottom and b on top, b is pushed first and a last, so a ends on top.
		Object top = pgContext.m_stcICCmdStack.pop();
		Object top2 = pgContext.m_stcICCmdStack.pop();
		pgContext.m_stcICCmdStack.push( top );
		pgContext.m_stcICCmdStack.push( top2 );
		return false;
	}

}
