/*
 * Loads saved variables. It reads a file path and needs a connection ID to find the current
 * application's table. It then reads that file's bytes, decodes them with dsetUpdate into a
 * Hashtable, and stores each entry as a page variable with put.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/***********************************************************************
 * @name   ProcRestore
 * @brief  ファイルからJavaオブジェクトを読み出し
 * 
 * @note   
 **********************************************************************/
class ProcRestore extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 54;

	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		try {
			//コマンド引数
			String path = this.disScript.readUTF();
			
			//コネクションIDよりアプリハッシュテーブルを取得
			if(this.pgContext.m_strConnId == null){
				//IDがＮＵＬＬ
				this.pgContext.m_strErrCodeHold = "6-1-3";
				throw new SecurityException();
			}
			
			Hashtable app_h = this.fileSys.getApp(this.pgContext.m_strConnId , this.pgContext);
			
			//ファイル読み出し
			byte[] file = 
				(byte[])this.fileSys.read(app_h, path, false, this.pgContext, false);
			
			Hashtable data = new Hashtable();
			UtilTools.dsetUpdate(data, file, this.pgContext);
			
			// Keys are cast to String, so every decoded entry must have a String key; Hashtable
			// gives no fixed key order.
			Enumeration vd = data.keys();
			while(vd.hasMoreElements()){
				String key = (String)vd.nextElement();
				Object value = data.get(key);
				//変数にセット
				this.pgContext.put(key, value);
			}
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
			// This handler must stay above the IOException one because EOFException is its
			// subclass; unlike the other handlers, it overwrites any earlier code.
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
