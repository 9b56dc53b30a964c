/*
 * Writes a byte array from the script stream into a named file in the connected application's file
 * table. The file name is read first. Then the connection is checked and the table fetched, and
 * finally the data is read and written. Every handler keeps a code already set by a callee and
 * only otherwise sets its own. The outer handlers cover the file name read and apply the same rule
 * to anything rethrown.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcWriteFile extends ProcCmd {
	static final byte byteCode = 0x2c;				// コマンドコード

	protected boolean onRunProc() throws Exception {
		/**
		 *	ファイル書き込み
		 */
		String fName;
		byte[] trgBuf;
		Hashtable fileTbl;

		try{
			// 書き込むファイル名取得
			fName = disScript.readUTF();

			// リモートプログラムアクセス許可チェック
			if(pgContext.m_strConnId == null) {
				pgContext.m_strErrCodeHold = "6-1-4";
				throw new SecurityException();
			}
			try{
				// A SecurityException keeps any code that getApp already set; 6-1-4 is only the
				// fallback.
				fileTbl = fileSys.getApp(pgContext.m_strConnId, pgContext);
			}catch(SecurityException se){
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "6-1-4";
				}
				throw se;
			}

			// 保存データ取得
			try {
				// The data is read only after the permission check, so a refused connection leaves
				// the array unread in the script stream.
				trgBuf = UtilTools.readByteArray(disScript, pgContext);
			}catch (EOFException e) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-2";
				}
				throw e;
			} catch (IOException e) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-1";
				}
				throw e;
			}

			// データ保存
			try{
				fileSys.write(fileTbl, fName, trgBuf, pgContext, false);
			}catch (EOFException e) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-2";
				}
				throw e;
			} catch (IOException e) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-1";
				}
				throw e;
			}

		} catch (EOFException e) {
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "1-0-2";
			}
			throw e;
		} catch (IOException e) {
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "1-0-1";
			}
			throw e;
		}

		return false;
	}
}
