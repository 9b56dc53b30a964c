/*
 * Stores the current year, month, day, hour, minute and second from one Calendar snapshot into six
 * page variables whose names are read in that order.
 */
package com.zennotix.msb.android.command;

import java.io.EOFException;
import java.io.IOException;
import java.util.Calendar;

class ProcGetTime extends ProcCmd{
	
	final static byte byteCode=(byte) 0x91;
	
	protected boolean onRunProc() throws Exception {
		Calendar calendar;

		calendar=Calendar.getInstance();
		try {
			pgContext.put(disScript.readUTF(), Integer.toString(calendar.get(Calendar.YEAR)));
			// Calendar.MONTH counts from 0, so January is stored as "1"; HOUR_OF_DAY runs from 0
			// to 23.
			pgContext.put(disScript.readUTF(), Integer.toString(calendar.get(Calendar.MONTH)+1));
			pgContext.put(disScript.readUTF(), Integer.toString(calendar.get(Calendar.DATE)));
			pgContext.put(disScript.readUTF(), Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)));
			pgContext.put(disScript.readUTF(), Integer.toString(calendar.get(Calendar.MINUTE)));
			pgContext.put(disScript.readUTF(), Integer.toString(calendar.get(Calendar.SECOND)));	
		} catch (EOFException e) {
			pgContext.m_strErrCodeHold="1-0-2";
			throw e;
		} catch (IOException e) {
			pgContext.m_strErrCodeHold="1-0-1";
			throw e;
		}
		
		return false;
	}
}
