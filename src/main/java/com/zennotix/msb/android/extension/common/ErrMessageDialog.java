package com.zennotix.msb.android.extension.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zennotix.msb.android.common.UtilTools;

/**
 * An error or notice with one OK button, not cancelable. BaseActivity keeps one and shows it again
 * on each screen's resume until the OK listener has run.
 */
public class ErrMessageDialog {
	private final String mTitle;
	private final String mMessage;
	private final DialogInterface.OnClickListener mListener;
	private AlertDialog mDialog = null;

	public ErrMessageDialog(String title, String message, DialogInterface.OnClickListener listener) {
		mTitle = title;
		mMessage = message;
		mListener = listener;
	}

	public void show(Activity activity) {
		hide(activity);
		// A finishing screen cannot hold a window; the next screen's resume shows the dialog.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		mDialog = UtilTools.showDialog(activity, UtilTools.DLG_TYPE_WARNING, mTitle, mMessage, mListener);
	}

	public void hide(Activity activity) {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
