/*
 * Reads a table name and a file name, then fetches that file through a child context created by
 * pgContext.next. The fetched data is appended to a Vector stored in the page context under the
 * table name. If no usable Vector is found there, a new one is started.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

class ProcSubtable extends ProcCmd
{
	static final byte byteCode = (byte)0x3A;

	@Override
	protected boolean onRunProc() throws Exception
	{
		try {
			String tableName = disScript.readUTF();
			String fileName = disScript.readUTF();

			// サブテーブルを読み込む
			PageContext newCtx = pgContext.next( fileName, true );
			Object subTableData = null;
			try{
				subTableData = processor.procFetch( newCtx, pgContext, true );
			}catch( Exception e ) {
				pgContext.m_strErrCodeHold = newCtx.m_strErrCodeHold;
				throw e;
			}

			Object tmp = pgContext.get(tableName);
			Vector<Object> vecSubTable;
			// An existing Vector is reused. Any other value under that name, for example a String,
			// is replaced by an empty Vector.
			if( tmp!=null&&tmp instanceof Vector ) {
				vecSubTable = (Vector<Object>)tmp;
			}else {
				vecSubTable = new Vector<Object>();
			}

			// 異なる型が設定されてる場合はもみ消し。
			// 先頭要素がbyte[]型でない場合は破棄
			if( vecSubTable.size()>0 && !(vecSubTable.elementAt(0) instanceof byte[])) {
				vecSubTable = new Vector<Object>();
			}

			// Each call adds one entry, so running the command three times with the same name
			// leaves three fetched tables in the Vector.
			vecSubTable.addElement( subTableData );
			pgContext.put(tableName, vecSubTable);
		}catch( EOFException e ) {
			// The code is set only if none is held, so a code copied from a failed fetch above is
			// kept when that failure was an IOException.
			if( pgContext.m_strErrCodeHold==null )	pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}catch( IOException e ) {
			if( pgContext.m_strErrCodeHold==null )	pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		return false;
	}

}
