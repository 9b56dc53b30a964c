/*
 * Registers a checkbox on the page. Its initial state is checked only when the named target
 * variable holds a string equal to the check value.
 */
package com.zennotix.msb.android.command;

class ProcCheckBox extends ProcCmd {
	static final byte byteCode = (byte) 0xB5;

	protected boolean onRunProc() throws Exception {
		String retVN, chkVal, tgtVN;
		byte formNo;
		retVN = disScript.readUTF(); // チェックボックスのチェック状態を格納する変数名を取得
		chkVal = disScript.readUTF(); // チェック状態の判定に使用する値を取得
		tgtVN = disScript.readUTF(); // チェック対象の変数名取得
		formNo = disScript.readByte(); // フォーム番号を取得
		String tgtVal;
		Object tmp = pgContext.get(tgtVN);
		info = new String[3];
		info[0] = "CB";
		info[1] = retVN;
		info[2] = "F"; // 初期チェック状態は false
		// A missing or non-string target counts as an empty value and leaves the box unchecked.
		if (tmp != null && tmp instanceof String) {
			tgtVal = (String) tmp;
			if (chkVal.equals(tgtVal)) {
				info[2] = "T"; // 一致するので初期チェック状態は true
			}
		} else {
			tgtVal = "";
		}

		// The same info array is both added to the page and passed to addChk.
		pgContext.add(info);

		// chk情報をセットアップ
		pgContext.addChk(info, retVN, chkVal, tgtVal, formNo);
		return false;
	}

}
