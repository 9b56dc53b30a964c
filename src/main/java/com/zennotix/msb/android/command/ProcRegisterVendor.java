/*
 * Registers or updates vendor information by reading a primary vendor URL and a list of vendor
 * URLs from the script and writing them with registVendor. When a primary vendor root already
 * exists, its stored info is first read and decoded into ds. The page location must then start
 * with the stored primary URL; otherwise "6-1-1" is set and a SecurityException is thrown.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.FileSystem;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/***********************************************************************
 * @name   ProcRegisterVendor
 * @brief  ベンダー情報登録・更新
 * 
 * @note   
 **********************************************************************/
class ProcRegisterVendor extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 41;

	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		
		String	primary_vendor_url;
		String[]	vendor_url;
		try {
			primary_vendor_url = this.disScript.readUTF();
			
			vendor_url = UtilTools.readStringArrayByByte(this.disScript, this.pgContext);
		}
		catch(EOFException e) {
			// コマンドの読み出しで終端を越えて読もうとした
			this.pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}
		catch(IOException e) {
			// コマンドの読み出しでIOエラーが発生した
			this.pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		Hashtable ds = new Hashtable();
		//情報取得
		byte[] value = null ;
		//ルート取得
		Object root = this.fileSys.getRootObj(FileSystem.PRMVND_APPID);
		
		//セキュリティチェック
		if (root != null) {
			// ルートは Hashtable でなければならない
			if (!(root instanceof Hashtable)) {
				//実装者ミス
				this.pgContext.m_strErrCodeHold = "1-1-1";
				throw new SecurityException();
			}

			// Other entries decoded from the stored info stay in ds and are written back together
			// with the two new URL values.
			value = (byte[]) this.fileSys.read((Hashtable) root, FileSystem.APPINFO_NAME, false, this.pgContext, true);
			try {
				UtilTools.dsetUpdate(ds, value, this.pgContext);
			}
			catch(EOFException e) {
				// データの読み出しで終端を越えて読もうとした
				//エラーコード設定済み判定
				if (this.pgContext.m_strErrCodeHold == null) {
					this.pgContext.m_strErrCodeHold = "1-0-2";
				}
				throw e;
			}
			catch(IOException e) {
				// データの読み出しでIOエラーが発生した
				//エラーコード設定済み判定
				if (this.pgContext.m_strErrCodeHold == null) {
					this.pgContext.m_strErrCodeHold = "1-0-1";
				}
				throw e;
			}

			// primary_vendor の URL 情報を取得する
			//取得した情報のチェック
			if (!this.pgContext.m_strLoc.startsWith((String) ds.get(FileSystem.PRMVND_URL))) {
				// For example, a stored URL "x/" accepts the location "x/page" but rejects
				// "y/page".
				this.pgContext.m_strErrCodeHold = "6-1-1";
				throw new SecurityException();
			}
		}
		
		// When no root exists yet, ds is empty and no location check is made, so the first
		// registration is accepted from any location.
		ds.put(FileSystem.PRMVND_URL, primary_vendor_url);
		ds.put(FileSystem.VND_URL, vendor_url);

		this.fileSys.registVendor(ds, this.pgContext);
		
		return false;
	}
}
