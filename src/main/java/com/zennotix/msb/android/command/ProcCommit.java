/*
 * Commits the file system state for the page while a progress dialog is shown.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;

import java.io.IOException;

class ProcCommit extends ProcCmd {
	static final byte byteCode = 0x23;

	protected boolean onRunProc() throws Exception {
		mainSvc.showProgressDialog(pgContext, UtilTools.getString(mainSvc, R.string.msg_proc));
		try {
			fileSys.commit(pgContext);
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}finally{
			// Passing nulls hides the dialog. Doing this in finally closes the dialog even if
			// commit throws.
			mainSvc.showProgressDialog(null, null);
		}
		return false;
	}

}
