/*
 * Installs or removes an update package inside the connected application's file table, using a
 * URL, a package name and a target version read from the script stream. A version of 0 only
 * deletes the package. Otherwise the stored version is compared with the target, and if an update
 * is needed the server is polled in a loop. Each response carries the query for the next request,
 * a response code that decides whether to go on, and a list of files to write or delete in the
 * package table. When the loop ends, the maximum version from the first response is stored as the
 * package's version entry.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;
import com.zennotix.msb.android.system.FileSystem;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;

class ProcUpdatePackage extends ProcCmd {
	static final byte byteCode = 0x22;				// コマンドコード

	/**
	 * Milliseconds to sleep before repeating a fetch that ended with an InterruptedIOException.
	 */
	private static final long UP_TIMEDELAY = 3000;					// 再試行時間
	/**
	 * Consecutive interrupted fetches that abort the update; the counter is reset after every
	 * fully parsed response.
	 */
	private static final int UP_ERRTIME = 3;						// 最大試行回数

	/**
	 * Response codes outside 0..2 are treated as 0, which ends the fetch loop.
	 */
	private static final int UPDPKG_RSP_MIN = 0x00;
	private static final int UPDPKG_RSP_MAX = 0x02;
	private static final int UPDPKG_RSP_END = 0x00;

	protected boolean onRunProc() throws Exception {
		/**
		 *	更新パッケージの取得、展開
		 */
		Hashtable pkgtbl = null;
		int newVer;
		int datVer;
		String updateUrl;
		String pkgName;
		String query;
		String reqUrl;
		boolean isQuery;
		Hashtable fileTbl;
		byte[] trgBuf;

		trgBuf = null;

		try{
			// Only the URL goes through checkVarRef; the package name is used as read. A short
			// stream gives 1-0-2 and any other read error gives 1-0-1.
			updateUrl = pgContext.checkVarRef(disScript.readUTF());
			pkgName = disScript.readUTF();
			newVer = disScript.readInt();
		}catch(EOFException eofe){
			pgContext.m_strErrCodeHold = "1-0-2";
			throw eofe;
		}catch(IOException ioe){
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ioe;
		}

		// URL中チェック
		isQuery = updateUrl.indexOf('?') >= 0;

		// リモートプログラムアクセス許可チェック
		if(pgContext.m_strConnId == null)
		{
			pgContext.m_strErrCodeHold = "6-1-4";
			throw new SecurityException();
		}
		try
		{
			// A SecurityException keeps any code that getApp already set; 6-1-4 is only the
			// fallback.
			fileTbl = fileSys.getApp(pgContext.m_strConnId, pgContext);
		}
		catch (SecurityException se)
		{
			if (pgContext.m_strErrCodeHold == null)
				pgContext.m_strErrCodeHold = "6-1-4";
			throw se;
		}

		// version指定0?
		if (newVer == 0)
		{
			// Version 0 deletes the package and skips the fetch and the version write entirely.
			fileSys.delete(fileTbl, pkgName, pgContext, false);
		}
		else
		{
			// 該当ファイルの存在チェック
			try
			{
				pkgtbl = (Hashtable)fileSys.read(fileTbl, pkgName, true, pgContext, false);
				trgBuf = (byte[])fileSys.read(pkgtbl, FileSystem.APP_VER, false, pgContext, true);
				// バージョンチェック
				datVer = UtilTools.bytes2int(trgBuf);
				// A positive target that is not newer skips the update. For example, target 5 with
				// stored 5 returns at once. A negative target always goes on to fetch.
				if ((newVer > 0) && (newVer <= datVer))
					return false;
			}
			catch (IOException e)
			{
				// Only code 1-1-1 is recovered from. The stored version then counts as 0, and if
				// the package itself was not found it is created so the downloaded files have a
				// table to go into.
				if (!pgContext.m_strErrCodeHold.equals("1-1-1"))
					throw e;
				pgContext.m_strErrCodeHold = null;
				datVer = 0;
				if (pkgtbl == null) {
					pkgtbl = fileSys.create(fileTbl, pkgName, pgContext);
				}
			}
			int trys;
			int maxVer;
			query = null;
			maxVer = 0;
			trys = 0;
			if(isQuery) {
				// The first request reports the stored version. For example, base ...?a=1 with
				// stored version 3 becomes ...?a=1&pkgver=3.
				reqUrl = updateUrl + "&pkgver=" + datVer;
			} else {
				reqUrl = updateUrl + "?pkgver=" + datVer;
			}
			// 更新パッケージ取得処理ループ
			while (true)
			{
				// ファイル取得処理
				ByteArrayInputStream byteIn = null;
				DataInputStream dataIn = null;

				// The page context built for each request holds that fetch's error code; it is
				// copied back only when the fetch fails with something other than an interrupt.
				PageContext pgTemp = pgContext.next(reqUrl, false);
				try
				{
					trgBuf = processor.procFetch(pgTemp, pgContext, false);
				}
				catch (IOException ioe)
				{
					if (!(ioe instanceof InterruptedIOException))
					{
						pgContext.m_strErrCodeHold = pgTemp.m_strErrCodeHold;
						throw ioe;
					}
					// The third consecutive interrupted fetch sets 2-7 and gives up, so each
					// request gets at most three tries.
					if ((++trys) == UP_ERRTIME)
					{
						pgContext.m_strErrCodeHold = "2-7";
						throw ioe;
					}
					try
					{
						Thread.sleep(UP_TIMEDELAY);
					}
					catch (InterruptedException ie)
					{
					}
					// reqUrl is unchanged here, so the same request is sent again.
					continue;
				}

				try
				{
					byteIn = new ByteArrayInputStream(trgBuf);
					dataIn = new DataInputStream(byteIn);
					// ヘッダ処理
					if (query == null)
					{
						// Only the first response carries the maximum version. query is still null
						// only until the first response has been parsed.
						maxVer = dataIn.readInt();
					}
					// From now on every request uses the server's query in place of the pkgver
					// parameter.
					query = dataIn.readUTF(); // 次回アクセスクエリー
					if(isQuery) {
						reqUrl = updateUrl + "&" + query;
					} else {
						reqUrl = updateUrl + "?" + query;
					}
					int rspcode = dataIn.readByte();
					if ((rspcode < UPDPKG_RSP_MIN) || (rspcode > UPDPKG_RSP_MAX))
						rspcode = UPDPKG_RSP_END;

					// データ部処理
					int num = dataIn.readInt();
					// Each entry is a name, a delete flag and a byte array. The array is read even
					// for deletions so the stream stays aligned with the next entry.
					for (int i = 0; i < num; i++)
					{

						// 各ファイル処理
						String newName = dataIn.readUTF();				// ファイル名
						boolean delFlag = dataIn.readBoolean();			// 削除フラグ
						byte[] newBuf = UtilTools.readByteArray(dataIn, pgContext);	// バイトデータ
						if (!delFlag)
						{
							try
							{
								fileSys.write(pkgtbl, newName, newBuf, pgContext, false);
							}
							catch (IOException ie)
							{
								if (pgContext.m_strErrCodeHold == null)
									pgContext.m_strErrCodeHold = "1-0-1";
								throw ie;
							}
						}
						else
						{
							// 該当ファイルが存在すれば削除
							try
							{
								// Delete errors are ignored, so a file that is already absent does
								// not stop the update.
								fileSys.delete(pkgtbl, newName, pgContext, false);
							}
							catch (IOException ie)
							{
							}
						}
					}
					// Resetting here makes the three-try limit apply to each request separately.
					trys = 0;
					// 完了か？
					if (rspcode == UPDPKG_RSP_END)
					{
						IOException ioe2nd = null;

						if (dataIn != null)
						{
							try {
								dataIn.close();
								dataIn = null;
							} catch (IOException ioe){
								if(ioe2nd != null){
									// ２回目以降の開放の失敗は無視
									;
								}else{
									if (pgContext.m_strErrCodeHold == null) {
										pgContext.m_strErrCodeHold = "1-0-1";
										ioe2nd = ioe;
									}
								}
							}
						}
						if (byteIn != null)
						{
							try{
								byteIn.close();
								byteIn = null;
							}catch (IOException ioe){
								if(ioe2nd != null){
									// ２回目以降の開放の失敗は無視
									;
								}else{
									if (pgContext.m_strErrCodeHold == null) {
										pgContext.m_strErrCodeHold = "1-0-1";
										ioe2nd = ioe;
									}
								}
							}
						}
						if(ioe2nd != null){
							throw ioe2nd;
						}

						// Only an END response leaves the loop, including an unknown code mapped
						// to END. Codes 1 and 2 fetch again with the new query.
						break;
					}
				}
				finally
				{
					// Runs after every pass, including the END break. Streams already closed there
					// were set to null, so they are not closed again.
					IOException ioe2nd = null;

					if (dataIn != null)
					{
						try {
							dataIn.close();
							dataIn = null;
						} catch (IOException ioe){
							if(ioe2nd != null){
								// ２回目以降の開放の失敗は無視
								;
							}else{
								if (pgContext.m_strErrCodeHold == null) {
									pgContext.m_strErrCodeHold = "1-0-1";
									ioe2nd = ioe;
								}
							}
						}
					}
					if (byteIn != null)
					{
						try{
							byteIn.close();
							byteIn = null;
						}catch (IOException ioe){
							if(ioe2nd != null){
								// ２回目以降の開放の失敗は無視
								;
							}else{
								if (pgContext.m_strErrCodeHold == null) {
									pgContext.m_strErrCodeHold = "1-0-1";
									ioe2nd = ioe;
								}
							}
						}
					}
					if(ioe2nd != null){
						throw ioe2nd;
					}
				}
			}

			// バージョンの記録
			try
			{
				// maxVer from the first response becomes the stored version that the next run
				// compares against.
				trgBuf = UtilTools.int2bytes(maxVer);
				fileSys.write(pkgtbl, FileSystem.APP_VER, trgBuf, pgContext, true);
			}
			catch (IOException e)
			{
				if (pgContext.m_strErrCodeHold == null)
					pgContext.m_strErrCodeHold = "1-0-1";
				throw e;
			}
		}

		return false;
	}
}
