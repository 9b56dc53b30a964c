package com.zennotix.msb.android.extension.common;

import android.app.Activity;
import android.content.DialogInterface;

/** TODO(issue 5) */
public class ErrMessageDialog {
	public ErrMessageDialog(String title, String message, DialogInterface.OnClickListener listener) {
	}

	public void show(Activity activity) {
	}

	public void hide(Activity activity) {
	}
}
