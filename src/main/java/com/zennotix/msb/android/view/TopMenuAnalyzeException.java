/*
 * Carries a message id and a keyword for a failed menu analysis. getMessage(Context) builds the
 * localized run-error text and, for ids 1 and 2 only, appends a non-null keyword in parentheses.
 */
package com.zennotix.msb.android.view;

import android.content.Context;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;

public class TopMenuAnalyzeException extends Exception {

	public static final int MSGID_SP0001 = 1;
	public static final int MSGID_SP0002 = 2;

	private static final long serialVersionUID = 1L;

	private int mMsgID;
	private String mKeyword;

	public TopMenuAnalyzeException(int msgID, String keyword) {
		mMsgID = msgID;
		mKeyword = keyword;
	}

	public String getMessage(Context context) {
		String errMsg = UtilTools.getString(context, R.string.ERRMSG_RUN);
		// Any other id, or a null keyword, gives only the base text: keyword "menu" with id 1
		// gives the base text followed by "(menu)".
		if (mMsgID == MSGID_SP0001 || mMsgID == MSGID_SP0002) {
			if (mKeyword != null)
				errMsg += "(" + mKeyword + ")";
		}
		return errMsg;
	}
}
