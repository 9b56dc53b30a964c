package com.zennotix.msb.android.extension.register.common;

/** TODO(issue 5) */
public class AsyncHttpConnectionResponseHandler {
	public void setMsgId(String msgId) {
	}

	public void setErrorCode(String errorCode) {
	}
}
