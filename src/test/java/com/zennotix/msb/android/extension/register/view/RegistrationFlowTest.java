/*
 * Drives the registration screens under Robolectric, using helpers inherited from
 * RegisterTestBase. Each test starts TopActivity with a query string, then moves on by building
 * the activity named in the last started intent. Card members pass through InputCardInfoActivity,
 * and sometimes InputSecurityCodeActivity, before ConfirmationActivity; easy members skip the card
 * screens. The UserData singleton holds the card's IDm while registration is open and is expected
 * to be "" again after Back, after a finished registration and after a permission failure. A
 * permission lost while paused sets the static BaseActivity.mPermissionBootError, which makes
 * later screens finish as soon as they are created.
 */
package com.zennotix.msb.android.extension.register.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.common.ActivityScheme;
import com.zennotix.msb.android.extension.register.common.UserData;
import com.zennotix.msb.android.view.MainActivity;

import java.net.URI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Jobs 1-3: in from a script's activity:// load, out by Back; card member; easy member. Job 6: the
 * screens' permission re-check.
 */
public class RegistrationFlowTest extends RegisterTestBase {

	@Test
	public void scriptOpensRegistrationAndBackEndsIt() throws Exception {
		// The intent ProcLoad builds for load("activity://...").
		URI uri = new URI("activity://extension.register.view.TopActivity?" + QUERY);
		// isBootable accepts the TopActivity host and refuses the two other names tried here, so a
		// script can neither load the launcher activity nor jump straight into
		// ConfirmationActivity.
		assertTrue(ActivityScheme.isBootable(uri.getHost()));
		assertFalse(ActivityScheme.isBootable("view.MainActivity"));
		assertFalse(ActivityScheme.isBootable("extension.register.view.ConfirmationActivity"));
		Intent i = new Intent();
		// The class name is the package joined with the URI host, for example PKG +
		// ".extension.register.view.TopActivity".
		i.setClassName(PKG, PKG + "." + uri.getHost());
		// TopActivity reads its start data from this extra, not from the intent's data URI, and
		// the IDm checked just below comes from it.
		i.putExtra("ActivityScheme-QueryString", uri.getQuery());
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		TopActivity top = Robolectric.buildActivity(TopActivity.class, i).setup().get();
		assertEquals("0123456789ABCDEF", UserData.getInstance().getIDm());

		// Back does not end the flow at once: a dialog titled with the app name asks first, and
		// only its OK finishes TopActivity and empties the IDm.
		top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(top.isFinishing());
		assertEquals(top.getString(R.string.app_name), dialogTitle());
		ok();
		assertTrue(top.isFinishing());
		assertEquals("", UserData.getInstance().getIDm());
	}

	@Test
	public void startWithoutCardDataIsRefused() {
		// A query with only idm and msbversion lacks the card data, so TopActivity shows a message
		// and finishes when OK is pressed.
		TopActivity top = top("idm=0123&msbversion=1.0");
		ok();
		assertTrue(top.isFinishing());
	}

	@Test
	public void cardMemberRegisters() {
		InputSettingActivity st = toSetting(R.id.zennoTix_enter, "山田");
		fillSetting(st, true);
		click(st, R.id.button2);
		InputCardInfoActivity card = next(InputCardInfoActivity.class);
		type(card, R.id.input_creditcard_number, "4242424242424242");
		type(card, R.id.card_limit_month, "3");
		type(card, R.id.card_limit_year, "39");
		// The month "3" and year "39" typed here come back on the confirmation as "03/39", with
		// the month padded to two digits.
		click(card, R.id.button2);
		// Even last digit: no security code asked.
		ConfirmationActivity conf = next(ConfirmationActivity.class);
		assertEquals("03/39", text(conf, R.id.txt_cardperiod));
		// Index 2 of the question list, the sex and the media change are the values fillSetting
		// entered on the setting screen.
		assertEquals(conf.getResources().getStringArray(R.array.registerSecretQuestionList)[2],
				text(conf, R.id.txt_remindquestion));
		assertEquals("Female", text(conf, R.id.txt_sex));
		assertEquals("Change", text(conf, R.id.txt_mediachange));

		// Going back to the card screen keeps the number typed before, so only the field that
		// changes has to be typed again.
		click(conf, R.id.btn_back_to_cardinfo);
		card = next(InputCardInfoActivity.class);
		assertEquals("4242424242424242", text(card, R.id.input_creditcard_number));
		// The last digit is odd (1, against 2 before), so the card screen now asks for a security
		// code and InputSecurityCodeActivity comes between card and confirmation.
		type(card, R.id.input_creditcard_number, "4111111111111111");
		click(card, R.id.button2);
		InputSecurityCodeActivity code = next(InputSecurityCodeActivity.class);
		type(code, R.id.input_security_code, "123");
		click(code, R.id.button2);
		conf = next(ConfirmationActivity.class);
		click(conf, R.id.button2);
		// The server's reply gives user number 1000001, which must appear in MainActivity's load
		// URL.
		assertMain("1000001");
	}

