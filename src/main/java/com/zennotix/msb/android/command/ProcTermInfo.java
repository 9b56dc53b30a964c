/*
 * Reads three variable names from the script and stores the device model, the device ID and the
 * subscriber ID into them.
 */
package com.zennotix.msb.android.command;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.EOFException;
import java.io.IOException;

class ProcTermInfo extends ProcCmd
{
	static final byte byteCode = (byte)0x96;

	@Override
	protected boolean onRunProc() throws Exception
	{
		TelephonyManager tm = (TelephonyManager)mainSvc.getSystemService(Context.TELEPHONY_SERVICE);
		try{
			String terminalModelVar = disScript.readUTF();
			// An empty name skips only the value. Its string has already been read, so the next
			// readUTF stays aligned with the stream.
			if( !terminalModelVar.equals("") ) {
				String value = Build.MODEL;
				pgContext.put( terminalModelVar, value );
			}

			String terminalImeiVar = disScript.readUTF();
			// When getSystemService returns no TelephonyManager, the two telephony values are
			// skipped and those variables are left as they were.
			if( !terminalImeiVar.equals("") && tm!=null ) {
				String value = tm.getDeviceId();
				pgContext.put( terminalImeiVar, value );
			}

			String terminalWtaiVar = disScript.readUTF();
			if( !terminalWtaiVar.equals("") && tm!=null ) {
				// 加入者IDを設定
				String value = tm.getSubscriberId();
				pgContext.put( terminalWtaiVar, value );
			}
		}catch( EOFException e ) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}catch( IOException e ) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		return false;
	}

}
