/*
 * Evaluates a condition with procRelevant, reads two byte blocks from the script and runs the
 * chosen one as a nested script on the same page context.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

class ProcSwitch extends ProcCmd
{
	static final byte byteCode = (byte)0x13;

	@Override
	protected boolean onRunProc() throws Exception
	{
		boolean exp = processor.procRelevant( disScript, pgContext );
		byte[] disScriptIf = UtilTools.readByteArray(disScript, pgContext);
		// Both blocks are read whatever the result, so the outer stream always ends past the whole
		// command.
		byte[] disScriptElse = UtilTools.readByteArray(disScript, pgContext);

		byte[] expData = exp ? disScriptIf : disScriptElse;
		DataInputStream disExp = new DataInputStream( new ByteArrayInputStream(expData) );

		// tempに保存
		int tmpCmdMode = processor.getCmdMode();
		boolean tmpCanvas = processor.isCanvas();
		try{
			processor.procScript( disExp, pgContext );
		}finally {
			processor.setCmdMode( tmpCmdMode );
			processor.setCanvasFlag( tmpCanvas );

			try{
				disExp.close();
			}catch( IOException e ) {
				// クローズ失敗は無視
			}
		}

		return false;
	}

}
