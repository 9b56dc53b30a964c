package com.zennotix.msb.android.extension.register.view;

import java.util.ArrayList;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.DataCheckFunction;
import com.zennotix.msb.android.common.PersonalInformation;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.register.common.RegisterDataCheckFunction;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.extension.register.view.animation.RegisterAnimationUI;

// 本人情報入力画面
public class InputMemberInfoActivity extends BaseActivity {

	/** Gmailアドレス取得画面表示。 */
	private static final int REQUEST_CHOOSE_ACCOUNT = 0;
	/** Gmailアドレス変数。 */
	private String mMailAddress = null;
	/** 入力エラー表示用TextViewのインスタンスを保持 */
	private TextView mErrorMessage = null;
	/** 性別ラジオグループチェックフラグ */
	private int GroupSexCheckFlag = 0;
	/** メールフラグラジオグループチェックフラグ */
	private int GroupMailCheckFlag = 0;

	/**
	 * 画面の作成Work処理
	 * 
	 * @param savedInstanceState
	 *            画面生成時のステータス
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// スーパークラスを呼び出し
		super.onCreate(savedInstanceState);

		// 次画面のクラス名を設定
		mNextScreen = InputSettingActivity.class.getName();

		// Viewをセット
		if (UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
			// Both layouts must define every view ID looked up in this class, because each
			// findViewById result is cast and dereferenced without a null check.
			setContentView(R.layout.register_member_information_easy);
		} else {
			// Regular (non-easy) members get the full layout; switchInputboxColor makes the same
			// user-type test to pick matching background drawables.
			setContentView(R.layout.register_member_information);
		}

		// アニメーション領域をセット
		settingAnimation();

		// 戻るボタン押下イベントを登録
		findViewById(R.id.button1).setOnClickListener(BackButton_OnClickListener);
		// 次へボタン押下イベントを登録
		findViewById(R.id.button2).setOnClickListener(NextButton_OnClickListener);

		// 電話番号を取得するボタン押下イベントを登録
		findViewById(R.id.button_get_telphone_number).setOnClickListener(mTelphoneNumberBtnOnClickListener);
		// Gmailを取得するボタン押下イベントを登録
		findViewById(R.id.button_get_gmail_address).setOnClickListener(mEmailBtnOnClickListener);

		// 数値入力項目のキーボード指定
		((EditText) findViewById(R.id.input_birthDay)).setRawInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText) findViewById(R.id.input_postnumber)).setRawInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText) findViewById(R.id.input_cellphone_number)).setRawInputType(InputType.TYPE_CLASS_NUMBER);
		((EditText) findViewById(R.id.input_phone_number)).setRawInputType(InputType.TYPE_CLASS_NUMBER);

		// エラーメッセージTextView
		mErrorMessage = (TextView) findViewById(R.id.input_check_error_message);

		// ラジオボタン押下時にフォーカス設定
		findViewById(R.id.radioSexMan).setOnClickListener(RadioSexManBtnOnClickListener);
		// The four radio buttons share one behaviour: they only pull focus to themselves, while
		// the checked state is tracked by the group listeners below.
		findViewById(R.id.radioSexWomen).setOnClickListener(RadioSexWomenBtnOnClickListener);
		findViewById(R.id.radioMailYes).setOnClickListener(RadioMailYesBtnOnClickListener);
		findViewById(R.id.radioMailNo).setOnClickListener(RadioMailNoBtnOnClickListener);
		
		// ラジオボタングループを取得する
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSex);
		// These listeners are registered before restoreInputboxFromUserData runs at the end of
		// onCreate, so the check() calls made there also fire them and set the two flags.
		RadioGroup radioMailGroup = (RadioGroup) findViewById(R.id.radioGroupMail);
		
		// 次へボタンのテキスト色を更新
		((Button)findViewById(R.id.button2)).setTextColor(getResources().getColor(R.color.register_text_disable));
		
		// 性別ラジオグループチェック状態更新
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			// Fires on any change of selection, including programmatic check() calls from the
			// restore methods, and then recomputes whether Next may be pressed.
			public void onCheckedChanged(RadioGroup group, int checked) {
				// 選択中かをチェック 未選択：-1 選択中：0以上
				if (checked == -1) {
					// -1 is the RadioGroup id meaning that no button in the group is checked.
					GroupSexCheckFlag = 0;
				} else {
					// Any real button id counts as chosen; which button it is is decided later in
					// setInputValue.
					GroupSexCheckFlag = 1;
				}
				
				// 次へボタン状態更新
				updateNextButtonEnabled();
			}
		});
		
		// メールグループチェック状態更新
		radioMailGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				// Same logic as the sex group; Next stays disabled until both flags are 1.
				public void onCheckedChanged(RadioGroup group, int checked) {
					// 選択中かをチェック 未選択：-1 選択中：0以上
					if (checked == -1) {
						GroupMailCheckFlag = 0;
					} else {
						GroupMailCheckFlag = 1;
					}
					
					// 次へボタン状態更新
					updateNextButtonEnabled();
				}
			});
		
		// 画面データの復元
		restoreInputboxFromUserData();
		
	}

	/**
	 * 次へボタン状態更新処理
	 */
	private void updateNextButtonEnabled() {

		// 次へボタンの状態更新
		Button nextButton = (Button)findViewById(R.id.button2);
		
		// 2つのラジオグループが選択されたかを判定する
		if ((GroupSexCheckFlag == 1) && (GroupMailCheckFlag == 1)) {
			// 次へボタンを有効にする
			nextButton.setEnabled(true);
			// Focusability is toggled along with enabled state, so a disabled Next button is
			// skipped by key and trackball navigation.
			nextButton.setFocusable(true);
			nextButton.setTextColor(getResources().getColor(R.color.register_text_white));
		} else {
			// 次へボタンを無効にする
			nextButton.setEnabled(false);
			// Disabling happens both at startup, when neither group is chosen, and whenever either
			// group returns to -1.
			nextButton.setFocusable(false);
			// The text colour is set by hand here and in onCreate, so a disabled button uses the
			// register_text_disable colour.
			nextButton.setTextColor(getResources().getColor(R.color.register_text_disable));
		}
	}

