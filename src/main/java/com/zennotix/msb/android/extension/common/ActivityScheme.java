package com.zennotix.msb.android.extension.common;

/**
 * The screens a script may open with load("activity://&lt;host&gt;?...") (ProcLoad). The host is the
 * activity's class name below the application package, compared as it is (case kept).
 */
public class ActivityScheme {
	private static final String[] BOOTABLE_HOSTS = {
		"extension.register.view.TopActivity",
	};

	public static boolean isBootable(String host) {
		for (String bootable : BOOTABLE_HOSTS) {
			if (bootable.equals(host)) {
				return true;
			}
		}
		return false;
	}
}
