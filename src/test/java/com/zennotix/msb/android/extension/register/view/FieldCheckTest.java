/*
 * Types values into the member, setting, card and security-code screens, taps the forward button
 * and checks the outcome. A refused screen shows the data-check dialog, lists the failing item
 * numbers in UserData, shows the error message and marks each failing field. An accepted screen
 * starts the next one. The last two tests change the server: RegistrationServer's 401, 402 and 903
 * answers send the user back to an earlier screen, and fixed HTTP statuses, a stopped server and a
 * timeout each end in a dialog.
 */
package com.zennotix.msb.android.extension.register.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.DataCheckFunction;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.register.common.RegisterDataCheckFunction;
import com.zennotix.msb.android.extension.register.common.UserData;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Job 4: the screens' field rules, and the server answers that send the user back. */
public class FieldCheckTest extends RegisterTestBase {

	/**
	 * A refusal starts no screen. The assertion message is the field's resource name, so a failure
	 * names the unmarked field. ok() dismisses the dialog so the next tap starts clean.
	 */
	private static void assertRefused(Activity a, String items, int... fields) {
		assertNull(nextIntent());
		assertEquals(a.getString(R.string.ERRMSG_REGISTER_COMMON_DATACHECK_TITLE), dialogTitle());
		assertEquals(items, UserData.getInstance().getErrorItemString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.input_check_error_message).getVisibility());
		for (int f : fields) {
			assertTrue(a.getResources().getResourceEntryName(f), marked(a.findViewById(f)));
		}
		ok();
	}

	@Test
	public void memberInformationRules() {
		// The forward button stays disabled until the agreement box is ticked.
		click(top(QUERY), R.id.enter_easy_btn);
		AgreementActivity ag = next(AgreementActivity.class);
		assertFalse(ag.findViewById(R.id.button2).isEnabled());
		click(ag, R.id.agreement_check_box);
		assertTrue(ag.findViewById(R.id.button2).isEnabled());
		click(ag, R.id.button2);
		InputMemberInfoActivity mi = next(InputMemberInfoActivity.class);
		type(mi, R.id.input_familyname_kanji, "Yamada");
		// Eleven kanji take 22 Shift_JIS bytes, above the 20-byte limit; the ten used later take
		// exactly 20 and pass.
		type(mi, R.id.input_firstname_kanji, "太郎太郎太郎太郎太郎太");
		type(mi, R.id.input_familyname_kana, "やまだ");
		type(mi, R.id.input_birthDay, "19800230");
		type(mi, R.id.input_postnumber, "123456");
		type(mi, R.id.input_cellphone_number, "0901234567");
		type(mi, R.id.input_phone_number, "03-1234");
		type(mi, R.id.input_pcemail_address, "ｐｃ");
		click(mi, R.id.button2);
		// The gmail field and the mail radio are marked even though this test never fills them,
		// and item 4 is not in the list.
		assertRefused(mi, "1,2,3,5,6,7,8,9,10", R.id.input_familyname_kanji, R.id.input_firstname_kanji,
				R.id.input_familyname_kana, R.id.input_birthDay, R.id.input_postnumber, R.id.input_cellphone_number,
				R.id.input_gmail_address, R.id.input_phone_number, R.id.input_pcemail_address, R.id.radioMailYes);
		// The refused values stay both in UserData and on screen.
		assertEquals("Yamada", UserData.getInstance().getLastNameKanji());
		assertEquals("Yamada", ((TextView) mi.findViewById(R.id.input_familyname_kanji)).getText().toString());
		// The sex radio is not marked, even though neither choice has been made.
		assertFalse(marked(mi.findViewById(R.id.radioSexMan)));

		// Limits: 20 Shift_JIS bytes, today's date, a birthday after 1900-01-01.
		fillMember(mi, "山田");
		type(mi, R.id.input_firstname_kanji, "太郎太郎太郎太郎太郎");
		// 1900-01-01 itself is refused, as item 3 alone, so a birthday must be later. Today's
		// date, typed as GetDay's yyyymmdd digits, passes.
		type(mi, R.id.input_birthDay, "19000101");
		click(mi, R.id.button2);
		assertRefused(mi, "3", R.id.input_birthDay);
		type(mi, R.id.input_birthDay, Integer.toString(DataCheckFunction.GetDay()));
		click(mi, R.id.button2);
		next(InputSettingActivity.class);
		// Once the screen is accepted, the mark from the earlier refusal is gone.
		assertFalse(marked(mi.findViewById(R.id.input_firstname_kanji)));
	}

	@Test
	public void settingCardAndSecurityCodeRules() {
		InputSettingActivity st = toSetting(R.id.zennoTix_enter, "山田");
		// Five digits and an empty answer, with no spinner choice and radioTeikiYes not clicked,
		// give items 11 to 14.
		type(st, R.id.input_password, "12345");
		type(st, R.id.remind_answer, "");
		click(st, R.id.button2);
		assertRefused(st, "11,12,13,14", R.id.input_password, R.id.spinner1, R.id.remind_answer, R.id.radioTeikiYes);
		fillSetting(st, true);
		// Nine digits and a 21-kana answer are refused, while six digits (from fillSetting) and
		// eight pass.
		type(st, R.id.input_password, "123456789");
		type(st, R.id.remind_answer, "あいうえおかきくけこさしすせそたちつてとな");
		click(st, R.id.button2);
		assertRefused(st, "11,13", R.id.input_password, R.id.remind_answer);
		fillSetting(st, true);
		type(st, R.id.input_password, "12345678");
		click(st, R.id.button2);
		// setSelection(2) in fillSetting arrives as remind question 2.
		assertEquals(2, UserData.getInstance().getRemindQuestion());

		InputCardInfoActivity card = next(InputCardInfoActivity.class);
		// Seventeen digits, month 13 and a one-digit year are refused as items 15 and 16.
		type(card, R.id.input_creditcard_number, "42424242424242420");
		type(card, R.id.card_limit_month, "13");
		type(card, R.id.card_limit_year, "3");
		click(card, R.id.button2);
		assertRefused(card, "15,16", R.id.input_creditcard_number, R.id.card_limit_month, R.id.card_limit_year);
		type(card, R.id.input_creditcard_number, "4111111111111111");
		type(card, R.id.card_limit_month, "12");
		type(card, R.id.card_limit_year, "39");
		click(card, R.id.button2);

		InputSecurityCodeActivity code = next(InputSecurityCodeActivity.class);
		// Two digits, five digits and a letter are each refused as item 17, and the dialog is
		// dismissed after every one.
		for (String bad : new String[] {"12", "12345", "12a"}) {
			type(code, R.id.input_security_code, bad);
			click(code, R.id.button2);
			assertRefused(code, "17", R.id.input_security_code);
		}
		// The typed code stays out of the saved state (a parcel the system keeps).
		type(code, R.id.input_security_code, "9876");
		Bundle saved = new Bundle();
		code.onSaveInstanceState(saved);
		Parcel parcel = Parcel.obtain();
		saved.writeToParcel(parcel, 0);
		// Parcel stores strings as UTF-16, so the marshalled bytes are searched in that encoding.
		assertFalse(new String(parcel.marshall(), StandardCharsets.UTF_16LE).contains("9876"));
		parcel.recycle();
		type(code, R.id.input_security_code, "1234");
		click(code, R.id.button2);
		next(ConfirmationActivity.class);
		assertEquals("1234", UserData.getInstance().getCardSecurityCode());

		// An expiry month typed without its zero: next January is still usable.
		String nextYear = Integer.toString(DataCheckFunction.GetDay() / 10000 % 100 + 1);
		// GetDay() / 10000 % 100 + 1 keeps the last two digits of the year and adds one; a year
		// ending in 25 gives 26. Month "1" of that year still counts as usable.
		assertTrue(RegisterDataCheckFunction.UsableCreditCardCheck(nextYear, "1"));
	}

	@Test
	public void serverAnswersSendTheUserBack() {
		// 髙 is a character the server replaces; it comes back as 高 on the member screen below.
		InputSettingActivity st = toSetting(R.id.zennoTix_enter, "髙橋");
		fillSetting(st, true);
		// The & is replaced as well, by the full-width ＆, as the UserData check further down
		// shows.
		type(st, R.id.remind_answer, "Tom & Jerry");
		click(st, R.id.button2);
		InputCardInfoActivity card = next(InputCardInfoActivity.class);
		// Fails the card company's check digit: 401 with EN_ErrorItem 15, back to the card screen.
		type(card, R.id.input_creditcard_number, "4242424242424241");
		type(card, R.id.card_limit_month, "1");
		type(card, R.id.card_limit_year, "39");
		click(card, R.id.button2);
		assertEquals("Card not accepted", dialogTitle());
		ok();
		// Only the card number is marked, not the month.
		card = next(InputCardInfoActivity.class);
		assertTrue(marked(card.findViewById(R.id.input_creditcard_number)));
		assertFalse(marked(card.findViewById(R.id.card_limit_month)));
		type(card, R.id.input_creditcard_number, "4242424242424242");
		click(card, R.id.button2);
		ConfirmationActivity conf = next(ConfirmationActivity.class);

		// The server replaces characters it does not store: 402 back to member information.
		click(conf, R.id.button2);
		assertEquals("Please check your entries", dialogTitle());
		ok();
		InputMemberInfoActivity mi = next(InputMemberInfoActivity.class);
		assertEquals("高橋", ((TextView) mi.findViewById(R.id.input_familyname_kanji)).getText().toString());
		assertTrue(marked(mi.findViewById(R.id.input_familyname_kanji)));
		assertEquals("Tom ＆ Jerry", UserData.getInstance().getRemindAnswer());

		// A ticket the server did not issue: 903, back to the top.
		UserData.getInstance().setAuthTicket("forged");
		click(conf, R.id.button2);
		assertEquals("Session expired", dialogTitle());
		ok();
		next(TopActivity.class);
	}

	@Test
	public void httpFailuresAndMaintenance() throws Exception {
		// HTTP 500 shows the title kept for code 2-10-500, then returns to the top screen.
		answerAlways(500, "");
		TopActivity top = top(QUERY);
		click(top, R.id.zennoTix_enter);
		assertEquals(ErrMsg.getTitleMsg("2-10-500"), dialogTitle());
		ok();
		next(TopActivity.class);

		// With SC_Status 901 the dialog takes the server's SC_MessageTitle, and the user again
		// goes back to the top screen.
		answerAlways(600, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><R><SC_Status>901</SC_Status>"
				+ "<SC_MessageTitle>Maintenance</SC_MessageTitle><SC_Message>Back at 6:00</SC_Message></R>");
		click(top, R.id.zennoTix_enter);
		assertEquals("Maintenance", dialogTitle());
		ok();
		next(TopActivity.class);

		// SC_Status 900 gives the generic server text, and the user stays where they are.
		answerAlways(601, "<R><SC_Status>900</SC_Status></R>");
		click(top, R.id.zennoTix_enter);
		assertServerError(top, "");

		answerAlways(404, "");
		click(top, R.id.zennoTix_enter);
		assertServerError(top, "2-10-404");

		// With the server stopped, nothing listens on the port and the code is 1-0-1. fixed is set
		// to null so that neither answerAlways nor tear-down stops it a second time.
		fixed.stop(0);
		fixed = null;
		click(top, R.id.zennoTix_enter);
		assertServerError(top, "1-0-1");

		// A TIMEOUT of 100 against a handler that sleeps 600 ms gives code 2-7. HttpServer picks
		// the longest matching context path, so only /register/prep is delayed and the other
		// requests still get the empty 200 answer.
		Bundle adf = new Bundle();
		adf.putString("TIMEOUT", "100");
		UtilTools.setADFParam(adf);
		answerAlways(200, "");
		fixed.createContext("/register/prep", ex -> {
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				// ends the answer
			}
			ex.close();
		});
		click(top, R.id.zennoTix_enter);
		// The parameters are reset right after the tap and before the assertions, so a failing
		// assertion cannot leave the short timeout in place.
		UtilTools.setADFParam(null);
		assertServerError(top, "2-7");
		// A link that is not a URL.
		assertNotNull(ErrMsg.getErrMsg("2-0"));
	}

	/** A dialog with the code's text (for "" the generic server text), and the user stays. */
	private static void assertServerError(Activity a, String code) {
		// String.valueOf turns a missing message into "null", so a mismatch shows up as a failed
		// equality.
		String msg = String.valueOf(shadowOf(dialog()).getMessage());
		if (code.isEmpty()) {
			assertEquals(a.getString(R.string.ERRMSG_REGISTER_COMMON_SERVER), msg);
		} else {
			// The assertion message is the code itself, so an unknown code is named when this
			// fails.
			assertNotNull(code, ErrMsg.getErrMsg(code));
			assertEquals(ErrMsg.getErrMsg(code), msg);
		}
		ok();
		// No screen is started, so the user stays on the current one.
		assertNull(nextIntent());
	}
}
