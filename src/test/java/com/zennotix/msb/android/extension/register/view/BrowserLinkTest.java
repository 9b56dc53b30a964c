/*
 * Drives the top and agreement screens against RegistrationServer. Through the next started
 * intent, it checks that each link opens the browser on the URL from its string resource. A
 * service-check answer with status 600 first shows the server's title, then opens the transfer URL
 * it names. Registered members are sent to MainActivity with the member page in the load
 * parameter.
 */
package com.zennotix.msb.android.extension.register.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.view.MainActivity;

import org.junit.Test;

/** Job 5: the pages opened in the browser; the way to the member pages for registered users. */
public class BrowserLinkTest extends RegisterTestBase {

	/**
	 * Takes the next started intent off the queue, so successive calls check launches in the order
	 * they happened.
	 */
	private static void assertBrowser(String url) {
		Intent i = nextIntent();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(url, i.getDataString());
	}

	@Test
	public void linksOpenTheBrowser() throws Exception {
		TopActivity top = top(QUERY);
		click(top, R.id.detail_comment);
		assertBrowser(top.getString(R.string.Link_Top_Mail_Details));
		click(top, R.id.zennoTix_enter);
		AgreementActivity ag = next(AgreementActivity.class);
		// The explanation's markup is shown as formatting, not as text.
		assertEquals("Member agreement", ((TextView) ag.findViewById(R.id.register_agreement_textview_green))
				.getText().toString().split("\n")[0]);
		click(ag, R.id.agreement_member);
		assertBrowser(top.getString(R.string.Link_Agreement_Member));
		click(ag, R.id.agreement_railway);
		assertBrowser(top.getString(R.string.Link_Agreement_TrainUse));

		// Status 600 of the service check: a notice, then the page the server names.
		answerAlways(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><R><SC_Status>600</SC_Status>"
				+ "<CM_TimeStamp>2025010112000001</CM_TimeStamp><SC_MessageTitle>Please update</SC_MessageTitle>"
				+ "<SC_Message>A newer version is needed.</SC_Message>"
				+ "<SP_TransferUrl>http://127.0.0.1:18080/update.html</SP_TransferUrl></R>");
		// The fixed answer now serves every request, so this second tap on the same top screen
		// gets status 600.
		click(top, R.id.zennoTix_enter);
		assertEquals("Please update", dialogTitle());
		ok();
		assertBrowser("http://127.0.0.1:18080/update.html");
	}

	@Test
	public void registeredMembersGoToTheMemberPages() {
		TopActivity top = top(QUERY);
		click(top, R.id.registered_members);
		Intent main = nextIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The member page travels as the load query parameter of the intent's data URI.
		assertEquals(top.getString(R.string.Link_Top_RegisteredMembers),
				Uri.parse(main.getDataString()).getQueryParameter("load"));
	}
}
