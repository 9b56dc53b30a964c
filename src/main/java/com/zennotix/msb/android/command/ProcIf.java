/*
 * Conditional block. It evaluates a condition from the script, reads the then-body and the
 * else-body, and runs the chosen one as a nested script. It returns true on quit, otherwise the
 * nested script's result.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class ProcIf extends ProcCmd {
	static final byte byteCode = 19;

	@Override
	protected boolean onRunProc() throws Exception {
		boolean bRet;
		byte[] ifBody;
		byte[] elseBody;
		try {
			bRet = processor.procRelevant(disScript, pgContext);
			// Both bodies are always read, so the stream ends up past the whole construct
			// whichever branch runs.
			ifBody = UtilTools.readByteArray(disScript, pgContext);
			elseBody = UtilTools.readByteArray(disScript, pgContext);
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}

		if (!bRet) {
			// A false condition reuses ifBody to hold the else branch, so only one execution path
			// follows.
			ifBody = elseBody;
		}

		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		try {
			bais = new ByteArrayInputStream(ifBody);
			dis = new DataInputStream(bais);
			bRet = processor.procScript(dis, pgContext);

			if (processor.isQuit()) {
				return true;
			}

			return bRet;
		} finally {
			IOException ioe_fin = null;
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					if (pgContext.m_strErrCodeHold == null) {
						pgContext.m_strErrCodeHold = "1-0-1";
						ioe_fin = e;
					}
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					if (pgContext.m_strErrCodeHold == null) {
						pgContext.m_strErrCodeHold = "1-0-1";
						ioe_fin = e;
					}
				}
			}
			if (ioe_fin != null) {
				throw ioe_fin;
			}
		}
	}
}
