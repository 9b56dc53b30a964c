/*
 * Asks the main service to quit the application and returns false; no operands are read from the
 * script.
 */
package com.zennotix.msb.android.command;

/***********************************************************************
 * @name   ProcQuit
 * @brief  アプリケーション終了
 * 
 * @note   
 **********************************************************************/
class ProcQuit extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = (byte) 0x99;

	protected boolean onRunProc() {
		this.mainSvc.quit();
		return false;
	}
}