	/**
	 * アニメーション領域をセットする。
	 */
	private void settingAnimation() {
		// The constructed object is not kept, so this call depends only on what the
		// RadioGroup-independent constructor does with the five view IDs of this activity.
		new RegisterAnimationUI(this,
				R.id.register_member_anim_head_open,
				R.id.register_member_anim_head_close,
				R.id.register_member_animbody01,
				R.id.register_member_animbody01_forSize,
				R.id.register_member_animfotter01);
	}

	/**
	 * 電話番号取得ボタン押下時
	 */
	OnClickListener mTelphoneNumberBtnOnClickListener = new OnClickListener() {
		// Focus moves to the mobile-number box whether or not the number was found, so after the
		// error dialog the user can type it in.
		public void onClick(View v) {

			// 電話番号取得
			inputTelphoneNumber();

			// フォーカス
			EditText e = (EditText) findViewById(R.id.input_cellphone_number);
			// requestFocus returns false when the view cannot take focus in the current mode, such
			// as touch mode; requestFocusFromTouch leaves touch mode and tries again.
			if (e.requestFocus() == false) { // フォーカス
				e.requestFocusFromTouch();
			}
		}
	};

	/**
	 * Gmail取得ボタン押下時
	 */
	OnClickListener mEmailBtnOnClickListener = new OnClickListener() {
		// On Android 8.0 and later inputEmailAddress only launches the account chooser, so focus
		// lands on the mail box before the address arrives in onActivityResult.
		public void onClick(View v) {
			// Gmail取得
			inputEmailAddress();

			// フォーカス
			EditText e = (EditText) findViewById(R.id.input_gmail_address);
			// Same two-step focus request as the phone button.
			if (e.requestFocus() == false) { // フォーカス
				e.requestFocusFromTouch();
			}
		}
	};
	
	// 性別男ラジオボタン押下時
	OnClickListener RadioSexManBtnOnClickListener = new OnClickListener() {
		// v is the clicked radio button itself; focus moves to it so the scroll view and keyboard
		// follow the user's choice.
		public void onClick(View v) {
			// フォーカス
			if (v.requestFocus() == false) {
				v.requestFocusFromTouch();
			}
		}
	};

