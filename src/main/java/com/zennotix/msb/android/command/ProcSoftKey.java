/*
 * Reads and discards a byte, a string and a byte array so the script stream moves past this
 * soft-key command, which has no other effect.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

class ProcSoftKey extends ProcCmd {

  static final byte byteCode = (byte) 0xA1;

  @Override
  protected boolean onRunProc() throws Exception {
    disScript.readByte();
    disScript.readUTF();
    UtilTools.readByteArray(disScript, pgContext);
    // ソフトキー制御:無視する
    return false;
  }

}
