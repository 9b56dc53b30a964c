/*
 * Opens a list variable for later per-element processing. It reads a variable name from the script
 * and checks that no list is already open. It then checks that the named variable is a Vector
 * whose elements are all Hashtables, and stores it in the page context as the target list. Each
 * failure sets its own error code in m_strErrCodeHold before throwing, and script read failures
 * are tagged and rethrown.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/***********************************************************************
 * @name   ProcOpenList
 * @brief  オープンリスト
 * 
 * @note   
 **********************************************************************/
class ProcOpenList extends ProcCmd {
	
	/**
	 * バイトコード
	 */
	static final byte byteCode = 66;

	protected boolean onRunProc() throws Exception {
		
		Object target;
		
		try {
			// 既に対象リストが開いている場合は例外
			if(this.pgContext.m_vecTargetLst != null) {
				//既に対象リストが開かれている
				this.pgContext.m_strErrCodeHold = "5-3-1";
				throw new RuntimeException();
			}
			
			// 指定された変数を取得する
			target = this.pgContext.get(this.disScript.readUTF());
			// 変数が設定されていない場合は例外
			if (target == null) {
				//指定されたバッファは設定されていない
				this.pgContext.m_strErrCodeHold = "5-1-1";
				throw new RuntimeException();
			}
			
			// 変数がVectorでない場合は例外
			if (!(target instanceof Vector)) {
				//指定された変数がリストまたは配列でない
				this.pgContext.m_strErrCodeHold = "5-1-2";
				throw new RuntimeException();
			}
			// Every element is checked before the list is stored, so a bad element leaves
			// m_vecTargetLst unset; an empty Vector passes.
			for (Enumeration enu = ((Vector)target).elements();enu.hasMoreElements();) {
				//指定された変数の要素がTableでない
				if (!(enu.nextElement() instanceof Hashtable)) {
					this.pgContext.m_strErrCodeHold = "5-1-2";
					throw new RuntimeException();
				}
			}
			this.pgContext.m_vecTargetLst = (Vector)target;
			// 次のループ周回でゼロになるようにする
			this.pgContext.m_intTargetLstIdx = Processor.TYPE_LSTIDXINIT;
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
		
		return false;
	}
}
