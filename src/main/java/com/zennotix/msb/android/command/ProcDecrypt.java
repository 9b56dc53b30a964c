/*
 * Pops a byte array from the IC command stack and looks up a named key in the connected content's
 * key table; the key must be Processor.ENCRYPT_KEY_LENGTH bytes long. It then passes the data and
 * key to UtilTools.encrypt with 0 as the second argument and pushes the result.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.FileSystem;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcDecrypt extends ProcCmd {
	static final byte byteCode = 0x67;

	protected boolean onRunProc() throws Exception {
		byte[] key;
		String keyNm;
		byte[] data;
		try {
			// スタックの要素数が0ならばエラー
			if (pgContext.m_stcICCmdStack.empty()) {
				pgContext.m_strErrCodeHold = "5-2-1";
				throw new RuntimeException();
			}
			// スタックのトップの要素がByteArrayではなければエラー
			if (!(pgContext.m_stcICCmdStack.peek() instanceof byte[])) {
				pgContext.m_strErrCodeHold = "5-2-3";
				throw new RuntimeException();
			}
			// The data is popped before the connection and key checks, so any failure below leaves
			// it off the stack.
			data = (byte[]) pgContext.m_stcICCmdStack.pop();

			// m_strConnId is set by ProcConnect. Without it there is no key table to search.
			if (pgContext.m_strConnId == null) {
				// 接続コンテンツが未定義
				pgContext.m_strErrCodeHold = "6-1-3";
				throw new SecurityException();
			}

			// 接続コンテンツオブジェクトを取得
			Hashtable appsObj = (Hashtable) fileSys
					.getAppsObj(pgContext.m_strConnId);

			// 接続コンテンツの暗号鍵テーブルを取得
			Hashtable keyTbl = (Hashtable) appsObj.get(FileSystem.APP_ENC);

			// 暗号鍵を取得
			keyNm = disScript.readUTF();

			// The key name is read only after the connection check, so a missing connection leaves
			// the name unread in the stream.
			key = (byte[]) keyTbl.get(keyNm);
			if (key == null) {
				// 暗号鍵が設定されていない
				pgContext.m_strErrCodeHold = "5-1-1";
				throw new RuntimeException();
			} else {
				if (key.length != Processor.ENCRYPT_KEY_LENGTH) {
					// 暗号鍵長（128bit指定なので16必須）
					pgContext.m_strErrCodeHold = "5-1-2";
					throw new RuntimeException();
				}
			}
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}

		// ----------------
		// データを復号
		// ----------------
		byte[] cdata = UtilTools.encrypt(data, 0, key);

		// 復号後のデータを戻す
		pgContext.m_stcICCmdStack.push(cdata);
		return false;
	}
}
