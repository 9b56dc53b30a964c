/*
 * Reads a byte array operand from the script and pushes it onto the IC command stack, where the
 * encrypt and bit-extract commands take their input. Read errors set 1-0-2 at end of script and
 * 1-0-1 otherwise.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcICPush extends ProcCmd{
	
	final static byte byteCode=(byte) 0x60;
	
	protected boolean onRunProc() throws Exception {
		try {
			byte byteData[] = UtilTools.readByteArray(disScript,pgContext);
			pgContext.m_stcICCmdStack.push(byteData);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}
		return false;
	}
}
