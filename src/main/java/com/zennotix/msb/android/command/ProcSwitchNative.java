/*
 * Reads a launch type and a string list, checks both, and resolves variable references in every
 * argument. For the browser type it opens the first argument with mainSvc.procLaunchBrowser.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcSwitchNative extends ProcCmd
{
	static final byte byteCode = (byte)0x9A;

	private static final int LAUNCH_BROWSER = 0x1;
	private static final int LAUNCH_APPLI = 0x3;

	@Override
	protected boolean onRunProc() throws Exception
	{
		String useBrowser = UtilTools.getADFParam(UtilTools.ADF_KEY_USE_BROWSER);
		// A browser launch is allowed only when the ADF parameter equals ADF_VAL_ALLOW_BROWSER. A
		// missing parameter counts as not allowed.
		boolean bLaunchMicroBrowser = (useBrowser!=null&&useBrowser.equals(UtilTools.ADF_VAL_ALLOW_BROWSER));
		int launchType;
		String[] args;
		try{
			launchType = disScript.readInt();
			args = UtilTools.readStringArrayByByte(disScript, pgContext);
		}catch( EOFException e ) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}catch( IOException e ) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		// Only 0x1 and 0x3 are accepted. Any other value, for example 0x2, fails with hold code
		// "0-3".
		if( launchType!=LAUNCH_BROWSER && launchType!=LAUNCH_APPLI ) {
			pgContext.m_strErrCodeHold = "0-3";
			throw new IllegalArgumentException();
		}
		if( launchType==LAUNCH_BROWSER && !bLaunchMicroBrowser ) {
			pgContext.m_strErrCodeHold = "6";
			throw new SecurityException();
		}
		// args[0] is used below, so an empty list is rejected here before any reference is
		// resolved.
		if( args.length==0 ) {
			pgContext.m_strErrCodeHold = "4-1";
			throw new IllegalArgumentException();
		}

		// 変数参照を解決
		for( int i=0; i<args.length; ++i ) {
			args[i] = pgContext.checkVarRef( args[i] );
		}

		if( launchType==LAUNCH_BROWSER ) {
			try{
				mainSvc.procLaunchBrowser( args[0] );
			}catch( Exception e ) {
				pgContext.m_strErrCodeHold = "4-1";
				throw new IllegalArgumentException();
			}
		}

		return false;
	}

}
