/*
 * Gives exceptions and FeliCa failures their dotted error codes and turns a code into a localized
 * title and message. setContext stores the application context and loads the fixed texts into the
 * public fields; the static block does the same from MyApp when its context is already set.
 * getErrMsg and getTitleMsg find the code's class with find, then read the string at that index of
 * MSG or TITLE, so PREFIX, MSG and TITLE must stay the same length and order.
 */
package com.zennotix.msb.android.common;

import android.content.Context;

import com.felicanetworks.mfc.FelicaException;
import com.zennotix.msb.android.R;
import com.zennotix.msb.android.system.DeviceException;

import java.io.EOFException;
import java.io.IOException;

/**
 * Error texts and error codes. Codes are "class-detail...": 0 system, 1 I/O (1-1 file system),
 * 2 HTTP, 3 data, 4 argument, 5 variable, 6 security, 7 device, 8 FeliCa.
 */
public class ErrMsg {
	public static String ERRMSG_ERROR;
	public static String ERRMSG_ADF_ERROR;
	public static String ERRMSG_DIALOG_ERROR;
	public static String ERRMSG_TERMINATE;
	public static String ERRMSG_MEMORY_INSUFFICIENT;
	public static String ERRMSG_DOMAINCONV_INVALID;
	public static String ERRMSG_DOMAINCONV_INVALIDCONFIG;
	public static String ERRMSG_DOMAINCONV_UNKNOWN;

	private static Context context;

	static {
		// When the class loads before MyApp.onCreate, the ERRMSG fields stay null until setContext
		// is called.
		if (MyApp.getContext() != null) setContext(MyApp.getContext());
	}

	// code prefixes, longest first, with their message and title
	private static final String[] PREFIX = { "1-1", "0", "1", "2", "3", "4", "5", "6", "7", "8" };
	/**
	 * Indexed by find's result, so entry i belongs to PREFIX[i]; "1-1" is first so file-system
	 * codes are not taken by "1".
	 */
	private static final int[] MSG = { R.string.ERRMSG_C_1_1, R.string.ERRMSG_C_0, R.string.ERRMSG_C_1,
			R.string.ERRMSG_C_2, R.string.ERRMSG_C_3, R.string.ERRMSG_C_4, R.string.ERRMSG_C_5,
			R.string.ERRMSG_C_6, R.string.ERRMSG_C_7, R.string.ERRMSG_C_8 };
	private static final int[] TITLE = { R.string.ERRMSG_ERROR, R.string.ERRMSG_ERROR, R.string.ERRMSG_ERROR,
			R.string.ERRMSG_T_2, R.string.ERRMSG_ERROR, R.string.ERRMSG_ERROR, R.string.ERRMSG_ERROR,
			R.string.ERRMSG_T_6, R.string.ERRMSG_T_8, R.string.ERRMSG_T_8 };

	// changeErrorCode: operation kind (1..12) -> the code's second part
	private static final int[] KIND = { 0, 1, 2, 3, 5, 6, 7, 8, 4, 9, 10, 11, 12 };

	public static void setContext(Context ctx) {
		// Keeps the application context rather than ctx itself, so the static field holds no
		// screen.
		context = ctx.getApplicationContext();
		ERRMSG_ERROR = context.getString(R.string.ERRMSG_ERROR);
		ERRMSG_ADF_ERROR = context.getString(R.string.ERRMSG_ADF_ERROR);
		ERRMSG_DIALOG_ERROR = context.getString(R.string.ERRMSG_DIALOG_ERROR);
		ERRMSG_TERMINATE = context.getString(R.string.ERRMSG_TERMINATE);
		ERRMSG_MEMORY_INSUFFICIENT = context.getString(R.string.ERRMSG_MEMORY_INSUFFICIENT);
		ERRMSG_DOMAINCONV_INVALID = context.getString(R.string.ERRMSG_DOMAINCONV_INVALID);
		ERRMSG_DOMAINCONV_INVALIDCONFIG = context.getString(R.string.ERRMSG_DOMAINCONV_INVALIDCONFIG);
		ERRMSG_DOMAINCONV_UNKNOWN = context.getString(R.string.ERRMSG_DOMAINCONV_UNKNOWN);
	}

	/** The code of an exception for which no code is held. */
	public static String getErrorCode(Exception e) {
		// Subclasses are tested before their superclasses: EOFException before IOException, and
		// IllegalArgumentException and SecurityException before the RuntimeException catch-all.
		if (e instanceof DeviceException) return "7-" + ((DeviceException) e).getStatus();
		if (e instanceof FelicaException) return "8";
		if (e instanceof EOFException) return "1-0-2";
		if (e instanceof IOException) return "1-0-1";
		if (e instanceof IllegalArgumentException) return "4";
		if (e instanceof SecurityException) return "6";
		if (e instanceof RuntimeException) return "5";
		return "0";
	}

	/**
	 * "8-x-y": x from the operation kind, y the chip's reason. A failure of the chip's client
	 * itself throws DeviceException.
	 */
	public static String changeErrorCode(FelicaException e, int kind) {
		if (e.getType() == FelicaException.TYPE_NOT_ACTIVATED) {
			throw new DeviceException(DeviceException.ILLEGAL_STATE, e.getMessage());
		}
		// A kind outside 1..12 gives 0; kind 8 gives KIND[8] = 4, so a type t yields "8-4-t".
		int x = kind > 0 && kind < KIND.length ? KIND[kind] : 0;
		return "8-" + x + "-" + e.getType();
	}

	private static Context ctx() {
		// Falls back to MyApp's context when setContext never ran.
		return context != null ? context : MyApp.getContext();
	}

	private static int find(String code) {
		for (int i = 0; i < PREFIX.length; i++) {
			// The dash stops a prefix matching a longer first part: "1-0-2" skips "1-1" and
			// matches "1" at index 2.
			if (code.equals(PREFIX[i]) || code.startsWith(PREFIX[i] + "-")) return i;
		}
		return -1;
	}

	/** The message for a code, with the code after it. */
	public static String getErrMsg(String code) {
		Context c = ctx();
		if (c == null || code == null) return null;
		// An unknown class gives the generic dialog text; "2-10-404" gives the class-2 message
		// followed by "(", the code label, " 2-10-404)".
		int i = find(code);
		return c.getString(i < 0 ? R.string.ERRMSG_DIALOG_MSG : MSG[i])
				+ "(" + c.getString(R.string.ERRMSG_CODE) + " " + code + ")";
	}

	public static String getTitleMsg(String code) {
		Context c = ctx();
		if (c == null || code == null) return null;
		int i = find(code);
		// Unknown classes get the plain error title.
		return c.getString(i < 0 ? R.string.ERRMSG_ERROR : TITLE[i]);
	}
}
