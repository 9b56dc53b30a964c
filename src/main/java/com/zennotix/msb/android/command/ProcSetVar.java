/*
 * Reads a variable name and a literal string value from the script and stores the value under that
 * name in the page context.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcSetVar extends ProcCmd {

  static final byte byteCode = (byte) 0x31;

  @Override
  protected boolean onRunProc() throws Exception {
    String name;
    String value;
    try {
      name = disScript.readUTF();
      value = disScript.readUTF();
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    // Both strings are read before put, so a truncated stream leaves the variables unchanged.
    pgContext.put(name, value);
    return false;
  }

}
