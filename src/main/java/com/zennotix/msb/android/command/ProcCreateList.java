/*
 * Creates an empty target list, resets its index, and stores the list under a name read from the
 * script. A second create fails until ProcCloseList clears the first list.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

class ProcCreateList extends ProcCmd {
	static final byte byteCode = 0x40;

	protected boolean onRunProc() throws Exception {
		// The list is assigned before its name is read, so a failed read leaves the list set and
		// blocks the next create.
		try {
			// ターゲットリストが生成済みならば例外を投げる
			if (pgContext.m_vecTargetLst != null) {
				pgContext.m_strErrCodeHold = "5-3-1";
				throw new RuntimeException();
			}

			// ターゲットリストを生成
			pgContext.m_vecTargetLst = new Vector<>();

			// ターゲットリストのINDEXを設定
			pgContext.m_intTargetLstIdx = Processor.TYPE_LSTIDXINIT;

			// 生成したターゲットリストを指定したリスト名の変数にセット
			pgContext.put(disScript.readUTF(), pgContext.m_vecTargetLst);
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
