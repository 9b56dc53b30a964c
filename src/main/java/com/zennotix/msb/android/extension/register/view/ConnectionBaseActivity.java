/*
 * Runs one XML-over-HTTP server check at a time for a registration screen and routes its reply. A
 * subclass calls execServerCheck, which shows a progress dialog and starts an AsyncHttpConnection
 * reporting to the screen's mAsyncHttpCallback. When the request ends, onPostExecuteCore hands an
 * HTTP 200 reply map to the subclass's postServerCheck and turns other results into error dialogs.
 * The dialog and the connection are static, so every screen built on this class shares them, and
 * starting a new check cancels the one still running.
 */
package com.zennotix.msb.android.extension.register.view;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.extension.common.HTTPConnectingDialog;
import com.zennotix.msb.android.extension.register.common.AsyncHttpConnection;
import com.zennotix.msb.android.extension.register.common.AsyncHttpConnectionListener;
import com.zennotix.msb.android.extension.register.common.UserData;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpStatus;

public abstract class ConnectionBaseActivity extends BaseActivity {

    /**
     * Static, so the dialog outlives a screen instance; onResume shows it again on the current
     * screen and onPause hides it, which keeps a running check visible across a pause.
     */
    private static HTTPConnectingDialog m_progdlg = null;

	/**
	 * The request last started by any subclass; execServerCheck cancels and replaces it, and
	 * onDestroy drops it only when it reports to the screen being destroyed.
	 */
	private static AsyncHttpConnection con;
	
	
    @Override
    protected void onResume() {
        super.onResume();
        if (m_progdlg != null) {
		   m_progdlg.show(this);
        }
	}
	@Override
    protected void onPause() {
        super.onPause();
        if (m_progdlg != null) {
		   m_progdlg.hide();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A check still running for this screen ends with it: its reply has no screen to go to.
		if (con != null && con.getListener() == mAsyncHttpCallback) {
			con.cancel(true);
			con = null;
			if (m_progdlg != null) {
				m_progdlg.hide();
				m_progdlg = null;
			}
		}
	}

	
	protected void execServerCheck(String url, String reqElementName, UserData.HTTPRequestType type) {

        // A dialog left from an earlier check is hidden first, so two are not shown at once.
        if (m_progdlg != null) {
    	   m_progdlg.hide();
    	   m_progdlg = null;
    	}
    	
        m_progdlg = new HTTPConnectingDialog();
        m_progdlg.show(this);
        try {
            if (con != null) {
            	con.cancel(true);
            	con = null;
            }
            
            con = new AsyncHttpConnection();
            con.setRequestHTTPMethod(1);
            con.setRequestMIMEType("text/xml");
            con.setRequestURL(new URL(url));
            con.setRequestHTTPBody(reqElementName, UserData.getInstance().getHTTPRequestData(type));
            con.setListener(mAsyncHttpCallback);
            con.execute("");
            
        }catch (IOException e) {
        	UtilTools.log_out(this, e.toString());
        	if(m_progdlg != null){
         	   m_progdlg.hide();
         	   m_progdlg = null;
         	}
        	ErrMessage(this, "2-0", mDlgListener);
        }
    }
	
	
    /**
     * Handles statuses that allowHttpStatus accepts other than 200. Example: 600 with sc status
     * "901" shows the server's own title and message, then goes to TopActivity. 600 with "904",
     * any other status, or a null rspHash (its NullPointerException is caught too) falls to the
     * catch and shows the common server error.
     */
    private void showErrorDialogByServerResult(int status, HashMap<String,String> rspHash) {
    	UserData data = UserData.getInstance();

        String scStatus = null;

        try {
            switch(status) {
            case 500:
				data.setTransferUrl(TopActivity.class
						.getName());
				ErrMessage(this,
						"2-10-500",
						mDlgToScreenListener);
                break;
            case 600:
            case 601:
                scStatus = rspHash.get(UserData.KEY_XML_SC_STATUS);
                if (!allowServletStatus(status, scStatus)) {
                    throw new Exception();
                }
				data.setTransferUrl(TopActivity.class
						.getName());
                ErrMessage(this, rspHash.get(UserData.KEY_XML_SC_MESSAGETITLE), rspHash.get(UserData.KEY_XML_SC_MESSAGE), mDlgToScreenListener);
                break;
            default:
                throw new Exception();
            }
        }
        catch (Exception e) {
        	UtilTools.log_out(this, getClass().getSimpleName() + ":サーバーから不正データ受信のエラー");
			ErrMessage(this, "", getString(R.string.ERRMSG_REGISTER_COMMON_SERVER),mDlgListener);
        }
    }
	
    private boolean allowServletStatus(int status,String scStatus) {
    	boolean ret = false;
    	switch(status) {
    	case 600:
    		ret = "900".equals(scStatus) || "901".equals(scStatus) || "902".equals(scStatus);
    		break;
    	case 601:
    		ret = "904".equals(scStatus);
    		break;
    	default:
    		break;
    	}
    	return ret;
    }
	
    protected abstract void postServerCheck(HashMap<String, String> rspHash);

	AsyncHttpConnectionListener mAsyncHttpCallback = new AsyncHttpConnectionListener() {
		
		@Override
        public void onPreExecuteCore() {
        }
		
        @Override
        public void onPostExecuteCore() {
        	// Reads the shared con, so the result handled is that of the last started request.
        	if (con != null) {
	        	int status = con.getHTTPStatus();
	            if (AsyncHttpConnection.allowHttpStatus(status)) {
                    final HashMap<String, String> rspHash = con.getHTTPResultXMLList();
			        if (status == HttpStatus.SC_OK) {
						postServerCheck(rspHash);
                        
                    } else {
                        showErrorDialogByServerResult(status, rspHash);
                    }
                }
	            else {
	            	// Transport-level failure: with no message id the connection's error code
	            	// picks the message; the server-sorry id shows the sorry text, and any other
	            	// id shows the fingerprint NG text, each with its id in parentheses.
	            	if (con.getMsgId() == null) {
		            	ErrMessage(ConnectionBaseActivity.this, con.getErrorCode(), mDlgListener);
	            	}
	            	else {
	            		if (con.getMsgId().equals(getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_SERVER_SORRY_MSGID))) {
	            			ErrMessage(ConnectionBaseActivity.this, getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_TITLE), getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_SERVER_SORRY) + "\n(" + getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_SERVER_SORRY_MSGID) + ")", mDlgListener);
	            		}
	            		else {
	            			ErrMessage(ConnectionBaseActivity.this, getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_TITLE), getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_FINGERPRINT_NG) + "\n(" + getString(R.string.ERRMSG_REGISTER_FINGERPRINTCHECK_FINGERPRINT_NG_MSGID) + ")", mDlgListener);
	            		}
	            	}
	            }
        	}
        	
        	// The dialog is closed after whichever branch ran, including when con was null.
        	if(m_progdlg != null){
            	m_progdlg.hide();
            	m_progdlg = null;
        	}
        }
    };
	
	
	
}
