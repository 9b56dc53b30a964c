/*
 * Credit card number and expiry entry screen of the registration flow. On Next, setInputValue
 * validates the three boxes, stores them in the UserData singleton and marks failing fields. Only
 * when all pass does execServerCheck send a credit card check through the base class, whose HTTP
 * 200 reply reaches postServerCheck. That method checks the reply's status, timestamp and auth
 * ticket, then moves to the confirmation screen, to the security code screen, or back to this
 * screen with server-marked error items. Field values live in UserData and in the saved instance
 * state, and switchInputboxColor redraws the boxes from UserData's error items.
 */
package com.zennotix.msb.android.extension.register.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.register.common.RegisterDataCheckFunction;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.extension.register.view.animation.RegisterAnimationUI;

import java.util.HashMap;

public class InputCardInfoActivity extends ConnectionBaseActivity {

    private TextView mErrorMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNextScreen = InputSecurityCodeActivity.class.getName();

        setContentView(R.layout.register_input_card_information);
        settingAnimation();

        Button button = (Button) this.findViewById(R.id.button1);
        button.setOnClickListener(BackButton_OnClickListener);
        button = (Button) this.findViewById(R.id.button2);
        button.setOnClickListener(NextButton_OnClickListener);

        EditText ed = (EditText)findViewById(R.id.input_creditcard_number);
        // setRawInputType picks a digit keyboard without installing a key listener, so it does not
        // filter typed text; the checks in setInputValue still apply.
        ed.setRawInputType(InputType.TYPE_CLASS_NUMBER); 
        ed = (EditText)findViewById(R.id.card_limit_month);
        ed.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        ed = (EditText)findViewById(R.id.card_limit_year);
        ed.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        mErrorMessage = (TextView) findViewById(R.id.input_check_error_message);
        // Fills the boxes with values stored by an earlier Next press; onRestoreInstanceState may
        // later overwrite them with the saved-state text.
        restoreInputboxFromUserData();

    }

    private void settingAnimation() {
        new RegisterAnimationUI(
        		this, 
        		R.id.register_input_card_information_anim_head_open, 
        		R.id.register_input_card_information_anim_head_close,
                R.id.register_input_card_information_animbody01,
                R.id.register_input_card_information_animbody01_forSize,
                R.id.register_input_card_information_animfotter01);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Scrolls the form back to its top each time the screen becomes visible.
        ScrollUpper(R.id.scrollview1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the boxes from the error items still in UserData, such as those set by a server
        // business-error reply before this screen was shown again.
        switchInputboxColor();
        //その時点で登録維持データ削除
        UserData ud = UserData.getInstance();
        // Returning here, for example with Back from the security code screen, drops any code
        // typed there, so it has to be entered again.
        ud.setCardSecurityCode("");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has filled the boxes from UserData, so the saved-state text takes
        // precedence.
        super.onRestoreInstanceState(savedInstanceState);
        TextView eCard = (TextView) this.findViewById(R.id.input_creditcard_number);
        String wkcard = savedInstanceState.getString("EDITCREDITCARD_KEY");
        eCard.setText(wkcard);
        eCard = (TextView) this.findViewById(R.id.card_limit_year);
        String wkyear = savedInstanceState.getString("EDITCARDLIMITYEAR_KEY");
        eCard.setText(wkyear);
        eCard = (TextView) this.findViewById(R.id.card_limit_month);
        String wkmon = savedInstanceState.getString("EDITCARDLIMITMONTH_KEY");
        eCard.setText(wkmon);
    }
    
    //--dispatchイベント
    @Override
    public boolean dispatchKeyEvent (KeyEvent event){
        // This and the other overrides below that only call super leave the inherited behavior
        // unchanged.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent (MotionEvent ev){
        return super.dispatchTrackballEvent(ev);
    }
    
    @Override
    public void onAttachedToWindow (){
        super.onAttachedToWindow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        EditText eCard = (EditText) this.findViewById(R.id.input_creditcard_number);
        outState.putString("EDITCREDITCARD_KEY", eCard.getText().toString());
        eCard = (EditText) this.findViewById(R.id.card_limit_year);
        outState.putString("EDITCARDLIMITYEAR_KEY", eCard.getText().toString());
        eCard = (EditText) this.findViewById(R.id.card_limit_month);
        outState.putString("EDITCARDLIMITMONTH_KEY", eCard.getText().toString());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The superclass onDestroy cancels a card check still running for this screen.
        super.onDestroy();
    }
    
    /**
     * 「次へ」ボタン押下時
     */
    View.OnClickListener NextButton_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setInputValue returns 0 only when every field passed; when it returns 1 it has
            // already shown the error dialog.
            if (setInputValue() == 0) {
                execServerCheck();
            }
        }
    };
    
    /**
     * 「戻る」ボタン押下時
     */
    View.OnClickListener BackButton_OnClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
            // finish leaves without copying the boxes into UserData.
            finish();
       }
    };
    
    /**
     * 入力チェック実施部
     */
    private int setInputValue() {
        UserData ud = UserData.getInstance();

        //入力項目を取得
        EditText e = (EditText) this.findViewById(R.id.input_creditcard_number);
        String wkcard = e.getText().toString();
        e = (EditText) this.findViewById(R.id.card_limit_month);
        String wkLimitM = e.getText().toString();
        e = (EditText) this.findViewById(R.id.card_limit_year);
        String wkLimitY = e.getText().toString();
        
        //エラー項目をクリア
        clearErrorItems();
        
        //入力チェック
        int ErrorFlag = 0;
        //クレジットカード番号
        boolean fW_checkCard = RegisterDataCheckFunction.CreditCardCheck(wkcard);
        // Every check runs even after an earlier one fails, so all bad fields are marked in one
        // press.
        if (!fW_checkCard) {
            //NG
            ud.addErrorItem(UserData.ERRORITEM_CARDNUMBER);
            ErrorFlag = 1;
        }
        //有効期限チェック
        boolean fW_LimitM = RegisterDataCheckFunction.CreditOfPeriodMonthCheck(wkLimitM);
        boolean fW_LimitY = RegisterDataCheckFunction.CreditOfPeriodYearCheck(wkLimitY);
        // Padding applies only to a month that passed its check: "3" becomes "03", while an
        // invalid one-character month is stored as typed.
        if (fW_LimitM && wkLimitM.length() == 1) {
            //月を2桁に調整
            wkLimitM = "0" + wkLimitM;
        }
        // Month and year share one error item, so either failing marks both boxes.
        if(!fW_LimitM || !fW_LimitY) {
            //NG
    	    ud.addErrorItem(UserData.ERRORITEM_CARDPERIOD);
    	    ErrorFlag = 1;
        }
		
        //入力値をUserDataへ設定
        ud.setCardNumber(wkcard);
        ud.setCardPeriodM(wkLimitM);
        ud.setCardPeriodY(wkLimitY);
		
        //背景色切替
        switchInputboxColor();
		
        if (ErrorFlag == 1) {
            ScrollUpper(R.id.scrollview1);
            ErrMessage(this, getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK_TITLE),
                getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK),
                mDlgListener);
        }
        // 0 means all checks passed, 1 means at least one failed.
        return ErrorFlag;
    }
    
    /**
     * クレジットデータエラー項目をクリア
     */
    private void clearErrorItems() {
        UserData ud = UserData.getInstance();
    	// Removes each card error item index from ERRORITEM_CARDINFO_BEGIN through
    	// ERRORITEM_CARDINFO_END inclusive, so marks from an earlier press do not linger.
    	for (int i = UserData.ERRORITEM_CARDINFO_BEGIN; i <= UserData.ERRORITEM_CARDINFO_END; i++) {
    		ud.removeErrorItem(i);
    	}
    }

    /**
     * UserData入力値をテキストボックスに設定(Restore用)
     */
    private void restoreInputboxFromUserData() {
    	UserData ud = UserData.getInstance();
    	
    	EditText e = (EditText) this.findViewById(R.id.input_creditcard_number);
        e.setText(ud.getCardNumber()); 
        e = (EditText) this.findViewById(R.id.card_limit_month);
        e.setText(ud.getCardPeriodM()); 
    	e = (EditText) this.findViewById(R.id.card_limit_year);
        e.setText(ud.getCardPeriodY()); 
    }

    /**
     * 入力ボックス背景色切替
     */
    private void switchInputboxColor() {
    	UserData ud = UserData.getInstance();
    	boolean isErrorOccured = false;
        Resources res = getResources();
    	
        View box = findViewById(R.id.input_creditcard_number);
    	if (ud.isErrorOccurred(UserData.ERRORITEM_CARDNUMBER)) {
            box.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text_warning));
            isErrorOccured = true;
    	}
    	else {
            box.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text));
    	}
        box = findViewById(R.id.card_limit_month);
        // Month and year boxes are keyed on the single ERRORITEM_CARDPERIOD, so they are colored
        // together.
        View yearBox = findViewById(R.id.card_limit_year);
        if (ud.isErrorOccurred(UserData.ERRORITEM_CARDPERIOD)) {
            box.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text_warning));
            yearBox.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text_warning));
            isErrorOccured = true;
        }
        else {
            box.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text));
            yearBox.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text));
        }
        // The shared message line is shown when at least one box is marked.
        if (isErrorOccured) {
        	mErrorMessage.setVisibility(View.VISIBLE);
        }
        else {
        	mErrorMessage.setVisibility(View.GONE);
        }
    }

 	/**
 	 * No-argument form used by the Next button; it fixes the URL resource, root element key and
 	 * request type for the card check.
 	 */
 	public void execServerCheck() {
		super.execServerCheck(getString(R.string.Link_InputCardInfo_ServerCheck)
				, UserData.KEY_XML_ROOT_CREDITCARDCHECK
				, UserData.HTTPRequestType.CreditCardCheck);
	}
    
    @Override
	protected void postServerCheck(HashMap<String, String> rspHash) {
    	String scStatus = null;
		UserData ud = UserData.getInstance();

		// An empty or missing map counts as malformed data: it is logged, the common server error
		// is shown, and no state changes.
		if (rspHash == null || rspHash.size() == 0) {
			UtilTools.log_out(this, getClass().getSimpleName()
					+ ":サーバーから不正データ受信のエラー：受信データなし");
			ErrMessage(this, "",
					getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),
					mDlgListener);
			return;
		}

		// レスポンスからステータスチェック
		scStatus = rspHash.get(UserData.KEY_XML_SC_STATUS);
		// Only statuses in RESP_STS_CREDITCARDCHECK_LIST go further.
		if (!UserData.RESP_STS_CREDITCARDCHECK_LIST.contains(scStatus)) {
			UtilTools.log_out(this, getClass().getSimpleName()
					+ ":サーバーから不正データ受信のエラー：ステータスが不正");
			ErrMessage(this, "",
					getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),
					mDlgListener);
			return;
		}

		// The sorry status is handled before the timestamp and ticket checks, so its message is
		// shown even when those values are absent.
		if (UserData.RESP_STS_CREDITCARDCHECK_SORRY.equals(scStatus)) {
			// サーバーエラー
			// メッセージ表示後TOP画面に遷移
			String msgTitle = rspHash.get(UserData.KEY_XML_SC_MESSAGETITLE);
			String msgContents = rspHash.get(UserData.KEY_XML_SC_MESSAGE);
			ud.setTransferUrl(TopActivity.class.getName());
			ErrMessage(this, msgTitle, msgContents, mDlgToScreenListener);
			return;
		}

		// 取得値チェック
		String tstamp = rspHash.get(UserData.KEY_XML_CM_TIMESTAMP);
		String authTicket = rspHash.get(UserData.KEY_XML_SC_AUTHTICKET);
		// Timestamp and ticket are both validated before anything is stored, so a failing reply
		// leaves UserData's previous values in place.
		if (!ud.checkTimeStamp(tstamp)) {
			UtilTools.log_out(this, getClass().getSimpleName()
					+ ":サーバーから不正データ受信のエラー：タイムスタンプが不正");
			ErrMessage(this, "",
					getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),
					mDlgListener);
			return;
		}

		if (!ud.checkAuthTicket(authTicket)) {
			UtilTools.log_out(this, getClass().getSimpleName()
					+ ":サーバーから不正データ受信のエラー：認証チケットが不正");
			ErrMessage(this, "",
					getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),
					mDlgListener);
			return;
		}

		// レスポンスからの情報設定
		if (UserData.RESP_STS_CREDITCARDCHECK_NEEDLESS_SECURITY_CODE.equals(scStatus)) {
			ud.setTimeStamp(tstamp);
			ud.setAuthTicket(authTicket);
			toScreen(ConfirmationActivity.class.getName());
        }
		else if (UserData.RESP_STS_CREDITCARDCHECK_NEED_SECURITY_CODE.equals(scStatus)) {
			ud.setTimeStamp(tstamp);
			ud.setAuthTicket(authTicket);
			toScreen(InputSecurityCodeActivity.class.getName());
		}
		else if (UserData.RESP_STS_CREDITCARDCHECK_BUSINESS_ERROR_TO_SELF.equals(scStatus)) {
			// The server's error item list is parsed into UserData; a false return shows the
			// common server error and stores nothing.
			if (ud.setErrorItemString(rspHash
					.get(UserData.KEY_XML_EN_ERRORITEM)) == false) {
				UtilTools.log_out(
						this,
						getClass().getSimpleName()
								+ ":サーバーから不正データ受信のエラー：エラー項目一覧が不正");
				ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), mDlgListener);
				return;
			} else {
				ud.setTimeStamp(tstamp);
				ud.setAuthTicket(authTicket);

				String msgTitle = rspHash.get(UserData.KEY_XML_SC_MESSAGETITLE);
				String msgContents = rspHash.get(UserData.KEY_XML_SC_MESSAGE);
				// The transfer URL is set to this screen's class, as it is set to TopActivity in
				// the sorry case, before the dialog with mDlgToScreenListener.
				ud.setTransferUrl(InputCardInfoActivity.class.getName());
				ErrMessage(this, msgTitle, msgContents, mDlgToScreenListener);
			}
		}
	}

}
