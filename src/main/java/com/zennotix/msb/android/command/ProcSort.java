/*
 * Sorts a Vector variable of Hashtable rows in place by one or more keys. Each key has a type
 * byte, number or text, and an order byte, ascending or descending. The key specs are read from
 * the script, then a selection sort swaps the row that should come first into each position. Rows
 * that are not Hashtables, or non-numeric values under a numeric key, fail with error codes.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

class ProcSort extends ProcCmd {

  static final byte byteCode = (byte) 0x45;

  private static final int SORT_TYPE_NUMBER = 0;

  private static final int SORT_ORDER_ASCEND = 0;
  private static final int SORT_ORDER_DESCEND = 1;

  @Override
  protected boolean onRunProc() throws Exception {
    Vector array;
    int keynums;
    String[] keys;
    byte[] types;
    byte[] orders;
    try {
      String arrayvar = disScript.readUTF();
      Object objT = pgContext.get(arrayvar);
      if (objT == null) {
        pgContext.m_strErrCodeHold = "5-1-1";
        throw new RuntimeException();
      }
      if (!(objT instanceof Vector)) {
        pgContext.m_strErrCodeHold = "5-1-2";
        throw new RuntimeException();
      }
      array = (Vector) objT;
      keynums = disScript.readInt();
      keys = new String[keynums];
      types = new byte[keynums];
      orders = new byte[keynums];
      for (int i = 0; i < keynums; i++) {
        keys[i] = disScript.readUTF();
        types[i] = disScript.readByte();
        orders[i] = disScript.readByte();
      }
    } catch (EOFException e) {
      pgContext.m_strErrCodeHold = "1-0-2";
      throw e;
    } catch (IOException e) {
      pgContext.m_strErrCodeHold = "1-0-1";
      throw e;
    }
    // ソートを実行する
    String[] strKey = new String[keynums];
    String strTmp;
    // ソートアルゴリズムは単純選択ソートでいいや
    int size = array.size();
    // Each pass finds the index comp of the row that belongs first among positions i onward and
    // swaps it into i. Equal rows may change their relative order.
    for (int i = 0; i < size - 1; i++) {
      try {
        // The code is set before each cast so that a ClassCastException leaves "5-1-2" held. It is
        // cleared after a successful sort.
        pgContext.m_strErrCodeHold = "5-1-2";
        Hashtable hashComp = (Hashtable) array.elementAt(i);
        for (int k = 0; k < keynums; k++) {
          strKey[k] = (String) hashComp.get(keys[k]);
        }
        int comp = i;
        for (int j = i + 1; j < size; j++) {
          pgContext.m_strErrCodeHold = "5-1-2";
          Hashtable hashTmp = (Hashtable) array.elementAt(j);
          boolean flg = false;
          long ltmp = 0L;
          for (int k = 0; k < keynums; k++) {
            strTmp = (String) hashTmp.get(keys[k]);
            // A missing key value sorts as smallest. In ascending order the row lacking it stays
            // first, and in descending order the row having it wins. When both rows lack it, the
            // next key decides.
            if (strKey[k] == null) {
              if (strTmp == null) {
                continue;
              }
              if (orders[k] == SORT_ORDER_DESCEND) {
                flg = true;
                break;
              }
              break;
            }
            else if (strTmp == null) {
              if (orders[k] == SORT_ORDER_ASCEND) {
                flg = true;
                break;
              }
              break;
            }
            // Numeric keys compare by difference. For "10" against "9", ltmp is 1, so in ascending
            // order the "9" row becomes best. Any other type byte compares text, which puts "10"
            // before "9".
            if (types[k] == SORT_TYPE_NUMBER) {
              try {
                ltmp = Long.parseLong(strKey[k]) - Long.parseLong(strTmp);
              } catch (NumberFormatException e) {
                pgContext.m_strErrCodeHold = "5-4";
                throw new RuntimeException();
              }
            }
            else {
              ltmp = strKey[k].compareTo(strTmp);
            }
            // A tie moves on to the next key. An order byte other than 0 or 1 never makes the
            // later row best.
            if (ltmp == 0) {
              continue;
            }
            else if (orders[k] == SORT_ORDER_DESCEND && ltmp < 0
                || orders[k] == SORT_ORDER_ASCEND && ltmp > 0) {
              flg = true;
            }
            break;
          }
          // The winning row's key values are copied so later rows are compared against it.
          if (flg) {
            for (int k = 0; k < keynums; k++) {
              strKey[k] = (String) hashTmp.get(keys[k]);
            }
            comp = j;
          }
        }
        Object objT2 = array.elementAt(i);
        array.setElementAt(array.elementAt(comp), i);
        array.setElementAt(objT2, comp);
      } catch (ClassCastException e) {
        pgContext.m_strErrCodeHold = "5-1-2";
        throw new RuntimeException();
      }
    }
    // The preset "5-1-2" is cleared once no cast has failed.
    pgContext.m_strErrCodeHold = null; // rescue from a ClassCastException
    return false;
  }

}
