package com.zennotix.msb.android.extension.common;

import android.app.Activity;
import android.net.Uri;

/** TODO(issue 5) */
public class StartBrowser {
	public static void startBrowser(Activity activity, Uri uri) {
	}
}
