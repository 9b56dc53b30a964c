/*
 * Shared set-up for the registration screen tests. Before each test it makes async requests run
 * inline, sets the clock to real time, grants permissions, resets the static activity and UserData
 * state, and starts a new RegistrationServer; after each test it stops whichever server is
 * running. Tests move through screens with top, click, type and next, and read dialogs with
 * dialog, dialogTitle and ok. click and ok idle the main looper so that answers reach the screen.
 * answerAlways swaps RegistrationServer for a fixed-answer server on the same port.
 */
package com.zennotix.msb.android.extension.register.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.extension.view.RootActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.RegistrationServer;

/** Registration screens joined as the app joins them, with the registration stand-in on 18081. */
@RunWith(RobolectricTestRunner.class)
public abstract class RegisterTestBase {
	protected static final String PKG = "com.zennotix.msb.android";
	protected static final String QUERY = "idm=0123456789ABCDEF&msbversion=1.0&packageversion=2.0";
	protected RegistrationServer server;
	/**
	 * Non-null only while a server started by answerAlways exists; a test may stop it and set this
	 * to null.
	 */
	protected HttpServer fixed;

	@Before
	public void setUpRegister() throws Exception {
		// Requests run at execute(); the answer reaches the screen when the main looper idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The framework's clock starts at 1970: birthdays are checked against today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
		// Static screen and user state outlives a test in the same JVM, so it is cleared before
		// each test.
		RootActivity.finishAll();
		RootActivity.setActiveActivity(null);
		UserData.clear();
		BaseActivity.mPermissionBootError = false;
		BaseActivity.m_altdlg = null;
		server = new RegistrationServer().start();
	}

	@After
	public void tearDownRegister() {
		// Either server may be null, because answerAlways closes RegistrationServer and a test may
		// drop fixed.
		if (server != null) {
			server.close();
		}
		if (fixed != null) {
			fixed.stop(0);
		}
	}

	/** Replaces the stand-in by a server giving every request this status and body. */
	protected void answerAlways(int status, String xml) throws Exception {
		// RegistrationServer is closed first so that the fixed server can bind to the same port.
		if (server != null) {
			server.close();
			server = null;
		}
		if (fixed != null) {
			fixed.stop(0);
		}
		fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", RegistrationServer.PORT), 0);
		// "/" matches every path, so every request gets this answer; the request body is read off
		// before the reply.
		fixed.createContext("/", ex -> {
			byte[] b = xml.getBytes(StandardCharsets.UTF_8);
			ex.getRequestBody().readAllBytes();
			// -1 tells HttpServer there is no body, so an empty answer is sent that way; any other
			// answer is sent with its exact length.
			ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		fixed.start();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected TopActivity top(String query) {
		Intent i = new Intent();
		i.setClassName(PKG, TopActivity.class.getName());
		i.putExtra("ActivityScheme-QueryString", query);
		// setup() takes the activity through create, start and resume, so its views are ready for
		// clicks.
		return Robolectric.buildActivity(TopActivity.class, i).setup().get();
	}

	/** The next screen the app started, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		// Takes the next started intent off the queue; a wrong screen class fails here, before
		// anything is built.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(expected, i).setup().get();
	}

	protected static Intent nextIntent() {
		// Returns null when no screen has been started since the last call.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		// Idling runs whatever the click posted, including a request's answer, before the test
		// checks the screen.
		a.findViewById(id).performClick();
		idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String dialogTitle() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	protected static void ok() {
		// Taps the positive button of the latest dialog, then idles so any follow-up, such as
		// starting a screen, takes place.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Whether the field shows one of the warning backgrounds. */
	protected static boolean marked(View v) {
		// The background's source resource is what tells a warning apart from the normal look; any
		// one of these drawables counts as marked.
		int id = shadowOf(v.getBackground()).getCreatedFromResId();
		return id == R.drawable.register_edit_text_warning || id == R.drawable.register_edit_text_easy_warning
				|| id == R.drawable.register_radio330_back_error || id == R.drawable.register_radio330_back_easy_error
				|| id == R.drawable.register_settei_sentaku_box_error || id == R.drawable.register_settei_sentaku_box_easy_error
				|| id == R.drawable.register_radio904_back_error;
	}

	/** Top → (type button) → Agreement, ticked → member information, filled and accepted. */
	protected InputSettingActivity toSetting(int typeButton, String lastNameKanji) {
		TopActivity top = top(QUERY);
		click(top, typeButton);
		AgreementActivity ag = next(AgreementActivity.class);
		click(ag, R.id.agreement_check_box);
		click(ag, R.id.button2);
		InputMemberInfoActivity mi = next(InputMemberInfoActivity.class);
		// fillMember's values pass every member rule, so the tap goes through to the setting
		// screen.
		fillMember(mi, lastNameKanji);
		click(mi, R.id.button2);
		return next(InputSettingActivity.class);
	}

	protected static void fillMember(Activity mi, String lastNameKanji) {
		type(mi, R.id.input_familyname_kanji, lastNameKanji);
		type(mi, R.id.input_firstname_kanji, "太郎");
		type(mi, R.id.input_familyname_kana, "ヤマダ");
		type(mi, R.id.input_firstname_kana, "タロウ");
		type(mi, R.id.input_birthDay, "19800101");
		type(mi, R.id.input_postnumber, "1000001");
		type(mi, R.id.input_cellphone_number, "09012345678");
		type(mi, R.id.input_gmail_address, "Taro@Example.com");
		// Both optional fields are left empty, and the rules accept them that way.
		type(mi, R.id.input_phone_number, "");
		type(mi, R.id.input_pcemail_address, "");
		mi.findViewById(R.id.radioSexWomen).performClick();
		mi.findViewById(R.id.radioMailYes).performClick();
	}

	protected static void fillSetting(Activity st, boolean ms) {
		type(st, R.id.input_password, "123456");
		((android.widget.Spinner) st.findViewById(R.id.spinner1)).setSelection(2);
		type(st, R.id.remind_answer, "Pochi");
		// When ms is false, radioTeikiYes stays unchosen.
		if (ms) {
			st.findViewById(R.id.radioTeikiYes).performClick();
		}
	}
}
