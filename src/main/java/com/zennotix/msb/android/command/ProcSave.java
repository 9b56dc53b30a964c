/*
 * Writes the page context's string variables to a file in the connection's app storage. A mode
 * byte selects all variables, only listed keys, or all but listed keys. The file name, mode and
 * key list are read first, then the mode and connection are validated. A name-to-value Hashtable
 * is built, serialized with dsetSerialize, and written through fileSys.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class ProcSave extends ProcCmd {

  static final byte byteCode = (byte) 0x35;

  private static final int SAVE_TYPE_ALL = 0;
  private static final int SAVE_TYPE_INCLUDES = 1;
  private static final int SAVE_TYPE_EXCLUDES = 2;

  @Override
  protected boolean onRunProc() throws Exception {
    String strFile;
    byte cmptype;
    String[] strKeys;
    try {
      strFile = disScript.readUTF();
      cmptype = disScript.readByte();
      strKeys = UtilTools.readStringArrayByByte(disScript, pgContext);
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    // Only modes 0, 1 and 2 are accepted. Anything else fails with "4-1" before storage is
    // touched.
    if (cmptype != SAVE_TYPE_ALL && cmptype != SAVE_TYPE_INCLUDES && cmptype != SAVE_TYPE_EXCLUDES) {
      pgContext.m_strErrCodeHold = "4-1";
      throw new IllegalArgumentException();
    }
    if (pgContext.m_strConnId == null) {
      pgContext.m_strErrCodeHold = "6-1-4";
      throw new SecurityException();
    }
    Hashtable hashtable;
    try {
      hashtable = fileSys.getApp(pgContext.m_strConnId, pgContext);
    } catch (SecurityException e) {
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "6-1-4";
      }
      throw e;
    }
    Hashtable hashtable_sv = new Hashtable(); // 保存用変数表
    // In include mode each listed key is resolved through pgContext.get, and missing or non-String
    // values are skipped. For example, keys {"a","b"} with a="x" and b holding a Vector save only
    // a.
    if (cmptype == SAVE_TYPE_INCLUDES) {
      for (int i = 0; i < strKeys.length; i++) {
        Object objT = pgContext.get(strKeys[i]);
        if (objT != null && objT instanceof String) {
          hashtable_sv.put(strKeys[i], objT);
        }
      }
    }
    else {
      // The other modes take the names from every table in m_stcVStack, but the values come from
      // pgContext.get. A name present in several tables is written to the same entry.
      for (int k = 0; k < pgContext.m_stcVStack.size(); k++) {
        Hashtable wkht = (Hashtable) pgContext.m_stcVStack.elementAt(k);
        Enumeration wkenm = wkht.keys();
        while (wkenm.hasMoreElements()) {
          String wkKey = (String) wkenm.nextElement();
          Object wkObj = pgContext.get(wkKey);
          if (wkObj != null && (wkObj instanceof String)) {
            if (cmptype == SAVE_TYPE_EXCLUDES) {
              int i;
              // This is a linear search of the exclude list. Ending with i below the list length
              // means the name matched, so it is skipped.
              for (i = 0; i < strKeys.length; i++) {
                if (wkKey.equals(strKeys[i])) {
                  break;
                }
              }
              if (i < strKeys.length) {
                continue;
              }
            }
            hashtable_sv.put(wkKey, wkObj);
          }
        }
      }
    }
    try {
      fileSys.write(hashtable, strFile, UtilTools.dsetSerialize(hashtable_sv), pgContext, false);
      return false;
    } catch (IOException e) {
      // A code already set by write is kept. Otherwise the generic I/O code is used.
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "1-0-1";
      }
      throw e;
    }
  }

}