	// 性別女ラジオボタン押下時
	OnClickListener RadioSexWomenBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// フォーカス
			if (v.requestFocus() == false) {
				v.requestFocusFromTouch();
			}
		}
	};
	
	// メール希望ありラジオボタン押下時
	OnClickListener RadioMailYesBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// フォーカス
			if (v.requestFocus() == false) {
				v.requestFocusFromTouch();
			}
		}
	};
	
	// メール希望なしラジオボタン押下時
	OnClickListener RadioMailNoBtnOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			// フォーカス
			if (v.requestFocus() == false) {
				v.requestFocusFromTouch();
			}
		}
	};

	/**
	 * 戻るボタン押下時
	 */
	OnClickListener BackButton_OnClickListener = new OnClickListener() {
		// The hardware Back key reaches this same code through onKeyDown with a null view, which
		// is safe because v is never read.
		public void onClick(View v) {
			// Sets the static resetCheckBox flag on AgreementActivity before closing, on both the
			// on-screen and hardware Back paths.
			AgreementActivity.resetCheckBox = true;
			// Nothing is written to UserData on this path, so edits made since the last Next press
			// are not stored there.
			InputMemberInfoActivity.this.finish();
		}
	};

	/**
	 * 次へボタン押下時
	 */
	OnClickListener NextButton_OnClickListener = new OnClickListener() {
		// setInputValue returns 0 when every check passes and 1 otherwise; on 1 it has already
		// shown the error dialog and highlighted the fields, so nothing else is needed here.
		public void onClick(View v) {

			// 入力チェック
			if (setInputValue() == 0) {
				// 次の画面に遷移してよい場合
				toNextScreen();
			}
		}
	};

	/**
	 * 電話番号取得処理
	 */
	public void inputTelphoneNumber() {
		// 電話番号取得
		PersonalInformation info = new PersonalInformation(this);
		// A null or empty result both count as failure in the test below.
		String strPhoneNumber = info.getTelephoneNumber();

		// 取得エラー時のメッセージ処理
		if (strPhoneNumber == null || strPhoneNumber.length() == 0) {
			// 取得に失敗した場合エラーメッセージを表示
			UtilTools.log_out(
					this,
					getClass().getSimpleName()
							+ "#inputTelphoneNumber 取得データなし");
			// The dialog title is shared with the mail-lookup failure; only the message differs.
			ErrMessage(
					this,
					getString(R.string.ERRMSG_REGISTER_MEMBERINFO_GETxxx_TITLE),
					getString(R.string.ERRMSG_REGISTER_MEMBERINFO_GETPHONE),
					mDlgListener);
		} else {
			EditText inputCellphoneNumber = (EditText) findViewById(R.id.input_cellphone_number);
			// Replaces whatever the user had already typed in the mobile-number box.
			inputCellphoneNumber.setText(strPhoneNumber);
		}
	}

	/**
	 * メールアドレス取得処理
	 */
	public void inputEmailAddress() {

		// AndroidOS(8.0以上)による処理切替
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Build.VERSION_CODES.O is API level 26 (Android 8.0); from there the address comes
			// from the system account picker instead of a list read directly from the device.
			chooseAccounts();
		} else {

			// メールアドレスを取得
			PersonalInformation personalInfo = new PersonalInformation(this);

			ArrayList<String> mailNameArray = personalInfo.getMailAddress();// 複数メールアドレス
			// Declared final so the anonymous dialog listeners below can index into it.
			final String strMailAdderessList[] = mailNameArray
					.toArray(new String[0]);

			// An empty list shows an error dialog instead of an empty chooser.
			if (strMailAdderessList.length == 0) {
				// 取得件数が「0件」の場合はエラーメッセージを表示
				UtilTools.log_out(
						this,
						getClass().getSimpleName()
								+ "#inputEmailAddress 取得件数0件");
				ErrMessage(
						this,
						getString(R.string.ERRMSG_REGISTER_MEMBERINFO_GETxxx_TITLE),
						getString(R.string.ERRMSG_REGISTER_MEMBERINFO_GETMAIL),
						mDlgListener);
			} else {
				// ダイアログでメールアドレス選択処理
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle(getString(R.string.Input_PhoneMail_DialogTitle));
				// Preset to the first address because setSingleChoiceItems with checked index 0
				// does not call onClick for that initial selection; without this, pressing OK
				// without tapping an item would write the previous value of mMailAddress.
				mMailAddress = strMailAdderessList[0]; // 第一候補を選択状態とする

				alert.setSingleChoiceItems(strMailAdderessList,
						0,
						new DialogInterface.OnClickListener() { // ラジオボタン選択用
							public void onClick(
									DialogInterface dialog,
									int which) {
								// which is the index of the tapped item, so with three addresses
								// tapping the second sets mMailAddress to element 1.
								mMailAddress = strMailAdderessList[which];
							}
						});
				alert.setPositiveButton("OK",
						new DialogInterface.OnClickListener() { // OKボタン押下時処理
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								EditText inputMailAddress = (EditText) findViewById(R.id.input_gmail_address);
								// mMailAddress is shared with onActivityResult; here it holds the
								// last highlighted item of this dialog.
								inputMailAddress.setText(mMailAddress);
							}
						});
				// Cancel leaves the mail box unchanged, although mMailAddress keeps whichever item
				// was highlighted last.
				alert.setNegativeButton("キャンセル",
						new DialogInterface.OnClickListener() { // キャンセルボタン押下時処理
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});
				alert.create();
				alert.show();
			}
		}

	}

	/**
	 * onStart処理
	 */
	@Override
	protected void onStart() {
		// スーパークラスを呼び出し
		super.onStart();
		// スクロールバーの位置を上にセット
		ScrollUpper(R.id.scrollview1);
	}

	/**
	 * onRestart処理
	 */
	@Override
	protected void onRestart() {
		// スーパークラスを呼び出し
		super.onRestart();
	}

	/**
	 * onResume処理
	 */
	@Override
	protected void onResume() {
		// スーパークラスを呼び出し
		super.onResume();
		
		// 入力背景色を切り替える
		switchInputboxColor();
		
		// The flags are re-read from the actual radio state because the change listeners fire only
		// on changes; this also covers onRestoreInstanceState, which runs between onStart and
		// onResume.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSex);
		RadioGroup radioMailGroup = (RadioGroup) findViewById(R.id.radioGroupMail);
		
		// 選択中かをチェック 未選択：-1 選択中：0以上
		if (radioGroup.getCheckedRadioButtonId() == -1) {
			// Same -1 test as in the group listeners, so both paths agree on what counts as
			// chosen.
			GroupSexCheckFlag = 0;
		} else {
			GroupSexCheckFlag = 1;
		}
		
		// 選択中かをチェック 未選択：-1 選択中：0以上
		if (radioMailGroup.getCheckedRadioButtonId() == -1) {
			GroupMailCheckFlag = 0;
		} else {
			// With both flags recomputed, this call brings Next in line with the current
			// selections.
			GroupMailCheckFlag = 1;
		}

		// 次へボタンの状態更新
		updateNextButtonEnabled();
	}

	/**
	 * onRestoreInstanceState処理
	 * 
	 * @param savedInstanceState
	 *            画面停止時のステータス
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// スーパークラスを呼び出し
		super.onRestoreInstanceState(savedInstanceState);

		// 保存された各項目の値を設定
		// ・苗字（漢字）
		String bufInputLastNameKanji = savedInstanceState
				.getString("EDITNAMEKANJISEI_KEY");
		// This runs after onCreate's restoreInputboxFromUserData, so the saved screen values
		// overwrite whatever UserData held.
		TextView familyNameKanjiID = (TextView) findViewById(R.id.input_familyname_kanji);
		familyNameKanjiID.setText(bufInputLastNameKanji);

		// ・名前（漢字）
		String bufInputFirstNameKanji = savedInstanceState
				.getString("EDITNAMEKANJIMEI_KEY");
		TextView firstNameKanjiID = (TextView) findViewById(R.id.input_firstname_kanji);
		firstNameKanjiID.setText(bufInputFirstNameKanji);

		// ・苗字（カナ）
		String bufInputLastNameKana = savedInstanceState
				.getString("EDITNAMEKANASEI_KEY");
		TextView familyNameKanaID = (TextView) findViewById(R.id.input_familyname_kana);
		familyNameKanaID.setText(bufInputLastNameKana);

		// ・名前（カナ）
		String bufInputFirstNameKana = savedInstanceState
				.getString("EDITNAMEKANAMEI_KEY");
		TextView firstNameKanaID = (TextView) findViewById(R.id.input_firstname_kana);
		firstNameKanaID.setText(bufInputFirstNameKana);

		// ・生年月日
		String bufInputBirthDay = savedInstanceState
				.getString("EDITBIRTHDAY_KEY");
		TextView birthDayID = (TextView) findViewById(R.id.input_birthDay);
		birthDayID.setText(bufInputBirthDay);

		// 性別ラジオグループチェック状態を復元する
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSex);
		// The stored value is the checked button id or -1; check(-1) clears the group, and a
		// missing key yields 0 from getInt.
		radioGroup.check(savedInstanceState.getInt("INTRADIOSEX"));
		
		// ・郵便番号
		String bufInputPostNumber = savedInstanceState
				.getString("EDITPOSTNUMBER_KEY");
		TextView postNumberID = (TextView) findViewById(R.id.input_postnumber);
		postNumberID.setText(bufInputPostNumber);

		// ・携帯電話番号
		String bufInputCellPhoneNumber = savedInstanceState
				.getString("EDITCELLPHONENUMBER_KEY");
		TextView cellphoneNumberID = (TextView) findViewById(R.id.input_cellphone_number);
		cellphoneNumberID.setText(bufInputCellPhoneNumber);

		// ・Ｅ－Ｍａｉｌアドレス
		String bufInputEmailAddress = savedInstanceState
				.getString("EDITEMAIL_KEY");
		TextView emailID = (TextView) findViewById(R.id.input_gmail_address);
		emailID.setText(bufInputEmailAddress);

		// ・電話番号
		String bufInputPhoneNumber = savedInstanceState
				.getString("EDITPHONENUMBER_KEY");
		TextView phoneNumberID = (TextView) findViewById(R.id.input_phone_number);
		phoneNumberID.setText(bufInputPhoneNumber);

		// ・ＰＣ用Ｅ－Ｍａｉｌアドレス
		String bufInputPCEmailAddress = savedInstanceState
				.getString("EDITPCEMAIL_KEY");
		TextView pcemailID = (TextView) findViewById(R.id.input_pcemail_address);
		pcemailID.setText(bufInputPCEmailAddress);

		// メールフラググループチェック状態を復元する
		RadioGroup radioMailGroup = (RadioGroup) findViewById(R.id.radioGroupMail);
		// Restoring the mail group also fires its change listener, and onResume then recomputes
		// both flags in any case.
		radioMailGroup.check(savedInstanceState.getInt("INTRADIOMAIL"));

	}

	/**
	 * onKeyDown処理(戻るボタン押下時)
	 * 
	 * @param keyCode
	 *            キーコード
	 * @param event
	 *            イベント
	 * @return 処理の完了有無
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is routed to the on-screen Back logic so both exits behave the same.
		boolean ret;

		// 前ボタンと同じように処理
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			BackButton_OnClickListener.onClick(null);
			// Returning true consumes the key, so the default Back handling does not also run
			// after finish().
			ret = true;
			break;
		default:
			// Every other key keeps the default handling.
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;

	}

	/**
	 * onAttachedToWindow処理
	 */
	@Override
	public void onAttachedToWindow() {
		// スーパークラスを呼び出し
		super.onAttachedToWindow();

	}

	/**
	 * onConfigurationChanged処理
	 * 
	 * @param newConfig
	 *            設定値
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// スーパークラスを呼び出し
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * onSaveInstanceState処理
	 * 
	 * @param outState
	 *            画面保存時のステータス
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// スーパークラスを呼び出し
		super.onSaveInstanceState(outState);

		// ・苗字（漢字）
		EditText bufInputLastNameKanji = (EditText) findViewById(R.id.input_familyname_kanji);
		// Each key written here must match the key read in onRestoreInstanceState, or that field
		// comes back null and setText clears the box.
		outState.putString("EDITNAMEKANJISEI_KEY", bufInputLastNameKanji
				.getText().toString());

		// ・名前（漢字）
		EditText bufInputFirstNameKanji = (EditText) findViewById(R.id.input_firstname_kanji);
		outState.putString("EDITNAMEKANJIMEI_KEY", bufInputFirstNameKanji
				.getText().toString());

		// ・苗字（カナ）
		EditText bufInputLastNameKana = (EditText) findViewById(R.id.input_familyname_kana);
		outState.putString("EDITNAMEKANASEI_KEY", bufInputLastNameKana
				.getText().toString());

		// ・名前（カナ）
		EditText bufInputFirstNameKana = (EditText) findViewById(R.id.input_firstname_kana);
		outState.putString("EDITNAMEKANAMEI_KEY", bufInputFirstNameKana
				.getText().toString());

		// ・生年月日
		EditText bufInputBirthDay = (EditText) findViewById(R.id.input_birthDay);
		outState.putString("EDITBIRTHDAY_KEY", bufInputBirthDay.getText()
				.toString());

		// ・性別ラジオグループチェック状態を保持する
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSex);
		// Stores the raw view id of the checked button, or -1 when nothing is checked, which
		// onRestoreInstanceState hands straight back to check().
		outState.putInt("INTRADIOSEX", radioGroup.getCheckedRadioButtonId());
		
		// ・郵便番号
		EditText bufInputPostNumber = (EditText) findViewById(R.id.input_postnumber);
		outState.putString("EDITPOSTNUMBER_KEY", bufInputPostNumber.getText()
				.toString());

		// ・携帯電話番号
		EditText bufInputCellPhoneNumber = (EditText) findViewById(R.id.input_cellphone_number);
		outState.putString("EDITCELLPHONENUMBER_KEY",
				bufInputCellPhoneNumber.getText().toString());

		// ・Ｅ－Ｍａｉｌアドレス
		EditText bufInputEmailAddress = (EditText) findViewById(R.id.input_gmail_address);
		outState.putString("EDITEMAIL_KEY", bufInputEmailAddress.getText()
				.toString());

		// ・電話番号
		EditText bufInputPhoneNumber = (EditText) findViewById(R.id.input_phone_number);
		outState.putString("EDITPHONENUMBER_KEY", bufInputPhoneNumber.getText()
				.toString());

		// ・ＰＣ用Ｅ－Ｍａｉｌアドレス
		EditText bufInputPCEmailAddress = (EditText) findViewById(R.id.input_pcemail_address);
		outState.putString("EDITPCEMAIL_KEY", bufInputPCEmailAddress.getText()
				.toString());
		
		// ・メールフラググループチェック状態を保持する
		RadioGroup bufRadioMailGroup = (RadioGroup) findViewById(R.id.radioGroupMail);
		// Saved last, with the same -1 convention as the sex group.
		outState.putInt("INTRADIOMAIL", bufRadioMailGroup.getCheckedRadioButtonId());

	}

	/**
	 * onPause処理
	 */
	@Override
	protected void onPause() {

		// スーパークラスを呼び出し
		super.onPause();
	}

	/**
	 * onStop処理
	 */
	@Override
	protected void onStop() {

		// スーパークラスを呼び出し
		super.onStop();

	}

	/**
	 * onDestroy処理
	 */
	@Override
	protected void onDestroy() {

		// スーパークラスを呼び出し
		super.onDestroy();

	}

	/**
	 * 入力された値をセットし、入力チェックを行う
	 */
	private int setInputValue() {

		// 現時点でのUserDataインスタンスを取得
		UserData userData = UserData.getInstance();
		// Stays 0 unless at least one check below fails; any failure sets it to 1, and it is the
		// method's return value.
		int flgError = 0;

		// ユーザーが行った入力内容を保持する
		String strLastNameKanji = ((EditText) findViewById(R.id.input_familyname_kanji))
				.getText().toString();
		String strFirstNameKanji = ((EditText) findViewById(R.id.input_firstname_kanji))
				.getText().toString();
		String strLastNameKana = ((EditText) findViewById(R.id.input_familyname_kana))
				.getText().toString();
		String strFirstNameKana = ((EditText) findViewById(R.id.input_firstname_kana))
				.getText().toString();
		String strBirthday = ((EditText) findViewById(R.id.input_birthDay))
				.getText().toString();
		// Stays 0 when neither sex button is checked, while the mail choice below stays null in
		// the same situation; both defaults are stored into UserData.
		Integer intSex = 0;
		
		// 性別ラジオグループを取得する
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSex);
		
		// 何番目のラジオボタンが押されているかを判別
		int radioID = radioGroup.getCheckedRadioButtonId();
		// Compares view ids, not button positions, so reordering the buttons in the layout does
		// not change the mapping.
		if (radioID == R.id.radioSexMan) {
			intSex = UserData.SEX_MAN;
		} else if (radioID == R.id.radioSexWomen) {
			intSex = UserData.SEX_WOMEN;
		}
		
		String strPostNumber = ((EditText) findViewById(R.id.input_postnumber))
				.getText().toString();
		String strMCellPhoneNumber = ((EditText) findViewById(R.id.input_cellphone_number))
				.getText().toString();
		String strMMailAddress = ((EditText) findViewById(R.id.input_gmail_address))
				.getText().toString();
		String strHomePhoneNumber = ((EditText) findViewById(R.id.input_phone_number))
				.getText().toString();
		String strPCMailAddress = ((EditText) findViewById(R.id.input_pcemail_address))
				.getText().toString();
		
		// メールフラググループを取得する
		RadioGroup bufRadioMailGroup = (RadioGroup) findViewById(R.id.radioGroupMail);
		// 何番目のラジオボタンが押されているかを判別
		int bufRadioMailGroupID = bufRadioMailGroup.getCheckedRadioButtonId();
		// null means no mail-delivery choice was made.
		Integer intMailDelivery = null;
		if (bufRadioMailGroupID == R.id.radioMailYes) {
			intMailDelivery = UserData.MAILDELIVERY_YES;
		} else if (bufRadioMailGroupID == R.id.radioMailNo) {
			intMailDelivery = UserData.MAILDELIVERY_NO;
		}

		// まずはエラー項目をクリアする
		clearErrorItems();

		// 入力チェックを行う
		// 漢字（苗字）、漢字（名前）のチェック
		boolean bResult1 = RegisterDataCheckFunction
				.NameKanjiCheck(strLastNameKanji);
		// Both name parts are checked and a failure in either marks the single shared NAMEKANJI
		// item, which highlights both boxes.
		boolean bResult2 = RegisterDataCheckFunction
				.NameKanjiCheck(strFirstNameKanji);
		// いずれかのチェックでエラーが発生した場合は、UserDataにエラーを保持する
		if (bResult1 == true && bResult2 == true) {
			// 漢字はチェックOK
		} else {
			// 漢字はチェックNG
			userData.addErrorItem(UserData.ERRORITEM_NAMEKANJI);
			// No early return: every check runs so all bad fields are highlighted in one pass.
			flgError = 1;
		}

		// カナ（苗字）、カナ（名前）のチェック
		bResult1 = RegisterDataCheckFunction
				.NameKanaCheck(strLastNameKana);
		// Kana is handled like kanji: one shared error item for both name parts.
		bResult2 = RegisterDataCheckFunction
				.NameKanaCheck(strFirstNameKana);
		// いずれかのチェックでエラーが発生した場合は、UserDataにエラーを保持する
		if (bResult1 == true && bResult2 == true) {
			// カナはチェックOK
		} else {
			// カナはチェックNG
			userData.addErrorItem(UserData.ERRORITEM_NAMEKANA);
			flgError = 1;
		}
		if (RegisterDataCheckFunction
				.BirthDayCheck(strBirthday) == false) {
			// 生年月日はチェックNG
			userData.addErrorItem(UserData.ERRORITEM_BIRTHDAY);
			flgError = 1;
		}
		// Receives the raw checked id, so an empty group arrives as -1.
		if (DataCheckFunction.SctRadioCheck(radioID) == false) {
			// 性別はチェックNG
			userData.addErrorItem(UserData.ERRORITEM_SEX);
			flgError = 1;
		}
		if (RegisterDataCheckFunction
				.PostNumberCheck(strPostNumber) == false) {
			// 郵便番号はチェックNG
			userData.addErrorItem(UserData.ERRORITEM_ZIPCODE);
			flgError = 1;
		}
		if (RegisterDataCheckFunction
				.CellPhoneNumberCheck(strMCellPhoneNumber) == false) {
			// 携帯電話はチェックNG
			userData.addErrorItem(UserData.ERRORITEM_MOBILEPHONE);
			flgError = 1;
		}
		if (RegisterDataCheckFunction
				.EmailCheck(strMMailAddress) == false) {
			// 携帯Ｅ－Ｍａｉｌはチェックエラー
			userData.addErrorItem(UserData.ERRORITEM_MOBILEMAIL);
			flgError = 1;
		}
		if (RegisterDataCheckFunction
				.PhoneNumberCheck(strHomePhoneNumber) == false) {
			// 自宅電話はチェックNG
			userData.addErrorItem(UserData.ERRORITEM_HOMEPHONE);
			flgError = 1;
		}
		if (RegisterDataCheckFunction
				.PCEmailCheck(strPCMailAddress) == false) {
			// ＰＣＥメールエラー
			userData.addErrorItem(UserData.ERRORITEM_PCMAIL);
			flgError = 1;
		}
		// The mail group gets the same radio check as the sex group.
		if (DataCheckFunction.SctRadioCheck(bufRadioMailGroupID) == false) {
			// メールグループエラー
			userData.addErrorItem(UserData.ERRORITEM_MAILDELIVER);
			flgError = 1;
		}

		// 入力項目を確実に保持する
		userData.setLastNameKanji(strLastNameKanji);
		// Values are written whether or not a check failed, so UserData holds what the user last
		// typed, and restoreInputboxFromUserData shows it again when the screen is rebuilt.
		userData.setFirstNameKanji(strFirstNameKanji);
		userData.setLastNameKana(strLastNameKana);
		userData.setFirstNameKana(strFirstNameKana);
		userData.setBirthday(strBirthday);
		userData.setSex(intSex);
		userData.setZipCode(strPostNumber);
		userData.setMobilePhoneNumber(strMCellPhoneNumber);
		userData.setMobileMailAddress(strMMailAddress);
		userData.setHomePhoneNumber(strHomePhoneNumber);
		userData.setPCMailAddress(strPCMailAddress);
		// May store null when no mail choice is checked.
		userData.setMailDeliveryFlg(intMailDelivery);
		
		// 入力背景色を切り替える
		switchInputboxColor();

		// switchInputboxColor has already run, so the highlighted fields are visible behind the
		// error dialog.
		if (flgError == 1) {
			// エラー発生時の処理

			// スクロールバーの位置を上にセット
			ScrollUpper(R.id.scrollview1);

			// エラーメッセージ表示
			ErrMessage(
					this,
					getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK_TITLE),
					getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK),
					mDlgListener);
		}
		// Only 0 lets NextButton_OnClickListener call toNextScreen.
		return flgError;

	}

	/**
	 * UserDataにエラー発生している項目のクリアを行う
	 */
	private void clearErrorItems() {

		// 現時点でのUserDataインスタンスを取得
		UserData userData = UserData.getInstance();

		// 本人情報に関して、エラー項目を初期化する
		for (int i = UserData.ERRORITEM_MEMBERINFO_BEGIN; i <= UserData.ERRORITEM_MEMBERINFO_END; i++) {
			// Walks the inclusive integer range from BEGIN to END, so every error id in that range
			// is removed before the checks run again; without this, a field the user has since
			// fixed would stay highlighted.
			userData.removeErrorItem(i);
		}

	}

	/**
	 * 前画面から来た場合、UserDataに保持されたデータを画面へ復元する
	 */
	private void restoreInputboxFromUserData() {

		// 現時点でのUserDataインスタンスを取得
		UserData userData = UserData.getInstance();

		// データを画面へセットする
		((EditText) findViewById(R.id.input_familyname_kanji))
				.setText(userData.getLastNameKanji());
		((EditText) findViewById(R.id.input_firstname_kanji))
				.setText(userData.getFirstNameKanji());
		((EditText) findViewById(R.id.input_familyname_kana))
				.setText(userData.getLastNameKana());
		((EditText) findViewById(R.id.input_firstname_kana))
				.setText(userData.getFirstNameKana());
		((EditText) findViewById(R.id.input_birthDay))
				.setText(userData.getBirthday());
		// 性別処理
		if (UserData.SEX_MAN.equals(userData.getSex())) {
			((RadioGroup) findViewById(R.id.radioGroupSex))
					.check(R.id.radioSexMan);
		} else if (UserData.SEX_WOMEN.equals(userData.getSex())) {
			((RadioGroup) findViewById(R.id.radioGroupSex))
					.check(R.id.radioSexWomen);
		} else {
			((RadioGroup) findViewById(R.id.radioGroupSex))
					.check(-1);
		}

		((EditText) findViewById(R.id.input_postnumber))
				.setText(userData.getZipCode());
		((EditText) findViewById(R.id.input_cellphone_number))
				.setText(userData.getMobilePhoneNumber());
		((EditText) findViewById(R.id.input_gmail_address))
				.setText(userData.getMobileMailAddress());
		((EditText) findViewById(R.id.input_phone_number))
				.setText(userData.getHomePhoneNumber());
		((EditText) findViewById(R.id.input_pcemail_address))
				.setText(userData.getPCMailAddress());

		// ・メールフラググループチェック状態を復元する
		if (UserData.MAILDELIVERY_NO.equals(userData.getMailDeliveryFlg())) {
			((RadioGroup) findViewById(R.id.radioGroupMail))
			.check(R.id.radioMailNo);
		} else if (UserData.MAILDELIVERY_YES.equals(userData.getMailDeliveryFlg())) {
			((RadioGroup) findViewById(R.id.radioGroupMail))
			.check(R.id.radioMailYes);
		} else {
			((RadioGroup) findViewById(R.id.radioGroupMail))
			.check(-1);
		}
	}

	/**
	 * 入力背景色を切り替える
	 */
	private void switchInputboxColor() {

		// 現時点でのUserDataインスタンスを取得
		UserData userData = UserData.getInstance();

		// EditTextで良く使うのでまとめておく
		EditText et = null;

		// RadioButtonで良く使うのでまとめておく
		RadioButton rb = null;

		// いずれかの入力項目にエラーが発生していれば「true」とする
		boolean isError = false;
		
		// かんたん会員の場合はかんたん会員用の背景を設定
		int normal_drawable_id = R.drawable.register_edit_text;
		// Defaults for regular members, replaced by the easy-member drawables below so the
		// backgrounds match the easy layout chosen in onCreate.
		int warning_drawable_id = R.drawable.register_edit_text_warning;
		int normal_radio_id = R.drawable.register_radio330_back;
		int warning_radio_id = R.drawable.register_radio330_back_error;
		if (UserData.USERTYPE_EASY.equals(UserData.getInstance()
				.getUserType())) {
			normal_drawable_id = R.drawable.register_edit_text_easy;
			warning_drawable_id = R.drawable.register_edit_text_easy_warning;
			normal_radio_id = R.drawable.register_radio330_back_easy;
			// Both the normal and warning ids are swapped, so error highlighting works on either
			// layout.
			warning_radio_id = R.drawable.register_radio330_back_easy_error;
		}

		// 各項目のエラー有無に応じて、入力ボックスの背景を変更する
		// 苗字（漢字）
		et = (EditText) findViewById(R.id.input_familyname_kanji);
		// Reads only UserData's error items, so colours reflect the last Next press, or errors
		// kept from an earlier visit, not the current text.
		if (userData.isErrorOccurred(UserData.ERRORITEM_NAMEKANJI)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 名前（漢字）
		et = (EditText) findViewById(R.id.input_firstname_kanji);
		// The first-name box uses the same NAMEKANJI item as the family-name box, so both turn red
		// together.
		if (userData.isErrorOccurred(UserData.ERRORITEM_NAMEKANJI)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 苗字（カナ）
		et = (EditText) findViewById(R.id.input_familyname_kana);
		if (userData.isErrorOccurred(UserData.ERRORITEM_NAMEKANA)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 名前（カナ）
		et = (EditText) findViewById(R.id.input_firstname_kana);
		if (userData.isErrorOccurred(UserData.ERRORITEM_NAMEKANA)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 生年月日
		et = (EditText) findViewById(R.id.input_birthDay);
		if (userData.isErrorOccurred(UserData.ERRORITEM_BIRTHDAY)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 性別 男
		rb = (RadioButton) findViewById(R.id.radioSexMan);
		// Both sex buttons share ERRORITEM_SEX, so the whole choice is highlighted, not just one
		// button.
		if (userData.isErrorOccurred(UserData.ERRORITEM_SEX)) {
			rb.setBackgroundDrawable(getResources().getDrawable(warning_radio_id));
			isError = true;
		} else {
			rb.setBackgroundDrawable(getResources().getDrawable(normal_radio_id));
		}

		// 性別 女
		rb = (RadioButton) findViewById(R.id.radioSexWomen);
		if (userData.isErrorOccurred(UserData.ERRORITEM_SEX)) {
			rb.setBackgroundDrawable(getResources().getDrawable(warning_radio_id));
			isError = true;
		} else {
			rb.setBackgroundDrawable(getResources().getDrawable(normal_radio_id));
		}

		// 郵便番号
		et = (EditText) findViewById(R.id.input_postnumber);
		if (userData.isErrorOccurred(UserData.ERRORITEM_ZIPCODE)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 携帯電話
		et = (EditText) findViewById(R.id.input_cellphone_number);
		if (userData.isErrorOccurred(UserData.ERRORITEM_MOBILEPHONE)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}
		
		// 携帯Ｅ－Ｍａｉｌ
		et = (EditText) findViewById(R.id.input_gmail_address);
		if (userData.isErrorOccurred(UserData.ERRORITEM_MOBILEMAIL)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// 電話番号
		et = (EditText) findViewById(R.id.input_phone_number);
		if (userData.isErrorOccurred(UserData.ERRORITEM_HOMEPHONE)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}

		// ＰＣ用Ｅ－Ｍａｉｌ
		et = (EditText) findViewById(R.id.input_pcemail_address);
		if (userData.isErrorOccurred(UserData.ERRORITEM_PCMAIL)) {
			et.setBackgroundDrawable(getResources().getDrawable(warning_drawable_id));
			isError = true;
		} else {
			et.setBackgroundDrawable(getResources().getDrawable(normal_drawable_id));
		}
		
		// メール希望 無し
		rb = (RadioButton) findViewById(R.id.radioMailNo);
		// The mail-delivery buttons share one error item, like the sex buttons.
		if (userData.isErrorOccurred(UserData.ERRORITEM_MAILDELIVER)) {
			rb.setBackgroundDrawable(getResources().getDrawable(warning_radio_id));
			isError = true;
		} else {
			rb.setBackgroundDrawable(getResources().getDrawable(normal_radio_id));
		}
		
		// メール希望 有り
		rb = (RadioButton) findViewById(R.id.radioMailYes);
		// After this last item, isError is true if any of the items checked above is flagged, and
		// that alone decides whether the error message line is shown or hidden.
		if (userData.isErrorOccurred(UserData.ERRORITEM_MAILDELIVER)) {
			rb.setBackgroundDrawable(getResources().getDrawable(warning_radio_id));
			isError = true;
		} else {
			rb.setBackgroundDrawable(getResources().getDrawable(normal_radio_id));
		}

		// 入力エラーが全くない場合は、エラーメッセージを非表示にする
		if (isError) {
			// 少なくとも１項目はエラーが発生
			mErrorMessage.setVisibility(View.VISIBLE);
		} else {
			// 入力エラーなし
			mErrorMessage.setVisibility(View.GONE);
		}

	}

	// アカウント選択ダイアログ
	private void chooseAccounts() {
		// The arguments are: no preselected account, no account whitelist, only accounts of type
		// com.google, always show the picker, and no add-account options.
		Intent intent = AccountManager.newChooseAccountIntent(
				null, null, new String[] { "com.google" }, true, null, null, null, null);
		// The result arrives later in onActivityResult under request code REQUEST_CHOOSE_ACCOUNT
		// (0).
		startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
	}

	// アカウント選択結果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass sees every result before this screen handles its own request code.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CHOOSE_ACCOUNT:
				// アカウント選択画面を閉じた場合、何もせず終了する。
				if (resultCode == RESULT_CANCELED) break;
				// Any result other than OK or CANCELED, or OK without data, is treated as a failed
				// lookup.
				if (resultCode != RESULT_OK || data == null) {
					// メールアドレス取得エラーメッセージ表示
					UtilTools.log_out(
							this,
							getClass().getSimpleName()
									+ "#inputEmailAddress 取得件数0件");
					// Shows the same mail-lookup error as the pre-8.0 path when no address was
					// found.
					ErrMessage(
							this,
							getString(R.string.ERRMSG_REGISTER_MEMBERINFO_GETxxx_TITLE),
							getString(R.string.ERRMSG_REGISTER_MEMBERINFO_GETMAIL),
							mDlgListener);
					// return and break end the method the same way here.
					return;
				}
				// メールアドレス取得
				mMailAddress = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				((EditText) findViewById(R.id.input_gmail_address)).setText(mMailAddress);
				// The chosen account name replaces the mail box text and also updates the shared
				// mMailAddress.
				break;
			// Other request codes are left to the superclass call above.
			default:
				// その他の要求コードは処理しない
		}
	}
	
}
