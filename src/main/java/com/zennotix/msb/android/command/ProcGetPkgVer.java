/*
 * Reads the version entry under a path in the connected application's tree and stores it as a
 * decimal string under a script-given variable name. A connection id is required, and a missing
 * version entry counts as version 0.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.FileSystem;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcGetPkgVer extends ProcCmd{
	
	final static byte byteCode=(byte) 0x2b;

	protected boolean onRunProc() throws Exception {
		
		int intVersionNum;
		
		//自分のパッケージでない場合
		if (pgContext.m_strConnId == null) {
			pgContext.m_strErrCodeHold="6-1-3";
			throw new SecurityException();
		}

		String strPath;
		String strVersion;
		try {
			strPath = disScript.readUTF();
			strVersion = disScript.readUTF();
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}
		Hashtable htblApps;
		try {
			htblApps=fileSys.getApp(pgContext.m_strConnId, pgContext);
		}catch (SecurityException e) {
			// A code set inside getApp is kept; otherwise 6-1-3 is used.
			if (pgContext.m_strErrCodeHold==null) {
				pgContext.m_strErrCodeHold="6-1-3";
			}
			throw e;
		}
		Hashtable htblPath=(Hashtable) fileSys.read(htblApps, strPath, true, pgContext, false);

		try {
			Object objVersion = fileSys.read(htblPath, FileSystem.APP_VER, false, pgContext, true);
			// A version entry that is not a byte array throws with 1-1-2, which the catch below
			// rethrows.
			if (!(objVersion instanceof byte[])) {		// byte[] 型でなかった場合
				pgContext.m_strErrCodeHold="1-1-2";
				throw new IOException();
			} else {				// byte[] 型だった場合
				intVersionNum = UtilTools.bytes2int((byte[]) objVersion);
			}
		} catch (IOException ioe) {
		
			//%version が存在しない場合
			if (pgContext.m_strErrCodeHold.equals("1-1-1")) {
				// Only code 1-1-1 is treated as a missing entry; clearing it leaves no error
				// behind and the version becomes 0.
				pgContext.m_strErrCodeHold = null;
				intVersionNum = 0;
			} else {
				throw ioe;
			}
		}
		
		pgContext.put(strVersion, String.valueOf(intVersionNum));
		
		return false;
	}
}
