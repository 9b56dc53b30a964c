/*
 * Base activity for the registration screens. onCreate adds each instance to RootActivity's
 * history and onDestroy removes it. When UserData reports itself disabled, onCreate restores the
 * shared state from the saved Bundle. One static ErrMessageDialog is shared by every screen:
 * onResume shows it, onPause hides it, and each ErrMessage call replaces it, so it follows
 * whichever screen is in front. The dialog listeners clear that field, then close the flow, open a
 * browser, or navigate. onResume also checks three runtime permissions, and the permission error
 * sets a static flag that makes later onCreate calls finish at once.
 */
package com.zennotix.msb.android.extension.register.view;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.MyApp;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.common.ErrMessageDialog;
import com.zennotix.msb.android.extension.common.StartBrowser;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.extension.view.RootActivity;
import com.zennotix.msb.android.view.MainActivity;

/**
 * すべての画面クラスの基底クラス
 *
 */
public class BaseActivity extends Activity {

	/**
	 * Holds the fully qualified class name that toNextScreen starts. It is empty by default, so a
	 * subclass must set it before calling toNextScreen.
	 */
	protected String mNextScreen = "";

	/**
	 * エラーメッセージAlertDialogの入れ替え用
	 */
	protected static ErrMessageDialog m_altdlg = null;

	/**
	 * パーミッションエラーのダイアログ確認後にtrueが設定される。
	 * 各画面は、onCreate()にてこのパラメータがtrueの場合、直ちにfinish()する。
	 */
	public static boolean mPermissionBootError = false;

