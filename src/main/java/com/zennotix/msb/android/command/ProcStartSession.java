/*
 * Records a session for the current page in m_htSession after checking that the page may start it.
 * The stored array holds the session type, body, return script and return function name. It is
 * keyed by the return script's session string.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcStartSession extends ProcCmd {

  static final byte byteCode = (byte) 0x07;

  @Override
  protected boolean onRunProc() throws Exception {
    String[] strParams = new String[4];
    try {
      // The type byte is kept as decimal text, so 3 becomes "3".
      strParams[0] = new Byte(disScript.readByte()).toString(); // セッション種別
      strParams[1] = disScript.readUTF(); // セッション本体
      strParams[2] = disScript.readUTF(); // 復帰先スクリプト
      strParams[3] = disScript.readUTF(); // 復帰先関数名
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    // セッション開始条件チェック（復帰先スクリプトが現在のスクリプトと同一（その子孫）かどうか）
    if (!UtilTools.getSessionString(pgContext.m_strLoc).startsWith(UtilTools.getSessionString(strParams[2]))) {
      if (UtilTools.m_bFSS) {
        if (!conv.convert(pgContext.m_strLoc, pgContext).startsWith(strParams[2])) {
          pgContext.m_strErrCodeHold = "6";
          throw new SecurityException();
        }
      }
      else {
        pgContext.m_strErrCodeHold = "6";
        throw new SecurityException();
      }
    }
    // A later start with the same return script replaces the earlier record.
    pgContext.m_htSession.put(UtilTools.getSessionString(strParams[2]), strParams);
    return false;
  }

}
