/*
 * Calls fileSys.open on the page context and maps an IOException to error code "1-0-1" unless a
 * code is already held.
 */
package com.zennotix.msb.android.command;

import java.io.IOException;

class ProcRollback extends ProcCmd {

  static final byte byteCode = (byte) 0x24;

  @Override
  protected boolean onRunProc() throws Exception {
    try {
      fileSys.open(pgContext);
      return false;
    } catch (IOException e) {
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "1-0-1";
      }
      throw e;
    }
  }
}
