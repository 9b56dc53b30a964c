/*
 * Reads a service code, a list of block numbers and two result variable names, then passes them
 * with the page context to the card's service call. It runs only when UtilTools.m_bFSS is not set.
 * A card held in the page context is reused, or a new one is created and initialised, and either
 * way it is closed and cleared from the page context when the call ends.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.Card;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;

class ProcFnService extends ProcCmd{
	
	final static byte byteCode=(byte) 0x87;
	
	protected boolean onRunProc() throws Exception {
		String serviceCode;
		int intNumOfBlocks;
		String resultKeyWarning;
		String resultKey;
		Card card;
		byte byteBlockNum[][];
		
		if (UtilTools.m_bFSS) {			// FSSの場合
			pgContext.m_strErrCodeHold="3-3-2";
			throw new IllegalArgumentException();
		}
		try {
			serviceCode=disScript.readUTF();  //ｻｰﾋﾞｽｺｰﾄﾞ
			intNumOfBlocks=disScript.readInt();  //ﾌﾞﾛｯｸ番号の数
			
			//ブロック番号の設定
			byteBlockNum = new byte[intNumOfBlocks][];
			
			//ブロック番号の個数分だけブロック番号を取得
			for (int intIndex = 0; intIndex < intNumOfBlocks; intIndex++) {
				byteBlockNum[intIndex] = UtilTools.readByteArray(disScript,pgContext);
			}
			
			resultKeyWarning = disScript.readUTF();	//警告フラグ参照名
			resultKey = disScript.readUTF();		//ブロック読出データ参照名
			
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}
		
		card=pgContext.m_card; // カードの有無チェック
		
		//カードオブジェクトが存在しない場合
		if (card == null) {
			
			//カードオブジェクを取得
			try {
				card = Card.getInstance(mainSvc);
				pgContext.m_card = card;
			} catch (Exception e) {
				pgContext.m_strErrCodeHold=e.getMessage();
				throw e;
			}
			
			card.init();
		}
		
		//スクリプトからサービスコードチェック
		try {
			try {
				card.fnService(serviceCode, intNumOfBlocks, byteBlockNum, resultKeyWarning, resultKey, pgContext);
			} catch (IOException e) {
				// A code set inside fnService is kept; only an unset code becomes 1-0-1.
				if (pgContext.m_strErrCodeHold==null) {
					pgContext.m_strErrCodeHold="1-0-1";
				}
				throw e;
			} catch (FelicaException fe) {
				String strErrorCode;
				// FeliCa errors are converted with category 10.
				try {
					//原因コード付きエラーコードを取得
					strErrorCode = ErrMsg.changeErrorCode(fe, 10);
				}catch (DeviceException oe) {
					pgContext.m_strErrCodeHold="7-"+oe.getStatus();
					throw oe;
				}
				pgContext.m_strErrCodeHold=strErrorCode;
				throw fe;
			}
		} finally {
			FelicaException closeExcept=null;
			try {
				card.closeIC();
			} catch (FelicaException e) {
				closeExcept=e;
				// The close error is raised only if no earlier code exists, so it never replaces
				// the first failure.
				if (pgContext.m_strErrCodeHold==null) {
					pgContext.m_strErrCodeHold=ErrMsg.changeErrorCode(e,3);
				} else {
					closeExcept=null;
				}
			}
			pgContext.m_card=null;
			if (closeExcept != null) {
				throw closeExcept;
			}
		}
		return false;
	}
}
