/*
 * Runs a nested block of IC commands. It gives the page context a fresh command stack and
 * write-parameter vector and clears any open list. It then switches the processor into IC mode and
 * executes the rest of the script stream through procScript. The finally block puts the processor
 * back into script mode on every exit, including quit and errors.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

/***********************************************************************
 * @name   ProcProcessICData
 * @brief  IC入出力コマンド実行
 * 
 * @note   
 **********************************************************************/
class ProcProcessICData extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = (byte) 0x83;
	
	protected boolean onRunProc() throws Exception {

		try {
			// 読み込んだ値は使用しない
			this.disScript.readInt();
			// These fresh containers are what ProcReadBlocks pushes onto and ProcPutBlock collects
			// into during the nested run.
			this.pgContext.m_stcICCmdStack = new Stack<Object>();
			this.pgContext.m_vecICCmdWriteParams = new Vector<Object>();
			// リストを開いていても無視する
			//キャンセル用変数を初期化
			this.pgContext.m_vecTargetLst = null;
			//コマンドモードを変更
			this.processor.setCmdMode(Processor.PROC_MODE_IC);
			//コマンド実行
			this.processor.procScript(this.disScript, this.pgContext);
			//中断フラグがある場合
			if(this.processor.isQuit()){
				//終了
				return true;
			}
			//キャンセル用変数をnull
			this.pgContext.m_stcICCmdStack = null;
			// On a quit the method returns true before this point, so these fields stay set.
			this.pgContext.m_vecICCmdWriteParams = null;
			this.pgContext.m_vecTargetLst = null;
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
		finally {
			//コマンドモードを戻す
			this.processor.setCmdMode(Processor.PROC_MODE_SCRIPT);
		}
		
		return false;
	}
}
