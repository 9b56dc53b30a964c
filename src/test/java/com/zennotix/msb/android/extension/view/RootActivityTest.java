/*
 * Runs the launcher under Robolectric through AppHarness, reading its stack, services and texts()
 * to check the state after start-up. A normal launch leaves only MainActivity and a MainService. A
 * denied permission leaves no activity and no service. A MainService that is already running makes
 * MainActivity show a start-up error. The harness is closed after each test.
 */
package com.zennotix.msb.android.extension.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zennotix.msb.android.AppHarness;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.system.MainService;
import com.zennotix.msb.android.view.MainActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	private final AppHarness host = new AppHarness();

	@After
	public void close() {
		host.close();
	}

	@Test
	public void launcherStartsMainActivityAndService() {
		host.launch(null);
		assertTrue(host.top() instanceof MainActivity);
		// RootActivity has finished after handing over, so MainActivity is the only activity left.
		assertEquals(1, host.stack.size());
		assertNotNull(host.service(MainService.class));
	}

	@Test
	public void firstLaunchAsksEachPermissionAndADenialEnds() {
		// With both permissions denied, the launcher asks for GET_ACCOUNTS first and asks for
		// CALL_PHONE only after that answer.
		shadowOf(host.app).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
		Activity root = host.launch(null);
		assertArrayEquals(new String[] { Manifest.permission.GET_ACCOUNTS },
				shadowOf(root).getLastRequestedPermission().requestedPermissions);
		host.answerPermission(root, true);
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE },
				shadowOf(root).getLastRequestedPermission().requestedPermissions);
		// Refusing CALL_PHONE ends everything: neither an activity nor a service is left.
		host.answerPermission(root, false);
		assertTrue(host.stack.isEmpty());
		assertTrue(host.services.isEmpty());
	}

	@Test
	public void backAfterTheStartupErrorAsksToQuit() {
		// MainService runs already: a fresh MainActivity stops it and shows the error with no proc
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(host.app, MainService.class);
		// setServices makes the ActivityManager report MainService as running already when
		// MainActivity starts.
		shadowOf(host.app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(running));
		host.launch(null);
		Activity main = host.top();
		assertTrue(host.texts().contains(main.getString(R.string.ERRMSG_PROCESS_WRONG_INITIAL)));
		// OK closes the dialog; a Back pressed before the activity is gone reaches it
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Back is sent right after OK, before the activity has gone, and must bring up the quit
		// question instead of being lost.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.msg_endchk),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
