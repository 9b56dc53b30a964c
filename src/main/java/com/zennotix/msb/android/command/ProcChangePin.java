/*
 * Changes the PIN of one card block. It reads a block number and the old and new PIN strings,
 * converts both PINs through the page context, and sends a single-entry change request to the open
 * card. Card library failures are mapped to an error code with category 0x07 before being
 * rethrown.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.PINChangeData;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;

class ProcChangePin extends ProcCmd {
	static final byte byteCode = 0x78;

	protected boolean onRunProc() throws Exception {
		String orgPin, newPin;
		int blockNo;
		try {
			// ブロック番号を取得
			blockNo = disScript.readInt();

			// 変更前と変更後のPINを取得
			orgPin = disScript.readUTF();
			newPin = disScript.readUTF();
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}

		try {
			long orgPinVal, newPinVal;
			// Both PINs are converted before the card is checked, so any failure during conversion
			// is raised first.
			orgPinVal = pgContext.checkPinVal(orgPin);
			newPinVal = pgContext.checkPinVal(newPin);
			if (pgContext.m_card == null) {
				DeviceException ex = new DeviceException();
				pgContext.m_strErrCodeHold = "7-" + ex.getStatus();
				throw ex;
			} else {
				// The request list holds exactly one entry, which pairs the block number with the
				// old and new PIN values.
				Block blkWk = new Block(blockNo);
				PINChangeData pinData = new PINChangeData(orgPinVal, newPinVal);
				BlockData blkData = new BlockData(blkWk, pinData);
				BlockDataList blkDataLst = new BlockDataList();
				blkDataLst.add(blkData);
				pgContext.m_card.changePIN(blkDataLst);
			}
		}
		catch (FelicaException ex) {
			String errCode;
			try {
				// If the mapping itself throws DeviceException, its status is stored and that
				// exception replaces the card exception.
				errCode = ErrMsg.changeErrorCode(ex, 0x07);
			} catch (DeviceException e) {
				pgContext.m_strErrCodeHold = "7-" + e.getStatus();
				throw e;
			}
			pgContext.m_strErrCodeHold = errCode;
			throw ex;
		} catch (DeviceException ex) {
			pgContext.m_strErrCodeHold = "7-" + ex.getStatus();
			throw ex;
		}
		return false;
	}

}
