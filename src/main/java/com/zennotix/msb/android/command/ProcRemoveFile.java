/*
 * Deletes a file of the current application. It reads a path, requires a connection ID in the page
 * context, looks up the application table for that ID and calls delete on the path within it. A
 * missing ID or a failed lookup gives "6-1-4"; delete IO errors give "1-0-1" unless an error code
 * is already set.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/***********************************************************************
 * @name   ProcRemoveFile
 * @brief  ファイル削除
 * 
 * @note   
 **********************************************************************/
class ProcRemoveFile extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 39;
	
	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		
		Hashtable app_h;
		String path;
		// The path is read before the connection check, so a read error is reported even when no
		// connection ID exists.
		try {
			path = this.disScript.readUTF();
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
		
		//コネクションＩＤ取得
		if(this.pgContext.m_strConnId == null){
			//IDがＮＵＬＬ
			this.pgContext.m_strErrCodeHold = "6-1-4";
			throw new SecurityException();
		}
		
		try{
			app_h = this.fileSys.getApp(this.pgContext.m_strConnId, this.pgContext);
		}
		catch(SecurityException e) {
			// エラーコードが未設定の場合のみ設定
			if (this.pgContext.m_strErrCodeHold == null) {
				this.pgContext.m_strErrCodeHold = "6-1-4";
			}
			throw e;
		}			
		
		try {
			// 指定されたファイル、データファイルを削除します
			
			this.fileSys.delete(app_h, path, this.pgContext, false);
			
		}catch(IOException e) {
			// エラーコードが未設定の場合のみ設定
			if (this.pgContext.m_strErrCodeHold == null) {
				this.pgContext.m_strErrCodeHold = "1-0-1";
			}
			throw e;
		}
		
		return false;
	}
}
