/*
 * Security code entry screen of the registration flow. Next runs setInputValue, which checks the
 * one box, stores the code in the UserData singleton and marks its error item. Only when the check
 * passes is toNextScreen called; onCreate sets mNextScreen to ConfirmationActivity. The code is
 * kept only in UserData: onCreate clears it on a first start, and onSaveInstanceState writes the
 * box into it. No server call is made here.
 */
package com.zennotix.msb.android.extension.register.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.register.common.RegisterDataCheckFunction;
import com.zennotix.msb.android.extension.register.common.UserData;

public class InputSecurityCodeActivity extends BaseActivity {
	
	private TextView mErrorMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNextScreen = ConfirmationActivity.class.getName();

        setContentView(R.layout.register_input_card_security_code);

        Button button = (Button) this.findViewById(R.id.button1);
        button.setOnClickListener(BackButton_OnClickListener);
        button = (Button) this.findViewById(R.id.button2);
        button.setOnClickListener(NextButton_OnClickListener);

        mErrorMessage = (TextView) findViewById(R.id.input_check_error_message);
        UserData ud = UserData.getInstance();
        // On a first start the stored code is cleared before the box is filled from UserData, so
        // the box starts empty. A recreated screen gets back the code kept in UserData.
        if (savedInstanceState == null) ud.setCardSecurityCode("");
        restoreInputboxFromUserData();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Scrolls the form to its top each time the screen becomes visible.
        ScrollUpper(R.id.scrollview1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the box from the error item left in UserData, so a failed check stays marked
        // when the screen returns.
        switchInputboxColor();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        EditText eSecurity = (EditText) this.findViewById(R.id.input_security_code);
        // The typed code is kept in UserData, in memory, and not in the saved state, so that it
        // survives the activity being recreated without leaving the app.
        UserData.getInstance().setCardSecurityCode(eSecurity.getText().toString());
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
        super.onDestroy();
    }
    
    /**
     * 「次へ」ボタン押下時
     */
    View.OnClickListener NextButton_OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // setInputValue returns 0 only when the code passed; when it returns 1 it has already
            // shown the error dialog.
            if (setInputValue() == 0) {
                toNextScreen();
            }
        }
    };
    
    /**
     * 「戻る」ボタン押下時
     */
    View.OnClickListener BackButton_OnClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
            // finish leaves without copying the box into UserData.
            finish();
        }
    };
    
    /**
     * 入力チェック実施部
     */
    private int setInputValue() {
        UserData ud = UserData.getInstance();

        //入力項目を取得
        EditText e = (EditText) this.findViewById(R.id.input_security_code);
        String wkSecurity = e.getText().toString();
        
        //エラー項目をクリア
        clearErrorItems();
        
        //入力チェック
        int ErrorFlag = 0;
        //セキュリティコードチェック
        boolean fW_checkSecurity = RegisterDataCheckFunction.SecurityCodeCheck(wkSecurity);
        if (!fW_checkSecurity) {
            //NG
            ud.addErrorItem(UserData.ERRORITEM_SECURITYCODE);
            ErrorFlag = 1;
        }
		
        //入力値をUserDataへ設定
        ud.setCardSecurityCode(wkSecurity);
		
        //背景色切替
        switchInputboxColor();
		
        if (ErrorFlag == 1) {
            ScrollUpper(R.id.scrollview1);
            ErrMessage(this, getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK_TITLE),
            		getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK),
            		mDlgListener);
        }
        return ErrorFlag;
    }
    
    /**
     * クレジットデータエラー項目をクリア
     */
    private void clearErrorItems() {
        UserData ud = UserData.getInstance();
    	// Removes each error item from ERRORITEM_SECURITYCODE_BEGIN through
    	// ERRORITEM_SECURITYCODE_END inclusive, so a mark from an earlier press is gone before the
    	// new check.
    	for (int i = UserData.ERRORITEM_SECURITYCODE_BEGIN; i <= UserData.ERRORITEM_SECURITYCODE_END; i++) {
    		ud.removeErrorItem(i);
    	}
    }

    /**
     * UserData入力値をテキストボックスに設定(Restore用)
     */
    private void restoreInputboxFromUserData() {
    	UserData ud = UserData.getInstance();
    	
    	EditText e = (EditText) this.findViewById(R.id.input_security_code);
        e.setText(ud.getCardSecurityCode()); 
    }

    /**
     * 入力ボックス背景色切替
     */
    private void switchInputboxColor() {
    	UserData ud = UserData.getInstance();
    	boolean isErrorOccured = false;
        Resources res = getResources();
    	
        View securityCodeBox = findViewById(R.id.input_security_code);
    	if (ud.isErrorOccurred(UserData.ERRORITEM_SECURITYCODE)) {
            securityCodeBox.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text_warning));
            isErrorOccured = true;
    	}
    	else {
            securityCodeBox.setBackgroundDrawable(res.getDrawable(R.drawable.register_edit_text));
    	}
        // The message line is shown only while the security code box is marked.
        if (isErrorOccured) {
        	mErrorMessage.setVisibility(View.VISIBLE);
        }
        else {
        	mErrorMessage.setVisibility(View.GONE);
        }
    }
}
