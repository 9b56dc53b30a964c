/*
 * Runs the main content screen on top of the ActivityProcBase lifecycle hooks. procOnCreate
 * inflates the layout, optionally places an ad view under the scroll view, builds HTMLLayout from
 * bundleCON and reapplies saved scroll data. Activity timer ticks are posted to a Handler, and
 * run() then calls htmlLayout.timerProc on that handler's thread. Broadcast dialog data opens a
 * dialog whose button clicks store the chosen id in bundleCON and send it to MainActivity.
 * bServiceEnd is what procOnDestroy returns: true after create, restore or resume, and false once
 * state has been saved.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.IMainService;
import com.zennotix.msb.android.system.MainService;
import com.socdm.d.adgeneration.ADG;

class ContentProc extends ActivityProcBase implements View.OnClickListener, Runnable {

	// サービス継続か否かを決定するフラグ
	private boolean bServiceEnd;

	// HTMLレイアウト
	private HTMLLayout htmlLayout;

	// ハンドラー
	private Handler handler;

	// mass 広告View
	private ADG masAdView;

	// mass 広告ViewのId
	private static final int MASADVIEW_RESID = 1;

	/***************************************************************
	 *  コンストラクタ
	 ***************************************************************/
	ContentProc() {

		// 初期化
		bServiceEnd = true;

		// null 設定
		htmlLayout = null;
		// The handler and the ad view stay null until procOnCreate; procOnTimer and destroy check
		// for null before using them.
		handler = null;
		masAdView = null;
	}

	/***************************************************************
	 * ContentProc.procOnCreate() 仮想関数
	 * procOnCreate 起動後に実行する処理
	 ***************************************************************/
	void procOnCreate(Bundle b) {

		// ViewInfoがない場合
		if (bundleCON == null) {
			// An empty bundle here lets later reads of scroll data and writes of the dialog id
			// proceed when the intent carried no view info.
			bundleCON = new Bundle();
		}

		// Any failure during setup shows the generic error dialog, and htmlLayout may then stay
		// null, so the other handlers return early.
		try {
			// タイマー処理用ハンドラー
			handler = new Handler();

			// 画面設定
			actv.setContentView(R.layout.main);

			// bundleSVSがnullだったら何もしない
			if (bundleSVS == null) {
				// ログ出力
				UtilTools.log_out(actv, "ContentProc procOnCreate() null");
				// null 設定
				masAdView = null;
			} else {
				// bundleSVSから、広告表示可能フラグを取得
				boolean bAdStatus = bundleSVS.getBoolean(
						MainService.BLKEY_ADV_STATUS,
						false);

				// bAdStatusがtrueの場合、広告表示を行う
				if (bAdStatus) {
					// ログ出力
					UtilTools.log_out(actv, "ContentProc procOnCreate() bAdStatus true");

					// 広告表示インスタンス作成
					masAdView = new ADG(actv);

					// null 設定
					if (masAdView == null) {

						// ヌルポインタ例外
						throw new NullPointerException();
					}

					// 画面コントロール取得
					RelativeLayout rlDisplay = (RelativeLayout) actv.findViewById(R.id.rlDisplay);
					// The scroll view is removed and re-added so that its layout params can gain
					// an ABOVE rule pointing at the ad view's id, keeping the content clear of the
					// ad.
					ScrollView sview = (ScrollView) actv.findViewById(R.id.svBase);

					// コントロール取得チェック
					if (rlDisplay == null || sview == null) {

						// コントロールが取得出来なかった場合、例外
						throw new Resources.NotFoundException();
					}

					// 位置IDを設定
					masAdView.setLocationId("20496");
					// 広告枠サイズを設定
					masAdView.setAdFrameSize(ADG.AdFrameSize.SP);
					// Viewのidを設定
					masAdView.setId(MASADVIEW_RESID);

					// 一旦SVを削除する
					rlDisplay.removeView(sview);

					// 広告表示コントロール用のレイアウトパラメータ設定
					RelativeLayout.LayoutParams rlparams = null;
					// The ad view wraps its content and is pinned to the bottom center of
					// rlDisplay.
					rlparams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					// このパラメータを使用して、広告表示コントロールを表示する
					rlparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					rlparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					// The ad view is added with id MASADVIEW_RESID before the scroll view comes
					// back, so the ABOVE rule below refers to a view already in the layout.
					rlDisplay.addView(masAdView, rlparams);
					// 広告表示コントロール用のレイアウトパラメータ取得
					RelativeLayout.LayoutParams rlparams_sv = (RelativeLayout.LayoutParams) sview
							.getLayoutParams();
					// このレイアウトパラメータに、広告表示コントロールより上部に表示する設定を加える
					rlparams_sv.addRule(RelativeLayout.ABOVE, MASADVIEW_RESID);
					// SVをAdd（広告表示コントロールの上に表示されます）
					rlDisplay.addView(sview, rlparams_sv);
				} else {
					// ログ出力
					UtilTools.log_out(actv, "ContentProc procOnCreate() bAdStatus false");
					// null 設定
					masAdView = null;
				}
			}

			// ページ情報の設定
			htmlLayout = new HTMLLayout((MainActivity) actv, bundleCON);

			// コンテンツ作成
			htmlLayout.createContent();

			// スクロール情報がある場合
			int[] scroll_info = bundleCON.getIntArray(MainService.BLKEY_SCINFO);
			// Scroll data is applied only after createContent has built the views it positions.
			if (scroll_info != null) {
				htmlLayout.setScrollInfo(scroll_info);
			}
		} catch (Exception e) {

			// システムエラー
			UtilTools.showDialog(actv, UtilTools.DLG_TYPE_ERROR,
					UtilTools.getString(actv, R.string.ERRMSG_ERROR),
					UtilTools.getString(actv, R.string.ERRMSG_RUN),
					(MainActivity) actv);
		}
	}

	/***************************************************************
	 * ContentProc.procOnRestoreInstanceState() 仮想関数
	 * procOnRestoreInstanceState 起動後に実行する処理
	 ***************************************************************/
	void procOnRestoreInstanceState(Bundle b) {
		// A restored activity again allows the service to end on destroy, until the next save.
		bServiceEnd = true;
	}

	/***************************************************************
	 * ContentProc.procOnResume() 仮想関数
	 * procOnResume 起動後に実行する処理
	 ***************************************************************/
	void procOnResume() {
		// サービスの継続を設定
		bServiceEnd = true;
		// リソースチェック
		if (mnService != null) {

			// 定期処理の呼び出し
			((MainActivity) actv).reScheduleTimer(200, 100);
		}
	}

	/***************************************************************
	 * ContentProc.setService() 仮想関数
	 ***************************************************************/
	void setService(IMainService service) {

		// 基底処理
		super.setService(service);

		// リソースチェック
		if (mnService != null) {

			// タイマーの再指定
			((MainActivity) actv).reScheduleTimer(200, 100);
		}
	}

	/***************************************************************
	 * ContentProc.procOnSaveInstanceState() 仮想関数
	 * procOnSaveInstanceState 起動後に実行する処理
	 ***************************************************************/
	void procOnSaveInstanceState(Bundle b) {
		// プロセス終了後サービスは終了させない
		bServiceEnd = false;

		// ViewInfoがない場合
		if (bundleCON == null) {
			// Save can run before procOnCreate has created the bundle, so one is made here.
			bundleCON = new Bundle();
		}

		// ページ情報の表示パラメータ設定
		if (htmlLayout != null) {
			int[] scroll_info = htmlLayout.getScrollInfo();
			if (scroll_info != null) {
				// Stored under BLKEY_SCINFO, the same key procOnCreate reads to restore the scroll
				// position.
				bundleCON.putIntArray(MainService.BLKEY_SCINFO, scroll_info);
			}
		}
	}

	/***************************************************************
	 * ContentProc.procOnPause() 仮想関数
	 * procOnPause 起動後に実行する処理
	 ***************************************************************/
	void procOnPause() {
		// 定期処理の停止
		((MainActivity) actv).reScheduleTimer(0, 0);
	}

	/***************************************************************
	 * ContentProc.procOnDestroy() 仮想関数
	 * procOnDestroy 起動後に実行する処理
	 ***************************************************************/
	boolean procOnDestroy() {
		// True lets the caller end the service; false means state was saved and the service should
		// keep running.
		return bServiceEnd;
	}

	/***************************************************************
	 * ContentProc.procOnConfigurationChanged() 仮想関数
	 ***************************************************************/
	void procOnConfigurationChanged(Configuration newConfig) {

		// 初期設定が完了している場合のみ処理を行う
		if (htmlLayout == null) {
			// Nothing is done before the layout exists.
			return;
		}

		// ダイアログ表示中
		if (saDialog != null) {

			// ダイアログの非表示化
			htmlLayout.hideDialog();
		}

		// スクロール位置を記憶
		int[] scroll_info = htmlLayout.getScrollInfo();

		// The scroll position is handed to MainActivity.updateViewInfo with false, while dialog
		// selections in onClick pass true.
		if (scroll_info != null) {
			// スクロールパラメータを設定する
			Bundle bundleScrollInfo = new Bundle();
			bundleScrollInfo.putIntArray(MainService.BLKEY_SCINFO, scroll_info);
			((MainActivity) actv).updateViewInfo(bundleScrollInfo, false);
		}
	}

	/***************************************************************
	 * ContentProc.procOnReceive() 仮想関数
	 ***************************************************************/
	protected void procOnReceive(Context context, Intent intent) {

		//  基底 
		super.procOnReceive(context, intent);

		// Any failure while reading or showing the dialog, including a bad number, shows the
		// generic error dialog.
		try {
			// 内部エラーダイアログ情報の取得
			String[] sa = intent.getStringArrayExtra(MainService.BLKEY_DIALOG);

			// Indices 1, 2, 4 and 5 are read, so at least six entries are needed; a five-element
			// array returns here.
			if (sa == null || sa.length <= 5
					|| htmlLayout == null) {
				return;
			}

			// ダイアログNOの取り出し
			int dlg_no = 0;
			if (sa[5] != null) {
				// A non-numeric sa[5] throws NumberFormatException, which the catch below turns
				// into the error dialog.
				dlg_no = Integer.parseInt(sa[5]);
			}

			// When sa[2] equals CMPT_VALUE_TRUE, UtilTools shows the dialog, with sa[4] and sa[1]
			// in the positions where the error path passes its title and message. Otherwise
			// htmlLayout shows it with this object as click listener. Either way saDialog then
			// marks a dialog as open for onClick, closeDialog and procOnConfigurationChanged.
			if (PageContext.CMPT_VALUE_TRUE.equals(sa[2])) { // コンテンツに無い場合

				// システムダイアログの表示
				UtilTools.showDialog(actv, dlg_no, sa[4], sa[1],
						(MainActivity) actv);

			} else { // ＩＯＮに定義されている場合

				// ダイアログの表示
				htmlLayout.showDialog(dlg_no, this, sa[4], sa[1]);
			}

			// 選択ダイアログ情報の退避
			saDialog = sa;
		} catch (Exception e) {

			// システムエラー
			UtilTools.showDialog(actv, UtilTools.DLG_TYPE_ERROR,
					UtilTools.getString(actv, R.string.ERRMSG_ERROR),
					UtilTools.getString(actv, R.string.ERRMSG_RUN),
					(MainActivity) actv);
		}
	}

	/***************************************************************
	 * ContentProc.onClick() 仮想関数
	 * ダイアログのボタン押下時に実行する処理
	 ***************************************************************/
	public void onClick(View v) {
		// データチェック
		if (v == null || !(v instanceof Button)) {
			// Only Button views count, because the button's view id is taken as the selected
			// dialog number.
			return;
		}

		// 選択ダイアログNoの設定
		int nDlg = v.getId();

		// 初期化未完了の場合
		if (bundleCON == null) {
			// Without bundleCON there is nowhere to record the selection.
			return;
		}

		// 選択ダイアログNoのバンドルへのセット
		bundleCON.putInt(MainService.BLKEY_DIALOG, nDlg);

		// イベントリソース取得待ちにしたい
		setEventFlag(false);

		// 画面情報の更新（選択ダイアログNoの設定通知）
		((MainActivity) actv).updateViewInfo(bundleCON, true);

		// ダイアログの非表示化
		if (htmlLayout != null && saDialog != null) {

			// ダイアログの非表示
			htmlLayout.hideDialog();

			// 選択ダイアログ情報のクリア
			saDialog = null;
		}
	}

	/***************************************************************
	 * ContentProc.procOnTimer() 仮想関数
	 * タイマー受信時に実行する処理
	 ***************************************************************/
	void procOnTimer(int id) {

		// Posting moves each tick onto the handler thread created in procOnCreate; ticks that
		// arrive before that are dropped.
		if (handler != null) {
			// ハンドラー登録
			handler.post(this);
		}
	}

	/***************************************************************
	 * ContentProc.procOnKeyDown() 仮想関数
	 * KeyDown 起動後に実行する処理
	 **************************************************************/
	/**
	 * ContentProc::onKeyDown() 仮想関数
	 * 
	 * Keyイベントをハンドルした場合、trueを返す
	 * その他の場合、falseを返す
	 */
	boolean procOnKeyDown(int keyCode, KeyEvent event) {
		boolean bValue = false;

		if (htmlLayout == null) {
			return bValue;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// For D-pad keys the result is the inverse of setDummyFocusEnabled(false), so the key
			// counts as handled when that call returns false. Other keys return false.
			bValue = !(htmlLayout.setDummyFocusEnabled(false));
			break;
		default:
			break;
		}

		return bValue;
	}

	/***************************************************************
	 * ContentProc.procOnTrackballEvent() 仮想関数
	 * trackball受信時に実行する処理
	 **************************************************************/
	/**
	 * onTrackballEvent()	　仮想関数
	 * 
	 * Trackballイベントをハンドルした場合、trueを返す
	 * その他の場合、falseを返す
	 */
	boolean procOnTrackballEvent(MotionEvent event) {
		boolean bValue = false;

		// トラックボールが動いたことの移動キーの場合のみトラックボールの処理をする
		if (htmlLayout == null || event.getAction() != MotionEvent.ACTION_MOVE) {
			// Only ACTION_MOVE trackball events are handled; presses and releases return false.
			return bValue;
		}

		// フォーカス項目が無ければ、ダミーフォーカスを設定する
		bValue = !(htmlLayout.setDummyFocusEnabled(false));

		return bValue;
	}

	/***************************************************************
	 * ContentProc.run() 実行処理
	 ***************************************************************/
	public void run() {

		if (htmlLayout != null) {
			// Timer work runs only after procOnCreate has built the layout.
			htmlLayout.timerProc();
		}
	}

	/***************************************************************
	 * ContentProc.closeDialog() 仮想関数
	 * ダイアログを閉じる処理
	 ***************************************************************/
	void closeDialog() {

		// ダイアログの非表示化
		super.closeDialog();

		// ダイアログ処理中の場合、ダイアログを非表示化
		if (saDialog != null) {

			// データの解放チェック
			if (htmlLayout != null) {

				// ダイアログの非表示化
				htmlLayout.hideDialog();

				// 選択ダイアログ情報のクリア
				saDialog = null;
			}
		}
	}

	/***************************************************************
	 * ContentProc.destroy() 仮想関数
	 * リソースの解放処理
	 **************************************************************/
	void destroy() {

		// リソースの解放
		if (htmlLayout != null) {
			htmlLayout.clearContent();
		}

		// 広告表示リソースの解放
		if (masAdView != null) {
			masAdView.destroyAdView();
			// Clearing the field keeps a later destroy call from calling destroyAdView a second
			// time.
			masAdView = null;
		}
	}
}
