/*
 * Response handler that HTTPThread passes to HttpClient.execute. It keeps the body of a 200 reply,
 * the status and an error code, and reports any other outcome by setting the error code and
 * throwing IOException, which HTTPThread catches. HTTPThread sets the finished flag after the
 * request ends, and its waiting start polls it.
 */
package com.zennotix.msb.android.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

class HttpResponseHandler implements ResponseHandler<byte[]> {

	private byte[] baResult = null;
	private String errCode = null;
	private int status = -1;
	private boolean bFinish = false;

	HttpResponseHandler(HTTPThread ht) {
		init();
	}

	public byte[] handleResponse(HttpResponse resp)
			throws ClientProtocolException, IOException {

		InputStream is = null;

		//レスポンスが無い場合はエラー
		//ステータスコードの調査
		//　200：ＯＫ　の場合だけ読み込み
		//200以外の応答はエラーコード「2-10-ステータス」をセットし、例外を返却

		//START（１）レスポンスを受け付けない時
		if (resp == null) {
			// 「1-0-1」 POSTを発行できない端末状態
			errCode = "1-0-1";
			bFinish = true;
			throw new IOException();
		}
		//END（１）レスポンスを受け付けない時

		//START（２）NOTFOUNDなどHTML応答以外の時
		init();

		// init has already cleared any earlier result, code and status before this status is
		// recorded.
		StatusLine slin = resp.getStatusLine();

		status = slin.getStatusCode();

		// ステータスをチェック
		if (status == HttpStatus.SC_OK) { // 問題なし
			HttpEntity he = resp.getEntity();
			try {
				is = he.getContent();
				baResult = inputStreamToByteArray(is);
			} catch (Exception ex) {
				// 「1-0-1」 POSTを発行できない端末状態
				errCode = "1-0-1";
				throw new IOException();
			} finally {
				if (is != null)
					is.close();
			}
		} else {
			// 「2-10」 HTTPリクエストエラー
			// httpのstatusをハイフンの後に連結する
			errCode = "2-10-" + status;
			// A non-200 reply leaves baResult null; status 503, for example, yields "2-10-503".
			throw new IOException();
		}
		//END（２）NOTFOUNDなどHTML応答以外の時

		return baResult;
	}

	byte[] getResult() {
		return baResult;
	}

	String getErrorCode() {
		return errCode;
	}

	void setErrorCode(String errCode) {
		this.errCode = errCode;
	}

	int getStatus() {
		return status;
	}

	boolean isFinished() {
		return bFinish;
	}

	void setFinish() {
		bFinish = true;
	}

	private void init() {
		baResult = null;
		errCode = null;
		status = -1;
		bFinish = false;
	}

	private byte[] inputStreamToByteArray(InputStream is) throws Exception {
		ByteArrayOutputStream bos = null;
		byte[] content;
		try {
			int readLength = 0;
			byte buf[] = new byte[1024 * 20];
			bos = new ByteArrayOutputStream();
			// Copies the body in 20 KB chunks until read returns -1 at end of stream.
			while ((readLength = is.read(buf)) > 0) {
				bos.write(buf, 0, readLength);
			}
			content = bos.toByteArray();
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		return (content);
	}
}
