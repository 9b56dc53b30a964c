/*
 * Clears page state: reads a reset type byte and passes it to the page context's reset. When a
 * main service is present, it asks it to set up the screen again from the updated context.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

/***********************************************************************
 * @name   ProcReset
 * @brief  画面情報、変数の破棄
 * 
 * @note   
 **********************************************************************/
class ProcReset extends ProcCmd {
	
	/**
	 * バイトコード 
	 */
	static final byte byteCode = 1;

	protected boolean onRunProc() throws Exception {
		
		byte type;
		try {
			// 種別を取得する
			type = this.disScript.readByte();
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
		// Resetの実施
		this.pgContext.reset(type);
		// スクリーン再設定
		if(this.mainSvc != null){
			this.mainSvc.procSetScreen(this.pgContext);
		}
		return false;
	}
}
