/*
 * Writes a list of byte entries into a named file table in the connection's app storage, creating
 * the table when it does not exist. Each entry's bytes either come from fetching a page through
 * processor.procFetch or are read straight from the script. Inner handlers set specific error
 * codes, and the outer handlers fill in only codes still empty.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

class ProcStoreFiles extends ProcCmd {

  static final byte byteCode = (byte) 0x25;

  @Override
  protected boolean onRunProc() throws Exception {
    try {
      String strFile = disScript.readUTF();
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
      Hashtable hashFile;
      try {
        // The true flag requests the file as a Hashtable. A failure whose held code is "1-1-1" is
        // taken as a missing file: the code is cleared and the table is created.
        hashFile = (Hashtable) fileSys.read(hashtable, strFile, true, pgContext, false);
      } catch (IOException e) {
        if (pgContext.m_strErrCodeHold.equals("1-1-1")) {
          pgContext.m_strErrCodeHold = null;
          hashFile = fileSys.create(hashtable, strFile, pgContext);
        }
        else {
          throw e;
        }
      }
      // The mode and count are read only after the table exists, so a missing table is created
      // even when later reads fail.
      byte cmptype = disScript.readByte();
      int cmpnums = disScript.readInt();
      Object bytRets = null;
      for (int i = 0; i < cmpnums; i++) {
        String strKey = disScript.readUTF();
        if (cmptype == STORE_TYPE_FETCH) {
          String strPage = disScript.readUTF(); // ページ名
          // Each fetched page gets a child context. Its error code is copied up on failure.
          PageContext pgTmp = pgContext.next(strPage, true);
          try {
            // all:ページの取得（フェッチ）
            bytRets = processor.procFetch(pgTmp, pgContext, false);
          } catch (Exception e) {
            pgContext.m_strErrCodeHold = pgTmp.m_strErrCodeHold;
            throw e;
          }
        }
        else if (cmptype == STORE_TYPE_BYTES) {
          // In byte mode the entry's bytes follow the key directly in the script.
          bytRets = UtilTools.readByteArray(disScript, pgContext);
        }
        try {
          fileSys.write(hashFile, strKey, (byte[]) bytRets, pgContext, false);
        } catch (IOException e) {
          if (pgContext.m_strErrCodeHold == null) {
            pgContext.m_strErrCodeHold = "1-0-1";
          }
          throw e;
        }
      }
      return false;
    } catch (EOFException e) {
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "1-0-2";
      }
      throw e;
    } catch (IOException e) {
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "1-0-1";
      }
      throw e;
    }
  }

  /**
   * The mode bytes are compared against cmptype: 0 fetches a page and 1 reads inline bytes.
   */
  private static final byte STORE_TYPE_FETCH = 0;
  private static final byte STORE_TYPE_BYTES = 1;

}
