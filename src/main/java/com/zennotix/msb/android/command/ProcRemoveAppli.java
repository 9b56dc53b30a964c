/*
 * Deletes an application: reads an application ID from the script, resolves it through checkVarRef
 * and passes it to removeApp. A SecurityException sets "6-1-4" only when no code was set before,
 * while script read errors always overwrite the code.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

/***********************************************************************
 * @name   ProcRemoveAppli
 * @brief  アプリケーション削除
 * 
 * @note   
 **********************************************************************/
class ProcRemoveAppli extends ProcCmd {
	
	/**
	 * バイトコード
	 */
	static final byte byteCode = 40;
	
	protected boolean onRunProc() throws Exception {
		
		try {
			// 指定された application_id に対応するアプリケーションを削除する
			this.fileSys.removeApp(this.pgContext.checkVarRef(this.disScript.
					readUTF()), this.pgContext);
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
		catch(SecurityException e) {
			// エラーコードが未設定の場合のみ設定
			if (this.pgContext.m_strErrCodeHold == null) {
				this.pgContext.m_strErrCodeHold = "6-1-4";
			}
			throw e;
		}
		
		return false;
	}
}
