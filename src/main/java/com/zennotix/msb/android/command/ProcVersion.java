/*
 * Stores the application's versionName, taken from the package manager, in the page-context
 * variable whose name is read from the script stream. A failed read sets 1-0-2 for a short stream
 * or 1-0-1 otherwise, and a failed package lookup also sets 1-0-1.
 */
package com.zennotix.msb.android.command;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.EOFException;
import java.io.IOException;

class ProcVersion extends ProcCmd {
	static final byte byteCode = (byte)0x90;				// コマンドコード

	protected boolean onRunProc() throws Exception {
		/**
		 *	バージョン取得
		 */
		String vName;
		PackageInfo packageInfo;
		String pkgName;

		try{
			try{
				vName = disScript.readUTF();
			}catch (EOFException e) {
				pgContext.m_strErrCodeHold = "1-0-2";
				throw e;
			}catch (IOException e) {
				pgContext.m_strErrCodeHold = "1-0-1";
				throw e;
			}

			pkgName = mainSvc.getPackageName();
			packageInfo = mainSvc.getPackageManager().getPackageInfo(
					pkgName,
					PackageManager.GET_META_DATA);
			pgContext.put(vName, packageInfo.versionName);

			return false;
		}catch (PackageManager.NameNotFoundException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
	}
}
