package com.zennotix.msb.android.extension.register.common;

/** TODO(issue 5) */
public class FingerprintList {
	public static String[] read() {
		return new String[0];
	}

	public static String[] decrypt(String[] list) {
		return list;
	}
}
