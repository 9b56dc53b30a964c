/*
 * Runs another script page as a temporary child page and reports whether it asked to quit. The
 * command is refused with "6-2" when m_bNoTrnst is set. It reads a URL and a load flag and creates
 * the child with pgContext.next. Processor.procRun runs the child with the current page as parent.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;

import java.io.EOFException;
import java.io.IOException;

class ProcStandby extends ProcCmd {

  static final byte byteCode = (byte) 0x04;

  @Override
  protected boolean onRunProc() throws Exception {
    // pgContext.m_bNoTrnstがtrueであれば例外発生
    if (pgContext.m_bNoTrnst) {
      pgContext.m_strErrCodeHold = "6-2";
      throw new SecurityException();
    }
    String strUrl;
    boolean bMode;
    try {
      strUrl = disScript.readUTF();
      bMode = disScript.readBoolean();
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    PageContext pgTmp = pgContext.next(strUrl, bMode);
    // ロード(true)
    if (bMode) {
      // In load mode the child's m_vecParams is passed to setParameters on the current page with
      // form index 0, and the same vector is then given to the child's setParamsToVars.
      pgContext.setParameters(pgTmp.m_vecParams, 0);
      pgTmp.setParamsToVars(pgTmp.m_vecParams);
    }
    pgTmp.m_bTmp = true; // 一時ページ設定
    boolean quit;
    try {
      //　プロセス実行
      processor.procRun(pgTmp, pgContext);
      quit = processor.isQuit();
    } catch (Exception e) {
      // The child's error code is copied up so the caller sees the cause.
      pgContext.m_strErrCodeHold = pgTmp.m_strErrCodeHold;
      throw e;
    }
    if (quit) {
      // Returning true lets the quit request propagate past this command.
      return true; // QUITするか否か
    }
    return false;
  }

}
