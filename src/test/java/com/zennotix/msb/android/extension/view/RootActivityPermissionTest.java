/*
 * Checks RootActivity's permission sequence under Robolectric by answering each system prompt by
 * hand. GET_ACCOUNTS is asked under request code 1, CALL_PHONE under 2 and READ_PHONE_STATE under
 * 3, one at a time, and a refusal finishes the launcher without starting a screen. Once every
 * permission is held, the launcher starts MainActivity, or the screen named through
 * RootActivity.setActiveActivity, and clears BaseActivity.mPermissionBootError. A
 * "phoneFirstCheck" flag in the "rootActivityPermissionInfo" preferences decides whether a refused
 * phone permission is asked again through an app dialog, which leads either to the system prompt
 * or to the app's settings page.
 */
package com.zennotix.msb.android.extension.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.extension.register.view.BaseActivity;
import com.zennotix.msb.android.extension.register.view.TopActivity;
import com.zennotix.msb.android.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 6: the launcher's permission routine. */
@RunWith(RobolectricTestRunner.class)
public class RootActivityPermissionTest {
	private static final String ACCOUNTS = Manifest.permission.GET_ACCOUNTS;
	private static final String PHONE = Manifest.permission.CALL_PHONE;
	private static final String STATE = Manifest.permission.READ_PHONE_STATE;
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		RootActivity.setActiveActivity(null);
		// The error flag is set to true so that a test can see the launcher clear it; the active
		// screen is reset because both values are static and would otherwise carry over from the
		// test before.
		BaseActivity.mPermissionBootError = true;
	}

	private RootActivity launch() {
		// setup() runs create, start and resume, which is where the permission check starts.
		return Robolectric.buildActivity(RootActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	/** The last request asked for exactly this permission under this code; answer it. */
	private static void answer(RootActivity r, String permission, int code, boolean grant) {
		PermissionsRequest req = shadowOf(r).getLastRequestedPermission();
		// Fails unless the pending prompt is the expected single permission under the expected
		// code; this is how the order 1, 2, 3 is checked.
		assertEquals(permission, req.requestedPermissions[0]);
		assertEquals(code, req.requestCode);
		if (grant) {
			// Granting in the shadow before the callback leaves the permission held afterwards, as
			// it would be after a real grant.
			shadowOf(r.getApplication()).grantPermissions(permission);
		}
		// As the system's delivery does, the request is no longer pending.
		ReflectionHelpers.setField(Activity.class, r, "mHasCurrentPermissionsRequest", false);
		r.onRequestPermissionsResult(code, new String[] {permission},
				new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
	}

	/** The next screen started, past the system's permission prompts. */
	private Intent started() {
		Intent i;
		do {
			// requestPermissions records ACTION_REQUEST_PERMISSIONS intents as started activities;
			// they are skipped, and the first real screen, or null, is returned.
			i = shadowOf(app).getNextStartedActivity();
		} while (i != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()));
		return i;
	}

	@Test
	public void allGrantedGoesOnToTheActiveScreen() {
		// With all three permissions already held, no prompt is shown and the launcher goes
		// straight on.
		shadowOf(app).grantPermissions(ACCOUNTS, PHONE, STATE);
		RootActivity r = launch();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(r.isFinishing());
		assertFalse(BaseActivity.mPermissionBootError);

		// While registration is open, the launcher goes back into it.
		RootActivity.setActiveActivity(TopActivity.class.getName());
		launch();
		assertEquals(TopActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void askedOneByOneAndARefusalEndsTheApp() {
		RootActivity r = launch();
		answer(r, ACCOUNTS, 1, true);
		// ACCOUNTS is granted and PHONE refused, so the launcher finishes, starts nothing and
		// records that the phone permission has been asked once.
		answer(r, PHONE, 2, false);
		assertTrue(r.isFinishing());
		assertNull(started());
		assertFalse(app.getSharedPreferences("rootActivityPermissionInfo", 0).getBoolean("phoneFirstCheck", true));

		// The phone state permission has no second-time dialog: always the system's prompt.
		shadowOf(app).grantPermissions(PHONE);
		// ACCOUNTS (granted above) and PHONE are now held, so the second launch asks only for
		// STATE, under code 3.
		r = launch();
		answer(r, STATE, 3, true);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void recreatedWhileThePromptShowsWaitsForItsAnswer() {
		ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class,
				new Intent(Intent.ACTION_MAIN)).setup();
		// The new screen's request is cancelled at once (the prompt is still up); the prompt's answer goes on.
		RootActivity r = c.recreate().get();
		// The recreated activity's own request is cancelled, yet it must not finish; the grant
		// answered to it then completes the sequence.
		assertFalse(r.isFinishing());
		shadowOf(app).grantPermissions(ACCOUNTS, PHONE, STATE);
		answer(r, ACCOUNTS, 1, true);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void askedAgainWithTheDialogAfterARefusal() {
		// phoneFirstCheck false together with a rationale to show selects the app's explanatory
		// dialog instead of the bare system prompt.
		app.getSharedPreferences("rootActivityPermissionInfo", 0).edit().putBoolean("phoneFirstCheck", false).commit();
		shadowOf(app).grantPermissions(ACCOUNTS);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
		RootActivity r = launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ERRMSG_PERMISSIONS_DIALOG_PHONE), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work started by the click run before the prompt is
		// answered.
		shadowOf(Looper.getMainLooper()).idle();
		answer(r, PHONE, 2, true);
		answer(r, STATE, 3, true);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

		// Refused for good: the dialog leads to the app's settings page.
		shadowOf(app).denyPermissions(PHONE);
		// Denied with no rationale to show means refused for good; the dialog then opens this
		// package's settings page and the launcher finishes.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, false);
		r = launch();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ERRMSG_PERMISSIONS_DIALOG_PHONE_SETTINGS), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = started();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:com.zennotix.msb.android", settings.getDataString());
		assertTrue(r.isFinishing());
	}
}
