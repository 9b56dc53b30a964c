/*
 * Shows a read-only summary of the registration data held in the UserData singleton and lets the
 * user jump back to an input screen or submit the registration. onCreate picks the EASY or MS
 * layout by user type and wires the buttons. onResume fills the fields through
 * refreshDisplayedUserData. The submit button calls execServerCheck, which hands the request to
 * the base class, and postServerCheck is the override that checks the reply map and branches on
 * its status. The shared state is the UserData singleton; this class reads it for display and
 * writes server-issued values back into it.
 */
package com.zennotix.msb.android.extension.register.view;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.register.common.RegisterDataCheckFunction;
import com.zennotix.msb.android.extension.register.common.UserData;

import java.util.HashMap;
import java.util.Locale;

/**
 * 入力確認画面
 * 
 */
public class ConfirmationActivity extends ConnectionBaseActivity {

	// 遷移先クラス名
	private String[] ReturnTypeClass = {
		"", 
		InputMemberInfoActivity.class.getName(), 
		InputSettingActivity.class.getName(), 
		InputCardInfoActivity.class.getName(), 
		InputSecurityCodeActivity.class.getName()
		};
	
	/**
	 * onCreate
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mNextScreen = null;
        
        // 画面描画
		if(UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())){
			
			// EASY
	        setContentView(R.layout.register_confirmation_easy);
	
			// 説明文
	        TextView tv = (TextView) findViewById(R.id.explanation);
	        // getText returns styled text; toString drops those spans, and Html.fromHtml then
	        // turns the markup written inside the string resource into styled text.
	        tv.setText(Html.fromHtml(getText(R.string.Confirmation_Explanation01_easy).toString()));
			
			// The EASY layout wires only the member-info and settings jump-back buttons. This
			// matches BackButton_OnClickListener, which sends EASY users back to settings rather
			// than card info.
			Button btn = (Button) findViewById(R.id.btn_back_to_memberinfo);
			btn.setOnClickListener(BackToMemberInfoButton_OnClickListener);
			
			btn = (Button) findViewById(R.id.btn_back_to_setting);
			btn.setOnClickListener(BackToSettingButton_OnClickListener);
			
		} else {

			// MS
			setContentView(R.layout.register_confirmation);
			
			// 説明文
			TextView tv = (TextView) findViewById(R.id.explanation);
			tv.setText(Html.fromHtml(getText(R.string.Confirmation_Explanation01).toString()));
			
			Button btn = (Button) findViewById(R.id.btn_back_to_memberinfo);
			btn.setOnClickListener(BackToMemberInfoButton_OnClickListener);
			
			btn = (Button) findViewById(R.id.btn_back_to_setting);
			btn.setOnClickListener(BackToSettingButton_OnClickListener);
			
			// Only the MS layout carries the card-info jump-back button, so it is looked up only
			// in this branch.
			btn = (Button) findViewById(R.id.btn_back_to_cardinfo);
			btn.setOnClickListener(BackToCardInfoButton_OnClickListener);
		}
		
		// 戻るボタン
		Button btn = (Button) findViewById(R.id.button1);
		// button1 and button2 are looked up after the branch, so both layouts must contain them;
		// findViewById returns null for an id the current layout lacks.
		btn.setOnClickListener(BackButton_OnClickListener);
		
		// 会員登録ボタン
		btn = (Button) findViewById(R.id.button2);
		btn.setOnClickListener(NextButton_OnClickListener);
    }
	
	/**
	 * onStart
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// 画面描画
		ScrollUpper(R.id.scrollview1);
	}

	/**
	 * onRestart
	 */
	@Override
	protected void onRestart() {
		// These lifecycle and dispatch overrides only delegate to the superclass and add no
		// behavior of their own.
		super.onRestart();
	}
	
	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The fields are refilled on every resume, not once in onCreate, so values edited on an
		// input screen show whenever this screen comes to the foreground again.
		refreshDisplayedUserData();
	}
	
	/**
	 * onRestoreInstanceState
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * dispatchKeyEvent
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * dispatchTouchEvent
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * dispatchTrackballEvent
	 */
	@Override
	public boolean dispatchTrackballEvent(MotionEvent ev) {
		return super.dispatchTrackballEvent(ev);
	}
	
	/**
	 * onSaveInstanceState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * onStop
	 */
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * onKeyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			
			// The hardware back key reuses the on-screen back handler; passing null is harmless
			// because that handler never reads its View argument.
			BackButton_OnClickListener.onClick(null);
			break;
			
		default:
			result = super.onKeyDown(keyCode, event);
		}
		
		// For the back key the result stays true, so the key counts as handled and super.onKeyDown
		// is never run for it.
		return result;
	}

	
	/**
	 * OnClickListener - 戻るボタン
	 */
	View.OnClickListener BackButton_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// The user type is read at click time, so the destination follows whatever type
			// UserData holds when the button is pressed.
			if(UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())){
				
				// EASY
				toScreen(InputSettingActivity.class.getName());
				
			} else {
				
				// MS
				toScreen(InputCardInfoActivity.class.getName());
			}
			
		}
	};
	
	/**
	 * OnClickListener - 会員登録ボタン
	 */
	View.OnClickListener NextButton_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			execServerCheck();
		}
	};
	
	/**
	 * OnClickListener - 会員情報入力へ戻るボタン
	 */
	View.OnClickListener BackToMemberInfoButton_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			toScreen(InputMemberInfoActivity.class.getName());
		}
	};
	
	/**
	 * OnClickListener - 設定入力へ戻るボタン
	 */
	View.OnClickListener BackToSettingButton_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			toScreen(InputSettingActivity.class.getName());
		}
	};
	
	/**
	 * OnClickListener - カード入力へ戻るボタン
	 */
	View.OnClickListener BackToCardInfoButton_OnClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			toScreen(InputCardInfoActivity.class.getName());
		}
	};
	
	/**
	 * 会員携帯番号等の情報表示.
	 */
	private void refreshDisplayedUserData() {
		UserData udata = UserData.getInstance();
		// These arrays are indexed by the stored Integer values, so each value must be 0 or 1.
		// Note that mediaChange_str is in reverse resource order: 0 shows ChangeSct02 and 1 shows
		// ChangeSct01.
		String[] sex_str = {getString(R.string.Input_Sex_Man), getString(R.string.Input_Sex_Women)};
		String[] mailDeliveryFlg_str = {getString(R.string.Input_Mail_No), getString(R.string.Input_Mail_Yes)};
		String[] mediaChange_str = {getString(R.string.Setting_MS_ChangeSct02), getString(R.string.Setting_MS_ChangeSct01)};

		// 氏名(漢字)
		TextView tv = (TextView) findViewById(R.id.txt_namekanji);
		tv.setText(udata.getLastNameKanji() + "　"  + udata.getFirstNameKanji());
		
		// フリガナ
		tv = (TextView) findViewById(R.id.txt_namekana);
		tv.setText(udata.getLastNameKana() + "　"  + udata.getFirstNameKana());
		
		// 生年月日
		tv = (TextView) findViewById(R.id.txt_birthday);
		tv.setText(udata.getBirthday());
		
		// 性別
		tv = (TextView) findViewById(R.id.txt_sex);
		// A null sex means nothing was chosen and shows the NoSelect label; otherwise 0 shows the
		// man label and 1 the women label.
		Integer sex = udata.getSex();
		tv.setText(
				sex == null ? 
						getResources().getString(R.string.Confirmation_NoSelect) :
						sex_str[sex]
				);
		
		// 郵便番号
		tv = (TextView) findViewById(R.id.txt_zipcode);
		tv.setText(udata.getZipCode());
		
		// 携帯電話番号
		tv = (TextView) findViewById(R.id.txt_mobilephonenumber);
		tv.setText(udata.getMobilePhoneNumber());
		
		// 携帯電話メールアドレス
		tv = (TextView) findViewById(R.id.txt_mobilemailaddress);
		tv.setText(udata.getMobileMailAddress());
		
		// 固定電話番号
		tv = (TextView) findViewById(R.id.txt_homephonenumber);
		tv.setText(udata.getHomePhoneNumber());
		
		// PCメールアドレス
		tv = (TextView) findViewById(R.id.txt_pcmailaddress);
		tv.setText(udata.getPCMailAddress());
		
		// メール配信サービス
		tv = (TextView) findViewById(R.id.txt_maildeliveryflg);

		Integer mailDeliveryFlg = udata.getMailDeliveryFlg();
		tv.setText(
				mailDeliveryFlg == null ? 
						getResources().getString(R.string.Confirmation_NoSelect) :
						mailDeliveryFlg_str[mailDeliveryFlg]
				);
		
		// 秘密の質問
		tv = (TextView) findViewById(R.id.txt_remindquestion);
		tv.setText(udata.getRemindQuestionLabel());
		
		// 秘密の答え
		tv = (TextView) findViewById(R.id.txt_remindanswer);
		tv.setText(udata.getRemindAnswer());
		
		// MS用
		if(UserData.USERTYPE_MS.equals(udata.getUserType())){

			// The MS-only fields exist only in the MS layout. Both blocks test for USERTYPE_MS
			// while onCreate tests for USERTYPE_EASY, so a type that is neither gets the MS layout
			// but leaves these fields unfilled.
			Integer mediaChange = udata.getMediaChange();
			tv = (TextView) findViewById(R.id.txt_mediachange);
			tv.setText(
					mediaChange == null ? 
							getResources().getString(R.string.Confirmation_NoSelect): 
							mediaChange_str[mediaChange]
					);
			
		}

		// MS用
		if(UserData.USERTYPE_MS.equals(udata.getUserType())){
			
			// カード番号
			tv = (TextView) findViewById(R.id.txt_cardnumber);
			tv.setText(udata.getCardNumber());
			
			// カード有効期限
			tv = (TextView) findViewById(R.id.txt_cardperiod);
			// Month is passed before year, so the format resource must take them in that order.
			// For example, month 4 and year 2027 reach the format as the arguments (4, 2027).
			String str = String.format(Locale.getDefault()
					,getResources().getString(R.string.Confirmation_Date_Format)
					,udata.getCardPeriodM_int()
					,udata.getCardPeriodY_int());
			tv.setText(str);
		}
	
	}
	
	/**
	 * サーバチェック.
	 */
	public void execServerCheck() {
		// The request is named by the URL resource, the XML root key and the request type;
		// postServerCheck below handles the reply map for it.
		super.execServerCheck(
				getString(R.string.Link_Confirm_ServerCheck)
				, UserData.KEY_XML_ROOT_USERINFOREGISTER
				, UserData.HTTPRequestType.UserInfoRegister
				);
	}
	
	/**
	 * サーバチェック後処理.
	 */
	@Override
	protected void postServerCheck(HashMap<String, String> ret_data) {
		UserData userData = UserData.getInstance();
		
		// 受信データなし
		if (ret_data == null || ret_data.size() == 0) {
	    	UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：受信データなし"); 
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
			return;
		}
		
		// ステータス
		final String status = ret_data.get(UserData.KEY_XML_SC_STATUS);
		if (!UserData.RESP_STS_USERINFOREGISTER_LIST.contains(status)) {
			// 予期せぬステータス
	    	UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：ステータスが不正"); 
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
			return;
		}

		// サービス終了状態コード
		if (UserData.RESP_STS_USERINFOREGISTER_SORRY.equals(status)) {
            final String title   = ret_data.get(UserData.KEY_XML_SC_MESSAGETITLE);
            final String message = ret_data.get(UserData.KEY_XML_SC_MESSAGE);
            // The destination is stored in UserData before the dialog is shown with
            // mDlgToScreenListener. The TO_OTHER and TO_TOP branches use the same pairing.
            userData.setTransferUrl(TopActivity.class.getName());
            ErrMessage(this, title, message, mDlgToScreenListener);
            return;
        }
		
		// タイムスタンプ取得
		final String timestamp = ret_data.get(UserData.KEY_XML_CM_TIMESTAMP);
		// 認証チケット取得
		final String authTicket = ret_data.get(UserData.KEY_XML_SC_AUTHTICKET);
		// Timestamp and ticket are only checked here. They are stored later, inside the branch
		// that accepts the reply, so a rejected reply leaves the earlier values in UserData.
		if (!userData.checkTimeStamp (timestamp)) {
	    	UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：タイムスタンプが不正"); 
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
			return;
		}
		if (!userData.checkAuthTicket(authTicket)) {
	    	UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：認証チケットが不正"); 
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
			return;
		}

		if (UserData.RESP_STS_USERINFOREGISTER_TO_OLD_UI_WITHOUT_MESSAGE.equals(status)){
			// 会員登録成功
			
	    	// 会員番号
	    	final String userNumber = ret_data.get("EN_UserNumber");
	    	// The user number is checked before any of the three values is stored. A bad number
	    	// therefore leaves timestamp, ticket and user number all unchanged.
	    	if (!userData.checkUserNumber(userNumber)) {
	    		UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：会員番号が不正"); 
	    		ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
	    		return;
	    	}
	    	
	        userData.setTimeStamp(timestamp);
	        userData.setAuthTicket(authTicket);
	    	userData.setUserNumber(userNumber);
			final String transferUrl = ret_data.get(UserData.KEY_XML_EN_TRANSFERURL);
			// The transfer URL from the reply is passed to toMainActivity without any check here.
			toMainActivity(transferUrl);
			return;
		}

		// 0円与信NG回数
		if (!userData.setVenusNGCount(ret_data.get(UserData.KEY_XML_EN_VENUSNGCOUNT))) {
			UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：0円与信NG回数が不正"); 
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
			return;
		}

		// A business error that stays on this screen stores the new timestamp and ticket and shows
		// the server's title and message with mDlgListener. No destination is set.
		if (UserData.RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_SELF.equals(status)){

	        userData.setTimeStamp(timestamp);
	        userData.setAuthTicket(authTicket);
        	final String title   = ret_data.get(UserData.KEY_XML_SC_MESSAGETITLE);
        	final String message = ret_data.get(UserData.KEY_XML_SC_MESSAGE);
        	
        	ErrMessage(this, title, message, mDlgListener);
			
		} else if (UserData.RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_OTHER.equals(status)){
			// 入力エラー（戻り先画面へ遷移）
			// すり替え
			final String replacedLastNameKanji   = ret_data.get(UserData.KEY_XML_EN_REPLACEDLASTNAMEKANJI);
			final String replacedFirstNameKanji  = ret_data.get(UserData.KEY_XML_EN_REPLACEDFIRSTNAMEKANJI);
			final String replacedReminderAnswer = ret_data.get(UserData.KEY_XML_EN_REPLACEDREMINDERANSWER);
			
			final int returnType;
			// 戻り先画面を数値変換
			try{
				// Integer.parseInt throws NumberFormatException for a missing or non-numeric value
				// as well. Out-of-range values are sent to the same handler. Example: "3" maps to
				// ReturnTypeClass[3], InputCardInfoActivity. "0" would hit the empty first entry
				// and "5" is past the end, so both are rejected.
				returnType = Integer.parseInt(ret_data.get(UserData.KEY_XML_EN_RETURNTYPE));
				if(returnType <= 0 || returnType >= ReturnTypeClass.length) {
					throw new NumberFormatException();
				}
			} catch(NumberFormatException e){
				UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：戻り先画面が不正"); 
        		ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
        		return;
			}

			// 置換項目チェック.
			// リプレイス済みの項目かどうかをチェックする.
			if(replacedLastNameKanji != null && replacedLastNameKanji.length() > 0
					&& !RegisterDataCheckFunction.NameKanjiCheck(replacedLastNameKanji)) {
				UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：氏名漢字　姓（禁止文字置換後）が不正");
				ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
				return;
			}
			
			if(replacedFirstNameKanji != null && replacedFirstNameKanji.length() > 0
					&& !RegisterDataCheckFunction.NameKanjiCheck(replacedFirstNameKanji)) {
				UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：氏名漢字　名（禁止文字置換後）が不正");
				ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
				return;
			}
			
			if(replacedReminderAnswer != null && replacedReminderAnswer.length() > 0
					&& !RegisterDataCheckFunction.SecretAnswerCheck(replacedReminderAnswer)) {
				UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：秘密の質問の答え（禁止文字置換後）が不正");
				ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
				return;
			}
			// The three replaced values and the error-item list are all checked before anything is
			// written back. A reply that fails any check therefore leaves the names, the answer,
			// the timestamp and the ticket unchanged.
			if(userData.setErrorItemString(ret_data.get(UserData.KEY_XML_EN_ERRORITEM)) == false) {
				UtilTools.log_out(this, getClass().getSimpleName()+":サーバーから不正データ受信のエラー：エラー項目一覧が不正"); 
				ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
				return;
			}
	        userData.setTimeStamp(timestamp);
	        userData.setAuthTicket(authTicket);

        	// Replaced values overwrite what the user typed, so the input screen and this summary
        	// show the server's version afterwards.
        	if(replacedLastNameKanji != null && replacedLastNameKanji.length() > 0) {
        		userData.setLastNameKanji(replacedLastNameKanji);	// 置換済みのものを設定する
        	}
        	if(replacedFirstNameKanji != null && replacedFirstNameKanji.length() > 0) {
        		userData.setFirstNameKanji(replacedFirstNameKanji);	// 置換済みのものを設定する
        	}
        	if(replacedReminderAnswer != null && replacedReminderAnswer.length() > 0) {
        		userData.setRemindAnswer(replacedReminderAnswer);	// 置換済みのものを設定する
        	}

        	// returnType was limited to 1 through 4 above, so this index always names one of the
        	// four input screens.
        	userData.setTransferUrl(ReturnTypeClass[returnType]);
        	final String title   = ret_data.get(UserData.KEY_XML_SC_MESSAGETITLE);
        	final String message = ret_data.get(UserData.KEY_XML_SC_MESSAGE);
        	
        	ErrMessage(this, title, message, mDlgToScreenListener);
		} else if (UserData.RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_TOP.equals(status)){
			// トップ画面へ遷移
        	final String title   = ret_data.get(UserData.KEY_XML_SC_MESSAGETITLE);
        	final String message = ret_data.get(UserData.KEY_XML_SC_MESSAGE);
        	
            // A business error that leads back to the top screen sets TopActivity as the
            // destination before the dialog. This branch does not store the new timestamp or
            // ticket.
            userData.setTransferUrl(TopActivity.class.getName());
        	ErrMessage(this, title, message, mDlgToScreenListener);
        }
    }
    

}
