/*
 * Queues one block write. It takes the byte array on top of the IC command stack, reads two
 * integers from the script, and appends the triple (first integer, second integer, bytes) to the
 * write-parameter vector.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

/***********************************************************************
 * @name   ProcPutBlock
 * @brief  IC データ書き込み処理
 * 
 * @note   
 **********************************************************************/
class ProcPutBlock extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 116;

	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		// The stack is checked before the script is read, so on a stack error the two integer
		// operands stay unread.
		if (this.pgContext.m_stcICCmdStack.empty()) {
			// スタックが空の場合は例外
			this.pgContext.m_strErrCodeHold = "5-2-1"; 
			throw new RuntimeException();
		}
		if (!(this.pgContext.m_stcICCmdStack.peek() instanceof byte[])) {
			// スタック先頭がバイト配列でない場合は例外
			this.pgContext.m_strErrCodeHold = "5-2-3";
			throw new RuntimeException();
		}
		int param1;
		int param2;
		try {
			//値を取得
			param1 = this.disScript.readInt();
			param2 = this.disScript.readInt();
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
		//ベクターに追加
		this.pgContext.m_vecICCmdWriteParams.addElement(Integer.valueOf(param1));
		this.pgContext.m_vecICCmdWriteParams.addElement(Integer.valueOf(param2));
		// The pop happens only after both reads succeed, so a read failure leaves the stack
		// unchanged.
		this.pgContext.m_vecICCmdWriteParams.addElement(this.pgContext.m_stcICCmdStack.pop());
		return false;
	}
}
