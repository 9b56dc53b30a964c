/*
 * Static helpers for an Android client, grouped around a small tagged binary format for String,
 * String[], byte[], Hashtable and Vector values that nest inside one another. The serialize
 * methods write that format, the deserialize methods read it back, and dsetUpdate merges a decoded
 * table into a caller's table. When decoding fails, a short code is stored in
 * pageContext.m_strErrCodeHold before the exception is thrown, so callers can report why it
 * failed. The class also holds process-wide static state: the boot URI, the ADF parameter bundle
 * and the user-agent string. Other helpers cover bit and byte handling, an RC4 cipher, Shift_JIS
 * URL encoding, font spec strings and AlertDialog setup.
 */
package com.zennotix.msb.android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zennotix.msb.android.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * All members are static; the public constructor is empty and no instance state exists.
 */
public class UtilTools {
    /**
     * Size, style and face codes are the digits placed in font spec strings; getFontValue accepts
     * face 0 to 3 and style and size 0 to 4, which covers exactly these constants.
     */
    public static final int SIZE_TINY = 4;
    public static final int SIZE_LARGE = 3;
    public static final int SIZE_MEDIUM = 2;
    public static final int SIZE_SMALL = 1;
    public static final int SIZE_DEFAULT = 0;
    public static final int STYLE_BOLD_ITALIC = 4;
    public static final int STYLE_ITALIC = 3;
    public static final int STYLE_BOLD = 2;
    public static final int STYLE_PLAIN = 1;
    public static final int STYLE_DEFAULT = 0;
    public static final int FACE_PROPORTIONAL = 3;
    public static final int FACE_MONOSPACE = 2;
    public static final int FACE_SYSTEM = 1;
    public static final int FACE_DEFAULT = 0;
    /**
     * Prefixes that makeFontText joins with the three codes, giving strings such as "F:f2,y1,s1".
     */
    public static final String FONT_SIZE = ",s";
    public static final String FONT_STYLE = ",y";
    public static final String FONT_FACE = "F:f";
    public static boolean m_bFSS = true;
    /**
     * Same text as makeFontText(FACE_MONOSPACE, STYLE_PLAIN, SIZE_SMALL) and equal to SYSFNT; it
     * is mutable, so other code can replace it at run time.
     */
    public static String fnt = "F:f2,y1,s1";
    public static final String SYSFNT = "F:f2,y1,s1";
    /**
     * Keys looked up in the ADF bundle through getADFParam, and some of the values compared
     * against them.
     */
    public static final String ADF_KEY_ADFILENAME = "AdFileName";
    public static final String ADF_KEY_INITURL = "INITURL";
    public static final String ADF_KEY_TIMEOUT = "TIMEOUT";
    public static final String ADF_KEY_WD_SHOWTIME = "WD_SHOWTIME";
    public static final String ADF_KEY_FSSIZE = "FSsize";
    public static final String ADF_KEY_CARDTIMEOUT = "CARDTIMEOUT";
    public static final String ADF_KEY_DEBUG = "DEBUG";
    public static final String ADF_KEY_TRACE_DEBUG = "Trace_DEBUG";
    public static final String ADF_KEY_ADAPPLICATIONID = "AdApplicationID";
    public static final String ADF_KEY_LAUNCHBYBROWSER = "LaunchByBrowser";
    public static final String ADF_KEY_USE_BROWSER = "UseBrowser";
    public static final String ADF_VAL_ALLOW_BROWSER = "launch";
    public static final String ADF_KEY_USE_TELPHONE = "UseTelephone";
    public static final String ADF_VAL_ALLOW_TELPHONE = "call";
    public static final String ADF_VAL_TRUE = "true";
    public static final String ADF_VAL_FALSE = "false";
    public static final String ADF_VAL_ON = "on";
    public static final String ADF_VAL_OFF = "off";
    public static final String ADF_VAL_ANY = "any";
    public static final String launchByBrowser = "lh:launch_by_browser";
    public static final String launchByUnknown = "lh:launch_by_unknown";
    /**
     * Query parameter names read from the boot URI through getBootParam.
     */
    public static final String BOOTPARAM_LOAD = "load";
    public static final String BOOTPARAM_IPHOSTS = "iphosts";
    public static final String BOOTPARAM_ONERROR = "onerror";
    /**
     * Dialog kinds passed to showDialog and getDialogButton as dlgType or type.
     */
    public static final byte DLG_TYPE_INFO = 0;
    public static final byte DLG_TYPE_WARNING = 1;
    public static final byte DLG_TYPE_ERROR = 2;
    public static final byte DLG_TYPE_YESNO = 3;
    public static final byte DLG_TYPE_YESNOCANCEL = 4;
    public static final byte DLG_TYPE_SIMERR = 5;
    public static final byte DLG_TYPE_NEXT = 6;
    /**
     * Button results from getDialogButton; each is a distinct power of two, so they can be
     * combined as bit flags.
     */
    public static final int DLG_BTN_YESEX = 16;
    public static final int DLG_BTN_YES = 4;
    public static final int DLG_BTN_NO = 8;
    public static final int DLG_BTN_CANCEL = 2;
    public static final int DLG_BTN_OK = 1;
    public static final String ENCODE_TYPE_UTF_8 = "UTF-8";
    public static final String ENCODE_TYPE_SHIFT_JIS = "Shift_JIS";
    public static final String SPECIAL_PROC_KEYWORD = "specialProcKeyword";
    public static final String KEY_SHOW_PRIOR_ACTIVITY = "ShowPriorActivity";
    public static final String KEY_SPLASH_LAYOUT_ID = "SplashLayoutID";
    private static final String KEY_adfParam = "KEY_adfParam";
    private static final String KEY_strUserAgent = "KEY_strUserAgent";
    /**
     * Tag byte written first for each serialized value; dsetDeserializeObject uses it to choose
     * how to read the rest.
     */
    private static final int BARRAY_TYPE_STRING = 1;
    private static final int BARRAY_TYPE_BARRAY = 3;
    private static final int BARRAY_TYPE_VECTOR = 5;
    private static final int BARRAY_TYPE_SARRAY = 7;
    private static final int BARRAY_TYPE_HSHTBL = 9;
    /**
     * Set by checkSimState, and written to and read back from a Bundle by saveToBundle and
     * restoreFromBundle.
     */
    public static String strUserAgent;
    /**
     * Read by getBootParam; saveToBundle does not persist it, so it must be set again after the
     * process restarts.
     */
    private static Uri bootParam;
    /**
     * Read by getADFParam and log_out; it is null until setADFParam or restoreFromBundle assigns
     * it.
     */
    private static Bundle adfParam;

