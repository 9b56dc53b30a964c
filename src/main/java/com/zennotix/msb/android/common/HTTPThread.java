/*
 * Runs one HTTP GET or POST on a worker thread while the caller blocks, through a single shared
 * instance. getInstance stores the URL converter and resets per-request state. start then spawns a
 * thread whose run calls execute, and waits on the instance monitor until run marks the
 * HttpResponseHandler finished and notifies. Body, status and error code are read from that
 * handler afterwards, and an IOException captured on the worker is rethrown from start.
 */
package com.zennotix.msb.android.common;

import com.zennotix.msb.android.system.DomainConverter;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPThread implements Runnable {
    /**
     * getInstance hands out this same object every time, so each request reuses its fields.
     */
    private static HTTPThread instance = new HTTPThread();
    private Thread thread;
    private IOException ioe;
    private HttpResponseHandler responseHandler = null;
    private PageContext conDst;
    private int readTimeout = 0;
    private static final int DEFAULT_READ_TIMEOUT = 70000;
    private DomainConverter domainconv = null;    //変換インスタンス

    private HTTPThread() {
        initialize();
    }

    public static HTTPThread getInstance(DomainConverter domainconv) {
        instance.domainconv = domainconv;    //変換インスタンス・セット
        // Reinitializing gives each request a fresh handler and clears the previous exception, so
        // getInstance must precede each start.
        instance.initialize();
        return instance;
    }

    public void start(PageContext con) throws IOException {
        if (con == null) {
            throw new IOException();
        }

        this.conDst = con;

        thread = new Thread(this);
        thread.start();

        // finished is checked under the same monitor that run notifies on, so a notify sent before
        // this thread waits is not lost; the loop rechecks after each wakeup.
        while (true) {
            synchronized (this) {
                try {
                    if (!responseHandler.isFinished()) {
                        this.wait();
                    } else {
                        break;
                    }
                } catch (Exception ex) {
                }
            }
        }

        if (ioe != null) {
            throw ioe;    //例外のスロー
        }
    }

    public byte[] getResult() {
        return responseHandler.getResult();
    }

    public String getErrorCode() {
        return responseHandler.getErrorCode();
    }

    public int getStatus() {
        return responseHandler.getStatus();
    }

    public void run() {
        try {
            execute();
        } finally {
            // 終了する
            responseHandler.setFinish();

            // Finishing and notifying in finally ensures start wakes even when execute ends
            // abnormally.
            synchronized (this) {
                // 待機中のstart()へ終了を通知
                this.notify();
            }
        }
    }

    private void initialize() {
        thread = null;
        conDst = null;
        ioe = null;
        responseHandler = new HttpResponseHandler(this);
        readTimeout = readTimeout();
    }

    /** The read timeout the ADF's TIMEOUT gives; AsyncHttpConnection uses it too. */
    public static int readTimeout() {
        int readTimeout;
        //タイムアウト値設定
        String strTimeOut = UtilTools.getADFParam(UtilTools.ADF_KEY_TIMEOUT);
        try {
            readTimeout = Integer.parseInt(strTimeOut);
            // Zero is kept, and for a socket timeout it means no limit. The value is in
            // milliseconds, so the default waits 70 seconds. A null or non-numeric string makes
            // parseInt throw, which also falls back to the default.
            if (readTimeout < 0) {
                //数値変換出来ているがマイナスの場合、デフォルトを設定
                readTimeout = DEFAULT_READ_TIMEOUT;
            }
        } catch (NumberFormatException ex) {
            //ADFファイルから取得した文字列が整数でない場合、デフォルトを設定
            readTimeout = DEFAULT_READ_TIMEOUT;
        }
        return readTimeout;
    }

    private void execute() {
        String strURI;
        try {
            strURI = conDst.m_strLoc;

            if (strURI == null) {
                throw new IOException();
            }

            int method = conDst.m_intMethod;

            // Method 0 is GET; any other value is POST. For GET the query string is appended after
            // "?" if the URL has none yet, else after "&": "a.cgi?x=1" becomes "a.cgi?x=1&" plus
            // the query.
            if (method == 0) {
                //GETの場合はクエリ文字列は URLに付ける
                if ((conDst.m_vecParams) != null && (conDst.m_vecParams.size() != 0)) {
                    if (conDst.m_strLoc.indexOf('?') < 0) {
                        strURI += "?";
                    } else {
                        strURI += "&";
                    }
                    strURI += conDst.toQueryString();
                }
            }

            //戻りURIを生成
            strURI = conDst.setSrvSessionID(strURI);

            //対ISホスト用にURL変換
            if (domainconv != null && UtilTools.m_bFSS) {
                // Runs after the session ID is added, so it sees the final URL; it is skipped
                // unless a converter was supplied and UtilTools.m_bFSS is set.
                strURI = domainconv.convert(strURI, conDst);
            }

            //リクエスト発行
            DefaultHttpClient httpClient = new DefaultHttpClient();

            //接続後のReadタイムアウトを設定
            HttpParams httpParameters = httpClient.getParams();
            // Sets only the socket read timeout; connection setup keeps the client's own default.
            HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);

            if (method == 0) {
                //GETの場合
                HttpGet httpge = new HttpGet(strURI);

                //User-Agentを設定
                httpge.setHeader("User-Agent", UtilTools.strUserAgent);
                httpClient.execute(httpge, responseHandler);

            } else {
                //POSTメソッド実行
                HttpPost httppo = new HttpPost(strURI);

                //User-Agentを設定
                httppo.setHeader("User-Agent", UtilTools.strUserAgent);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                int num = conDst.m_vecParams.size();
                String[] str;
                String name;
                String value;
                for (int i = 0; i < num; i++) {
                    // Each entry is a String array with the name at index 0 and the value at index
                    // 1; the form body is encoded in Shift_JIS.
                    str = (String[]) (conDst.m_vecParams.elementAt(i));
                    name = str[0];
                    value = str[1];
                    nameValuePairs.add(new BasicNameValuePair(name, value));
                }
                httppo.setEntity(new UrlEncodedFormEntity(nameValuePairs, UtilTools.ENCODE_TYPE_SHIFT_JIS));

                httpClient.execute(httppo, responseHandler);
            }

        } //----------------------------------------------------------------------------------
        //Exception系
        //----------------------------------------------------------------------------------
        catch (Exception ex) {
            // Only the first exception is kept. A non-IO exception becomes a plain IOException, so
            // it always takes the "1-0-1" branch below.
            if (ioe == null) {
                if (ex instanceof IOException) {
                    ioe = (IOException) ex;
                } else {
                    ioe = new IOException();
                }
            }
            //エラーコードがnullの場合、対応するエラーコードを設定する
            if (responseHandler.getErrorCode() == null) {
                // A code already set by the handler, such as "2-10-404" for a 404 reply, is kept.
                // Only an unset code is filled here, with "2-7" for a read timeout.
                if (ioe instanceof SocketTimeoutException) {
                    //タイムアウトの場合、2-7を設定
                    responseHandler.setErrorCode("2-7");
                } else {
                    //その他の場合、1-0-1を設定
                    responseHandler.setErrorCode("1-0-1");
                }
            }
        }
    }
}
