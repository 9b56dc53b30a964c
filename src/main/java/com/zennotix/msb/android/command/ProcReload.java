/*
 * Reruns the page once. If the reload flag is not yet set, it sets the flag, runs the page context
 * through procRun and returns true; otherwise it does nothing and returns false.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;

/***********************************************************************
 * @name   ProcReload
 * @brief  強制アプリ再起動
 * 
 * @note   
 **********************************************************************/
class ProcReload extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 6;

	protected boolean onRunProc() throws Exception {
		//フラグをチェック
		if (!this.pgContext.m_bInfRldFlg) {
			
			// フラグをセット
			this.pgContext.m_bInfRldFlg = true;
			
			// The flag is set before the run, so a reload command reached during the rerun sees it
			// set and returns false.
			PageContext pc = this.pgContext;
			try {
				//コマンド実行
				this.processor.procRun(pc, this.pgContext);
				//異常終了チェック
				this.processor.isQuit();
				
				return true;
			}
			catch(Exception e) {
				//例外が発生した場合はエラーコードを同期
				this.pgContext.m_strErrCodeHold = pc.m_strErrCodeHold;
				throw e;
			}
		}
		
		return false;
	}
}
