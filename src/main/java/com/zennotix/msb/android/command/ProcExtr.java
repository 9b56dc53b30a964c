/*
 * Pops a byte array from the IC command stack and pushes back the bit field taken from it at a bit
 * position and bit count read from the script.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcExtr extends ProcCmd{
	
	final static byte byteCode=(byte) 0x64;
	
	protected boolean onRunProc() throws Exception {
		int nIndex;
		int nNumOfDigit;

		if (pgContext.m_stcICCmdStack.empty()) {
			pgContext.m_strErrCodeHold="5-2-1";
			throw new RuntimeException();
		}
		Object obData = pgContext.m_stcICCmdStack.peek();
		if (!(obData instanceof byte[])) {
			pgContext.m_strErrCodeHold="5-2-3";
			throw new RuntimeException();
		}
		
		byte byteData[] = (byte[]) pgContext.m_stcICCmdStack.pop();
		

		try {
			nIndex = disScript.readInt();		// ﾋﾞｯﾄ位置
			nNumOfDigit = disScript.readInt();	// ﾋﾞｯﾄ数
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}

		// The field must end within the data: with 2 bytes (16 bits), position 4 and count 12 end
		// at bit 16 and pass, while count 13 fails with 4-3. The data is already popped at that
		// point.
		if ((nIndex + nNumOfDigit) > (byteData.length * 8)) {
			pgContext.m_strErrCodeHold="4-3";
			throw new IllegalArgumentException();
		}
		pgContext.m_stcICCmdStack.push(UtilTools.getBits(byteData,nIndex,nNumOfDigit,false,pgContext));
		return false;
	}
}