    public UtilTools() {
    }

    /**
     * Wraps the bytes in streams and decodes them into target. Both streams are closed in finally,
     * and the first close failure is rethrown.
     */
    public static void dsetUpdate(Hashtable<Object, Object> target, byte[] data, PageContext pageContext) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;

        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            dsetUpdate(target, dataInputStream, pageContext);
        } finally {
            IOException ioException = null;
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException closeError) {
                    ioException = closeError;
                }
            }

            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException closeError) {
                    if (ioException == null) {
                        ioException = closeError;
                    }
                }
            }

            if (ioException != null) {
                throw ioException;
            }

        }

    }

    /**
     * The top-level value must be a Hashtable. Any other decoded type sets code "3-1" and throws
     * IllegalArgumentException, and target is left unchanged.
     */
    public static void dsetUpdate(Hashtable<Object, Object> target, DataInputStream dsetStream, PageContext pageContext) throws IOException {
        Object deserializedData = dsetDeserializeObject(dsetStream, pageContext);
        if (!(deserializedData instanceof Hashtable)) {
            pageContext.m_strErrCodeHold = "3-1";
            throw new IllegalArgumentException();
        } else {
            dsetUpdate(target, (Hashtable) deserializedData);
        }
    }

    /**
     * A shallow merge: every key from src overwrites the same key in target, and keys found only
     * in target stay. Nested tables are put in as they are, not merged.
     */
    public static void dsetUpdate(Hashtable<Object, Object> target, Hashtable<Object, Object> src) {
        Enumeration se = src.keys();

        while (se.hasMoreElements()) {
            Object key = se.nextElement();
            target.put(key, src.get(key));
        }

    }

    /**
     * Writes obj into a fresh in-memory buffer and returns the whole encoding; the streams are
     * closed as in dsetUpdate.
     */
    public static byte[] dsetSerialize(Object obj) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;

        byte[] bResult;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dsetSerialize(dataOutputStream, obj);
            bResult = byteArrayOutputStream.toByteArray();
        } finally {
            IOException ioException = null;
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException closeError) {
                    ioException = closeError;
                }
            }

            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException closeError) {
                    if (ioException == null) {
                        ioException = closeError;
                    }
                }
            }

            if (ioException != null) {
                throw ioException;
            }

        }

        return bResult;
    }

    // Each value is written as a type byte followed by its contents; other types are skipped.
    public static void dsetSerialize(DataOutputStream dos, Object obj) throws IOException {
        int i = 0;
        // writeUTF limits each string to 65535 encoded bytes and throws UTFDataFormatException
        // above that; this applies to string arrays and table keys too.
        if (obj instanceof String) {
            dos.writeByte(BARRAY_TYPE_STRING);
            String string = (String) obj;
            dos.writeUTF(string);
        } else if (obj instanceof String[]) {
            dos.writeByte(BARRAY_TYPE_SARRAY);
            String[] strs = (String[]) obj;
            int count = strs.length;
            dos.writeInt(count);

            for (i = 0; i < count; ++i) {
                dos.writeUTF(strs[i]);
            }
        } else if (obj instanceof byte[]) {
            // Layout: tag 3, an int length, then the raw bytes.
            dos.writeByte(BARRAY_TYPE_BARRAY);
            byte[] bar = (byte[]) obj;
            dos.writeInt(bar.length);
            dos.write(bar, 0, bar.length);
        } else if (obj instanceof Hashtable) {
            // Layout: tag 9, an int entry count, then for each entry the tagged value followed by
            // its key as UTF. Every key must be a String, or the cast throws ClassCastException.
            dos.writeByte(BARRAY_TYPE_HSHTBL);
            Hashtable<Object, Object> table = (Hashtable) obj;
            dos.writeInt(table.size());
            Enumeration<Object> keys = table.keys();

            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                dsetSerialize(dos, table.get(key));
                dos.writeUTF(key);
            }
        } else if (obj instanceof Vector) {
            // Layout: tag 5, an int count, then each element serialized with its own tag, so
            // vectors can hold tables and other vectors.
            dos.writeByte(BARRAY_TYPE_VECTOR);
            Vector<Object> vector = (Vector) obj;
            i = vector.size();
            dos.writeInt(i);

            for (int j = 0; j < i; ++j) {
                dsetSerialize(dos, vector.elementAt(j));
            }
        }

    }

    /**
     * Decodes a standalone byte array with the same stream setup and close handling as dsetUpdate.
     */
    public static Object dsetDeserializeObject(byte[] data, PageContext pageContext) throws IOException {
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;

        Object oResult;
        try {
            byteArrayInputStream = new ByteArrayInputStream(data);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            oResult = dsetDeserializeObject(dataInputStream, pageContext);
        } finally {
            IOException ioException = null;
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException closeError) {
                    ioException = closeError;
                }
            }

            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException closeError) {
                    if (ioException == null) {
                        ioException = closeError;
                    }
                }
            }

            if (ioException != null) {
                throw ioException;
            }

        }

        return oResult;
    }

    /**
     * Reads one tag byte and recurses for tables and vectors. An unknown tag sets code "3" and
     * throws IllegalArgumentException.
     */
    public static Object dsetDeserializeObject(DataInputStream dsetStream, PageContext pageContext) throws IOException {
        byte type = dsetStream.readByte();
        if (type == BARRAY_TYPE_STRING) {
            return dsetStream.readUTF();
        } else if (type == BARRAY_TYPE_SARRAY) {
            return readStringArray(dsetStream, pageContext);
        } else if (type == BARRAY_TYPE_BARRAY) {
            return readByteArray(dsetStream, pageContext);
        } else {
            int count;
            int i;
            Object value;
            if (type == BARRAY_TYPE_HSHTBL) {
                Hashtable<Object, Object> table = new Hashtable();
                count = dsetStream.readInt();
                // Counts outside 0 to 16777215, including negatives from a corrupt stream, set
                // code "3" and throw IOException before anything is allocated.
                if (count >= 0 && count <= 16777215) {
                    for (i = 0; i < count; ++i) {
                        value = dsetDeserializeObject(dsetStream, pageContext);
                        // The value is read before its key, which matches the write order in
                        // dsetSerialize; with a Hashtable, a repeated key keeps the last value.
                        table.put(dsetStream.readUTF(), value);
                    }

                    return table;
                } else {
                    pageContext.m_strErrCodeHold = "3";
                    throw new IOException();
                }
            } else if (type == BARRAY_TYPE_VECTOR) {
                Vector<Object> vector = new Vector();
                count = dsetStream.readInt();
                if (count >= 0 && count <= 16777215) {
                    for (i = 0; i < count; ++i) {
                        value = dsetDeserializeObject(dsetStream, pageContext);
                        vector.addElement(value);
                    }

                    return vector;
                } else {
                    pageContext.m_strErrCodeHold = "3";
                    throw new IOException();
                }
            } else {
                pageContext.m_strErrCodeHold = "3";
                throw new IllegalArgumentException();
            }
        }
    }

    /**
     * The count is one signed byte, so at most 127 strings are read, and a negative count sets
     * code "3" and throws IOException. It shares no tag byte with the format above.
     */
    public static String[] readStringArrayByByte(DataInputStream dsetStream, PageContext pageContext) throws IOException {
        byte count = dsetStream.readByte();
        if (count < 0) {
            pageContext.m_strErrCodeHold = "3";
            throw new IOException();
        } else {
            String[] strs = new String[count];

            for (int i = 0; i < count; ++i) {
                strs[i] = dsetStream.readUTF();
            }

            return strs;
        }
    }

    /**
     * Big-endian: fills the array from the last byte backward, taking the low 8 bits each time.
     * For example, 0x01020304 gives {1, 2, 3, 4}, and -1 gives four 0xFF bytes.
     */
    public static byte[] int2bytes(int i) {
        byte[] bytes = new byte[4];
        int k = 0;
        int j = 4;

        while (true) {
            ++k;
            bytes[j - k] = (byte) (i & 255);
            i >>>= 8;
            if (k >= j) {
                return bytes;
            }
        }
    }

    /**
     * Inverse of int2bytes: each byte is shifted by its distance from the end, so {0x01, 0xFF}
     * gives 511 and a four-byte array gives back the original int.
     */
    public static int bytes2int(byte[] bytes) {
        int value = 0;

        for (int i = 0; i < bytes.length; ++i) {
            int shift = (bytes.length - i - 1) * 8;
            value |= (255 & bytes[i]) << shift;
        }

        return value;
    }

    public static byte[] readByteArray(DataInputStream dsetStream, PageContext pageContext) throws IOException {
        int size = dsetStream.readInt();
        // Unlike the count checks elsewhere, a bad size here throws IllegalArgumentException, but
        // code "3" is still set. readFully throws EOFException if the stream ends before size
        // bytes.
        if (size >= 0 && size <= 16777215) {
            byte[] buffer = new byte[size];
            dsetStream.readFully(buffer);
            return buffer;
        } else {
            pageContext.m_strErrCodeHold = "3";
            throw new IllegalArgumentException();
        }
    }

    // Extracts size bits starting at bit index, right-aligned into the returned bytes.
    public static byte[] getBits(byte[] src, int index, int size, boolean signExtend, PageContext pageContext) {
        // The requested range must lie inside src; otherwise code "4-3" is set and
        // IllegalArgumentException is thrown. A size of zero returns an empty array.
        if (src.length * 8 < index + size) {
            pageContext.m_strErrCodeHold = "4-3";
            throw new IllegalArgumentException();
        } else if (size == 0) {
            return new byte[0];
        } else {
            // byte1 and byte2 are the first and last source bytes touched. shift is how far the
            // last bit lies from the right edge of its byte, and byteMask drops the bits before
            // index in the first byte.
            int byte1 = index / 8;
            int byte2 = (index + size - 1) / 8;
            int resLen = (size + 7) / 8;
            int shift = (8 - (index + size) % 8) % 8;
            int bitOffset = index % 8;
            byte[] tmp = new byte[resLen + 1];
            int byteMask = 255 >>> bitOffset;
            int carry = 0;

            // Each output byte combines the bits carried from the previous byte with the shifted
            // current byte. Trace: src {0xAB, 0xCD}, index 4, size 8 gives shift 4 and mask 0x0F,
            // so tmp[0] is 0 and tmp[1] is 0xB0 | 0x0C, which is 0xBC.
            for (int i = byte1; i <= byte2; ++i) {
                tmp[i - byte1] = (byte) (carry | (src[i] & byteMask) >>> shift);
                carry = (src[i] & byteMask) << 8 - shift;
                byteMask = 255;
            }

            byte[] res = new byte[resLen];
            // When shift plus bitOffset reaches 8, the first tmp byte holds no wanted bits and
            // copying starts at tmp[1]. In the trace above, 4 + 4 = 8, so res is {0xBC}.
            System.arraycopy(tmp, shift + bitOffset < 8 ? 0 : 1, res, 0, resLen);
            // The mask sets every bit of res[0] above the low rest bits; with rest 3, 65280 >>> 5
            // leaves 0xF8 in the byte.
            if (signExtend) {
                int rest = size % 8;
                if (rest != 0 && (res[0] & -128 >>> bitOffset) != 0) {
                    res[0] = (byte) ((65280 >>> 8 - rest) | res[0]);
                }
            }

            return res;
        }
    }

    /**
     * Lowercase hex with two digits per byte. Negative bytes skip the padding check because their
     * hex already has two digits, so {0x0A, 0xFF} gives "0aff".
     */
    public static String getOctetString(byte[] src) {
        StringBuffer s = new StringBuffer();

        for (int i = 0; i < src.length; ++i) {
            if (src[i] < 16 && src[i] >= 0) {
                s.append('0');
            }

            s.append(Integer.toHexString(src[i] & 255));
        }

        return s.toString();
    }

    public static String getSessionString(String url) {
        StringBuffer sessionId = new StringBuffer();
        int hostStart = url.indexOf("://") + 3;
        int tempIndex = url.indexOf("/", hostStart);
        if (tempIndex == -1) {
            tempIndex = url.length();
        }

        int portStart = url.lastIndexOf(':', tempIndex);
        if (portStart <= hostStart) {
            portStart = tempIndex;
        }

        sessionId.append(url.substring(hostStart, portStart).toLowerCase());
        if (url.indexOf("/", hostStart) != -1) {
            sessionId.append(url.substring(url.indexOf("/", hostStart)));
        }

        return sessionId.toString();
    }

    // RC4 stream cipher applied in place; len is not used.
    public static byte[] encrypt(byte[] dst, int len, byte[] key) {
        // key must hold at least one byte, or key[0] throws. Because the keystream is XORed in
        // place, calling this again with the same key restores the original bytes.
        int i = 0;
        int j = 0;
        int[] S = new int[256];
        int dstLen = dst.length;

        // Key scheduling: S starts as the identity permutation and is then shuffled using the key
        // bytes, with the key repeating every key.length steps.
        for (int ckey = 0; ckey < 256; S[ckey] = ckey++) {
            ;
        }

        int keyIndex = 0;

        for (i = 0; i < 256; ++i) {
            j = (j + (key[keyIndex] & 255) + S[i]) % 256;
            int temp = S[i];
            S[i] = S[j];
            S[j] = temp;
            ++keyIndex;
            keyIndex %= key.length;
        }

        i = 0;
        j = 0;

        // Generates one keystream byte per data byte and XORs it into dst[k], covering the whole
        // array.
        for (int k = 0; k < dstLen; ++k) {
            i = (i + 1) % 256;
            j = (j + S[i]) % 256;
            int temp = S[i];
            S[i] = S[j];
            S[j] = temp;
            int t = (S[i] + S[j]) % 256;
            dst[k] = (byte) (dst[k] ^ S[t]);
        }

        return dst;
    }

    /**
     * Characters left literal by urlEncode: ASCII letters and digits, the marks ' . - * ( ) _, and
     * space, which urlEncode turns into '+'.
     */
    private static boolean isAlphaNumeric(char c) {
        if (c >= 'a' && c <= 'z') {
            return true;
        } else if (c >= 'A' && c <= 'Z') {
            return true;
        } else if (c >= '0' && c <= '9') {
            return true;
        } else if (c == '\'') {
            return true;
        } else if (c == '.') {
            return true;
        } else if (c == '-') {
            return true;
        } else if (c == '*') {
            return true;
        } else if (c != ')' && c != '(') {
            if (c == '_') {
                return true;
            } else {
                return c == ' ';
            }
        } else {
            return true;
        }
    }

    public static String urlEncode(String param) {
        try {
            // A round trip through Shift_JIS replaces characters that charset cannot encode, so
            // the encoded bytes below are always the Shift_JIS form.
            param = new String(param.getBytes(ENCODE_TYPE_SHIFT_JIS), ENCODE_TYPE_SHIFT_JIS);
        } catch (Exception ignored) {
            ;
        }

        int paramLength = param.length();
        StringBuffer buf = new StringBuffer();

        int currentIndex = 0;
        int i = -1;
        // Alternates between a run of literal characters, appended with spaces changed to '+', and
        // a run of other characters, written as %XX for each Shift_JIS byte. Trace: "a b&c"
        // appends "a+b", then "%26", then "c", giving "a+b%26c".
        while (i < paramLength) {
            while (++i < paramLength && isAlphaNumeric(param.charAt(i))) {
                if (param.charAt(i) == ' ') {
                    // Replacing one character with one character keeps paramLength and every index
                    // valid.
                    param = param.substring(0, i) + "+" + param.substring(i + 1);
                }
            }

            buf.append(param.substring(currentIndex, i));
            if (i < paramLength) {
                // Finds the end of the run of characters to escape, so a multibyte character is
                // encoded as a whole substring.
                for (currentIndex = i + 1; currentIndex < paramLength && !isAlphaNumeric(param.charAt(currentIndex)); ++currentIndex) {
                    ;
                }

                byte[] temp = null;
                try {
                    temp = param.substring(i, currentIndex).getBytes(ENCODE_TYPE_SHIFT_JIS);
                } catch (Exception ignored) {
                    ;
                }

                int tempLength = temp.length;

                for (int k = 0; k < tempLength; ++k) {
                    buf.append('%');
                    String hexString = Integer.toHexString(temp[k] & 255).toUpperCase();
                    if (hexString.length() == 1) {
                        buf.append('0');
                    }

                    buf.append(hexString);
                }

                // the next scan starts at the first safe character after the encoded run
                i = currentIndex - 1;
            } else {
                // The scan reached the end, so the outer loop ends after this pass.
                currentIndex = i;
            }
        }

        return buf.toString();
    }

    /**
     * Logs at debug level, tagged with the app name string, only when the ADF value Trace_DEBUG is
     * exactly "true".
     */
    public static void log_out(Context context, String msg) {
        String traceDebug = getADFParam(ADF_KEY_TRACE_DEBUG);
        if (traceDebug != null && traceDebug.equals(ADF_VAL_TRUE)) {
            Log.d(context.getString(R.string.app_name), msg);
        }

    }

    /**
     * Stores the launch URI whose query parameters getBootParam reads; passing null clears it.
     */
    public static void setBootParam(Uri uri) {
        bootParam = uri;
    }

    /**
     * Returns "" rather than null when no URI is set or the key is missing, so callers can compare
     * the result without a null check.
     */
    public static String getBootParam(String key) {
        String ret = null;
        if (bootParam != null) {
            ret = bootParam.getQueryParameter(key);
        }

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    public static void setADFParam(Bundle bundle) {
        adfParam = bundle;
    }

    /**
     * Like getBootParam, it returns "" for a missing bundle or key; only String values are
     * returned.
     */
    public static String getADFParam(String key) {
        String ret = null;
        if (adfParam != null) {
            ret = adfParam.getString(key);
        }

        if (ret == null) {
            ret = "";
        }

        return ret;
    }

    /**
     * FACE_SYSTEM is written as monospace, so makeFontText(1, 2, 3) gives "F:f2,y2,s3"; all other
     * codes are written unchanged, with no range check.
     */
    public static String makeFontText(int face, int style, int size) {
        String fntText;
        if (face == FACE_SYSTEM) {
            fntText = FONT_FACE + FACE_MONOSPACE;
        } else {
            fntText = FONT_FACE + face;
        }

        fntText = fntText + FONT_STYLE + style;
        fntText = fntText + FONT_SIZE + size;
        return fntText;
    }

    /**
     * Accepts only the exact ten-character form with face 0 to 3 and style and size 0 to 4.
     * Anything else, including null, gives {0, 0, 0}; for example, "F:f3,y4,s2" gives {3, 4, 2}.
     */
    public static int[] getFontValue(String fnt) {
        int[] fntNumber = new int[]{0, 0, 0};
        if (fnt != null && fnt.length() == "F:f*,y*,s*".length()) {
            Pattern fp = Pattern.compile("[F][:][f][0-3][,][y][0-4][,][s][0-4]");
            if (!fp.matcher(fnt).matches()) {
                return fntNumber;
            }

            // Each digit sits at a fixed position, 3, 6 and 9, as the lengths of the literal
            // prefixes show.
            fntNumber[0] = Integer.parseInt(fnt.substring("F:f".length(), "F:f*".length()));
            fntNumber[1] = Integer.parseInt(fnt.substring("F:f2,y".length(), "F:f2,y*".length()));
            fntNumber[2] = Integer.parseInt(fnt.substring("F:f2,y1,s".length(), "F:f2,y1,s*".length()));
        }

        return fntNumber;
    }

    /**
     * Reads the body of a tag-7 value; it has the same count range and error code as the table and
     * vector branches.
     */
    private static String[] readStringArray(DataInputStream dsetStream, PageContext pageContext) throws IOException {
        int count = dsetStream.readInt();
        if (count >= 0 && count <= 16777215) {
            String[] strs = new String[count];

            for (int i = 0; i < count; ++i) {
                strs[i] = dsetStream.readUTF();
            }

            return strs;
        } else {
            pageContext.m_strErrCodeHold = "3";
            throw new IOException();
        }
    }

    /**
     * Returns "" for a null context or null resources. An unknown id still throws
     * Resources.NotFoundException.
     */
    public static String getString(Context context, int resid) {
        if (context == null) {
            return "";
        } else {
            Resources res = context.getResources();
            if (res == null) {
                return "";
            } else {
                String str = res.getString(resid);
                return str == null ? "" : str;
            }
        }
    }

    /**
     * Builds and shows the dialog at once and returns it, or null if context is null.
     * setCancelable(false) means only a button can close it. Every button shares one listener,
     * which can pass its which value to getDialogButton.
     */
    public static AlertDialog showDialog(Context context, int dlgType, String title, String msg, DialogInterface.OnClickListener listener) {
        if (context == null) {
            return null;
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            alert.setCancelable(false);
            alert.setTitle(title == null ? "" : title);
            alert.setMessage(msg == null ? "" : msg);
            switch (dlgType) {
                case DLG_TYPE_INFO:
                    alert.setIcon(android.R.drawable.ic_dialog_info);
                    alert.setPositiveButton(getString(context, R.string.dlg_ok), listener);
                    break;
                case DLG_TYPE_WARNING:
                // WARNING and unknown types get a single OK button and no icon.
                default:
                    alert.setPositiveButton(getString(context, R.string.dlg_ok), listener);
                    break;
                case DLG_TYPE_ERROR:
                    alert.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                    alert.setPositiveButton(getString(context, R.string.dlg_ok), listener);
                    break;
                case DLG_TYPE_YESNO:
                    // Yes is the positive button and No the neutral one; getDialogButton relies on
                    // this mapping.
                    alert.setPositiveButton(getString(context, R.string.dlg_yes), listener);
                    alert.setNeutralButton(getString(context, R.string.dlg_no), listener);
                    alert.setIcon(android.R.drawable.ic_dialog_info);
                    break;
                case DLG_TYPE_YESNOCANCEL:
                    alert.setNegativeButton(getString(context, R.string.dlg_cancel), listener);
                    alert.setPositiveButton(getString(context, R.string.dlg_yes), listener);
                    alert.setNeutralButton(getString(context, R.string.dlg_no), listener);
                    alert.setIcon(android.R.drawable.ic_dialog_info);
                    break;
                case DLG_TYPE_SIMERR:
                    alert.setPositiveButton(getString(context, R.string.dlg_end), listener);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    break;
                case DLG_TYPE_NEXT:
                    alert.setPositiveButton(getString(context, R.string.dlg_next), listener);
                    alert.setIcon(android.R.drawable.ic_dialog_info);
            }

            AlertDialog dlg = alert.create();
            if (dlg != null) {
                dlg.show();
            }

            return dlg;
        }
    }

    /**
     * Non-question dialogs always report OK. For YESNO or YESNOCANCEL, neutral maps to NO,
     * negative to CANCEL and positive to YES; for example, YESNOCANCEL with BUTTON_NEGATIVE gives
     * 2.
     */
    public static int getDialogButton(int type, int which) {
        if (type != DLG_TYPE_YESNO && type != DLG_TYPE_YESNOCANCEL) {
            return DLG_BTN_OK;
        } else {
            return which == DialogInterface.BUTTON_NEUTRAL ? DLG_BTN_NO : (which == DialogInterface.BUTTON_NEGATIVE ? DLG_BTN_CANCEL : (which == DialogInterface.BUTTON_POSITIVE ? DLG_BTN_YES : DLG_BTN_OK));
        }
    }

    /**
     * Returns false without touching strUserAgent when there is no context or TelephonyManager.
     * Otherwise it returns whether the SIM state is READY.
     */
    public static boolean checkSimState(Context context) {
        if (context == null) {
            return false;
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            } else {
                boolean simReady = TelephonyManager.SIM_STATE_READY == tm.getSimState();
                // When the SIM is ready, the agent string combines device model, SIM operator,
                // device name, Android release, subscriber ID and Java, VM and OS properties; when
                // it is not ready, strUserAgent is set to null.
                strUserAgent = simReady ? "Android/" + Build.MODEL + "/" + tm.getSimOperatorName() + "/" + Build.DEVICE + "/" + Build.VERSION.RELEASE + "[" + tm.getSubscriberId() + "](Java/" + System.getProperty("java.specification.version") + " " + System.getProperty("java.vm.name") + "/" + System.getProperty("java.vm.version") + " " + System.getProperty("os.name") + "/" + System.getProperty("os.version") + ")[AndroidUI2]" : null;
                return simReady;
            }
        }
    }

    /**
     * Saves the ADF bundle and user agent so restoreFromBundle can bring them back after the
     * activity is recreated.
     */
    public static void saveToBundle(Bundle saved) {
        if (saved != null) {
            saved.putBundle(KEY_adfParam, adfParam);
            saved.putString(KEY_strUserAgent, strUserAgent);
        }
    }

    /**
     * Overwrites both fields; keys missing from saved set them to null.
     */
    public static void restoreFromBundle(Bundle saved) {
        if (saved != null) {
            adfParam = saved.getBundle(KEY_adfParam);
            strUserAgent = saved.getString(KEY_strUserAgent);
        }
    }
}
