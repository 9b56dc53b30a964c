package com.zennotix.msb.android.extension.common;

import android.app.Activity;

/** TODO(issue 5) */
public class HTTPConnectingDialog {
	public void show(Activity activity) {
	}

	public void hide() {
	}
}
