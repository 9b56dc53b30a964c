/*
 * Stores two file system figures as decimal strings in page variables: getNokori() under the first
 * name and getTotal() minus one under the second. An empty name skips that value.
 */
package com.zennotix.msb.android.command;

import java.io.IOException;

class ProcFsInfo extends ProcCmd{
	
	final static byte byteCode=(byte) 0x94;	
	
	protected boolean onRunProc() throws Exception {
		String strKey;
		int nNokori;
		String strKey2;

		try {
			strKey = disScript.readUTF();
			if (strKey.length() > 0) {
				nNokori = fileSys.getNokori();
				pgContext.put(strKey, Integer.toString(nNokori));
			}
			strKey2 = disScript.readUTF();
			if (strKey2.length() > 0) {
				pgContext.put(strKey2, Integer.toString(fileSys.getTotal() - 1));
			}
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}
		
		return false;
	}
}