	/**
	 * エラーメッセージ表示ダイアログのＯＫを処理
	 */
	public DialogInterface.OnClickListener mDlgListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Clearing the shared field stops the next onResume from showing the dismissed dialog
			// again.
			m_altdlg = null;
		}
	};

	/**
	 * エラーメッセージ表示ダイアログのＯＫを処理
	 */
	public DialogInterface.OnClickListener mDlgFinishListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			m_altdlg = null;
			// Finishes every screen in the history and then discards the registration data, which
			// ends the whole flow.
			RootActivity.finishAll();
			UserData.clear();
		}
	};

	/**
	 * エラーメッセージ表示ダイアログのＯＫを処理
	 */
	public DialogInterface.OnClickListener mDlgToWebsiteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// The URL is read before the field is cleared. When it is null, only the dialog is
			// dropped and no browser starts.
			String uri = UserData.getInstance().getTransferUrl();
			m_altdlg = null;
			if ( uri != null ) {
				StartBrowser.startBrowser(BaseActivity.this, Uri.parse(uri));
			}
		}
	};

	/**
	 * エラーメッセージ表示ダイアログのＯＫを処理
	 */
	public DialogInterface.OnClickListener mDlgToMainActivityListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			m_altdlg = null;
			// The transfer URL becomes the load parameter, and toMainActivity closes the flow once
			// MainActivity has started.
			toMainActivity(UserData.getInstance().getTransferUrl());
		}
	};

	/**
	 * エラーメッセージ表示ダイアログのＯＫを処理
	 */
	public DialogInterface.OnClickListener mDlgToScreenListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			m_altdlg = null;
			// Here the transfer URL is used as an activity class name, not a web address. toScreen
			// shows a generic error if the start fails.
			toScreen(UserData.getInstance().getTransferUrl());
		}
	};

	/**
	 * パーミッション不備エラーメッセージの表示
	 */
	public DialogInterface.OnClickListener mDlgPermissionErrorListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// エラーが出たのち、パーミション不備での動作を終了する。リトライさせない。
			mPermissionBootError = true;
			m_altdlg = null;
			RootActivity.finishAll();
			UserData.clear();
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// パーミッション不足でエラーが出たあとは、各画面とも直ちに終了する。
		if(mPermissionBootError){
			// Returning before addActivityHistory keeps this screen out of the history, so
			// finishAll and onDestroy bookkeeping stay consistent.
			finish();
			return;
		}

		// UserDataが無効な場合、各種データをsavedInstanceStateから復旧させる。
		if ( UserData.isDisableUserData() && savedInstanceState != null ) {
			// Restores the RootActivity, UserData and UtilTools state written by saveToBundle, but
			// only when UserData is disabled and a Bundle exists.
			restoreFromBundle(savedInstanceState);
		}

		// Activity履歴に追加する。
		RootActivity.addActivityHistory(this);
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onRestart(){
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// パーミッションの確認
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			// On API 23 and later, GET_ACCOUNTS, CALL_PHONE and READ_PHONE_STATE must all be
			// granted. If any one is missing, the permission dialog appears and the method returns
			// before the pending shared dialog is re-shown.
			if(this.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED
					|| this.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
					|| this.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){

				// パーミッションが不足している場合、エラーダイアログを表示する
				UtilTools.showDialog(this, UtilTools.DLG_TYPE_ERROR, 
				UtilTools.getString(this, R.string.ERRMSG_PROCESS_TITLE),
				UtilTools.getString(this, R.string.ERRMSG_PERMISSIONS_DIALOG_RESUME), mDlgPermissionErrorListener);
				return;
			}
		}

		// Because m_altdlg is static, this also re-shows a dialog raised by a screen that has
		// since been left.
		if ( m_altdlg != null ) {
			m_altdlg.show(this);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchTrackballEvent(MotionEvent event) {
		return super.dispatchTrackballEvent(event);
	}

	/**
	 * 検索イベント無効にて、何も処理しない。
	 */
	@Override
	public boolean onSearchRequested() {
		// Returning false tells the system that no search was started.
		return false;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if ( m_altdlg != null ) {
			// The dialog is hidden but kept in the field, so the next resumed screen can show it
			// again.
			m_altdlg.hide(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		// Runs after super, so the shared state goes into the same Bundle that onCreate later
		// passes to restoreFromBundle.
		saveToBundle(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		// Activity履歴から除外する。
		RootActivity.removeActivityHistory(this);

		super.onDestroy();
	}

	/**
	 * 画面遷移 ：mNextScreen変数にクラス名がセットされていること
	 */
	protected void toNextScreen() {
		Intent intent = new Intent();
		intent.setClassName("com.zennotix.msb.android", mNextScreen);
		startActivity(intent);
	}

	/**
	 * 画面遷移
	 */
	protected void toScreen(String screenid) {
		Intent intent = null;

		try {
			intent = new Intent();
			intent.setClassName("com.zennotix.msb.android", screenid);
			// 遷移先より上の画面は履歴から除去する
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		} catch (Exception e) {
			// Any exception, such as an unknown class name, is logged as a missing target ID and
			// reported as the generic error.
			UtilTools.log_out(this, BaseActivity.class.getSimpleName() + "#toScreen : 遷移先画面IDが指定されていない");
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_OTHER), mDlgListener);
		}
	}

	/**
	 * 画面遷移：メイン画面
	 */
	protected void toMainActivity(String load_url) {

		// 画面遷移に際してUserNumberをGETパラメータで指定することからパラメータにつないでおく。
	    String url = "http://launchByRegisterActivity";
	    if ( load_url != null && load_url.length()  > 0 ) {
	    	url += "?load=" + load_url;

	    	String userNumber = UserData.getInstance().getUserNumber();

	    	if ( userNumber != null && userNumber.length()  > 0 ) {
	    		if ( load_url.indexOf("%3F") == -1 ) {
	    			url += "%3F";
	    		} else {
	    			url += "%26";
	    		}
	    		url += "UserNumber=" + userNumber;
	    	}
	    }

		try {
			Intent intent = new Intent();
			intent.setClassName("com.zennotix.msb.android", MainActivity.class.getName());
			intent.setData(Uri.parse(url));

			// スプラッシュ画面のレイアウトを指定する。
			intent.putExtra(UtilTools.KEY_SPLASH_LAYOUT_ID, Integer.toString(R.layout.splash2) );
			// These extras set the splash layout and suppress the prior activity for MainActivity.
			intent.putExtra(UtilTools.KEY_SHOW_PRIOR_ACTIVITY, false);
			startActivity(intent);

			// The flow is closed only after startActivity succeeds. On an exception the screens
			// stay open and an error dialog is shown.
			RootActivity.finishAll();
			UserData.clear();

		} catch (Exception e) {
			UtilTools.log_out(this, e.toString() );
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_OTHER), mDlgListener);
		}
	}

	/**
	 * 画面スクロール
	 *
	 * @param resid ScrollViewのリソースID
	 */
	protected void ScrollUpper(int resid) {
		final ScrollView scrl = (ScrollView) findViewById(resid);
		if (scrl == null) {
			return;
		}
	    // post delays the scroll until the view has been laid out. The layout must also contain
	    // R.id.top_title, which then receives focus.
	    scrl.post(new Runnable() {
	        public void run() {
	            scrl.fullScroll(ScrollView.FOCUS_UP);
				BaseActivity.this.findViewById(R.id.top_title).requestFocus();
				BaseActivity.this.findViewById(R.id.top_title).requestFocusFromTouch();
	        }
	    });
	}

	/*****************************************************************
	 * エラーメッセージの表示
	 *
	 *
	 *****************************************************************/
	public void ErrMessage(Activity activity, String code, DialogInterface.OnClickListener listener) {
		// A null code falls back to the untitled generic message. Otherwise the title and text are
		// looked up in ErrMsg.
		if ( code == null ) {
			ErrMessage(activity, "", getString(R.string.ERRMSG_REGISTER_COMMON_OTHER), listener);

		} else {
			ErrMessage(activity, ErrMsg.getTitleMsg(code), ErrMsg.getErrMsg(code), listener);
	    }
	}

	/*****************************************************************
	 * エラーメッセージの表示
	 *
	 *
	 *****************************************************************/
	public void ErrMessageEx(Activity activity, String code, String ad_msg, DialogInterface.OnClickListener listener) {
		StringBuilder msg;
		String title ="";

		if ( code == null ) {
			msg = new StringBuilder( getString(R.string.ERRMSG_REGISTER_COMMON_OTHER) );

		} else {
			title = ErrMsg.getTitleMsg(code);
			msg = new StringBuilder( ErrMsg.getErrMsg(code) );
	    }

		// The newline is appended even when ad_msg is null, so the message always ends with a line
		// break.
		msg.append("\n");
		if ( ad_msg != null ) {
			msg.append(ad_msg);
		}

		ErrMessage(activity, title, msg.toString(), listener);
	}

	/*****************************************************************
	 * 警告メッセージの表示
	 *
	 * @param activity 対象Activity
	 * @param listener 警告メッセージを押下時のアクション
	 *****************************************************************/
	public void ErrMessage(Activity activity, String title, String msg, DialogInterface.OnClickListener listener) {
		// The previous dialog is hidden first, so at most one shared dialog is tracked and shown.
		if ( m_altdlg != null ) {
			m_altdlg.hide(activity);
			m_altdlg = null;
		}

		m_altdlg = new ErrMessageDialog(title, msg, listener);
		m_altdlg.show(activity);
	}

	private void saveToBundle(Bundle outState) {

		if ( outState == null ) { return; }

		// The write order here matches the read order in restoreFromBundle.
		RootActivity.saveToBundle(outState);
		UserData.saveToBundle(outState);
		UtilTools.saveToBundle(outState);
	}

	private void restoreFromBundle(Bundle savedInstanceState) {

		if ( savedInstanceState == null ) { return; }

		RootActivity.restoreFromBundle(savedInstanceState);
		UserData.restoreFromBundle(savedInstanceState);
		UtilTools.restoreFromBundle(savedInstanceState);

		// ErrMsgにアプリケーションコンテキストを設定する。
		ErrMsg.setContext(MyApp.getContext());
	}
}
