/*
 * Builds a request URL from script operands and page variables, reuses or creates the card, sends
 * the online request through it and runs the returned page with the current page context. It runs
 * only when UtilTools.m_bFSS is set, and the card is closed and cleared from the page context on
 * every exit.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.Card;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcFelicaOnline extends ProcCmd{
	
	final static byte byteCode=(byte) 0x85;
	
	protected boolean onRunProc() throws Exception {
		String url;
		String urlOpt;
		String method;
		String headerKey;
		String headerVal;
		Card card;
		Hashtable htblContentHeader;
		
		if (!UtilTools.m_bFSS) {			// FSSでない場合
			pgContext.m_strErrCodeHold="3-3-2";
			throw new IllegalArgumentException();
		}
		
		try {
			String strParam; 
			int nKeyCount; 
			Object obValue; 
			int nLoop; 

			//URLの取得
			url = disScript.readUTF();				// URL
			method = disScript.readUTF();			// メソッド
			headerKey = disScript.readUTF();		// ヘッダ情報
			// readByte is signed, so a count byte of 0x80 or above gives a negative count and no
			// parameters are added.
			nKeyCount = disScript.readByte();
			StringBuffer urlBuf = new StringBuffer();
			urlBuf.append(url);
			for (int nIndex = 0; nIndex < nKeyCount; nIndex++) {
				strParam = disScript.readUTF();
				obValue = pgContext.get(strParam);
				// Only String variables are added; the first uses '?' unless the URL already has
				// one, later ones '&', so x="1" and y="2" on "a/b" give "a/b?x=1&y=2".
				if ((obValue != null) && (obValue instanceof String)) {
					if (urlBuf.toString().indexOf("?")<0) {
						urlBuf.append('?');
					}else{
						urlBuf.append('&');
					}
					urlBuf.append(UtilTools.urlEncode(strParam));
					urlBuf.append('=');
					urlBuf.append(UtilTools.urlEncode((String) obValue));
				}
			}
			urlOpt = urlBuf.toString();

			// ヘッダを取得
			htblContentHeader = new Hashtable();
			nKeyCount = disScript.readByte();
			for (nLoop = 0; nLoop < nKeyCount; nLoop++) {
				String headerName = disScript.readUTF();		// 名前
				headerVal = disScript.readUTF();		// 値
				// A repeated header name replaces the earlier value.
				htblContentHeader.put(headerName, headerVal);
			}
			
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}

		// 遠隔制御処理
		card=pgContext.m_card; // カードの有無チェック
		// A card left in the page context is reused; otherwise one is created, stored and
		// initialised, with the exception message stored as the error code if creation fails.
		if (card == null) {
			// 無ければインスタンス作成
			try {
				card = Card.getInstance(mainSvc);
				pgContext.m_card = card;
			} catch (Exception e) {
				pgContext.m_strErrCodeHold=e.getMessage();
				throw e;
			}

			// カード初期化処理
			card.init();
		}
		try {
			PageContext pgcnt;
			boolean isOpen;
			try {
				if (UtilTools.m_bFSS) {
					urlOpt = conv.convert(urlOpt, pgContext); // アクセス先URLを変換
				}
				pgcnt = card.online(urlOpt, method, headerKey, htblContentHeader, pgContext, processor, fileSys);
				// 取得したページを実行する
				processor.procRun(pgcnt, pgContext);
			} catch (IOException e) {
				// A code already set during the online call or page run is kept.
				if (pgContext.m_strErrCodeHold==null) {
					pgContext.m_strErrCodeHold="1-0-1";
				}
				throw e;
			} catch (FelicaException fe) {
				isOpen = card.getOpenFlg();
				String strErrorCode;
				try {
					//原因コード付きエラーコードを取得
					if (!isOpen) {
						strErrorCode = ErrMsg.changeErrorCode(fe, 11);
					} else {
						strErrorCode = ErrMsg.changeErrorCode(fe, 12);
					}
				}catch (DeviceException oe) {
					pgContext.m_strErrCodeHold="7-"+oe.getStatus();
					throw oe;
				}
				pgContext.m_strErrCodeHold=strErrorCode;
				throw fe;
			} catch (SecurityException e) {
				pgContext.m_strErrCodeHold="6";
				throw e;
			}
		} finally {
			FelicaException closeExcept=null;
			try {
				card.closeIC();
			} catch (FelicaException e) {
				closeExcept=e;
				// A close failure is thrown only when no earlier code is set, so it never hides
				// the first failure; otherwise it is dropped.
				if (pgContext.m_strErrCodeHold==null) {
					pgContext.m_strErrCodeHold=ErrMsg.changeErrorCode(e,3);
				} else {
					closeExcept=null;
				}
			}
			// Clearing m_card makes the next card command obtain a new instance.
			pgContext.m_card=null;
			if (closeExcept != null) {
				throw closeExcept;
			}
		}

		return true;
	}
}
