/*
 * Builds a new screen for the page context. It clears the component and key tables, reads a form
 * count, then runs the following script twice: first in page-head mode, then in page-body mode, so
 * nested commands register display data and parts. The finished page is passed to
 * mainSvc.procSetScreen. The processor's earlier command mode is restored in finally even when a
 * nested command throws.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.PageContext;
import com.zennotix.msb.android.common.UtilTools;

import java.util.Hashtable;
import java.util.Vector;

class ProcShowPage extends ProcCmd {

  static final byte byteCode = (byte) 0x0A;

  @Override
  protected boolean onRunProc() throws Exception {
    // 表示登録
    pgContext.buttonMap = new Hashtable();
    pgContext.Components = new Vector();
    pgContext.fnt = UtilTools.fnt;
    // There is one slot per key code from 0 through MAX_KEY inclusive.
    pgContext.keyMap = new byte[PageContext.MAX_KEY + 1][];
    pgContext.optMap = new Hashtable();
    pgContext.chkMap = new Hashtable();
    // ページ数取得
    int page_max = disScript.readInt();
    // The count stays pushed while nested commands run. It is popped only after the body completes
    // normally.
    pgContext.num_of_forms.push(new Integer(page_max));
    // スクリプトの実行状態を保存する
    int lastcmdmode = processor.getCmdMode();
    // There are page_max + 1 form vectors, so a count of 2 gives indices 0 through 2.
    pgContext.forms = new Vector[page_max + 1];
    for (int i = 0; i < pgContext.forms.length; i++) {
      pgContext.forms[i] = new Vector();
    }
    try {
      // 表示情報登録
      processor.setCmdMode(Processor.PROC_MODE_PAGE_HEAD);
      processor.procScript(disScript, pgContext);
      // 部品登録
      processor.setCmdMode(Processor.PROC_MODE_PAGE_BODY);
      processor.procScript(disScript, pgContext);
      pgContext.num_of_forms.pop();
      pgContext.reset(0);
      mainSvc.procSetScreen(pgContext);
    } finally {
      // スクリプトの実行状態を復元する
      processor.setCmdMode(lastcmdmode);
    }
    return false;
  }

}
