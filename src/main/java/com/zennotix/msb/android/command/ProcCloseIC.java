/*
 * Closes the open IC card connection, if there is one, and maps card errors using category 0x03.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.common.ErrMsg;

class ProcCloseIC extends ProcCmd {
	static final byte byteCode = (byte) 0x82;

	protected boolean onRunProc() throws Exception {
		if (pgContext.m_card != null) {
			try {
				pgContext.m_card.closeIC();
			} catch (FelicaException ex) {
				pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(ex, 0x03);
				throw ex;
			}
			finally {
				// Because the reference is cleared in finally, the card counts as closed even when
				// closeIC fails.
				pgContext.m_card = null;
			}
		}
		return false;
	}
}
