package com.zennotix.msb.android.common;

import android.content.Context;

import com.felicanetworks.mfc.FelicaException;

/**
 * Error texts and error codes. TODO(issue 3): the real table.
 */
public class ErrMsg {
    public static String ERRMSG_ERROR = "Error";
    public static String ERRMSG_ADF_ERROR = "The application definition is invalid.";
    public static String ERRMSG_DIALOG_ERROR = "The page could not be shown.";
    public static String ERRMSG_TERMINATE = "The application will close.";
    public static String ERRMSG_MEMORY_INSUFFICIENT = "Not enough storage.";
    public static String ERRMSG_DOMAINCONV_INVALID = "The domain settings are invalid.";
    public static String ERRMSG_DOMAINCONV_INVALIDCONFIG = "The domain configuration is invalid.";
    public static String ERRMSG_DOMAINCONV_UNKNOWN = "Unknown domain conversion error.";

    public static void setContext(Context context) {
    }

    public static String getErrorCode(Exception e) {
        return "0";
    }

    public static String changeErrorCode(FelicaException e, int kind) {
        return "8";
    }

    public static String getErrMsg(String code) {
        return null;
    }

    public static String getTitleMsg(String code) {
        return null;
    }
}
