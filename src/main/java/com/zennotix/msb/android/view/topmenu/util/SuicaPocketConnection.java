/*
 * Asks a remote service, through an asynchronous XML POST, for a card count tied to an IDm, and
 * reports the result to a listener. execServerCheck builds three request parameters and starts an
 * AsyncHttpConnection. When it finishes, mAsyncHttpCallback checks the HTTP outcome,
 * postServerCheck validates the parsed response map, and the listener receives either a count or
 * one of the PT error ids. Only one request is held at a time in mConnection, and the listener
 * must be set first, because results are dropped while it is null.
 */
package com.zennotix.msb.android.view.topmenu.util;

import android.util.Pair;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.DataCheckFunction;
import com.zennotix.msb.android.common.MyApp;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.register.common.AsyncHttpConnection;
import com.zennotix.msb.android.extension.register.common.AsyncHttpConnectionListener;

import org.apache.http.HttpStatus;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * SuicaPocket用API通信処理
 *
 */
public class SuicaPocketConnection {

    // viine側HTTP通信異常
    public static final String ERROR_MSGID_INTERNAL = "PT0001";
    // viine側HTTP通信タイムアウト
    public static final String ERROR_MSGID_TIMEOUT = "PT0002";
    // viineAPI通信異常
    public static final String ERROR_MSGID_HTTP = "PT0003";
    // viineAPI業務エラー
    public static final String ERROR_MSGID_BUSINESS_CHECK = "PT0004";
    // viineAPIレスポンス異常
    public static final String ERROR_MSGID_INVALID_RESPONSE = "PT0005";
    // SuicaPocketからのエラー(再施行を促す)
    public static final String ERROR_MSGID_FPSERVER_SORRY = "PT0006";
    // SuicaPocketからの業務エラー
    public static final String ERROR_MSGID_FINGERPRINT_NG = "PT0007";

    // 各種APIのステータス
    public static final String RESP_STS_SERVICEPREP_SUCCESS = "200";
    /**
     * postServerCheck maps this status to ERROR_MSGID_BUSINESS_CHECK; any status other than this
     * one and the success value is treated as an invalid response.
     */
    public static final String RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_TOP = "400";
    
    // SuicaPocketドメインのXMLタグ
    private static final String KEY_XML_ROOT_MENUINFO = "WAMenuInfoRequestData";
    private static final String KEY_XML_CM_ACTIVEMODE = "CM_ActiveMode";
    private static final String KEY_XML_SC_STATUS = "SC_Status";
    private static final String KEY_XML_ME_IDM = "ME_Idm";
    private static final String KEY_XML_ME_APINO = "ME_APINo";
    private static final String KEY_XML_ME_SUICA_POCKET_DISPLAY_FLAG = "ME_SuicaPocketDisplayFlag";
    private static final String KEY_XML_ME_SUICA_POCKET_COUNT = "ME_SuicaPocketCount";

    private static final String ACTIVE_MODE_NORMAL = "0";
    private static final String API_NO_GET_MENU_DISPLAY_INFO = "1";
    
    // SuicaPocket表示フラグ(OFF:非表示、ON:表示)
    private static final String SUICA_POCKET_DISPLAY_FLAG_OFF = "0";
    /**
     * Only these two flag values are accepted; any other flag string is reported as an invalid
     * response.
     */
    private static final String SUICA_POCKET_DISPLAY_FLAG_ON = "1";

    private static final int SUICA_POCKET_COUNT_MINBYTES = 1;
    private static final int SUICA_POCKET_COUNT_MAXBYTES = 3;

    private SuicaPocketConnectionListener mListener = null;
    /**
     * The one pending request, or null when none is running. execServerCheck sets it;
     * cancelServerCheck, a failed start and the end of the completion callback clear it.
     */
    private AsyncHttpConnection mConnection = null;

