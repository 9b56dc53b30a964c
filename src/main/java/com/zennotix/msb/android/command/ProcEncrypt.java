/*
 * Pops a byte array from the IC command stack, encrypts it with a named key from the connected
 * application's encryption table, and pushes the result back. The data is popped before the key
 * name is read and checked, so a missing or wrongly sized key still leaves the stack one element
 * shorter.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.FileSystem;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcEncrypt extends ProcCmd{
	
	final static byte byteCode=(byte) 0x66;	
	
	protected boolean onRunProc() throws Exception {

		Object objEnckey;
		String keyName;

		try {

			//ICカードスタックより暗号化ﾃﾞｰﾀをPOP
			if (pgContext.m_stcICCmdStack.empty()) {
				pgContext.m_strErrCodeHold="5-2-1";
				throw new RuntimeException();
			}
			// Peeking first means a top element that is not a byte[] is reported with 5-2-3 and
			// stays on the stack.
			Object objData = pgContext.m_stcICCmdStack.peek();
			if (!(objData instanceof byte[])) {
				pgContext.m_strErrCodeHold="5-2-3";
				throw new RuntimeException();
			}
			byte byteData[] = (byte[]) pgContext.m_stcICCmdStack.pop();
			
			//暗号化ﾃﾞｰﾀILオペランドにてパラメータを取得
			if (pgContext.m_strConnId == null) {
				pgContext.m_strErrCodeHold="6-1-3";
				throw new SecurityException();
			}
			// The key table is found under FileSystem.APP_ENC inside the application object stored
			// for the current connection id.
			Hashtable htbl = (Hashtable) fileSys.getAppsObj(pgContext.m_strConnId);
			Hashtable htblEnckey = (Hashtable) htbl.get(FileSystem.APP_ENC);
			keyName = disScript.readUTF();
			objEnckey = htblEnckey.get(keyName);

			if (objEnckey == null) {
				pgContext.m_strErrCodeHold="5-1-1";
				throw new RuntimeException();
			} else if (((byte[]) objEnckey).length != Processor.ENCRYPT_KEY_LENGTH) {
				pgContext.m_strErrCodeHold="5-1-2";
				throw new RuntimeException();
			}

			//暗号化の実行
			int nIndex = 0;

			byte byteKey[] = (byte[]) objEnckey;

			byte byteRet[] = UtilTools.encrypt(byteData,nIndex,byteKey);

			//結果をICカードスタックにPUSH
			pgContext.m_stcICCmdStack.push(byteRet);

		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
			
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}
		
		return false;
	}
}
