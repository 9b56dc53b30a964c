package com.zennotix.msb.android.extension.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.zennotix.msb.android.AppHarness;
import com.zennotix.msb.android.system.MainService;
import com.zennotix.msb.android.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(1, host.stack.size());
		assertNotNull(host.service(MainService.class));
	}

	@Test
	public void firstLaunchAsksEachPermissionAndADenialEnds() {
		shadowOf(host.app).denyPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
		Activity root = host.launch(null);
		assertArrayEquals(new String[] { Manifest.permission.GET_ACCOUNTS },
				shadowOf(root).getLastRequestedPermission().requestedPermissions);
		host.answerPermission(root, true);
		assertArrayEquals(new String[] { Manifest.permission.CALL_PHONE },
				shadowOf(root).getLastRequestedPermission().requestedPermissions);
		host.answerPermission(root, false);
		assertTrue(host.stack.isEmpty());
		assertTrue(host.services.isEmpty());
	}
}
