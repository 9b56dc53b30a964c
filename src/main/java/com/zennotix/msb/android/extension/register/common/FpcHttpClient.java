/*
 * Extends the Apache HTTP client so that, unless the fingerprint_check_enable string resource
 * reads "disable", each request must use https, and the server's certificate chain must hold a
 * public key whose SHA-1 digest is in the list from FingerprintList. execute records the caller's
 * AsyncHttpConnectionResponseHandler, checks the scheme and registers the request interceptor. The
 * interceptor runs on the open connection, takes the peer certificates from its SSL session and
 * compares each key digest, written as hex, with the list. On failure setError writes a message id
 * to the recorded handler, and the connection is aborted or an IOException is thrown.
 */
package com.zennotix.msb.android.extension.register.common;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.MyApp;
import com.zennotix.msb.android.common.UtilTools;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class FpcHttpClient extends DefaultHttpClient {
	private static final String SCHEME_HTTPS_URI = "https";
	/**
	 * Outcome of one check; the switch in the interceptor turns ServerSorry and FingerprintNg into
	 * different message ids.
	 */
	private enum FingerprintCheckResult { FingerprintOk, ServerSorry, FingerprintNg }
	/**
	 * Handler of the current execute call, set there before any check runs so setError can report
	 * to it; null when the handler is of another type, and then failures are only logged or
	 * thrown.
	 */
	private AsyncHttpConnectionResponseHandler mResponseHandler = null;

	/**
	 * Runs for each request sent while it is registered, on the connection taken from the context,
	 * so the SSL session and peer certificates can be read.
	 */
	private HttpRequestInterceptor requestIntercepter = new HttpRequestInterceptor(){
		@Override
		public void process( HttpRequest request, HttpContext context ) throws HttpException, IOException {
			ManagedClientConnection conn = null;

			FingerprintCheckResult result = FingerprintCheckResult.FingerprintNg;

			conn = (ManagedClientConnection)context.getAttribute(ExecutionContext.HTTP_CONNECTION);
			// Without the connection object there is no session to check, so the request fails
			// with the NG message.
			if(conn == null){
				setError(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_FINGERPRINT_NG_MSGID);
				throw new IOException();
			}

			try{
				result = doFingerprintCheck(conn);

				switch(result){
				case FingerprintOk:
					break;
				case ServerSorry:
					setError(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_SERVER_SORRY_MSGID);
					conn.abortConnection();
					break;

				case FingerprintNg:
				default:
					setError(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_FINGERPRINT_NG_MSGID);
					conn.abortConnection();
					break;
				}
			}
			catch (Exception e) {
				// Any exception thrown during the check counts as a mismatch: it is logged,
				// reported as NG and the connection is aborted.
				UtilTools.log_out(MyApp.getContext(), e.toString());
				setError(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_FINGERPRINT_NG_MSGID);
				conn.abortConnection();
			}
		}

		// Returns FingerprintNg when the connection has no SSL session, the peer is unverified or
		// presents no certificates; otherwise it returns FingerprintOk only if some certificate
		// matches the decrypted list.
		private FingerprintCheckResult doFingerprintCheck(final ManagedClientConnection conn){
			Certificate[] peerCerts = null;
			SSLSession sslSession = conn.getSSLSession();
			if(sslSession == null){
				return FingerprintCheckResult.FingerprintNg;
			}
			try {
				peerCerts = sslSession.getPeerCertificates();
			} catch (SSLPeerUnverifiedException e) {
				UtilTools.log_out(MyApp.getContext(), e.toString());
				return FingerprintCheckResult.FingerprintNg;
			}
			if(peerCerts == null || peerCerts.length==0){
				return FingerprintCheckResult.FingerprintNg;
			}

			boolean matched = false;
			if(fingerprintCheckForCerts(peerCerts, readFingerprintList())){
				matched = true;
			}

			if(matched){
				return FingerprintCheckResult.FingerprintOk;
			}
			else{
				return FingerprintCheckResult.FingerprintNg;
			}
		}


		// True as soon as any certificate in the chain matches, whatever its place in the chain; a
		// null or empty list fails every chain.
		private boolean fingerprintCheckForCerts( Certificate[] certs, String[] fpList ) {
			// 結果
			boolean result = false;

			if( fpList != null && fpList.length > 0 ){
				for (Certificate certificate : certs) {
					byte[] fp = getFingerprint( certificate );
					if( checkFingerprint( fpList, fp ) ){
						result = true;
						break;
					}
				}
			}

			return result;
		}
	};


	/**
	 * Turns the resource id into text, stores it as the handler's message id and clears its error
	 * code; does nothing when no handler was recorded.
	 */
	private void setError(final int id){
		if (mResponseHandler != null){
			mResponseHandler.setMsgId(MyApp.getContext().getString(id));
			mResponseHandler.setErrorCode(null);
		}
	}

	@Override
	public <T> T execute(final HttpUriRequest request,
							final ResponseHandler<? extends T> handler)
		throws IOException, ClientProtocolException{

		// The message id is cleared first so that a message left from an earlier request is not
		// reported for this one.
		if(handler instanceof AsyncHttpConnectionResponseHandler){
			mResponseHandler = (AsyncHttpConnectionResponseHandler)handler;
			mResponseHandler.setMsgId(null);
		}
		else{
			mResponseHandler = null;
		}

		try{
			// Any resource value other than "disable" turns the check on; an http URI then throws
			// here and becomes the NG message plus an IOException before anything is sent.
			if(!"disable".equals(MyApp.getContext().getString(R.string.fingerprint_check_enable))){
				if(!SCHEME_HTTPS_URI.equalsIgnoreCase(request.getURI().getScheme())){
					throw new Exception();
				}
				//interceptorをセット
				this.addRequestInterceptor(requestIntercepter);
			}
		}catch (Exception e){
			UtilTools.log_out(MyApp.getContext(), e.toString());
			setError(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_FINGERPRINT_NG_MSGID);
			throw new IOException();
		}

		return super.execute(request, handler);
	}

	/**
	 * サーバ証明書の公開鍵からフィンガープリントを取得します
	 * @param cert non-null
	 * @return フィンガープリント。取得できない場合はnullを返します。
	 */
	private byte[] getFingerprint( Certificate cert ){
		byte[] fingerprint = null;
		try {
			// Only the encoded public key is hashed, not the whole certificate, so a certificate
			// reissued with the same key keeps its fingerprint; on failure null is returned, which
			// checkFingerprint treats as no match.
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update( cert.getPublicKey().getEncoded() );
			fingerprint = digest.digest();
		} catch(NoSuchAlgorithmException e) {
			// ありえない
			UtilTools.log_out(MyApp.getContext(), e.toString());
		} catch(Exception e){
			UtilTools.log_out(MyApp.getContext(), e.toString());
		}
		return fingerprint;
	}


	private String[] readFingerprintList(){
		// The list is read and decrypted again on every check.
		return FingerprintList.decrypt(FingerprintList.read());
	}

	/**
	 * フィンガープリント照合
	 * @param fpList フィンガープリントリスト。nullNG
	 * @param fp フィンガープリント。nullNG
	 */
	private boolean checkFingerprint( String[] fpList, byte[] fp ){
		if( fpList == null || fp == null ){
			return false;
		}
		StringBuilder res = new StringBuilder(fp.length * 2);
		for(int i = 0; i < fp.length; i++) {
			// %02x on a byte gives two lowercase hex digits with the sign removed, e.g. bytes 0x0A
			// and (byte)0xF3 give "0af3"; a SHA-1 digest of 20 bytes yields 40 characters.
			res.append(String.format("%02x", fp[i]));
		}

		String fingerprint = res.toString().replaceAll(" ", "").replaceAll(":", "");
		// Empty entries are skipped; the first entry equal to the hex string ignoring case wins,
		// so "0AF3..." matches "0af3...".
		for (String entry: fpList) {
			if( entry.length() == 0 ){
				continue;
			}
			if( entry.equalsIgnoreCase(fingerprint) ){
				return true;
			}
		}
		return false;
	}
}
