/*
 * Runs a sub-script once per element of a list variable. It reads a variable name and a script
 * byte array and requires the variable to be a Vector. For each Hashtable element it pushes the
 * element onto the page context, executes the script from a fresh stream, then pops it. The
 * processor's command mode and canvas flag are saved before each run and restored afterwards.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/***********************************************************************
 * @name   ProcRepeat
 * @brief  リストのデータを繰り返し処理
 * 
 * @note   
 **********************************************************************/
class ProcRepeat extends ProcCmd {
	/**
	 * バイトコード
	 */
	static final byte byteCode = 20;

	@SuppressWarnings("unchecked")
	protected boolean onRunProc() throws Exception {
		//変数名
		String name;
		//スクリプト
		byte[] script;
		//ベクター
		Vector vect;
		Object data;

		name = this.disScript.readUTF();
		script = UtilTools.readByteArray(this.disScript, this.pgContext);

		data = this.pgContext.get(name);
		//変数が不正な場合
		if((data == null)||!(data instanceof Vector)){
			//不正な変数指定
			this.pgContext.m_strErrCodeHold = "5-1-1";
			throw new RuntimeException();
		}
		vect = (Vector)data;

		// Elements are checked one at a time, so a non-Hashtable element fails only after the
		// earlier elements have run; an empty Vector runs nothing.
		for(Enumeration enu= vect.elements();enu.hasMoreElements();){
			data = enu.nextElement();
			//要素がHashtable型ではない場合
			if(!(data instanceof Hashtable)){
				//不正なデータ
				this.pgContext.m_strErrCodeHold = "5-1-2";
				throw new RuntimeException();
			}
			//現在読み込んでいるリストをスタックにあるリストにセット
			this.pgContext.push((Hashtable)data);

			// A new stream for each element makes every pass start at the first byte of the
			// script.
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(script));
			//キャンバスフラグとコマンドモードを取得保管
			boolean isCanvas = this.processor.isCanvas();
			int cmdMode = 0;
			try{
				cmdMode = this.processor.getCmdMode();
				this.processor.procScript(dis, this.pgContext);
			}
			finally{
				//コマンドモードを戻す
				this.processor.setCmdMode(cmdMode);
				
				//フラグを戻す
				this.processor.setCanvasFlag(isCanvas);
				//ストリームをクローズ
				try{
					dis.close();
				}catch(IOException e){
					//クローズ時の例外は無視
				}
			}
			//巡回処理が完了、pop
			this.pgContext.pop();
		}

		return false;
	}

}
