/*
 * Replaces the byte array on top of m_stcICCmdStack with a slice of it, taking the start and
 * length from the script. An empty stack gives "5-2-1" and a top that is not a byte array gives
 * "5-2-3". Both are checked before the pop, so those failures leave the stack intact.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;

class ProcSubArray extends ProcCmd {

  static final byte byteCode = (byte) 0x61;

  @Override
  protected boolean onRunProc() throws Exception {
    try {
      byte[] bytesToCut;
      if (pgContext.m_stcICCmdStack.empty()) {
        pgContext.m_strErrCodeHold = "5-2-1";
        throw new RuntimeException();
      }
      // 切り取り対象
      if (!(pgContext.m_stcICCmdStack.peek() instanceof byte[])) {
        pgContext.m_strErrCodeHold = "5-2-3";
        throw new RuntimeException();
      }
      bytesToCut = (byte[]) pgContext.m_stcICCmdStack.pop();
      // 開始位置
      int intStart = disScript.readInt();
      // 切り取り長
      int intLen = disScript.readInt();
      // Subtracting start from the length avoids overflowing start plus len. For a 10-byte array,
      // start 4 with len 6 passes and len 7 fails. The array is already popped here, so on this
      // failure it is not pushed back.
      if (intStart < 0 || intLen < 0 || bytesToCut.length - intStart < intLen) {
        pgContext.m_strErrCodeHold = "4-3";
        throw new IllegalArgumentException();
      }
      // A length of 0 pushes an empty array.
      byte[] slice = new byte[intLen];
      
      System.arraycopy(bytesToCut, intStart, slice, 0, intLen);
      pgContext.m_stcICCmdStack.push(slice);
      return false;
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
  }

}
