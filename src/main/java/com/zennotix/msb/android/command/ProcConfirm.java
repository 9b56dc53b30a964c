/*
 * Shows a confirmation dialog built from a button code, title and message read from the script. It
 * then runs an embedded sub-script unless the user answers no or cancel. The sub-script bytes are
 * read in full first, so the main stream moves past them whether or not they run. I/O failures are
 * held until both sub-script streams are closed, then rethrown.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class ProcConfirm extends ProcCmd {
	static final byte byteCode = 0x11;

	protected boolean onRunProc() throws Exception {
		boolean bQuit = false;
		byte[] statement;
		String strDialogCode;
		strDialogCode = "DG";

		ByteArrayInputStream baisCs = null;
		DataInputStream disCs = null;
		int retDlg;
		Exception hsEx = null;
		try {
			byte btn;
			String ttl;
			String msg;
			// ボタンを取得
			btn = disScript.readByte();

			// タイトルを取得
			ttl = disScript.readUTF();

			// 確認メッセージを取得
			msg = processor.procText(disScript, pgContext);

			// サブスクリプト取得
			statement = UtilTools.readByteArray(disScript,
					pgContext);

			// サブスクリプトをコピーし、末尾に 0x00 を追加する
			byte[] zeroPaddingStatement = new byte[statement.length + 1];
			// The copy is one byte longer than the sub-script, and its last byte is the appended
			// 0x00. The sub-script runs from this copy, not from the original array.
			System.arraycopy(statement, 0, zeroPaddingStatement, 0,
					statement.length);
			zeroPaddingStatement[zeroPaddingStatement.length - 1] = 0x00;
			// 確認ダイアログ情報の作成
			info = new String[6];
			// Slots 2 and 3 of the six-element array stay null.
			info[0] = strDialogCode;
			info[1] = msg;
			info[4] = ttl;
			info[5] = Byte.toString(btn);

			pgContext.add(info);

			// 確認ダイアログ表示
			retDlg = mainSvc.showDialog(info);

			// Only results 8 and 2 skip the sub-script; every other value, including unlisted
			// ones, runs it.
			if (retDlg == UtilTools.DLG_BTN_NO || retDlg == UtilTools.DLG_BTN_CANCEL) {
				// いいえ(8)、キャンセル(2)クリック
			} else {
				// それ以外はサブスクリプトを実行
				baisCs = new ByteArrayInputStream(zeroPaddingStatement);
				disCs = new DataInputStream(baisCs);
				bQuit = processor.procScript(disCs, pgContext);
				if (processor.isQuit())
					bQuit = true;
			}
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			hsEx = ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			hsEx = ex;
		} finally {
			try {
				if (disCs != null)
					disCs.close();
			} catch (IOException ex) {
				// A close failure sets the code, and replaces the exception to rethrow, only when
				// no code is held yet. This way an earlier error's code survives.
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-1";
					hsEx = ex;
				}
			}
			try {
				if (baisCs != null)
					baisCs.close();
			} catch (IOException ex) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-1";
					hsEx = ex;
				}
			}
			// Exceptions other than IOException from the dialog or sub-script are not held. They
			// pass out directly after the finally block has closed the streams.
			if (hsEx != null) {
				throw hsEx;
			}
		}
		return bQuit;
	}
}
