/*
 * Serializes one non-string variable with dsetSerialize and writes it under a file name in the
 * connection's app storage. When the variable is a Vector of Hashtables, ProcRestoreObj can read
 * the file back. Script arguments are read first, then the variable and connection are checked,
 * then the app table is fetched and written.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcSaveObj extends ProcCmd {

  static final byte byteCode = (byte) 0x37;

  @Override
  protected boolean onRunProc() throws Exception {
    String strObj;
    String strFile;
    try {
      strObj = disScript.readUTF();
      strFile = disScript.readUTF();
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    Object objT = pgContext.get(strObj);
    // A missing variable gives "5-1-1" and a String gives "5-1-2". Plain string variables are
    // saved by ProcSave instead.
    if (objT == null) {
      pgContext.m_strErrCodeHold = "5-1-1";
      throw new RuntimeException();
    }
    if (objT instanceof String) {
      pgContext.m_strErrCodeHold = "5-1-2";
      throw new RuntimeException();
    }
    if (pgContext.m_strConnId == null) {
      pgContext.m_strErrCodeHold = "6-1-4";
      throw new SecurityException();
    }
    Hashtable hashtable;
    try {
      hashtable = fileSys.getApp(pgContext.m_strConnId, pgContext);
    } catch (SecurityException e) {
      // getApp may already have set a more specific code, and only an empty slot gets "6-1-4".
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "6-1-4";
      }
      throw e;
    }
    try {
      fileSys.write(hashtable, strFile, UtilTools.dsetSerialize(objT), pgContext, false);
      return false;
    } catch (IOException e) {
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "1-0-1";
      }
      throw e;
    }
  }

}
