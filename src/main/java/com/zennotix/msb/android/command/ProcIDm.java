/*
 * Reads the IDm of the current card and pushes it onto the IC command stack, where a later command
 * such as a variable assignment can pop it. A missing card, or a card failure, sets a "7-" code or
 * a mapped code and rethrows.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.DeviceException;

class ProcIDm extends ProcCmd {
	static final byte byteCode = 112;

	@Override
	protected boolean onRunProc() throws Exception {
		try {
			if (pgContext.m_card == null) {
				DeviceException e = new DeviceException();
				pgContext.m_strErrCodeHold = "7-" + e.getStatus();
				throw e;
			}
			byte[] bID = pgContext.m_card.getIDm();
			pgContext.m_stcICCmdStack.push(bID);
			return false;

		} catch (FelicaException e) {
			try {
				// If the mapping itself throws DeviceException, that exception is thrown instead
				// of the original one.
				pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(e, 4);
			} catch (DeviceException ee) {
				pgContext.m_strErrCodeHold = "7-" + ee.getStatus();
				throw ee;
			}
			throw e;

		} catch (DeviceException e) {
			pgContext.m_strErrCodeHold = "7-" + e.getStatus();
			throw e;
		}

	}
}
