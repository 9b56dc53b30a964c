/*
 * Verifies a PIN against one block of the open card. It reads a block number and a variable name
 * from the script and resolves the PIN with checkPinVal. It then wraps the PIN in a one-entry
 * block data list and passes it to verifyPIN. Every failure sets an error code on pgContext before
 * it is rethrown.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.PINCheckData;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;

class ProcVerifyPin extends ProcCmd {
	static final byte byteCode = 0x77;				// コマンドコード

	protected boolean onRunProc() throws Exception {
		/**
		 *	PINチェック
		 */
		int num;
		String vName;

		try{
			num = disScript.readInt();
			vName = disScript.readUTF();

			// PINを取得する
			long pin = pgContext.checkPinVal(vName);

			// カードＯＰＥＮチェック
			if (pgContext.m_card == null) {
				DeviceException de = new DeviceException();
				pgContext.m_strErrCodeHold = "7-" + de.getStatus();
				throw de;
			}
			PINCheckData pData = new PINCheckData(pin);
			Block pinBlk = new Block(num);
			BlockData pinBlkData = new BlockData(pinBlk, pData);
			BlockDataList pinBlkDataList = new BlockDataList();
			pinBlkDataList.add(pinBlkData);
			try
			{
				pgContext.m_card.verifyPIN(pinBlkDataList);
			}
			catch (FelicaException fe)
			{
				try {
					// Card errors are translated with category 5. If the translation itself throws
					// a DeviceException, that exception's status decides the code and it is thrown
					// instead.
					pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(fe, 5);
				} catch(DeviceException e){
						pgContext.m_strErrCodeHold = "7-" + e.getStatus();
						throw e;
				}
				throw fe;
			}
		}catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}catch (DeviceException  de) {
			pgContext.m_strErrCodeHold = "7-" + de.getStatus();
			throw de;
		}
		return false;
	}

}
