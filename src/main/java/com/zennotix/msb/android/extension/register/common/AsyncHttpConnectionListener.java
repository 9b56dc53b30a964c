package com.zennotix.msb.android.extension.register.common;

/** TODO(issue 5) */
public interface AsyncHttpConnectionListener {
	void onPreExecuteCore();

	void onPostExecuteCore();
}
