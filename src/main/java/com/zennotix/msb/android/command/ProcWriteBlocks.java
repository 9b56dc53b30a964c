/*
 * Writes blocks to the open card from pgContext.m_vecICCmdWriteParams. This flat vector is read in
 * triples of code, attribute and data bytes. Each triple becomes a cyclic or random block entry,
 * and the entries are sent in batches of at most ten. Card errors are translated with category 9,
 * and device errors become "7-" plus their status.
 */
package com.zennotix.msb.android.command;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockData;
import com.felicanetworks.mfc.BlockDataList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.FelicaException;
import com.felicanetworks.mfc.RandomData;
import com.zennotix.msb.android.common.ErrMsg;
import com.zennotix.msb.android.system.DeviceException;

class ProcWriteBlocks extends ProcCmd {
	static final byte byteCode = 0x75;				// コマンドコード

	/**
	 * 非接触ICカードブロック書き込みコマンド
	 */
	protected boolean onRunProc() throws Exception {
		BlockData blockData;			// ブロック
		BlockDataList writeList;		// 書き込み用リスト
		int writeCount;					// 書き込み待ちのブロック数

		writeList = null;
		writeCount = 0;
		try{
			// カードＯＰＥＮチェック
			if (pgContext.m_card == null) {
				DeviceException de = new DeviceException();
				pgContext.m_strErrCodeHold = "7-" + de.getStatus();
				throw de;
			}

			writeList = new BlockDataList();
			// ライトデータチェック
			for (int ix = 0; ix < pgContext.m_vecICCmdWriteParams.size();)
			{
				Block block;
				int code = ((Integer)pgContext.m_vecICCmdWriteParams.elementAt(ix++)).intValue();
				int attr = ((Integer)pgContext.m_vecICCmdWriteParams.elementAt(ix++)).intValue();
				block = new Block(code, attr);
				// サイクリックか？
				code &= 0x0f;
				if ((code == 0x0c) || (code == 0x0d) || (code == 0x0f))
				{
					CyclicData cycData = new CyclicData((byte[])pgContext.m_vecICCmdWriteParams.elementAt(ix++));
					blockData = new BlockData(block, cycData);
				}
				else
				{
					RandomData ranData = new RandomData((byte[])pgContext.m_vecICCmdWriteParams.elementAt(ix++));
					blockData = new BlockData(block, ranData);
				}

				writeList.add(blockData);
				writeCount++;

				// 10ブロック毎に先にライトする
				if ((writeCount == 10) || (ix == pgContext.m_vecICCmdWriteParams.size()))
				{
					// A batch is sent at ten entries or when the vector is used up. For example,
					// 25 triples give writes of 10, 10 and 5 blocks, and an empty vector writes
					// nothing. Batches already sent stay written if a later one fails.
					pgContext.m_card.writeBlocks(writeList);
					writeList = new BlockDataList();
					writeCount = 0;
				}
			}
		}catch(FelicaException fe){
				try {
					pgContext.m_strErrCodeHold = ErrMsg.changeErrorCode(fe, 9);
				} catch(DeviceException e){
					pgContext.m_strErrCodeHold = "7-" + e.getStatus();
					throw e;
				}
				throw fe;
		}catch (DeviceException de) {
			pgContext.m_strErrCodeHold = "7-" + de.getStatus();
			throw de;
		}

		return false;
	}
}
