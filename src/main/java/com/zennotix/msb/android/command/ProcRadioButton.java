package com.zennotix.msb.android.command;

/***********************************************************************
 * @name   ProcRadioButton
 * @brief  ラジオボタン
 * 
 * @note   
 **********************************************************************/
class ProcRadioButton extends ProcCmd {
	/**
	 * バイトコード
	 */
	static final byte byteCode = (byte) 0xB6;

	/**
	 * Reads group, item, buffer name and form number. The button is checked ("T") only when the buffer
	 * holds a String equal to the item name.
	 */
	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		String groupName = this.disScript.readUTF();
		String itemName = this.disScript.readUTF();
		String strBuffName = this.disScript.readUTF();
		byte formNo = this.disScript.readByte();

		Object buff = this.pgContext.get(strBuffName);

		// val stays empty when the buffer is missing or is not a String.
		String val = "";
		info = new String[3];
		info[0] = "RB";
		info[1] = groupName;
		info[2] = "F";
		if ((buff != null) && (buff instanceof String)) {
			// バッファの内容が文字列の場合
			val = (String) buff;
			//バッファが項目名と一致する場合
			if(itemName.equals(val)){
				//チェック状態を変更
				info[2] = "T";
			}
		}
		//配列に追加
		this.pgContext.add(info);
		
		//表示
		this.pgContext.addRadio(info, groupName, itemName,val, formNo);
		
		return false;
	}
}
