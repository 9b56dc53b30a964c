/*
 * Runs a script body once for each table in a Vector page variable, with that table pushed onto
 * the page context during its iteration. The body bytes are wrapped in a fresh stream each time,
 * so every iteration starts at the body's first byte. An abort or quit in the body ends the loop
 * with true; an empty Vector runs nothing and returns false.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ProcForEach extends ProcCmd{
	
	final static byte byteCode=(byte) 0x14;

	protected boolean onRunProc() throws Exception {
		ByteArrayInputStream biLoop;
		DataInputStream diLoop;
		byte byteLoop[];
		String strArray;
		Vector vtArray;
		Enumeration vtElem;
  
		try {
			strArray = disScript.readUTF();
			byteLoop = UtilTools.readByteArray(disScript,pgContext);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}

		Object obj = pgContext.get(strArray);
		if (obj == null) {
			pgContext.m_strErrCodeHold="5-1-1";
			throw new RuntimeException();
		}
		if (obj == null || !(obj instanceof Vector)) {
			pgContext.m_strErrCodeHold="5-1-2";
			throw new RuntimeException();
		}
		vtArray = (Vector) obj;
		vtElem = vtArray.elements();
		while (vtElem.hasMoreElements()) {
			obj = vtElem.nextElement();
			// Elements are checked one at a time, so a non-Hashtable element fails with 5-1-2 only
			// after earlier elements have run.
			if (!(obj instanceof Hashtable)) {
				pgContext.m_strErrCodeHold="5-1-2";
				throw new RuntimeException();
			}
			pgContext.push((Hashtable) obj);
			IOException ioExcept=null;
			biLoop = null;
			diLoop = null;
			try {
				biLoop = new ByteArrayInputStream(byteLoop);
				diLoop = new DataInputStream(biLoop);
				boolean ret=processor.procScript(diLoop,pgContext);
				if (ret || processor.isQuit ()) {
					// script内のabortが発動した場合は本処理も終了する
					pgContext.pop();	// 不要なPUSHはPOPしておく
					return true;		// abortで抜けた場合は true を返す
				}
			} finally {
				if (diLoop != null) {
					try {
						diLoop.close();
					} catch (IOException e) {
						// A close failure is recorded only when no earlier code is set; otherwise
						// it is ignored.
						if (pgContext.m_strErrCodeHold==null) {
							pgContext.m_strErrCodeHold="1-0-1";
							ioExcept=e;
						}
					}
				}
				if (biLoop != null) {
					try {
						biLoop.close();
					} catch (IOException e) {
						if (pgContext.m_strErrCodeHold==null) {
							pgContext.m_strErrCodeHold="1-0-1";
							ioExcept=e;
						}
					}
				}
				if (ioExcept != null) {
					throw ioExcept;
				}
			}
			pgContext.pop();
		}
		return false;
	}
}
