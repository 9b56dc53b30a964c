/*
 * Fills the shared m_vecRetVals vector with name/value pairs resolved from script variables, then
 * wakes one thread waiting on that vector. The command fails with "3-3-2" unless UtilTools.m_bFSS
 * is set.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcSetParamList extends ProcCmd {

  static final byte byteCode = (byte) 0x86;

  @Override
  protected boolean onRunProc() throws Exception {
    try {
      if (!UtilTools.m_bFSS) {
        pgContext.m_strErrCodeHold = "3-3-2";
        throw new IllegalArgumentException();
      }
      // The vector's monitor is held for the whole fill. That makes notify legal, since calling it
      // without the monitor throws IllegalMonitorStateException, and a woken waiter sees the
      // complete list.
      synchronized (pgContext.m_vecRetVals) {
        byte formIndex = disScript.readByte();
        pgContext.setParameters(pgContext.m_vecRetVals, formIndex);
        int len = disScript.readInt();
        String[] names = new String[len];
        String[] values = new String[len];
        for (int i = 0; i < len; i++) {
          String varName = disScript.readUTF();
          String varValue = disScript.readUTF();
          // The second string is a variable name, not a value. For a pair ("id","userVar") with
          // userVar="42", {"id","42"} is added. If userVar is unset or not a String, the pair is
          // dropped.
          Object objT = pgContext.get(varValue);
          if (objT != null && objT instanceof String) {
            varValue = (String)objT;
          }
          else {
            varName = null;
            varValue = null;
          }
          names[i] = varName;
          values[i] = varValue;
        }
        // The second pass appends the kept pairs in script order and skips dropped slots.
        for (int i = 0; i < len; i++) {
          if (names[i] != null) {
            String[] strT = {names[i], values[i]};
            pgContext.m_vecRetVals.addElement(strT);
          }
        }
        pgContext.m_vecRetVals.notify();
      }
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    return false;
  }

}