    /**
     * SuicaPocket利用判定処理実行
     *  ※非同期的に処理を行う.終了通知はListenerで受け取る
     *  注意:非同期的に処理を行うが、1つのインスタンスからは1個のAsyncTaskしか作らない。
     *       もし重複してExec()が呼ばれたときはAsyncTaskをキャンセルして破棄し、
     *       改めて作り直して実行する。
     *
     * @param idm 端末IDm
     * @return 非同期処理の開始可否(問題があればfalse)
     */
    public boolean execServerCheck(String idm) {
        // 入力チェック
        if (null == idm) {
            return false;
        }

        ArrayList<Pair<String, String>>	params = getHTTPRequestData(idm);

        try {
            // 前回分が未だ存在していれば、キャンセル＆破棄る
            if (null != mConnection) {
                // Cancelling and dropping the previous task leaves only the latest request in
                // mConnection, which is where the callback reads its results from.
                mConnection.cancel(true);
                mConnection = null;
            }

            // AsyncTaskの構築と実行
            mConnection = new AsyncHttpConnection();
            mConnection.setRequestHTTPMethod(1);
            mConnection.setRequestMIMEType("text/xml");
            // The URL comes from a string resource. A malformed value throws
            // MalformedURLException, which is an IOException, so the catch below turns it into a
            // false return.
            mConnection.setRequestURL(
                new URL(UtilTools.getString(
                            MyApp.getContext(),
                            R.string.suica_pocket_url)));
            mConnection.setRequestHTTPBody(KEY_XML_ROOT_MENUINFO, params);
            mConnection.setListener(mAsyncHttpCallback);
            // A true return after this only means the task was started; success or failure arrives
            // later through the listener.
            mConnection.execute("");

        } catch (IOException e) {
            // A failed setup logs the error, cancels the half-built task and returns false; no
            // listener method is called on this path.
            UtilTools.log_out(MyApp.getContext(),e.toString());
            if (null != mConnection) {
                mConnection.cancel(true);
                mConnection = null;
            }
            return false;
        }

        return true;
    }

    /**
     * HTTPリクエスト情報準備
     *
     * @param idm 端末IDm
     * @return リクエスト情報
     */
    private ArrayList<Pair<String, String>>	getHTTPRequestData(String idm) {
        ArrayList<Pair<String, String>>	params
            =	new ArrayList<Pair<String, String>>();

        // The pairs go in a fixed order (active mode, API number, then the IDm) and are passed in
        // that order to setRequestHTTPBody.
        params.add(Pair.create(KEY_XML_CM_ACTIVEMODE, ACTIVE_MODE_NORMAL));
        params.add(Pair.create(KEY_XML_ME_APINO, API_NO_GET_MENU_DISPLAY_INFO));
        params.add(Pair.create(KEY_XML_ME_IDM, idm));
        return params;
    }

    /**
     * SuicaPocket情報チェック
     * 
     * @param responseMap 処理結果
     */
    private void postServerCheck(HashMap<String, String> responseMap){

        // レスポンスXMLにエラー情報があれば中断する
        if (null == responseMap || 0 == responseMap.size()) {
            // A null or empty map fails with ERROR_MSGID_INVALID_RESPONSE before any key is read.
            notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
            return;
        }

        // 業務エラー判定
        String	status = responseMap.get(KEY_XML_SC_STATUS);

        if (null == status) {
            notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
            return;
        }
        // Only the exact status string "200" reaches the count logic; "400" gives a business
        // error, and anything else falls through to the invalid-response failure at the end.
        if (status.equals(RESP_STS_SERVICEPREP_SUCCESS)){	//成功
            // 枚数情報の取得
            int count = 0;
            int suicaPocketFlag;

            // SuicaPocket表示フラグ取得
            String suicaPocketDisplayFlag = responseMap.get(KEY_XML_ME_SUICA_POCKET_DISPLAY_FLAG);
            if (null == suicaPocketDisplayFlag) {
                notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
                return;
            }

            if (suicaPocketDisplayFlag.equals(SUICA_POCKET_DISPLAY_FLAG_ON)){
                suicaPocketFlag = 1;
            } else if (suicaPocketDisplayFlag.equals(SUICA_POCKET_DISPLAY_FLAG_OFF)) {
                suicaPocketFlag = 0;
            } else {
                // 想定外のSuicaPocket表示フラグ
                notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
                return;
            }

            // SuicaPocket枚数取得
            String suicaPocketCount = responseMap.get(KEY_XML_ME_SUICA_POCKET_COUNT);

            if (null == suicaPocketCount) {
                notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
                return;
            }
            // The count string must pass both DataCheckFunction checks before Integer.parseInt is
            // reached, and each failed check reports an invalid response.
            if (false == DataCheckFunction.HanNum(suicaPocketCount)){
                notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
                return;
            }

            if (false == DataCheckFunction.TextCount(
                            suicaPocketCount,
                SUICA_POCKET_COUNT_MINBYTES,
                            SUICA_POCKET_COUNT_MAXBYTES)){
                notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
                return;
            }

            count = Integer.parseInt(suicaPocketCount);

            // 表示フラグと枚数が矛盾する場合は枚数を0に補正
            if ((suicaPocketFlag != 0 && count == 0) ||
                (suicaPocketFlag == 0 && count > 0))
            {
                count = 0;
            }

            notifySuccess(count);
            return;
        } else if (status.equals(RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_TOP)) {	// 業務エラー
            notifyFailure(SuicaPocketConnection.ERROR_MSGID_BUSINESS_CHECK);
            return;
        }

        notifyFailure(SuicaPocketConnection.ERROR_MSGID_INVALID_RESPONSE);
        return;
    }

