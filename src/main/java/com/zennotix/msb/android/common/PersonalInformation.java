/*
 * Reads the device's phone number and the names of its Google accounts through a stored Context.
 */
package com.zennotix.msb.android.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class PersonalInformation {
    private Context mContext = null;

    public PersonalInformation(Context con) {
        mContext = con;
    }

    /**
     * 端末情報（電話番号）の取得
     */
    public String getTelephoneNumber() {

        if (mContext == null) return null;

        TelephonyManager telephonyManager =
                (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    /**
     * 端末情報（メールアドレス）の取得
     */
    public ArrayList<String> getMailAddress() {

        AccountManager manager = AccountManager.get(mContext);
        Account[] accounts = manager.getAccounts();
        ArrayList<String> result = new ArrayList<String>();

        result.clear();

        // Keeps only accounts of type "com.google" with a non-empty name, so the list is empty
        // rather than null when none match.
        for (Account account : accounts) {
            if (account != null) {
                // Google以外は対処外とする
                if ("com.google".equals(account.type)) {
                    if ((account.name != null) && (account.name.length() > 0)) {
                        result.add(account.name);
                    }
                }
            }
        }

        return result;
    }
}
