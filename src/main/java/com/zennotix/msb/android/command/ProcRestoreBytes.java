/*
 * Loads a file into a variable. It reads a file path and a variable name, finds the current
 * application's table through the connection ID, reads the file's bytes and stores
 * UtilTools.getOctetString of them under the given name. Security failures give "6-1-3" and IO
 * failures "1-0-1" unless a code is already set; end of stream always gives "1-0-2".
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/***********************************************************************
 * @name   ProcRestoreBytes
 * @brief  ファイルからバイト配列を読み出し
 * 
 * @note   
 **********************************************************************/
class ProcRestoreBytes extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 57;

	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		try {
			//コマンド引数
			String path = this.disScript.readUTF();
			// Both operands are read before the connection check, so the script position moves
			// past them even when the ID is missing.
			String vname = this.disScript.readUTF();
			
			//コネクションIDよりアプリハッシュテーブルを取得
			if(this.pgContext.m_strConnId == null){
				//IDがＮＵＬＬ
				this.pgContext.m_strErrCodeHold = "6-1-3";
				throw new SecurityException();
			}
			
			Hashtable app_h = this.fileSys.getApp(this.pgContext.m_strConnId , this.pgContext);
			
			//ファイル読み出し
			byte[] file = (byte[])this.fileSys.read(app_h, path, false, this.pgContext, false);
			
			this.pgContext.put(vname, UtilTools.getOctetString(file));
		}
		catch(SecurityException e) {
			// エラーコードが未設定の場合のみ設定
			if (this.pgContext.m_strErrCodeHold == null) {
				this.pgContext.m_strErrCodeHold = "6-1-3";
			}
			throw e;
		}
		catch(EOFException e) {
			// 読み出しで終端を越えて読もうとした
			this.pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}
		catch(IOException e) {
			// エラーコードが未設定の場合のみ設定
			if (this.pgContext.m_strErrCodeHold == null) {
				this.pgContext.m_strErrCodeHold = "1-0-1";
			}
			throw e;
		}

		return false;
	}

}
