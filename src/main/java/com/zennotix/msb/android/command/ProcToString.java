/*
 * Reads an encoding code, which must be 0, and a source and target variable name. It decodes the
 * source's hex text as Shift_JIS bytes and stores the result in the target variable.
 */
package com.zennotix.msb.android.command;

class ProcToString extends ProcCmd
{
	static final byte byteCode = (byte)0xBD;

	@Override
	protected boolean onRunProc() throws Exception
	{
		byte stringCode;
		String fromVar;
		String toVar;
		stringCode = disScript.readByte();
		fromVar = disScript.readUTF();
		toVar = disScript.readUTF();

		// ShiftJIS固定
		if( stringCode!=0 ) {
			pgContext.m_strErrCodeHold = "4-1";
			throw new IllegalArgumentException();
		}

		String fromString = pgContext.getVariable(fromVar);
		String toString = toShiftJIS(fromString);
		pgContext.put( toVar, toString );

		return false;
	}

	private String toShiftJIS( String s )
	{
		// A missing source yields an empty string rather than null.
		if( s==null ) return "";
		if( s.length()<0 || s.length()>128 ) return s;
		// Hex digits are taken in pairs, so an odd length cannot be decoded and is returned
		// unchanged. Texts over 128 characters are returned unchanged as well.
		if( s.length()%2!=0 ) return s;
		String ret = null;
		try{
			byte[] tmp = new byte[s.length()/2];
			for( int i=0; i<s.length()/2; ++i ) {
				String hex = s.substring( i*2, i*2+2 );
				// Each pair becomes one byte, so "4142" becomes 0x41 0x42, which decodes to "AB".
				// A pair like "zz" throws, and the catch below then returns the input unchanged.
				tmp[i] = Integer.valueOf(hex, 16).byteValue();
			}
			ret = new String( tmp, "SJIS" );
		}catch( Exception e ) {
			// 変換できない場合は元の文字列を返す
			ret = s;
		}
		return ret;
	}

}
