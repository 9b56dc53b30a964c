/*
 * Handles the submit command: it reads a method byte, a destination, a keep-scope flag, a form
 * index and a list of parameter pairs from the script. Each pair's value is looked up among the
 * current page's variables. A new PageContext is then built with pgContext.next and filled with
 * the inherited parameters followed by the script's own. The new page is run through
 * processor.procRun.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

class ProcSubmit extends ProcCmd
{
	static final byte byteCode = 0x02;

	@Override
	protected boolean onRunProc() throws Exception
	{
		// This check comes before any bytes are read, so the script stream has not moved when the
		// command is refused.
		if( pgContext.m_bNoTrnst ) {
			pgContext.m_strErrCodeHold = "6-2";
			throw new SecurityException();
		}

		byte method;
		String queryDestination;
		boolean keepScope;
		byte formIndex;
		int submitParamNumber;
		String[] paramNames;
		String[] paramValues;

		try {
			method = disScript.readByte();
			queryDestination = disScript.readUTF();
			keepScope = disScript.readBoolean();
			formIndex = disScript.readByte();
			submitParamNumber = disScript.readInt();
			// The count is checked against 0..65535 before the arrays are sized, so a negative
			// count or a value near two billion read from the stream never reaches the array
			// allocation.
			if( submitParamNumber<0 || submitParamNumber>65535 ) {
				pgContext.m_strErrCodeHold = "4-1";
				throw new IllegalArgumentException();
			}

			paramNames = new String[submitParamNumber];
			paramValues = new String[submitParamNumber];
			for( int i=0; i<submitParamNumber; i++ ) {
				String name = disScript.readUTF();
				String varName = disScript.readUTF();
				Object tmp = pgContext.get(varName);
				String value = null;
				// A missing variable or a non-String value, such as a Vector, nulls the name, and
				// the parameter loop below skips that slot.
				if( tmp==null || !(tmp instanceof String) ) {
					name = null;
				}else {
					value = (String)tmp;
				}
				paramNames[i] = name;
				paramValues[i] = value;
			}
		}catch( EOFException e ) {
			// EOFException is caught ahead of IOException because it is a subclass, so a truncated
			// stream gets its own hold code.
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}catch( IOException e ) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		PageContext newCtx = pgContext.next( queryDestination, keepScope );
		newCtx.m_intMethod = method;
		// Inherited parameters go in first, selected by formIndex, and the script's own
		// parameters are appended after them.
		pgContext.setParameters( newCtx.m_vecParams, formIndex );

		for( int i=0; i<submitParamNumber; i++ ) {
			if( paramNames[i]==null )	continue;
			String[] param = {paramNames[i], paramValues[i]};
			newCtx.m_vecParams.addElement( param );
		}

		// 以前のParams保持（引数引き継ぎ）の際、ADF側の変数に追記された場合の処理
		if( keepScope ) {
			Vector<Object> vecTmp = new Vector<Object>();
			pgContext.setParameters( vecTmp, 0 );
			newCtx.setParamsToVars( vecTmp );
		}
		if( !newCtx.m_bExt )	newCtx.setParamsToVars( newCtx.m_vecParams );

		try{
			processor.procRun( newCtx, pgContext );
			processor.isQuit();
		}catch( Exception e ) {
			// The child context's error code is copied up so the caller reports the code set
			// during the new page's run.
			pgContext.m_strErrCodeHold = newCtx.m_strErrCodeHold;
			throw e;
		}

		// Unlike the other commands here, this one returns true.
		return true;
	}

}
