/*
 * Registers or updates an application entry. From the script it reads the application ID,
 * read/write permissions, a count-prefixed list of execute permissions, the label, logo, start URL
 * and removable flag, and a count-prefixed map of named byte arrays. These are stored under
 * FileSystem keys in a Hashtable that is passed to registApp. Script read errors set a read code;
 * a SecurityException from registration sets "6-1-1" only when no code was set earlier.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.FileSystem;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/***********************************************************************
 * @name   ProcRegisterAppli
 * @brief  アプリケーション登録・更新
 * 
 * @note   
 **********************************************************************/
class ProcRegisterAppli extends ProcCmd {

	/**
	 * バイトコード
	 */
	static final byte byteCode = 33;

	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		
		String	appId;
		String[]	perm_rw;
		Vector	perm_x;
		int	perm_x_n;
		int	i;
		String	label;
		String	logo;
		String	start_url;
		String	removable;
		Hashtable	enckey;
		int	ek_n;
		
		try {
			//アプリケーションIDの取得
			appId = this.disScript.readUTF();
			
			//perm_rw の取得
			perm_rw = UtilTools.readStringArrayByByte(this.disScript, this.pgContext);
		
			//perm_x_n の取得
			perm_x_n = this.disScript.readInt();
			// perm_x is a flat Vector of pairs: each command header String is followed by its
			// String array, so a perm_x_n of 2 gives four elements.
			perm_x = new Vector();
			for (i = 0; i < perm_x_n; ++i) {
				String	cmdhdr;
				String[]	pvx;
				cmdhdr = this.disScript.readUTF();
				pvx = UtilTools.readStringArrayByByte(this.disScript, this.pgContext);
			
				perm_x.addElement(cmdhdr);
				perm_x.addElement(pvx);
			}

			//label の取得
			label = this.disScript.readUTF();
			
			//logo の取得
			logo = this.disScript.readUTF();
			
			//start_url の取得
			start_url = this.disScript.readUTF();

			//removable の取得
			removable = this.disScript.readUTF();
			
			//ek_n の取得
			ek_n = this.disScript.readInt();
		
			// If the same key appears twice, the later byte array replaces the earlier one.
			enckey = new Hashtable();
			for (i = 0; i < ek_n; ++i) {
				String	key;
				byte[]	enc;
				key = this.disScript.readUTF();
				enc = UtilTools.readByteArray(this.disScript, this.pgContext);
				enckey.put(key, enc);
			}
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
		
		//ハッシュテーブル作成
		Hashtable ret = new Hashtable();
		//格納
		ret.put(FileSystem.APP_NAME, appId);
		ret.put(FileSystem.APP_PERM_RW, perm_rw);
		ret.put(FileSystem.APP_PERM_X, perm_x);
		ret.put(FileSystem.APP_INDEX, start_url);
		ret.put(FileSystem.APP_LOGO, logo);
		ret.put(FileSystem.APP_LBL, label);
		ret.put(FileSystem.APP_RMV, removable);
		ret.put(FileSystem.APP_ENC, enckey);
		
		// アプリ情報データテーブル情報を登録・更新する
		try {
			this.fileSys.registApp(appId, ret, this.pgContext);
		}
		catch(SecurityException e) {
			// エラーコードが未設定の場合のみ設定
			if (this.pgContext.m_strErrCodeHold == null) {
				this.pgContext.m_strErrCodeHold = "6-1-1";
			}
			throw e;
		}

		return false;
	}
}
