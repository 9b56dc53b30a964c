/*
 * Concatenates two operands as strings and stores the result under a variable name read from the
 * script.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcConcat extends ProcCmd {
	static final byte byteCode = 0x6D;

	protected boolean onRunProc() throws Exception {
		String sOp1, sOp2, retValName;
		try {
			// 連結する2つのオペランドを取得
			sOp1 = processor.getOperand(disScript, pgContext);
			// The operands are joined as text, so "12" and "34" give "1234", not 46.
			sOp2 = processor.getOperand(disScript, pgContext);

			// 結果を格納する変数名を取得
			retValName = disScript.readUTF();

			// 連結結果を格納
			pgContext.put(retValName, sOp1 + sOp2);
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}
		return false;
	}
}
