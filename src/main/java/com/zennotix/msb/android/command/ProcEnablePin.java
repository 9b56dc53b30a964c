/*
 * Reads a block service id, a PIN reference name and an enable flag from the script, resolves the
 * PIN value through the page context, and has the card already held in the page context switch PIN
 * use on or off for that one block. Each failure stores an error code string in
 * pgContext.m_strErrCodeHold before the exception is rethrown.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.PINEnableData;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.Card;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;

class ProcEnablePin extends ProcCmd{
	
	final static byte byteCode=(byte) 0x76;
	
	protected boolean onRunProc() throws Exception {

		Card card;
		int blockServiceId;
		String pinNumValAt;
		long pinNumVal;
		boolean isEnable;

		
		try {
			blockServiceId=disScript.readInt(); //ブロックサービス	
			pinNumValAt=disScript.readUTF(); //pin番号参照名
			isEnable=disScript.readBoolean(); //暗号化有無
			
			// The PIN value is resolved before the card check, so checkPinVal runs even when no
			// card is held.
			pinNumVal = pgContext.checkPinVal(pinNumValAt);
	
			card=pgContext.m_card; //カードの有無チェック
			// This command only uses a card already stored in pgContext.m_card and never creates
			// one.
			if (card==null) {
				DeviceException oe=new DeviceException();
				pgContext.m_strErrCodeHold="7-"+oe.getStatus();
				throw oe;
			}
  
			//パラメータの設定
			PINEnableData pinableData=new PINEnableData(pinNumVal,isEnable);
			Block block=new Block(blockServiceId);
			BlockData blockData=new BlockData(block,pinableData);
			BlockDataList blockDataList=new BlockDataList();
			blockDataList.add(blockData);

			//カードの暗号化のON/OFFの設定
			card.enablePIN(blockDataList);
			
		} catch (EOFException e) {
			// EOFException is a subclass of IOException, so this catch has to come first for end
			// of script to get its own code.
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		} catch (FelicaException fe) {
            String strErrorCode;
			// Category 6 is passed to ErrMsg; if that conversion throws DeviceException, the
			// device status code is stored instead.
			try {
                //原因コード付きエラーコードを取得
                strErrorCode = ErrMsg.changeErrorCode(fe, 6);
			}catch (DeviceException oe) {
				pgContext.m_strErrCodeHold="7-"+oe.getStatus();
				throw oe;
			}
			pgContext.m_strErrCodeHold=strErrorCode;
			throw fe;
		} catch (DeviceException oe) {
			pgContext.m_strErrCodeHold="7-"+oe.getStatus();
			throw oe;
		}
		
		return false;
	}
}
