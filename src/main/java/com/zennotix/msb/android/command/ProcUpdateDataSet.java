/*
 * Merges updates into a stored dataset. After checking that a connection ID is set, it reads the
 * dataset key from the command stream and loads the stored bytes for that key from the
 * connection's app table. It applies those bytes and then the updates from the stream to one
 * Hashtable, and writes the serialized result back under the same key.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.IOException;
import java.util.Hashtable;

class ProcUpdateDataSet extends ProcCmd {

	static final byte byteCode = 38; //PG_UpdateDataSet=0x26

	protected boolean onRunProc() throws Exception {
		String dsetKey = null;

		// コネクションIDがNULLの場合、不正コネクションアクセスとみなす
		if (pgContext.m_strConnId == null) {
			pgContext.m_strErrCodeHold = "6-1";
			throw new SecurityException();
		}

		try {
			dsetKey = disScript.readUTF(); 		// 文字列
		} catch (java.io.EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (java.io.IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		Hashtable appTable = null;
		try {
			appTable = fileSys.getApp(pgContext.m_strConnId, pgContext);
		} catch (SecurityException e) {
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "6-1";
			}
			throw e;
		}

		// 既存データセット取得
		Hashtable dset = new Hashtable();
		byte[] bytes = null;

		try {
			bytes = (byte[])fileSys.read(appTable, dsetKey, false, pgContext, false);
		} catch (IOException e) {
			// A 1-1-1 code from the read means the dataset file is absent. The code is cleared so
			// that the merge starts from an empty table.
			if (pgContext.m_strErrCodeHold.equals("1-1-1")) {
				// ファイルは存在していなくてもいい
				pgContext.m_strErrCodeHold = null;
			} else {
				throw e;
			}
		}

		if (bytes != null) {
			try {
				UtilTools.dsetUpdate(dset, bytes, pgContext);
			} catch (java.io.EOFException e) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-2";
				}
				throw e;
			} catch (java.io.IOException e) {
				if (pgContext.m_strErrCodeHold == null) {
					pgContext.m_strErrCodeHold = "1-0-1";
				}
				throw e;
			}
		}

		try {
			// Stored entries are loaded first, so updates read from the stream are applied after
			// them before the whole table is saved.
			UtilTools.dsetUpdate(dset, disScript, pgContext);

			// データセットを保存
			fileSys.write(appTable, dsetKey, UtilTools.dsetSerialize(dset), pgContext, false);
		} catch (java.io.EOFException e) {
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "1-0-2";
			}
			throw e;
		} catch (java.io.IOException e) {
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "1-0-1";
			}
			throw e;
		}

		return false;
	}
}
