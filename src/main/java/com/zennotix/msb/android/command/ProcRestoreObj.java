/*
 * Loads a saved object file from the connection's app storage and binds it to a script variable.
 * It reads a file name, a type byte and the target variable name from the script, then reads and
 * deserializes the file. The result is stored only if it is a Vector whose elements are all
 * Hashtables. Each failure sets an error code in pgContext before the exception is rethrown.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class ProcRestoreObj extends ProcCmd {

  static final byte byteCode = (byte) 0x38;

  @Override
  protected boolean onRunProc() throws Exception {
    try {
      String strFile = disScript.readUTF();
      byte cmptype = disScript.readByte();
      String strVar = disScript.readUTF();
      // Without a connection id no app table can be looked up. The code is set before the throw so
      // the SecurityException handler below keeps it.
      if (pgContext.m_strConnId == null) {
        pgContext.m_strErrCodeHold = "6-1-3";
        throw new SecurityException();
      }
      Hashtable h = fileSys.getApp(pgContext.m_strConnId, pgContext);
      byte[] bytRet = (byte[]) fileSys.read(h, strFile, false, pgContext, false);
      Object objData = UtilTools.dsetDeserializeObject(bytRet, pgContext);
      if (!(objData instanceof Vector)) {
        pgContext.m_strErrCodeHold = "3-2";
        throw new IllegalArgumentException();
      }
      Vector vec = (Vector) objData;
      // Every element is checked before anything is stored. An empty Vector passes and is stored
      // as is.
      for (int i = 0; i < vec.size(); i++) {
        if (!(vec.elementAt(i) instanceof Hashtable)) {
          pgContext.m_strErrCodeHold = "3-2";
          throw new IllegalArgumentException();
        }
      }
      pgContext.put(strVar, objData);
      return false;
    } catch (SecurityException e) {
      // The code is filled in only when none is held, so a code already set by getApp or read
      // survives.
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "6-1-3";
      }
      throw e;
    } catch (EOFException e) {
      // EOFException is caught ahead of IOException because it is a subclass. It always overwrites
      // any held code with "1-0-2".
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      if (pgContext.m_strErrCodeHold == null) {
        pgContext.m_strErrCodeHold = "1-0-1";
      }
      throw e;
    }
  }

}
