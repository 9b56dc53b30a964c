/*
 * Reads blocks from the card. It takes a block count from the script, then a service code and
 * block number for each block, and reads them in batches from the card held in the page context.
 * Each block's data is pushed onto the IC command stack as a 16-byte array. Random and cyclic data
 * are accepted; any other data type sets code "4" and fails. Card errors are mapped through
 * ErrMsg, and device errors set a code built from their status.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.RandomData;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/***********************************************************************
 * @name   ProcReadBlocks
 * @brief  カードからブロック群(ランダムアクセーズデータ)を読み出す
 * 
 * @note   
 **********************************************************************/
class ProcReadBlocks extends ProcCmd {

	/** バイトコード */
	static final byte byteCode = 115;
		
	@SuppressWarnings("unchecked")
	 protected boolean onRunProc() throws Exception {
		try {
			// ブロック数を取得する
			int blkCnt = this.disScript.readInt();

			// A card exists here only after a polling command has created it in this page context.
			if (this.pgContext.m_card == null) {
				//カードが開かれていない状態
				DeviceException e =  new DeviceException();
				this.pgContext.m_strErrCodeHold = "7-" + e.getStatus();
				throw e;
			}
			
			//バイト配列格納用
			Vector bytes = new Vector();
			
			BlockList bl;
			Data[] datas;
			int size = 14;
			// Blocks are read in batches of at most 14; for example, 30 blocks are read as 14, 14
			// and 2, with blkCnt dropping from 30 to 16, then 2, then 0.
			while(blkCnt > 0){
				//ブロックリスト生成
				bl = new BlockList();
				//最大値を取得
				size = (blkCnt <= 14)?blkCnt:14;
				// ブロックリストにデータを追加
				for (int i = 0; i < size; i++) {
					int serviceCode = this.disScript.readInt();
					int blockNo = this.disScript.readInt(); 
					bl.add(new Block(serviceCode, blockNo));
				}
				//ブロックを読み出す
				datas = this.pgContext.m_card.readBlocks(bl);
				//受け取ったデータを格納
				for (int i = 0; i < datas.length; i++) {
					// Each result starts as 16 zero bytes, so shorter data is zero-padded at the
					// end.
					byte[] bytearray = new byte[16];
					for(int j=0; j < 16; j++){
						bytearray[j] = 0;
					}
					byte[] tmp;
					if(datas[i].getType() == Data.TYPE_RANDOM){
						//ランダムアクセスデータの場合
						tmp = ((RandomData)datas[i]).getBytes();
					}
					else if(datas[i].getType() == Data.TYPE_CYCLIC){
						//サイクリックデータの場合
						tmp = ((CyclicData)datas[i]).getBytes();
					}
					else{
						//未対応データタイプ
						this.pgContext.m_strErrCodeHold = "4";
						throw new IllegalArgumentException();
					}
					//tmpの値をコピー
					for(int j=0; j < tmp.length; j++){
						bytearray[j] = tmp[j];
					}
					//ベクターに追加
					bytes.addElement(bytearray);
				}
				//ブロック数を修正
				blkCnt -= size;
			}
			//受け取ったデータをスタックに入れる
			for(int i=0; i< bytes.size(); i++){
				// Pushing from last to first leaves the first requested block on top of the stack,
				// with the rest below it in request order.
				this.pgContext.m_stcICCmdStack.push(bytes.elementAt(bytes.size()-i-1));
			}
		}
		catch(EOFException e) {
			// コマンドの読み出しで終端を越えて読もうとした
			this.pgContext.m_strErrCodeHold = "1-0-2";
			throw e;
		}
		catch(IOException e) {
			// コマンドの読み出しでIOエラーが発生した
			this.pgContext.m_strErrCodeHold = "1-0-1";
			throw e;
		}
		catch(FelicaException fe){
			try{
				this.pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(fe, 8);
			}
			catch(DeviceException de){
				this.pgContext.m_strErrCodeHold = "7-" + de.getStatus();
				throw de;
			}
			throw fe;
		}
		catch(DeviceException e){
			this.pgContext.m_strErrCodeHold = "7-" + e.getStatus();
			throw e;
		}
		
		return false;
	}
}
