package com.zennotix.msb.android.extension.register.common;

import android.os.AsyncTask;
import android.util.Pair;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/** TODO(issue 5) */
public class AsyncHttpConnection extends AsyncTask<String, Void, Void> {
	public static boolean allowHttpStatus(int status) {
		return false;
	}

	public void setRequestHTTPMethod(char method) {
	}

	public void setRequestMIMEType(String type) {
	}

	public void setRequestURL(URL url) {
	}

	public void setRequestHTTPBody(String root, ArrayList<Pair<String, String>> params) {
	}

	public void setListener(AsyncHttpConnectionListener listener) {
	}

	public int getHTTPStatus() {
		return -1;
	}

	public HashMap<String, String> getHTTPResultXMLList() {
		return null;
	}

	public String getMsgId() {
		return null;
	}

	public String getErrorCode() {
		return null;
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}
}