	@Test
	public void backWhileTheCardIsCheckedDropsTheReply() {
		InputSettingActivity st = toSetting(R.id.zennoTix_enter, "山田");
		fillSetting(st, true);
		click(st, R.id.button2);
		Intent i = nextIntent();
		assertEquals(InputCardInfoActivity.class.getName(), i.getComponent().getClassName());
		// The card screen is built by hand instead of through next, so that its controller can be
		// paused, stopped and destroyed before the reply is handled.
		ActivityController<InputCardInfoActivity> c = Robolectric.buildActivity(InputCardInfoActivity.class, i).setup();
		type(c.get(), R.id.input_creditcard_number, "4242424242424242");
		type(c.get(), R.id.card_limit_month, "3");
		type(c.get(), R.id.card_limit_year, "39");
		// The reply waits on the main looper while the user goes back.
		c.get().findViewById(R.id.button2).performClick();
		// button2 has sent the card check; button1 goes back while that reply still waits on the
		// looper.
		c.get().findViewById(R.id.button1).performClick();
		c.pause().stop().destroy();
		// idle() runs the pending reply only after the screen is destroyed, and no further screen
		// may be started from it.
		idle();
		assertNull(nextIntent());
	}

	@Test
	public void easyMemberRegistersWithoutCard() {
		InputSettingActivity st = toSetting(R.id.enter_easy_btn, "山田");
		// The easy path's setting screen has no radioGroupTeiki, and its confirmation screen has
		// no card number field.
		assertNull(st.findViewById(R.id.radioGroupTeiki));
		fillSetting(st, false);
		click(st, R.id.button2);
		ConfirmationActivity conf = next(ConfirmationActivity.class);
		assertNull(conf.findViewById(R.id.txt_cardnumber));
		assertEquals("taro@example.com", text(conf, R.id.txt_mobilemailaddress));
		click(conf, R.id.button2);
		assertMain("1000001");
	}

	@Test
	public void screensRecheckPermissionsOnResume() {
		ActivityController<TopActivity> c = Robolectric.buildActivity(
				TopActivity.class, new Intent().putExtra("ActivityScheme-QueryString", QUERY)).setup();
		// Denying CALL_PHONE after setup is like the user revoking it in the system settings while
		// the app is paused; the resume that follows has to notice it.
		shadowOf(c.get().getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
		c.pause().resume();
		assertEquals(c.get().getString(R.string.ERRMSG_PERMISSIONS_DIALOG_RESUME),
				String.valueOf(shadowOf(dialog()).getMessage()));
		ok();
		// The flag is static, so it outlives this activity; that is why the AgreementActivity
		// created below finishes during create().
		assertTrue(BaseActivity.mPermissionBootError);
		assertTrue(c.get().isFinishing());
		assertEquals("", UserData.getInstance().getIDm());
		// Any screen opened afterwards closes at once.
		assertTrue(Robolectric.buildActivity(AgreementActivity.class).create().get().isFinishing());
	}

	private static String text(Activity a, int id) {
		// An id missing from the layout gives a NullPointerException here, so the test fails at
		// that point.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** MainActivity is started with the load URL the server gave and the new user number. */
	private static void assertMain(String userNumber) {
		Intent main = nextIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The load URL travels as the "load" query parameter of the intent's data, and the splash
		// layout id as a decimal string extra.
		assertEquals("http://127.0.0.1:18080/registered?UserNumber=" + userNumber,
				Uri.parse(main.getDataString()).getQueryParameter("load"));
		assertEquals(Integer.toString(R.layout.splash2), main.getStringExtra("SplashLayoutID"));
		assertEquals("", UserData.getInstance().getIDm());
	}
}
