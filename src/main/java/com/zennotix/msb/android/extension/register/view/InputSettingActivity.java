/*
 * Collects a password, a reminder question picked from a spinner, its answer and, for users who
 * are not of the easy type, a yes/no choice in a radio group, and keeps them in the shared
 * UserData singleton. onCreate picks the layout and next screen by user type, wires the listeners
 * and fills the fields from UserData. onResume recolours the fields from UserData's error items
 * and syncs the Next button with the radio group. Next runs setInputValue, which clears this
 * screen's error items, checks every field, stores all values and returns 0 only when every check
 * passed; only then is toNextScreen called. Saved instance state carries the same fields across
 * activity recreation.
 */
package com.zennotix.msb.android.extension.register.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.DataCheckFunction;
import com.zennotix.msb.android.extension.register.common.RegisterDataCheckFunction;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.extension.register.view.animation.RegisterAnimationUI;

/**
 * MSB-Android 登録ＣＧ ＶＩＥＷ層
 * 設定入力画面クラス。
 */
public class InputSettingActivity extends BaseActivity {
    
    /**
     * Warning text assigned in onCreate; switchInputboxColor shows it when any field is flagged
     * and hides it otherwise, so it must be set before onResume runs.
     */
    private TextView mErrorMessage = null;

    /**
     * 1 while a button in radioGroupTeiki is checked, 0 otherwise; written by the group listener
     * and onResume, read by updateNextButtonEnabled, and only used for non-easy users.
     */
    private int GroupTeikiCheckFlag = 0; 
    
