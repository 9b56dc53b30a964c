package com.zennotix.msb.android.extension.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a page in the browser from a screen, as MainService.procLaunchBrowser does from the service.
 */
public class StartBrowser {
	/**
	 * @return false when no application can show the page
	 */
	public static boolean startBrowser(Activity activity, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}
}
