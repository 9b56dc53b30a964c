/*
 * Runs a try/catch statement of the script language. It reads a try body and a catch body as byte
 * arrays, plus three variable keys, from the command stream, then runs the try body through the
 * shared processor. When the try body throws, the error code and message go into the error
 * variables, the result variable is set to empty, and the catch body runs.
 * pgContext.m_strErrCodeHold carries the error code between this command, the processor and the
 * caller.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ProcTry extends ProcCmd {

	static final byte byteCode = 18; //PG_Try=0x12

	protected boolean onRunProc() throws Exception {
		byte[] script = null; 		// TRY文に対するスクリプト
		byte[] scriptCatch = null;	// CATCH文に対するスクリプト
		String result = null;		// TRY文の結果を格納するキー値
		String errCode = null;		// エラーコードを格納するキー値
		String errMsg = null;		// エラーメッセージを格納するキー値
		boolean bRet = false;

		// スクリプトを読み込み
		try {
			// The read order fixes the statement layout: try body, catch body, then the result,
			// error code and error message keys. A truncated stream maps to 1-0-2 and any other
			// read error to 1-0-1.
			script = UtilTools.readByteArray(disScript, pgContext); // 第1スクリプト
			scriptCatch = UtilTools.readByteArray(disScript, pgContext); // 第2スクリプト
			result = disScript.readUTF();
			errCode = disScript.readUTF();
			errMsg = disScript.readUTF();
		} catch (java.io.EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (java.io.IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		// 第1スクリプトを実行
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(script);
			dis = new DataInputStream(bais);
			bRet = processor.procScript(dis, pgContext);
			// A quit raised inside the try body ends this command at once with true, skipping the
			// catch path.
			if (processor.isQuit()) {
				return true; // 正常リターンのみに言えること
			}
		} catch (Exception e) {
			// A code already set deeper in the try body is kept; a code is only derived from the
			// exception when none is held.
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = ErrMsg.getErrorCode(e);
			}

			// エラーコードとメッセージをPG変数へ設定
			String message = "";
			if (!UtilTools.m_bFSS) {
				message = "エラーが発生しました(コード " + pgContext.m_strErrCodeHold
						+ ")";
			} else {
				message = ErrMsg.getErrMsg(pgContext.m_strErrCodeHold);
			}
			if (message == null) {
				message = "";
			}
			pgContext.put(errCode, pgContext.m_strErrCodeHold);
			pgContext.put(errMsg, message);
			// 結果を空へ
			pgContext.put(result, "");

			// Clearing the held code before the catch body runs lets errors there record their own
			// code, and lets the close steps below report close failures.
			pgContext.m_strErrCodeHold = null;

			// 第2スクリプトを実行
			ByteArrayInputStream baisCatch = null;
			DataInputStream disCatch = null;
			try {
				baisCatch = new ByteArrayInputStream(scriptCatch);
				disCatch = new DataInputStream(baisCatch);
				bRet = processor.procScript(disCatch, pgContext);
				if (processor.isQuit()) {
					return true; // 正常リターンのみに言えること
				}
			} catch (Exception e1) {
				// An exception from the catch body is handled here rather than rethrown. If a
				// previous screen context exists and the current context is temporary (and, in FSS
				// mode, also not a subroutine), the block context is restored.
				if (mainSvc.m_cntxtPreScreen != null) {
					// ブロックコンテキストを戻す
					if (!UtilTools.m_bFSS) {
						if (mainSvc.m_cntxtCurrent.m_bTmp == true) {
							mainSvc.procRestore();
							if (processor.isQuit()) {
								return true; // 正常リターンのみに言えること
							}
						}
					} else {
						if (mainSvc.m_cntxtCurrent.m_bTmp == true &&
								mainSvc.m_cntxtCurrent.m_bSubrtn == false) {
							mainSvc.procRestore();
							if (processor.isQuit()) {
								return true; // 正常リターンのみに言えること
							}
						}
					}
				}
			} finally {
				// クローズ時のエラーはエラーコード未設定の場合のみ送出する
				IOException ioErr = null;
				if (disCatch != null) {
					try {
						disCatch.close();
					} catch (IOException e2) {
						if (pgContext.m_strErrCodeHold == null) {
							pgContext.m_strErrCodeHold = "1-0-1";
							ioErr = e2;
						}
					}
				}
				if (baisCatch != null) {
					try {
						baisCatch.close();
					} catch (IOException e2) {
						if (pgContext.m_strErrCodeHold == null) {
							pgContext.m_strErrCodeHold = "1-0-1";
							ioErr = e2;
						}
					}
				}
				if (ioErr != null) {
					throw ioErr;
				}
			}

		} finally {
			// クローズ時のエラーはエラーコード未設定の場合のみ送出する
			IOException ioErr = null;
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e2) {
					if (pgContext.m_strErrCodeHold == null) {
						pgContext.m_strErrCodeHold = "1-0-1";
						ioErr = e2;
					}
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e2) {
					if (pgContext.m_strErrCodeHold == null) {
						pgContext.m_strErrCodeHold = "1-0-1";
						ioErr = e2;
					}
				}
			}
			if (ioErr != null) {
				throw ioErr;
			}
		}

		// Returns the value of the last procScript call that completed, or false if none
		// completed.
		return bRet;
	}
}