    /**
     * requestFocus can fail in touch mode for a view not focusable in touch mode;
     * requestFocusFromTouch is the fallback that can still take focus there.
     */
    View.OnClickListener RadioTeikiYesBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Move focus to the clicked button.
            if(!v.requestFocus()) {
                v.requestFocusFromTouch();
            }

        }
    };

    /**
     * Same focus handling as the Yes listener, attached to the No button.
     */
    View.OnClickListener RadioTeikiNoBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Move focus to the clicked button.
            if(!v.requestFocus()) {
                v.requestFocusFromTouch();
            }
        }
    };
    
    /**
     * 戻るボタンのリスナ。
     */
    View.OnClickListener BackButton_OnClickListener = new View.OnClickListener() {
        // Finishing here skips setInputValue, so values typed on this screen are not written to
        // UserData.
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * 次へのボタンのリスナ。
     */
    View.OnClickListener NextButton_OnClickListener = new View.OnClickListener() {
        // setInputValue both validates and stores; a result of 1 means its error dialog is already
        // showing, so the screen stays.
        @Override
        public void onClick(View v) {
            
            // 入力チェック
            if (setInputValue()==0) {
                toNextScreen();
            }
        }
    };   
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, and the easy layout is chosen
        // here by the same user-type test used throughout.
        super.onCreate(savedInstanceState);
        
        // アクティビティで使用するviewをコントロールオブジェクトに設定する
        // アクティビティとレイアウトxmlファイルを結びつける
        // 次画面への遷移のための設定
        if (UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            // Easy users go straight to the confirmation screen; the others go on to the card info
            // screen.
            mNextScreen = ConfirmationActivity.class.getName();
            setContentView(R.layout.register_input_setting_easy);
        } else {
            mNextScreen = InputCardInfoActivity.class.getName();
            setContentView(R.layout.register_input_setting);
            
            // アニメーションの設定
            settingAnimation();
        }
        
        // 戻るボタンの設定 
        Button BackBtn = (Button)findViewById(R.id.button1);
        // button1 is the back button and button2 the Next button; updateNextButtonEnabled looks
        // button2 up again each time.
        BackBtn.setOnClickListener(BackButton_OnClickListener);
        
        // 次へボタンの設定
        Button NextBtn = (Button)findViewById(R.id.button2);
        NextBtn.setOnClickListener(NextButton_OnClickListener);

        ((EditText)findViewById(R.id.input_password)).setRawInputType(InputType.TYPE_CLASS_NUMBER);
        
        // エラーメッセージ表示領域の取得
        this.mErrorMessage = (TextView)findViewById(R.id.input_check_error_message);
        
        // スピナー初期設定
        Spinner spinner = (Spinner)findViewById(R.id.spinner1);
        // Making the spinner focusable in touch mode lets a touch pull focus away from the text
        // fields.
        spinner.setFocusable(true);
        spinner.setFocusableInTouchMode(true);
        
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so the spinner still opens its
                // dropdown after taking focus.
                return false;
            }
        });
        
        // Every access to radioGroupTeiki and its buttons in this class sits behind this same
        // non-easy check.
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            
            // 定期予告フラグ関連、ラジオボタンのリスナー
            findViewById(R.id.radioTeikiYes).setOnClickListener(RadioTeikiYesBtnOnClickListener);
            findViewById(R.id.radioTeikiNo).setOnClickListener(RadioTeikiNoBtnOnClickListener);
            
            RadioGroup group = (RadioGroup)this.findViewById(R.id.radioGroupTeiki);
            
            // 処理開始時は「次へボタン」を非活性色に変更
            Button button = (Button)findViewById(R.id.button2);
            // Only the colour is greyed here; enabled state is set by updateNextButtonEnabled,
            // which onResume calls.
            button.setTextColor(getResources().getColor(R.color.register_text_disable));
            
            // リスナーの設定（「次へボタン」の活性状態制御で使用する）
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // check(-1) or clearing the group reports -1, meaning no button is selected.
                    if (checkedId == -1) {
                        GroupTeikiCheckFlag = 0;
                    }
                    else{
                        GroupTeikiCheckFlag = 1; 
                    }
                    
                    // 「次へボタン」のenable/disable状態に変更
                    updateNextButtonEnabled();
                }
            });
        }
        
        // ユーザデータから入力ボックスの値を復元する。
        restoreInputboxFromUserData();
    }
    
    /**
     * グループ選択状態から次へボタンの有効化を行う。
     */
    private void updateNextButtonEnabled() {
        // 「次へボタン」のenable/disable状態に変更
        Button button = (Button)findViewById(R.id.button2);
        // When disabled the button is also made unfocusable so key navigation skips it; the text
        // colour mirrors the state.
        if (1 == GroupTeikiCheckFlag) {
            button.setEnabled(true);
            button.setFocusable(true);
            button.setTextColor(getResources().getColor(R.color.register_text_white));


        } else {
            button.setEnabled(false);
            button.setFocusable(false);
            button.setTextColor(getResources().getColor(R.color.register_text_disable));

        }
    }
    
    /**
     * アニメーションの設定を行う。
     */
    private void settingAnimation() {

        // 各ビューを設定する
        new RegisterAnimationUI(
                this,
                R.id.register_input_setting_anim_head_open,
                R.id.register_input_setting_anim_head_close,
                R.id.register_input_setting_animbody01,
                R.id.register_input_setting_animbody01_forSize,
                R.id.register_input_setting_animfotter01);
    }
    
    /**
     * Returning to the screen scrolls back to the top each time it becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        // 一旦スクロールアップ
        ScrollUpper(R.id.scrollview1);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Recolours from error items already held in UserData, so flags from an earlier failed
        // Next survive leaving and returning.
        switchInputboxColor();
        

        // onRestoreInstanceState runs between onStart and onResume, so this check sees the
        // restored radio selection.
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            // 定期予告フラグのラジオボタン有無状態をチェックし、次へボタンの活性化状態を変更
            RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroupTeiki);
            
            if (rg.getCheckedRadioButtonId() == -1) {
                GroupTeikiCheckFlag = 0; 
            }
            else{
                GroupTeikiCheckFlag = 1; 
            }
            updateNextButtonEnabled();
        }
    }
    
    /**
     * アクテビティに保存されていた状態からインスタンスを復元
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate's restoreInputboxFromUserData, so bundle values override UserData. A
        // missing key gives null text or position 0; a stored -1 for the radio group clears it.
        super.onRestoreInstanceState(savedInstanceState); 
        
        // パスワードの復帰
        String pass = savedInstanceState.getString("EDITPASSWORD_KEY");
        ((TextView)findViewById(R.id.input_password)).setText(pass);
        
        // 秘密の質問の復帰
        int qesNo =  savedInstanceState.getInt("EDITSECRETQESTION_KEY");
        ((Spinner)findViewById(R.id.spinner1)).setSelection(qesNo);
        
        // 秘密の答えの復帰
        String ansTxt = savedInstanceState.getString("EDITSECRETANSWER_KEY");
        ((TextView)findViewById(R.id.remind_answer)).setText(ansTxt);
        
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            // 定期予告フラグの復帰
            int Teiki = savedInstanceState.getInt("INTRADIOTEIKI");
            ((RadioGroup)findViewById(R.id.radioGroupTeiki)).check(Teiki);
        }
    }
    
    /**
     * (non-Javadoc)
     * @see android.app.Activity#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    /**
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Key strings here must match those read back in onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        
        // パスワードを保存
        EditText editText = (EditText)findViewById(R.id.input_password);
        outState.putString("EDITPASSWORD_KEY", editText.getText().toString());
        
        // 秘密の質問を保存
        Spinner  spinner = (Spinner)findViewById(R.id.spinner1);
        outState.putInt("EDITSECRETQESTION_KEY",spinner.getSelectedItemPosition());
        
        // 秘密の答えを保存
        editText = (EditText)findViewById(R.id.remind_answer);
        outState.putString("EDITSECRETANSWER_KEY", editText.getText().toString());
        
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            // 定期予告のラジオボタンの選択状態を保存しておく
            RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroupTeiki);
            // getCheckedRadioButtonId gives -1 when nothing is selected, and that -1 is saved as
            // is.
            outState.putInt("INTRADIOTEIKI", rg.getCheckedRadioButtonId());
        }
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
     * ユーザデータに入力値を設定する。
     */
    private int setInputValue() {
        // Returns 1 if any check fails and 0 otherwise; values are written to UserData in both
        // cases.
        UserData userdata = UserData.getInstance();

        // 画面の入力値を取得
        String inputPassword = ((EditText)findViewById(R.id.input_password)).getText().toString();
        int inputQuestion = ((Spinner)findViewById(R.id.spinner1)).getSelectedItemPosition();
        String inputAnswer = ((EditText)findViewById(R.id.remind_answer)).getText().toString();
        
        // Null stands for no choice and is only replaced when a known button id is checked.
        Integer inputMediaChange = null;
        // Stays 0 for easy users. inputMediaChange stays null when neither button is checked.
        int radioId = 0;
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            radioId = ((RadioGroup)findViewById(R.id.radioGroupTeiki)).getCheckedRadioButtonId();
            
            if (radioId == R.id.radioTeikiYes) {
                inputMediaChange = UserData.MEDIACHANGE_YES;
            } else if (radioId == R.id.radioTeikiNo) {
                inputMediaChange = UserData.MEDIACHANGE_NO;
            }
        }  
        
        // エラーライトのリセット
        clearErrorItems();

        //---------------------------
        // 入力チェック
        //---------------------------
        boolean isError = false;
        // Each check runs on its own, so every failing field is flagged at once rather than
        // stopping at the first.
        if (!RegisterDataCheckFunction.SuicaPassWordCheck(inputPassword)) {
            userdata.addErrorItem(UserData.ERRORITEM_PASSWORD);
            isError = true;
        }
        if (!RegisterDataCheckFunction.ListCheck(inputQuestion)) {
            userdata.addErrorItem(UserData.ERRORITEM_REMIND_Q);
            isError = true;
        }
        if (!RegisterDataCheckFunction.SecretAnswerCheck(inputAnswer)) {
            userdata.addErrorItem(UserData.ERRORITEM_REMIND_A);
            isError = true;
        }

        // The choice is flagged when SctRadioCheck rejects radioId, or when it accepts it but it
        // matches neither button; with nothing checked, radioId is -1.
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            // 定期予告フラグラジオボタン未選択チェック
            if (DataCheckFunction.SctRadioCheck(radioId)) {
                if ((radioId != R.id.radioTeikiYes) && (radioId != R.id.radioTeikiNo)) {
                    userdata.addErrorItem(UserData.ERRORITEM_MEDIACHANGE);
                    isError = true;
                }
            }
            else{
                userdata.addErrorItem(UserData.ERRORITEM_MEDIACHANGE);
                isError = true;
            }
        }

        //入力値をユーザデータに設定
        userdata.setPassword(inputPassword);
        // Stored even when invalid, so restoreInputboxFromUserData shows the user what they typed
        // on return.
        userdata.setRemindQuestion(inputQuestion);
        userdata.setRemindAnswer(inputAnswer);
        // Easy users never see the radio group, so their stored media change value is left
        // untouched.
        if (!UserData.USERTYPE_EASY.equals(userdata.getUserType())) {
            userdata.setMediaChange(inputMediaChange);
        }
        
        // エリアごとのエラーライトの状態 反映
        switchInputboxColor();

        // 入力エラーの場合、エラーダイアログを出力
        if (isError == true) {
            // Scrolls back to the top, as onStart does, before the error dialog is shown.
            ScrollUpper(R.id.scrollview1);
            ErrMessage(this,
                    getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK_TITLE),
                    getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK),
                    mDlgListener );
        }
        
        // 入力チェック結果
        return (isError == true ? 1 : 0);
    }
    
    /**
     * 設定画面のエラー項目を全て解除する。
     */
    private void clearErrorItems() {
        UserData userdata = UserData.getInstance();
        
        // Removes every error id from ERRORITEM_SETTING_BEGIN to ERRORITEM_SETTING_END inclusive,
        // so flags from a previous attempt cannot linger; ids outside that range are left as they
        // are.
        for (int i = UserData.ERRORITEM_SETTING_BEGIN; i <= UserData.ERRORITEM_SETTING_END; i++) {
            userdata.removeErrorItem(i);
        }
    }
    
    /**
     * ユーザデータから入力ボックスの値を復元する。
     */
    private void restoreInputboxFromUserData() {
        // The stored reminder question is used directly as a spinner position, the same value
        // setInputValue took from getSelectedItemPosition.
        UserData userdata = UserData.getInstance();
        
        // パスワードをユーザデータから復元する
        ((EditText)findViewById(R.id.input_password)).setText(userdata.getPassword());
        
        // 秘密の質問情報をユーザデータから復元する
        ((Spinner)findViewById(R.id.spinner1)).setSelection(userdata.getRemindQuestion());
        
        // 秘密の答えをユーザデータから復元する
        ((EditText)findViewById(R.id.remind_answer)).setText(userdata.getRemindAnswer());
        
        if (!UserData.USERTYPE_EASY.equals(userdata.getUserType())) {
            // Calling equals on the constant avoids a null dereference when no choice is stored;
            // null or any other value clears the group, which fires the listener with -1 and greys
            // out Next.
            if ((UserData.MEDIACHANGE_NO.equals(userdata.getMediaChange()))) {
                // 定期予告フラグは「無効」を選択状態とする
                ((RadioGroup)findViewById(R.id.radioGroupTeiki)).check(R.id.radioTeikiNo);
            } else if (UserData.MEDIACHANGE_YES.equals(userdata.getMediaChange())) {
                // 定期予告フラグは「有効」を選択状態とする
                ((RadioGroup)findViewById(R.id.radioGroupTeiki)).check(R.id.radioTeikiYes);
            } else {
                // 定期予告フラグは未設定とする
                ((RadioGroup)findViewById(R.id.radioGroupTeiki)).check(-1);
            }
        }
    }
    
    /**
     * エラーステータスに基づいたViewの色を切り替える。
     */
    private void switchInputboxColor() {
        // Picks the normal and warning drawables by user type, then gives each field the warning
        // one only if its error item is set. For example, if only the answer failed, the answer
        // gets the warning edit-text background, the password and spinner get the normal ones, and
        // the warning text is shown.
        UserData userdata = UserData.getInstance();
        boolean isExistsWarning = false;
        
        // 画面イージーユーザの場合、背景を切り替える
        int editTextDrawable;
        int warningEditTextDrawable;
        int spinnerBoxDrawable;
        int warningSpinnerBoxDrawable;
        if (UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            editTextDrawable = R.drawable.register_edit_text_easy;
            warningEditTextDrawable = R.drawable.register_edit_text_easy_warning;
            spinnerBoxDrawable = R.drawable.register_settei_sentaku_box_easy;
            warningSpinnerBoxDrawable = R.drawable.register_settei_sentaku_box_easy_error;
            
        } else {
            editTextDrawable = R.drawable.register_edit_text;
            warningEditTextDrawable = R.drawable.register_edit_text_warning;
            spinnerBoxDrawable = R.drawable.register_settei_sentaku_box;
            warningSpinnerBoxDrawable = R.drawable.register_settei_sentaku_box_error;
        }
        
        // パスワード
        View viewTarget = findViewById(R.id.input_password);
        if (userdata.isErrorOccurred(UserData.ERRORITEM_PASSWORD)) {
            viewTarget.setBackgroundDrawable(getResources().getDrawable(warningEditTextDrawable));
            isExistsWarning = true;
        } else {
            viewTarget.setBackgroundDrawable(getResources().getDrawable(editTextDrawable));
        }
        
        // 質問文
        viewTarget = findViewById(R.id.spinner1);
        if (userdata.isErrorOccurred(UserData.ERRORITEM_REMIND_Q)) {
            viewTarget.setBackgroundDrawable(getResources().getDrawable(warningSpinnerBoxDrawable));
            isExistsWarning = true;
        } else {
            viewTarget.setBackgroundDrawable(getResources().getDrawable(spinnerBoxDrawable));
        }
        
        // 質問回答
        viewTarget = findViewById(R.id.remind_answer);
        if (userdata.isErrorOccurred(UserData.ERRORITEM_REMIND_A)) {
            viewTarget.setBackgroundDrawable(getResources().getDrawable(warningEditTextDrawable));
            isExistsWarning = true;
        } else {
            viewTarget.setBackgroundDrawable(getResources().getDrawable(editTextDrawable));
        }

        // Both radio buttons are marked together, since the error concerns the choice as a whole.
        if (!UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            // 定期予告フラグ
            if (userdata.isErrorOccurred(UserData.ERRORITEM_MEDIACHANGE)) {
                findViewById(R.id.radioTeikiYes).setBackgroundDrawable(getResources().getDrawable(R.drawable.register_radio904_back_error));
                findViewById(R.id.radioTeikiNo).setBackgroundDrawable(getResources().getDrawable(R.drawable.register_radiol2_904_back_error));
                isExistsWarning = true;
            } else {
                findViewById(R.id.radioTeikiYes).setBackgroundDrawable(getResources().getDrawable(R.drawable.register_radio904_back));
                findViewById(R.id.radioTeikiNo).setBackgroundDrawable(getResources().getDrawable(R.drawable.register_radiol2_904_back));
            }
        }
        
        // 警告文の表示・非表示切り替え
        if (isExistsWarning == true) {
            // Any single flagged field, the radio choice included, is enough to show the warning
            // text; with none flagged it is removed from layout with GONE.
            this.mErrorMessage.setVisibility(View.VISIBLE);
        } else {
            this.mErrorMessage.setVisibility(View.GONE);
        }
    }
}
