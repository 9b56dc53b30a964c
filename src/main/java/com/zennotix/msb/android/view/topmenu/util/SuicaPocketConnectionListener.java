package com.zennotix.msb.android.view.topmenu.util;

/**
 * On failure the message is one of the SuicaPocketConnection ERROR_MSGID codes, not text for
 * display.
 */
public interface SuicaPocketConnectionListener {
    /**
     * SuicaPocket利用判定処理成功時のイベント関数
     * @param count SuicaPocketカード枚数
     */
    public void onExecuteSuccess(int count);

    /**
     * SuicaPocket利用判定処理失敗時のイベント関数
     * @param message エラーメッセージ
     */
    public void onExecuteFailure(String message);
}
