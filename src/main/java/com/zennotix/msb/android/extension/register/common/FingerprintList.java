package com.zennotix.msb.android.extension.register.common;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.MyApp;

/**
 * The pinned server keys for FpcHttpClient: SHA-1 of each server certificate's public key, 40 hex
 * digits, no separators. The list is the resource array register_fingerprint_list; no server key is
 * known here, so it is empty and, with fingerprint_check_enable on, every server is refused.
 */
public class FingerprintList {
	public static String[] read() {
		return MyApp.getContext().getResources().getStringArray(R.array.register_fingerprint_list);
	}

	/**
	 * The list is kept in plain text: nothing to decode.
	 */
	public static String[] decrypt(String[] list) {
		return list;
	}
}
