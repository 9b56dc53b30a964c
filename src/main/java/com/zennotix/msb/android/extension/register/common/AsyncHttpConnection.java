package com.zennotix.msb.android.extension.register.common;

import android.os.AsyncTask;
import android.util.Pair;

import com.zennotix.msb.android.common.HTTPThread;
import com.zennotix.msb.android.common.MyApp;
import com.zennotix.msb.android.common.UtilTools;

import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * One request of the registration service (and the top menu's), run off the UI thread through
 * FpcHttpClient. The body is a flat XML document: the root element holding one element per
 * name/value pair, in order. The listener is called on the UI thread; a cancelled request does not
 * call it.
 */
public class AsyncHttpConnection extends AsyncTask<String, Void, Void> {
	private static final String CHARSET = "UTF-8";

	private int mMethod = 0;
	private String mMIMEType = "text/xml";
	private URL mURL = null;
	private String mBody = "";
	private AsyncHttpConnectionListener mListener = null;
	private final AsyncHttpConnectionResponseHandler mHandler = new AsyncHttpConnectionResponseHandler();

	/**
	 * The HTTP statuses the service answers with a body: 200, 500 and the maintenance answers 600
	 * and 601.
	 */
	public static boolean allowHttpStatus(int status) {
		return status == HttpStatus.SC_OK || status == 500 || status == 600 || status == 601;
	}

	/**
	 * @param method 0 = GET, anything else POST (HTTPThread's convention)
	 */
	public void setRequestHTTPMethod(int method) {
		mMethod = method;
	}

	public void setRequestMIMEType(String type) {
		mMIMEType = type;
	}

	public void setRequestURL(URL url) {
		mURL = url;
	}

	public void setRequestHTTPBody(String root, ArrayList<Pair<String, String>> params) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + CHARSET + "\"?>");
		sb.append('<').append(root).append('>');
		for (Pair<String, String> p : params) {
			sb.append('<').append(p.first).append('>');
			appendEscaped(sb, p.second);
			sb.append("</").append(p.first).append('>');
		}
		sb.append("</").append(root).append('>');
		mBody = sb.toString();
	}

	private static void appendEscaped(StringBuilder sb, String value) {
		if (value == null) {
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c); break;
			}
		}
	}

	public void setListener(AsyncHttpConnectionListener listener) {
		mListener = listener;
	}

	public AsyncHttpConnectionListener getListener() {
		return mListener;
	}

	public int getHTTPStatus() {
		return mHandler.getStatus();
	}

	public HashMap<String, String> getHTTPResultXMLList() {
		return mHandler.getResult();
	}

	public String getMsgId() {
		return mHandler.getMsgId();
	}

	public String getErrorCode() {
		return mHandler.getErrorCode();
	}

	@Override
	protected void onPreExecute() {
		if (mListener != null) {
			mListener.onPreExecuteCore();
		}
	}

	@Override
	protected Void doInBackground(String... params) {
		FpcHttpClient client = new FpcHttpClient();
		try {
			HttpConnectionParams.setSoTimeout(client.getParams(), HTTPThread.readTimeout());

			HttpUriRequest request;
			if (mMethod == 0) {
				request = new HttpGet(mURL.toURI());
			} else {
				HttpPost post = new HttpPost(mURL.toURI());
				StringEntity entity = new StringEntity(mBody, CHARSET);
				entity.setContentType(mMIMEType + "; charset=" + CHARSET);
				post.setEntity(entity);
				request = post;
			}
			if (UtilTools.strUserAgent != null) {
				request.setHeader("User-Agent", UtilTools.strUserAgent);
			}
			client.execute(request, mHandler);
		} catch (Exception e) {
			UtilTools.log_out(MyApp.getContext(), getClass().getSimpleName() + " : " + e.toString());
			// A code the handler set (or the fingerprint check's message id) is kept.
			if (mHandler.getErrorCode() == null && mHandler.getMsgId() == null) {
				mHandler.setErrorCode(e instanceof SocketTimeoutException ? "2-7" : "1-0-1");
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null) {
			mListener.onPostExecuteCore();
		}
	}
}
