/*
 * Places a phone call to a number read from the script. This happens only when the ADF telephone
 * setting holds the allow value; otherwise the command stops with a security error.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcCall extends ProcCmd {
	static final byte byteCode = (byte) 0x9B;

	protected boolean onRunProc() throws Exception {
		// ADFの値を取得する
		String tel = UtilTools.getADFParam(UtilTools.ADF_KEY_USE_TELPHONE);
		boolean canPhoneCall = false;
		if (tel != null && tel.equals(UtilTools.ADF_VAL_ALLOW_TELPHONE)) {
			canPhoneCall = true;
		}
		// When the call is refused, the number is never read, so the stream stays positioned
		// before it.
		if (canPhoneCall) {
			String sTel;
			try {
				sTel = disScript.readUTF();
			} catch (EOFException ex) {
				pgContext.m_strErrCodeHold = "1-0-2";
				throw ex;
			} catch (IOException ex) {
				pgContext.m_strErrCodeHold = "1-0-1";
				throw ex;
			}
			// The number is handed to the service with a "tel:" prefix, and any failure there is
			// stored under the same code as a read error.
			try {
				// 電話発信制御を行う
				mainSvc.procCall("tel:" + sTel);
			} catch (Exception ex) {
				pgContext.m_strErrCodeHold = "1-0-1";
				throw ex;
			}

		} else {
			// セキュリティエラー
			pgContext.m_strErrCodeHold = "6";
			throw new SecurityException();
		}
		return false;
	}
}
