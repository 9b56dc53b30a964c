package com.zennotix.msb.android.extension.common;

/** TODO(issue 5) */
public class ActivityScheme {
	public static boolean isBootable(String host) {
		return false;
	}
}
