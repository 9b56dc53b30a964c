/*
 * Sets the page context font from a script int: -1 selects the default UtilTools font, and any
 * other value is decoded into family, style and size fields.
 */
package com.zennotix.msb.android.command;

import com.zennotix.msb.android.common.UtilTools;

class ProcFont extends ProcCmd{
	
	final static byte byteCode=(byte) 0xaa;
	
	protected boolean onRunProc() throws Exception {
		int intFontCode;
		int intFamilyNo;
		int intSizeNo;
		int intFontMode;

		intFontCode=disScript.readInt();

		//フォント指定値が-1の場合
		if (intFontCode == -1) {
			//既定のフォントを代入
			pgContext.fnt=UtilTools.fnt;
		} 		
		//フォント指定値が-1以外の場合
		else {
			// Bits 24-27 give the family, bits 16-23 the style and bits 8-15 the size; 0x01110C00
			// gives family 1, style 0x11 (bold) and size 12. Styles outside 0x10 to 0x13 pass on
			// unchanged.
			intFamilyNo=(intFontCode & 0xf000000) >> 24;
			intFontMode=(intFontCode & 0xFF0000) >> 16;
			intSizeNo=(intFontCode & 0xFF00) >> 8;
			if (intFontMode == 0x11) {
				intFontMode=UtilTools.STYLE_BOLD;
			}else if (intFontMode == 0x12) {
				intFontMode=UtilTools.STYLE_ITALIC;
			}else if (intFontMode == 0x10) {
				intFontMode=UtilTools.STYLE_PLAIN;
			}else if (intFontMode == 0x13) {
				intFontMode=UtilTools.STYLE_BOLD_ITALIC;
			}
			pgContext.fnt=UtilTools.makeFontText(intFamilyNo, intFontMode,intSizeNo);
		}
		
		return false;
	}

}
