package com.zennotix.msb.android.extension.register.common;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps the outcome of one AsyncHttpConnection request: the HTTP status (-1 while there is no
 * answer), the answer's XML as element name to text, the error code (HTTPThread's codes) and the
 * message id FpcHttpClient sets when its fingerprint check refuses the server.
 */
public class AsyncHttpConnectionResponseHandler implements ResponseHandler<HashMap<String, String>> {
	private int mStatus = -1;
	private HashMap<String, String> mResult = new HashMap<String, String>();
	private String mErrorCode = null;
	private String mMsgId = null;

	@Override
	public HashMap<String, String> handleResponse(HttpResponse response) throws IOException {
		if (response == null) {
			mErrorCode = "1-0-1";
			throw new IOException();
		}
		int status = response.getStatusLine().getStatusCode();
		if (!AsyncHttpConnection.allowHttpStatus(status)) {
			// Not an answer of the service: its body is not read.
			mStatus = status;
			mErrorCode = "2-10-" + status;
			return mResult;
		}
		byte[] body;
		try {
			HttpEntity entity = response.getEntity();
			body = (entity == null) ? new byte[0] : EntityUtils.toByteArray(entity);
		} catch (IOException e) {
			mErrorCode = "1-0-1";
			throw e;
		}
		mStatus = status;
		mResult = parse(body);
		return mResult;
	}

	/**
	 * Every element without child elements gives one entry (an empty element gives ""); the root's
	 * name is not kept. A body that is not XML gives what was read before the fault.
	 */
	private static HashMap<String, String> parse(byte[] body) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// The encoding comes from the XML declaration (UTF-8 without one).
			parser.setInput(new ByteArrayInputStream(body), null);
			String name = null;
			StringBuilder text = new StringBuilder();
			for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG) {
					name = parser.getName();
					text.setLength(0);
				} else if (ev == XmlPullParser.TEXT) {
					text.append(parser.getText());
				} else if (ev == XmlPullParser.END_TAG) {
					if (name != null && name.equals(parser.getName())) {
						map.put(name, text.toString());
					}
					name = null;
				}
			}
		} catch (Exception e) {
			// keep what was read
		}
		return map;
	}

	public int getStatus() {
		return mStatus;
	}

	public HashMap<String, String> getResult() {
		return mResult;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public void setErrorCode(String errorCode) {
		mErrorCode = errorCode;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mMsgId = msgId;
	}
}
