/*
 * Sets the default text font from a packed int read from the script, or falls back to the system
 * font when the value is -1.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

import java.io.EOFException;
import java.io.IOException;

class ProcDefaultFont extends ProcCmd {
	static final byte byteCode = (byte) 0x93;

	protected boolean onRunProc() throws Exception {
		int fontCode;
		try {
			// フォント設定の取得
			fontCode = disScript.readInt();
		} catch (EOFException ex) {
			pgContext.m_strErrCodeHold = "1-0-2";
			throw ex;
		} catch (IOException ex) {
			pgContext.m_strErrCodeHold = "1-0-1";
			throw ex;
		}

		// The -1 branch does not call setDefaultFont, so only UtilTools.fnt changes.
		if (fontCode == -1) {
			// デフォルトフォント設定（暫定でf2を適用）
			UtilTools.fnt = UtilTools.SYSFNT;
		} else {
			// Bits 24-27 hold the face, bits 16-23 the style and bits 8-15 the size; the low byte
			// is unused. For 0x01110C00, the face is 1, style 0x11 becomes bold, and the size is
			// 12.
			int face = (fontCode & 0x0f000000) >> 24;
			int style = (fontCode & 0x00ff0000) >> 16;
			int size = (fontCode & 0x0000ff00) >> 8;
			// Style codes outside 0x10-0x13 are passed to makeFontText unchanged.
			if(style==0x11){
				style = UtilTools.STYLE_BOLD;
			}else if(style==0x12){
				style= UtilTools.STYLE_ITALIC;
			}else if(style==0x10){
				style= UtilTools.STYLE_PLAIN;
			}else if(style==0x13){
				style= UtilTools.STYLE_BOLD_ITALIC;
			}
			UtilTools.fnt = UtilTools.makeFontText(face, style, size);
			pgContext.setDefaultFont(UtilTools.fnt);
		}
		return false;
	}
}
