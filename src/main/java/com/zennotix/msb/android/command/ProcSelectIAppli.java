/*
 * Consumes the single UTF string argument of this command and does nothing else. The read keeps
 * the script stream aligned with the next command.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcSelectIAppli extends ProcCmd {

  static final byte byteCode = (byte) 0x95;

  // 他アプリケーション連携機能:無視する
  @Override
  protected boolean onRunProc() throws Exception {

    try {
      disScript.readUTF();
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    // 他アプリケーション連携機能仕様:無視する
    return false;
  }

}