    /**
     * 成功時のイベント通知
     */
    private void notifySuccess(int count) {
        // With no listener set, the result is discarded silently; notifyFailure does the same.
        if(null == mListener) return;
        mListener.onExecuteSuccess(count);
    }

    /**
     * 失敗時イベント関数
     * @param message エラーメッセージ
     */
    private void notifyFailure(String message) {
        if(null == mListener) return;
        mListener.onExecuteFailure(message);
    }

    /**
     * Does nothing when no request is held. Otherwise it cancels the request and clears
     * mConnection, so a later callback returns early at its null check.
     */
    public void cancelServerCheck() {
        if(null == mConnection) return;

        mConnection.cancel(true);
        mConnection = null;

    }
    
    public void setListener(SuicaPocketConnectionListener l) {
        mListener = l;
    }
    
    /**
     * Completion callback shared by every request from this instance. It reads the status and
     * results from mConnection rather than from arguments.
     */
    AsyncHttpConnectionListener mAsyncHttpCallback = new AsyncHttpConnectionListener() {
        
        @Override
        public void onPreExecuteCore() {
            // 処理なし
        }

        @Override
        public void onPostExecuteCore() {
            // Returns without notifying when no connection is held, for example after
            // cancelServerCheck cleared it.
            if(null == mConnection) return;
            
            // 通信成否判定
            if (-1 != mConnection.getHTTPStatus()) {
                // A status of -1 marks a request that produced no HTTP status. Status 200 goes on
                // to the response checks, and any other status reports ERROR_MSGID_HTTP.
                if(HttpStatus.SC_OK == mConnection.getHTTPStatus()) {
                    HashMap<String, String> response = mConnection.getHTTPResultXMLList();
                    
                    postServerCheck(response); 
                } else {
                    // 通信自体は成功したが、HTTPステータスが200以外のとき
                    notifyFailure(SuicaPocketConnection.ERROR_MSGID_HTTP);
                }

            } else {
                // HTTP通信自体が失敗した
                String viineMsgId = mConnection.getMsgId();
                // Failures without an HTTP status default to ERROR_MSGID_INTERNAL; the branches
                // below may replace it with a more specific id.
                String errorMsgId = SuicaPocketConnection.ERROR_MSGID_INTERNAL;
                // With no message id, the error code "2-7" gives ERROR_MSGID_TIMEOUT. With a
                // message id, one equal to the ERRMSG_REGISTER_FINGERPRINTCHECK_SERVER_SORRY_MSGID
                // resource gives ERROR_MSGID_FPSERVER_SORRY, and any other gives
                // ERROR_MSGID_FINGERPRINT_NG.
                if (viineMsgId == null) {
                    // 通信異常検知
                    String errorCode = mConnection.getErrorCode();
                    
                    // "2-7" はHTTPタイムアウトのエラーコード
                    if (null != errorCode
                        && errorCode.equals("2-7")) {
                        // HTTPタイムアウト
                        errorMsgId = SuicaPocketConnection.ERROR_MSGID_TIMEOUT;
                    }
                } else {
                    // viineサーバ側からの異常終了
                    String fingerprintncheckServerSorryMsgId
                        = UtilTools.getString(MyApp.getContext(),
                            R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_SERVER_SORRY_MSGID);

                    // SuicaPocketサーバからのエラーか、ダメ出しかをチェック
                    if (viineMsgId.equals(fingerprintncheckServerSorryMsgId)) {
                        // エラー
                        errorMsgId =
                            SuicaPocketConnection.ERROR_MSGID_FPSERVER_SORRY;
                    } else {
                        // ダメ出し
                        errorMsgId =
                            SuicaPocketConnection.ERROR_MSGID_FINGERPRINT_NG;
                    }
                }
                notifyFailure(errorMsgId);
            }
            // Cleared on every path past the null check, so a later cancelServerCheck or
            // execServerCheck does not act on a finished task.
            mConnection = null;
        }
    };

}
