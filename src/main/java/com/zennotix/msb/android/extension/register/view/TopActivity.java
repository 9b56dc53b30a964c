/*
 * The first screen of the registration flow. onCreate clears the shared UserData singleton except
 * for its start parameters and loads the secret-question list. It then lays out the screen, wires
 * the four buttons and, if IDm, MSB version or package version is still empty, parses them from
 * the launching Intent. The two register buttons record a user type on UserData and call
 * execServerCheck, which sends the service-preparation request through the base class.
 * postServerCheck receives the parsed response as a map, checks its status, timestamp and ticket
 * or member number in that order, and then shows a dialog, opens the main activity or moves to the
 * next screen.
 */
package com.zennotix.msb.android.extension.register.view;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.MyApp;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.common.StartBrowser;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.extension.register.view.animation.RegisterAnimationUI;
import com.zennotix.msb.android.extension.view.RootActivity;

import java.util.HashMap;

/**
 * MobileSuica登録画面 Topアクティビティ
 */
public class TopActivity extends ConnectionBaseActivity {

	//------------------------------------------
	//◆◆◆リスナー情報◆◆◆
	//------------------------------------------

	// 登録済みメンバーはこちらボタン　
	View.OnClickListener RegisteredMembersButton_OnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// This does not set a user type or contact the server; it only passes the
			// registered-members link to the inherited toMainActivity.
			toMainActivity(getString(R.string.Link_Top_RegisteredMembers));
		}
	};


	// ＜MobileSuica会員＞こちらから登録
	View.OnClickListener MSRegisterButton_OnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// The member kind is saved on the shared UserData before the request is sent, so the
			// choice is already stored whichever way the response leads.
			UserData.getInstance().setUserType(UserData.USERTYPE_MS);
			execServerCheck();
		}
	};

	// ＜いこか・どれが会員＞こちらから登録
	View.OnClickListener EASYRegisterButton_OnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			UserData.getInstance().setUserType(UserData.USERTYPE_EASY);
			execServerCheck();
		}
	};

	// 登録の詳細はこちらボタン
	View.OnClickListener DetailCommentButton_OnClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			// Opens the registration details page in a browser; this screen's state is left
			// unchanged.
			StartBrowser.startBrowser(TopActivity.this, Uri.parse(getString(R.string.Link_Top_Mail_Details)));
		}
	};


	//------------------------------------------
	//◆◆◆各種イベントハンドラ◆◆◆
	//------------------------------------------

	/** アクティビティ初期化時イベント */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the shared error-message context and the active-activity name are set before the
		// layout; all view lookups come after setContentView.
		super.onCreate(savedInstanceState);

		// エラーメッセージ表示に使用するContextをセット
		ErrMsg.setContext(MyApp.getContext());

		//------------------------------------------
		//画面共通処理
		//------------------------------------------
		// アクティブなActivityとして自身(TopActivity)のクラス名を設定する
		RootActivity.setActiveActivity(this.getClass().getName());

		//次画面CLASS名を設定
		mNextScreen = AgreementActivity.class.getName();

		//------------------------------------------
		//◆◆◆共通変数クリア◆◆◆
		//------------------------------------------
		//共通変数クリア(起動パラメータ以外)
		UserData.clearInputDataWithOutStartParameter();
		//秘密の質問のスピナー一覧をリソースから設定
		UserData.setRemindQuestionList(getResources().getStringArray(R.array.registerSecretQuestionList));

		//------------------------------------------
		//各種レイアウト設定
		//------------------------------------------
		//レイアウト設定
		setContentView(R.layout.register_top);
		// This must run after setContentView, because each RegisterAnimationUI looks up its views
		// by id and calls methods on them. Run earlier, those lookups would return null and the
		// constructor would throw.
		settingAnimation();

		//------------------------------------------
		// ◆◆◆イベントリスナー設定◆◆◆
		//------------------------------------------
		// 登録済みメンバーはこちらボタン　
		findViewById(R.id.registered_members).setOnClickListener(RegisteredMembersButton_OnClickListener);
		// ＜MobileSuica会員＞こちらボタン
		findViewById(R.id.zennoTix_enter).setOnClickListener(MSRegisterButton_OnClickListener);
		// ＜いこか・どれが会員＞こちらボタン
		findViewById(R.id.enter_easy_btn).setOnClickListener(EASYRegisterButton_OnClickListener);
		// 登録の詳細はこちらメール　
		findViewById(R.id.detail_comment).setOnClickListener(DetailCommentButton_OnClickListener);


		//------------------------------------------
		//起動パラメータ取得とチェック
		// ・IDm、MSB Version、Packageを保持
		//------------------------------------------
		UserData userData = UserData.getInstance();
		// The start parameters survive the clear above, so the Intent is parsed only when any of
		// the three values is still empty. When all three are already held, the Intent extra is
		// ignored.
		if((userData.getIDm().length() <= 0) ||
				userData.getMSBVersion().length()<=0 ||
				userData.getPackageVersion().length() <= 0){
			//IDm、MSB Version、Packageが保持されていない場合は起動パラメータから取得する

			//起動時のIntentから起動パラメータの文字列を受け取る
			String defaultSchemeQuery = getIntent().getStringExtra("ActivityScheme-QueryString");
			//IDm、MSB Version、Packageを保持
			if(!userData.setServerInfo(defaultSchemeQuery)){
					//IDm、MSB Version、Packageのいずれか一つまたは複数が取得できない場合、エラー表示
					UtilTools.log_out(this, "IDm、MSBVersion、PackageVersionのいずれか一つまたは複数が取得できない");
					// A failed parse shows error "4-2-4" with mDlgFinishListener, not the
					// mDlgListener that the server-response errors use.
					ErrMessage(this, "4-2-4",mDlgFinishListener);
			}
		}
	}

	//********************************************************
	// Top画面の操作説明画像のアニメーションを設定する
	//********************************************************
	private void settingAnimation()
	{
		// Three independent collapsible help panels are set up. The objects are not kept in
		// fields; each stays reachable through the click listener it puts on its own buttons.
		new RegisterAnimationUI(this,
								R.id.register_top_anim01_head_open,// トグルオンボタンのID
								R.id.register_top_anim01_head_close, // トグルオフボタンのID
								R.id.register_top_anim01_body,// 表示するアニメーション枠のID
								R.id.register_top_anim01_body_forSize,// アニメーション表示のために画像の縦サイズを測定する枠
								R.id.register_top_anim01_footer);// アニメーション枠の下に隣接する枠
		// Animation #2
		new RegisterAnimationUI(this,
								R.id.register_top_anim02_head_open,// トグルオンボタンのID
								R.id.register_top_anim02_head_close, // トグルオフボタンのID
								R.id.register_top_anim02_body,// 表示するアニメーション枠のID
								R.id.register_top_anim02_body_forSize,// アニメーション表示のために画像の縦サイズを測定する枠
								R.id.register_top_anim02_footer);// アニメーション枠の下に隣接する枠
		// Animation #3
		new RegisterAnimationUI(this,
								R.id.register_top_anim03_head_open,// トグルオンボタンのID
								R.id.register_top_anim03_head_close, // トグルオフボタンのID
								R.id.register_top_anim03_body,// 表示するアニメーション枠のID
								R.id.register_top_anim03_body_forSize,// アニメーション表示のために画像の縦サイズを測定する枠
								R.id.register_top_anim03_footer);// アニメーション枠の下に隣接する枠
	}

	/** アクティビティ表示時イベント */
	@Override
	protected void onStart() {
		// This runs on every start, including a return from a later screen, so the page always
		// reopens scrolled to the top.
		super.onStart();
		// 画面表示位置を先頭に
		ScrollUpper(R.id.scrollview1);
	}
	/** アクティビティリスタート時イベント */
	@Override
	protected void onRestart() {
	    super.onRestart();
	}
	/** アクティビティ再開時イベント */
	@Override
	protected void onResume() {
		super.onResume();
	}
	/** アクティビティインスタンスステート再取得時イベント */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/** アクティビティキーイベント */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event != null){
			// Only the ACTION_DOWN of BACK is handled, so a single press opens one confirmation
			// dialog and the matching key-up is not treated as a second press.
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction()== KeyEvent.ACTION_DOWN){
				UtilTools.showDialog(this, UtilTools.DLG_TYPE_YESNO, UtilTools.getString(this, R.string.app_name),
						UtilTools.getString(this, R.string.msg_endchk), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									// Only the positive answer finishes every activity and then
									// wipes UserData. Any other answer leaves the app and its data
									// as they were.
									RootActivity.finishAll();
									UserData.clear();
								}
							}
					});
				// Returning true consumes BACK, so the default back behaviour never closes this
				// screen directly.
				return true;
			}
		}
		// Null events and all other keys get normal handling.
		return super.dispatchKeyEvent(event);
	}
	/** アクティビティタッチスクリーンタッチ時イベント */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    return super.dispatchTouchEvent(ev);
	}
	/** アクティビティトラックボール操作時イベント */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return super.dispatchTrackballEvent(ev);
	}
	/** ウィンドウアタッチ時イベント */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	/** アクティビティインスタンスステート保存イベント */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/** アクティビティコンフィグレーション変更時イベント */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/** アクティビティ一時停止時イベント */
	@Override
	protected void onPause() {
		super.onPause();
	}
	/** アクティビティ停止時イベント */
	@Override
	protected void onStop() {
		super.onStop();
	}
	/** アクティビティ終了時イベント */
	@Override
	protected void onDestroy() {
		// アクティブなActivityの設定をクリア
		RootActivity.setActiveActivity(null);
		// アプリのライフサイクルに従い終了
		super.onDestroy();
	}

	//------------------------------------------
	// ◆◆◆各種処理◆◆◆
	//------------------------------------------
	/**
	 * サーバーチェック処理
	 *
	 * サーバーへつなぎに行き、各種必要なパラメータを取得する（サービス準備データリクエスト）
	 */
	public void execServerCheck(){
		// Sends the service-preparation request to the server-check URL, with the XML root key and
		// request type. The parsed reply comes back through postServerCheck.
		super.execServerCheck(getString(R.string.Link_Top_ServerCheck),
				              UserData.KEY_XML_ROOT_SERVICEPREP,UserData.HTTPRequestType.ServicePrep);
	}

	/**
	 * サーバーと通信完後実行メソッド
	 *
	 * サーバーから受け取ったデータを取得、検証し必要に応じエラー表示や画面遷移を行う
	 */
	@Override
	protected void postServerCheck(HashMap<String,String> resultMap){
		UserData userData = UserData.getInstance();
		String strWarning;
		// Both a null map and an empty map are treated as a server error, with a blank title and
		// the common server message.
		if(resultMap == null || resultMap.size() == 0 ){
			//------------------------------------------------------------------------------------
			//◇◇◇エラー処理◇◇◇：受信データがない
			//------------------------------------------------------------------------------------
			strWarning = getClass().getSimpleName() + ":サーバーから不正データ受信のエラー：受信データなし";
			UtilTools.log_out(this, strWarning);
			ErrMessage(this, "",getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),mDlgListener);
		}else{
			//共通処理
			//ステータスコードを取得
			String statusCode = resultMap.get(UserData.KEY_XML_SC_STATUS);
			// 受け付けるステータス一覧にない場合はエラー
			if(UserData.RESP_STS_SERVICEPREP_LIST.contains(statusCode) != true){
				//------------------------------------------------------------------------------------
				//◇◇◇エラー処理◇◇◇：ステータスコードが不正
				//------------------------------------------------------------------------------------
				strWarning = getClass().getSimpleName() + ":サーバーから不正データ受信のエラー：ステータスが不正";
				// A status outside the accepted list ends here, before the timestamp is looked at.
				UtilTools.log_out(this, strWarning);
				ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),mDlgListener);
			}
			//処理分岐(ステータスコードが903の場合は他の項目はチェックしない）
			else if(UserData.RESP_STS_SERVICEPREP_SORRY.equals(statusCode)){
				//------------------------------------------------------------------------------------
				//エラー処理：ステータスが903
				//------------------------------------------------------------------------------------
				//MSB端末に保存されている登録情報は消去しない。
				ErrMessage(this,resultMap.get(UserData.KEY_XML_SC_MESSAGETITLE), resultMap.get(UserData.KEY_XML_SC_MESSAGE),mDlgListener);
			}
			else{
				//------------------------------------------------------------------------------------
				//◇◇◇共通処理◇◇◇：取り込めるステータスであればタイムスタンプをチェック
				//
				//タイムスタンプチェック失敗なら、サーバーからの不正データ受信とみなす。
				//------------------------------------------------------------------------------------
				String strTimeStamp = resultMap.get(UserData.KEY_XML_CM_TIMESTAMP);//TimeStamp
				// Every accepted status except the sorry status has its timestamp checked first.
				// The sorry branch above skips this check, so its server message is shown even
				// when the timestamp is bad.
				if(!userData.checkTimeStamp(strTimeStamp))
				{
					//------------------------------------------------------------------------------------
					//◇◇◇エラー処理◇◇◇：タイムスタンプが不正
					//------------------------------------------------------------------------------------
					strWarning = getClass().getSimpleName() + ":サーバーから不正データ受信のエラー：タイムスタンプが不正";
					UtilTools.log_out(this, strWarning);
					ErrMessage(this, "",getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),mDlgListener);
				}
				//メインロジック：ステータス別処理
				else if(UserData.RESP_STS_SERVICEPREP_SUCCESS.equals(statusCode))
				{
					//------------------------------------------------------------------------------------
					//◆◆◆メインルート◆◆◆：認証チケット取得成功時の処理
					//　・認証チケットを抽出してユーザデータに保持
					//　・次画面に遷移
					//------------------------------------------------------------------------------------
					String strAuthTicket = resultMap.get(UserData.KEY_XML_SC_AUTHTICKET);//認証チケット

					//認証チケットチェック
					if(userData.checkAuthTicket(strAuthTicket)){

						// ユーザ情報を設定
						userData.setTimeStamp(strTimeStamp);
						// The timestamp and ticket are stored only after the ticket check passes,
						// so a bad ticket leaves the values from any earlier response in place.
						userData.setAuthTicket(strAuthTicket);

						//正常なら、次画面遷移
						toNextScreen();
					}//end if 認証チケットチェック
					else
					{
						//------------------------------------------------------------------------------------
						//◇◇◇エラー処理◇◇◇：認証チケットが不正
						//------------------------------------------------------------------------------------
						strWarning = getClass().getSimpleName() + ":サーバーから不正データ受信のエラー：認証チケットが不正";
						UtilTools.log_out(this, strWarning);
						ErrMessage(this, "",getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),mDlgListener);
					}

				}
				else if(UserData.RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_TOP.equals(statusCode))
				{
					//------------------------------------------------------------------------------------
					//エラー処理：ステータスが400
					//------------------------------------------------------------------------------------
					//MSB端末に保存されている登録情報は消去しない。
					userData.setTimeStamp(strTimeStamp);
					// The timestamp is stored even though this is an error outcome, and the title
					// and message come straight from the response.
					ErrMessage(this,resultMap.get(UserData.KEY_XML_SC_MESSAGETITLE), resultMap.get(UserData.KEY_XML_SC_MESSAGE),mDlgListener);
				}
				else if(UserData.RESP_STS_SERVICEPREP_TO_OLD_UI_WITH_MESSAGE.equals(statusCode))
				{
					//------------------------------------------------------------------------------------
					//エラー処理：ステータスが650（会員番号要求）
					//------------------------------------------------------------------------------------
					//会員番号を取り込む
					String strUserNumber = resultMap.get(UserData.KEY_XML_SP_USERNUMBER);//会員番号
					// The member number is checked before anything is stored. If it fails, neither
					// the timestamp nor the transfer URL is saved.
					if(userData.checkUserNumber(strUserNumber)){
						// ユーザ情報を設定
						userData.setTimeStamp(strTimeStamp);
						userData.setUserNumber(strUserNumber);
						// The transfer URL is stored without a check. After the message,
						// mDlgToMainActivityListener takes over, not the plain dialog listener.
						userData.setTransferUrl(resultMap.get(UserData.KEY_XML_SP_TRANSFERURL));

						// メッセージ表示後、メインアクティビティへ遷移
						ErrMessage(this,resultMap.get(UserData.KEY_XML_SC_MESSAGETITLE), resultMap.get(UserData.KEY_XML_SC_MESSAGE),mDlgToMainActivityListener );
					}//end if 会員番号チェック
					else
					{
						//------------------------------------------------------------------------------------
						//◇◇◇エラー処理◇◇◇：会員番号が不正
						//------------------------------------------------------------------------------------
						strWarning = getClass().getSimpleName() + ":サーバーから不正データ受信のエラー：会員番号が不正";
						UtilTools.log_out(this, strWarning);
						ErrMessage(this, "",getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),mDlgListener);
					}//end else 会員番号チェック
				}
				else if(UserData.RESP_STS_SERVICEPREP_TO_OTHER_SITE.equals(statusCode))
				{
					//------------------------------------------------------------------------------------
					//エラー処理：ステータスが600（MSBWebへ遷移）
					//------------------------------------------------------------------------------------
					userData.setTimeStamp(strTimeStamp);
					userData.setTransferUrl(resultMap.get(UserData.KEY_XML_SP_TRANSFERURL));
					// The transfer URL is saved first, and the message dialog uses
					// mDlgToWebsiteListener.
					ErrMessage(this,resultMap.get(UserData.KEY_XML_SC_MESSAGETITLE), resultMap.get(UserData.KEY_XML_SC_MESSAGE),mDlgToWebsiteListener);// レスポンスを元にダイアログメッセージを設定
				}
				else if(UserData.RESP_STS_SERVICEPREP_TO_OLD_UI_WITHOUT_MESSAGE.equals(statusCode))
				{
					//------------------------------------------------------------------------------------
					//ステータスが651：受信した遷移先URLでメインアクティビティへ遷移
					//------------------------------------------------------------------------------------
					userData.setTimeStamp(strTimeStamp);

					 // No dialog is shown here. The response's transfer URL goes straight to
					 // toMainActivity, and unlike the branches above it is not stored in UserData.
					 toMainActivity(resultMap.get(UserData.KEY_XML_SP_TRANSFERURL));
				}
				else if(UserData.RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_SELF.equals(statusCode))
				{
					//------------------------------------------------------------------------------------
					//エラー処理：ステータスが401
					//------------------------------------------------------------------------------------
					//MSB端末に保存されている登録情報は消去しない。
					//ＭＳＢＷｅｂは呼び出さない。
					userData.setTimeStamp(strTimeStamp);
					// This branch stores the timestamp and shows the server's own title and
					// message with mDlgListener, exactly like the earlier business-error branch.
					ErrMessage(this,resultMap.get(UserData.KEY_XML_SC_MESSAGETITLE), resultMap.get(UserData.KEY_XML_SC_MESSAGE),mDlgListener);
				}
			}// end else ステータス別処理
		}// end else 受信データあり
	}//end postServerCheck

}
