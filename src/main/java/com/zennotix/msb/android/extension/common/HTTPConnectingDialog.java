package com.zennotix.msb.android.extension.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;

/**
 * The spinner shown while a registration request runs; not cancelable, like ActivityProcBase's
 * progress dialog. Shown again on the resume of the screen in front.
 */
public class HTTPConnectingDialog {
	private ProgressDialog mDialog = null;

	public void show(Activity activity) {
		hide();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		mDialog = new ProgressDialog(activity);
		mDialog.setMessage(UtilTools.getString(activity, R.string.msg_wait));
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setCancelable(false);
		mDialog.show();
	}

	public void hide() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
