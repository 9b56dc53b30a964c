package com.zennotix.msb.android.command;

import android.content.Intent;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.common.ActivityScheme;

import java.io.EOFException;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

/**
 * 画面遷移コマンド処理クラスである。
 *
 */
class ProcLoad extends ProcCmd {

	static final byte byteCode = 3;

	/**
	 * コマンド毎の処理を実行する。
	 */
	@Override
	protected boolean onRunProc() throws Exception {

		String url;
		boolean bVar;

		// Transitions are disabled for this page: code "6-2".
		if (pgContext.m_bNoTrnst) {
			pgContext.m_strErrCodeHold = "6-2";
			throw new SecurityException();
		}

		try {
			url = disScript.readUTF();
			bVar = disScript.readBoolean();
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		// ロード先URLがActivitySchemeの場合に処理する。
		if (checkActivityScheme(url)) {
			return true;
		}

		PageContext nextPageContext = pgContext.next(url, bVar);
		if (bVar) {
			// With bVar set, the next page's parameters are applied to this context and then
			// turned into variables of the next context.
			pgContext.setParameters(nextPageContext.m_vecParams, 0);
			nextPageContext.setParamsToVars(nextPageContext.m_vecParams);
		}
		try {
			processor.procRun(nextPageContext, pgContext);
			if (processor.isQuit()) {
				return true;
			}
		} catch (Exception e) {
			// The failing page's error code is copied up, so the caller reports the nested cause.
			pgContext.m_strErrCodeHold = nextPageContext.m_strErrCodeHold;
			throw e;
		}
		// Returns true even without quit, ending the current script once the loaded page has run.
		return true;
	}



	/**
	 *
	 * ロード先URLがActivityScheme("activity://")で始まる場合にtrueを返し、Activityの起動を行う
	 *
	 * @param url ロード先URL
	 * @return ActivityScheme("activity://")で始まる場合はtrue、それ以外はfalseを返す
	 */
	private boolean checkActivityScheme(String url) throws Exception {
		if(url != null && url.length() > 0) {
			// Variable references are resolved before the scheme test.
			String strUrl = pgContext.checkVarRef(url);
			// Only the prefix test ignores case; the URI is built from the resolved text as it
			// stands.
			if(strUrl.toLowerCase(Locale.getDefault()).startsWith("activity://")) {

				URI	uri	= null;
				String queryString = null;
				// スキームの判定
				try {
					uri	= new URI(strUrl);
	                // A missing scheme or host, or a host that is not bootable, leads into the
	                // catch block, which sets "4-2-4".
	                if (uri.getScheme() == null) {
	                    throw new Exception();
	                }
	                if (uri.getHost() == null) {
	                    throw new Exception();
	                }
					// ActivitySchemeの起動可否判定
	                if (!ActivityScheme.isBootable(uri.getHost())) {
	                    throw new Exception();
	                }
	                // クエリ文字列取得
	                String qs = uri.getQuery();
	                // A missing query becomes an empty string, so the extra is never null.
	                queryString = (qs == null)? "":qs;
				} catch (Exception e) {
					UtilTools.log_out(mainSvc, this.getClass().getSimpleName() + "#checkActivityScheme() / exp : " + e.toString());
					//例外発生時はエラーコードを設定する。
					pgContext.m_strErrCodeHold = "4-2-4";
					throw e;
				}


				// Activityの起動
				try {
    				Intent intent = new Intent();
    				intent.setClassName("com.zennotix.msb.android", "com.zennotix.msb.android." + uri.getHost());
    				intent.putExtra("ActivityScheme-QueryString", queryString);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainSvc.startActivity(intent);
    				// Activityの終了
    				mainSvc.quit();
				} catch (Throwable e) {
					UtilTools.log_out(mainSvc, this.getClass().getSimpleName() + "#checkActivityScheme() / exp : " + e.toString());
					//例外発生時はエラーコードを設定する。
					pgContext.m_strErrCodeHold = "4-2-4";
					// Any Throwable is wrapped, so callers see an Exception carrying "4-2-4".
					throw new Exception(e);
				}
				return true;
			}
		}
		return false;
	}

}
