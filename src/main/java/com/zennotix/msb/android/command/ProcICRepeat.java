/*
 * Runs an embedded script block repeatedly. It reads a repeat count and a byte-array body, then
 * feeds the same body to the processor once per pass. A quit request during any pass stops the
 * loop and returns true; otherwise it returns false after the last pass.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

class ProcICRepeat extends ProcCmd {
	static final byte byteCode = 21;

	@Override
	protected boolean onRunProc() throws Exception {
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		IOException ioe = null;
		try {
			int cnt = disScript.readInt();
			// The count must lie in 0..65535; anything else sets "4-1".
			if (cnt < 0 || cnt > 65535) {
				pgContext.m_strErrCodeHold = "4-1";
				throw new RuntimeException();
			}
			// The body is read even when cnt is 0, so the outer script stream always moves past
			// it.
			byte[] ba = UtilTools.readByteArray(disScript, pgContext);
			for (int i = 0; i < cnt; i++) {
				// Each pass needs a fresh stream over the same bytes, because the previous stream
				// was read to its end.
				bais = new ByteArrayInputStream(ba);
				dis = new DataInputStream(bais);

				processor.procScript(dis, pgContext);
				if (processor.isQuit()) {
					// The finally block still closes the open streams on this early return.
					return true;
				}
				dis.close();
				bais.close();
				dis = null;
				bais = null;
			}
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		} catch (IOException e) {
			// the code is set only when none was set yet; the exception is always thrown
			if (pgContext.m_strErrCodeHold == null) {
				pgContext.m_strErrCodeHold = "1-0-1";
			}
			ioe = e;
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					if (pgContext.m_strErrCodeHold == null) {
						pgContext.m_strErrCodeHold = "1-0-1";
						ioe = e;
					}
				}
			}
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
					if (pgContext.m_strErrCodeHold == null) {
						pgContext.m_strErrCodeHold = "1-0-1";
						ioe = e;
					}
				}
			}
		}
		if (ioe != null) {
			throw ioe;
		}
		return false;
	}
}
