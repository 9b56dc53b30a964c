/*
 * Agreement screen of the registration flow: it picks one of two layouts by the user type in
 * UserData and keeps the Next button disabled until the user ticks the agreement box, drawn as two
 * ImageViews of which one is shown and the other gone. checkCheckBox and uncheckCheckBox swap the
 * two images and enable or disable Next; the visibility of the ticked image is saved in the
 * instance state and restored from it. Other code can set resetCheckBox to clear the tick at the
 * next resume. Next calls toNextScreen with mNextScreen set to InputMemberInfoActivity, Back
 * finishes the activity, and two buttons open agreement pages in a browser.
 */
package com.zennotix.msb.android.extension.register.view;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.common.StartBrowser;
import com.zennotix.msb.android.extension.register.common.UserData;

public class AgreementActivity extends BaseActivity {
	/**
	 * Static, so shared by all instances; when true, the next onResume clears the tick and sets
	 * the flag back to false.
	 */
	public static boolean resetCheckBox = false;

	private static final String CHECKAGREEMENTCHECKBOX_KEY = "CHECKAGREEMENTCHECKBOX_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Class name of the next screen, used by toNextScreen in the base class.
        mNextScreen = InputMemberInfoActivity.class.getName();

        // 会員種別を判定
        if (UserData.USERTYPE_EASY.equals(UserData.getInstance().getUserType())) {
            setContentView(R.layout.register_agreement_easy);
            // タイトル
            TextView textview = (TextView) findViewById(R.id.register_agreement_textview_green);
            textview.setText(Html.fromHtml(getText(R.string.Agreement_Explanation01_easy).toString()));
        } else {
        	setContentView(R.layout.register_agreement);
        	// タイトル
            TextView textview = (TextView) findViewById(R.id.register_agreement_textview_green);
            textview.setText(Html.fromHtml(getText(R.string.Agreement_Explanation01).toString()));
            textview = (TextView) findViewById(R.id.agreement_ms_title01);
            textview.setText(Html.fromHtml(getText(R.string.Agreement_MS_Title01).toString()));
        }

        // ImageViewにOnClickListenerを登録
        ImageView checkBoxView = (ImageView) findViewById(R.id.agreement_check_box);
        ImageView checkedCheckBoxView = (ImageView) findViewById(R.id.agreement_check_box_checked);
        // Tapping the unticked image ticks the box and tapping the ticked image clears it, since
        // only one of the two is visible at a time.
        checkBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                checkCheckBox();
            }
        });
        checkedCheckBoxView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                uncheckCheckBox();
            }
        });
        // The screen starts unticked with Next disabled; a saved tick is applied later in
        // onRestoreInstanceState.
        uncheckCheckBox();

        Button button;
        button = (Button) findViewById(R.id.button1);
        button.setOnClickListener(BackButton_OnClickListener);
        button = (Button) findViewById(R.id.button2);
        button.setOnClickListener(NextButton_OnClickListener);
        // メンバーズ規約
        button = (Button) findViewById(R.id.agreement_member);
        button.setOnClickListener(LinkButton_AgreementMember_OnClickListener);
        button = (Button) findViewById(R.id.agreement_railway);
        button.setOnClickListener(LinkButton_Agreement_Railway_OnClickListener);
    }

    /**
     * Shows only the ticked image and moves focus to it so focus stays on the box; Next becomes
     * enabled and focusable with white text.
     */
    private void checkCheckBox() {
    	Button button = (Button) findViewById(R.id.button2);
    	button.setTextColor(getResources().getColor(R.color.register_text_white));
    	button.setEnabled(true);
    	button.setFocusable(true);
    	ImageView checkBoxView = (ImageView) findViewById(R.id.agreement_check_box);
        ImageView checkedCheckBoxView = (ImageView) findViewById(R.id.agreement_check_box_checked);
        checkBoxView.setVisibility(View.GONE);
        checkedCheckBoxView.setVisibility(View.VISIBLE);
        checkedCheckBoxView.requestFocus();
    }

    /**
     * Opposite of checkCheckBox: shows only the unticked image, gives it focus, and greys out
     * Next, leaving it disabled and not focusable.
     */
    private void uncheckCheckBox() {
    	Button button = (Button) findViewById(R.id.button2);
    	button.setTextColor(getResources().getColor(R.color.register_text_disable));
    	button.setEnabled(false);
    	button.setFocusable(false);
    	ImageView checkBoxView = (ImageView) findViewById(R.id.agreement_check_box);
        ImageView checkedCheckBoxView = (ImageView) findViewById(R.id.agreement_check_box_checked);
        checkedCheckBoxView.setVisibility(View.GONE);
        checkBoxView.setVisibility(View.VISIBLE);
        checkBoxView.requestFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Scrolls the agreement text back to the top each time the screen becomes visible.
        ScrollUpper(R.id.scrollview1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (resetCheckBox) {
    	    uncheckCheckBox();
            resetCheckBox = false;
        }

        // Runs on every resume, including the return to this screen from later screens of the
        // flow.
        UserData.clearInputData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved int is a View visibility written by onSaveInstanceState: VISIBLE means ticked,
        // GONE means unticked.
        int checkAgreementCheckBoxInt = savedInstanceState.getInt(CHECKAGREEMENTCHECKBOX_KEY);
        if (checkAgreementCheckBoxInt == View.VISIBLE) {
        	checkCheckBox();
        }
        else {
        	uncheckCheckBox();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ImageView checkedCheckBoxView = (ImageView) findViewById(R.id.agreement_check_box_checked);
        // The ticked image's visibility stands for the tick: VISIBLE when agreed, GONE otherwise.
        int checkAgreementCheckBoxInt = checkedCheckBoxView.getVisibility();
        outState.putInt(CHECKAGREEMENTCHECKBOX_KEY, checkAgreementCheckBoxInt);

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

	View.OnClickListener LinkButton_AgreementMember_OnClickListener
    = new View.OnClickListener() {
        public void onClick(View view) {
            // The URL comes from a string resource and is opened through StartBrowser.
            Uri uri = Uri.parse(getString(R.string.Link_Agreement_Member));
            StartBrowser.startBrowser(AgreementActivity.this, uri);
        }
    };

	View.OnClickListener LinkButton_Agreement_Railway_OnClickListener
	= new View.OnClickListener() {
        public void onClick(View view) {
        	// Same as the members' link, with the URL from the Link_Agreement_TrainUse resource.
        	Uri uri = Uri.parse(getString(R.string.Link_Agreement_TrainUse));
        	StartBrowser.startBrowser(AgreementActivity.this, uri);
        }
    };

    View.OnClickListener BackButton_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Back closes this screen; the tick is not stored anywhere.
            finish();
        }
    };

    View.OnClickListener NextButton_OnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Reached only while Next is enabled, that is, while the box is ticked.
            toNextScreen();
        }
    };
}
