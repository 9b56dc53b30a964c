package com.zennotix.msb.android.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zennotix.msb.android.system.IMainService;
import com.zennotix.msb.android.system.MainService;

/**
 * 画面共通クラス
 * 各画面に関する固有の処理は、ActivityProcBaseを継承した後に実装する
 */
class ActivityProcBase implements DialogInterface.OnClickListener {

	/**********************
	 *  メンバ変数
	 *********************/
	// メインサービス
	protected static IMainService mnService = null;

	// ServiceからActivityに受け渡すHashMapデータ
	protected Bundle bundleSVS;
	// Activity上の情報を保持する
	protected Bundle bundleCON;

	// イベント発生状態
	private boolean bEvent;

	// アラートダイアログ
	protected AlertDialog alertDlg;

	// プログレスダイアログ
	protected ProgressDialog progDlg = null;

	// Activity
	protected Activity actv;

	// selected dialog info
	protected String[] saDialog;

	// onCreate 時に実行する処理
	void procOnCreate(Bundle b){}

	// onRestoreInstanceState 時に実行する処理
	void procOnRestoreInstanceState(Bundle b){}

	// onResume 時に実行する処理
	void procOnResume(){}

	// For bind success
	void setService(IMainService service) {
		// mnService is static, so the service set here is shared by every screen proc, not just
		// this one.
		mnService = service;
	}

	// onSaveInstanceState 時に実行する処理
	void procOnSaveInstanceState(Bundle b){}

	// onPause 時に実行する処理
	void procOnPause(){}

	// onDestroy 時に実行する処理
	boolean procOnDestroy(){ return true; }

	// onConfigurationChanged 時に実行する処理
	void procOnConfigurationChanged(Configuration newConfig){}

	// onKeyDown 時に実行する処理
	/**
	 * onKeyDown() 仮想関数
	 * 
	 * Keyイベントをハンドルした場合、trueを返す
	 * その他の場合、falseを返す
	 */
	boolean procOnKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	// onStart 時に実行する処理
	void procOnStart(){}

	// onRestart 時に実行する処理
	void procOnRestart(){}

	// onStop 時に実行する処理
	boolean procOnStop(){ return false; }

	// onNewIntent 時に実行する処理
	void procOnNewIntent(){}

	// BroadCastReceiver側で受信時に実行する処理
	// 基本的には通信中処理と通信完了処理をProgressとして処理する
	void procOnReceive(Context context, Intent intent){

		// progress の取り出し
		String progress = intent.getStringExtra(MainService.BLKEY_PROGRESS);
		// A broadcast without a "progress" extra hides the dialog; with one, its text becomes the
		// message under an empty title.
		if (progress == null) {

			// progress_finishイベントの取得
			hideProgressDialog();

		} else {

			// "progress"キーの指定
			showProgressDialog("", progress);
		}
	}

	// timer受信時に実行する処理
	void procOnTimer(int id){}

	// trackball受信時に実行する処理
	/**
	 * onTrackballEvent()	　仮想関数
	 * 
	 * Trackballイベントをハンドルした場合、trueを返す
	 * その他の場合、falseを返す
	 */
	boolean procOnTrackballEvent(MotionEvent event) {
		return false;
	}

	public void onClick(DialogInterface dialog, int which){}

	/**********************
	 *  共通処理関数群
	 *********************/
	// コンストラクタ
	ActivityProcBase() {
		// Because mnService is static, constructing any proc clears the service for all of them
		// until setService is called again.
		mnService = null;
		bundleSVS = null;
		bundleCON = null;
		progDlg = null;
	}

	// イニシャライズ
	boolean init(Activity ac) {

		// 異常ならFALSEを返す
		if (ac == null) {
			return false;
		}

		// Activity を保持
		actv = ac;

		// 異常ならFALSEを返す
		Intent intent = ac.getIntent();
		if (intent == null) {
			// actv is already kept at this point, but the bundles and dialog state are left as
			// they were.
			return false;
		}

		// bundleSVSの復帰を行う
		boolean bValue = true;
		bundleSVS = intent.getBundleExtra(MainService.BLKEY_SVS);
		if (bundleSVS != null) {
			// bundleCON stays null when SVS has no ViewInfo, so callers must allow for that.
			bundleCON = bundleSVS.getBundle(MainService.BLKEY_VIEWINFO);
		} else {
			// 異常ならFALSEを返す
			bValue = false;
		}

		// Dialog and event state are reset even when SVS was missing and false is returned.
		saDialog = null;

		bEvent = false;

		// ClearAlertDlg
		alertDlg = null;

		// TRUEを返す
		return bValue;
	}

	// Activity の終了
	protected final void quit() {
		if (actv != null) {
			actv.finish();
		}
	}

	// ProgressDialog の表示
	protected final void showProgressDialog(String title, String message) {

		// mnService が無い場合、何もしない
		if (mnService == null) {
			// Nothing is shown until a service is bound.
			return;
		}

		// ProgressDialog の初期化
		if (progDlg == null) {
			// One dialog is reused across calls; only cancelProgressDialog drops it.
			progDlg = new ProgressDialog(actv);
		}

		if (progDlg == null) {
			return;
		}

		// ProgressDialog の表示
		String tempTitle = title;
		if (tempTitle == null) {
			tempTitle = "";
		}
		progDlg.setTitle(tempTitle);
		String tempMessage = message;
		if (tempMessage == null) {
			tempMessage = "";
		}
		progDlg.setMessage(tempMessage);
		progDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Because it is not cancelable, the back key cannot close it; only hide or cancel does.
		progDlg.setCancelable(false);
		progDlg.show();
	}

	// ProgressDialog の非表示
	final void hideProgressDialog() {

		if (progDlg != null) {
			// hide keeps the instance for the next show, unlike dismiss below.
			progDlg.hide();
		}
	}

	// ProgressDialog の破棄
	final void cancelProgressDialog() {

		if (progDlg != null) {
			progDlg.dismiss();
		}

		progDlg = null;
	}

	// イベント発生状態取得
	boolean getEventFlag() {
		return bEvent;
	}
	
	// イベント発生状態設定
	synchronized void setEventFlag(boolean bSetValue) {
		bEvent = bSetValue;
	}

	// ダイアログを閉じる
	void closeDialog() {
		// 表示している alert を閉じる
		if (alertDlg != null) {
			alertDlg.dismiss();
			// Cleared so that a second call does nothing.
			alertDlg = null;
		}
	}

	void destroy() {}
}
