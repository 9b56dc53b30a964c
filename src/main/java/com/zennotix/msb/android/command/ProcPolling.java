/*
 * Polls a card for the system code read from the script, creating and initialising the shared Card
 * on first use and keeping it in the page context for later card commands. Card errors are mapped
 * to error codes through ErrMsg, in a mode chosen by whether the card was already open.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.Card;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;

/***********************************************************************
 * @name   ProcPolling
 * @brief  ポーリング
 * 
 * @note   
 **********************************************************************/
class ProcPolling extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = (byte) 0x81;

	protected boolean onRunProc() throws Exception {
		try {
			int systemCode = this.disScript.readInt();
			// The Card is created and initialised only once per page context; later polls reuse
			// it.
			if(this.pgContext.m_card == null) {
				this.pgContext.m_card = Card.getInstance(this.mainSvc);
				this.pgContext.m_card.init();
			}
			this.pgContext.m_card.polling(systemCode);
		} 
		catch(EOFException e) {
			// コマンドの読み出しで終端を越えて読もうとした
			this.pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}
		catch(IOException e) {
			// コマンドの読み出しでIOエラーが発生した
			this.pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		catch(FelicaException fe){
			// Mode 1 applies when the card is not open and mode 2 when it is; if the mapping
			// itself throws a DeviceException, that exception is thrown instead of the original
			// one.
			boolean IsOpen = this.pgContext.m_card.getOpenFlg();
			try{
				if(!IsOpen){
					this.pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(fe, 1);
				}
				else{
					this.pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(fe, 2);
				}
			}
			catch(DeviceException de){
				this.pgContext.m_strErrCodeHold = "7-" + de.getStatus();
				throw de;
			}
			throw fe;
		}
		catch(Exception e) {
			// Any other exception uses its message as the error code, which may be null.
			this.pgContext.m_strErrCodeHold = e.getMessage();
			throw e;
		}
		
		return false;
	}
}
