/*
 * Removes one variable from the page context by reading its name from the script and passing it to
 * del. Script read errors set "1-0-2" at end of stream, or "1-0-1" otherwise, and are rethrown.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

/***********************************************************************
 * @name   ProcRemoveVar
 * @brief  変数を削除する
 * 
 * @note   
 **********************************************************************/
class ProcRemoveVar extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 50;

	protected boolean onRunProc() throws Exception {
		
		//変数名
		String name;
		try {
			// 変数名を取得する
			name = this.disScript.readUTF();
		}
		catch(EOFException e) {
			// コマンドの読み出しで終端を越えて読もうとした
			this.pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}
		catch(IOException e) {
			// コマンドの読み出しでIOエラーが発生した
			this.pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		
		//変数を削除
		this.pgContext.del(name);
		
		return false;
	}
}
