package com.zennotix.msb.android.extension.register.common;

/**
 * Told by AsyncHttpConnection, on the UI thread, before the request starts and after it ended.
 */
public interface AsyncHttpConnectionListener {
	void onPreExecuteCore();

	void onPostExecuteCore();
}
