/*
 * Static validators for form input. Each check returns false on null. Otherwise it returns true
 * only when the value fits its rule: a Shift_JIS byte-length range, a character-class regex, an
 * email shape, a real calendar date or a chosen radio value. GetDay instead returns today's Tokyo
 * date packed into an int. Every regex pattern also matches zero characters, so an empty string
 * passes those checks; pair them with TextCount when a value is required.
 */
package com.zennotix.msb.android.common;

import android.text.format.Time;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 入力チェック機能クラス
 */
public class DataCheckFunction {
    /**
     * 入力チェック：文字数の判定.
     *
     * @param str 入力文字列
     * @param min 最小文字数
     * @param max 最大文字数
     * @return true 正常／false 異常
     */
    public static boolean TextCount(String str, int min, int max) {
        if (str == null) {
            return false;
        } else {
            try {
                // Length is counted in Shift_JIS bytes, not characters, and both bounds are
                // inclusive: "あい" is 4 bytes, so it passes with min 1 and max 4 but fails with max
                // 3. An unsupported encoding is logged and counts as invalid.
                if ((str.getBytes(UtilTools.ENCODE_TYPE_SHIFT_JIS).length) < min) return false;    //最小文字チェック
                if ((str.getBytes(UtilTools.ENCODE_TYPE_SHIFT_JIS).length) > max) return false;    //最大文字チェック
            } catch (UnsupportedEncodingException e) {
                UtilTools.log_out(MyApp.getContext(), e.toString());
                return false;
            }
            return true;
        }
    }

    /**
     * 入力チェック：全角文字の判定.
     *
     * @param str 入力文字列
     * @return true 正常／false 異常
     */
    public static boolean Zenkaku(String str) {
        if (str == null) {
            return false;
        } else {
            // Rejects any character from space to tilde or from the half-width katakana block;
            // anything else passes, such as a tab or an accented Latin letter.
            if (!(str.matches("^[^ -~｡-ﾟ]*$"))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 全角カナ.
     *
     * @param str 入力文字列
     * @return true 正常／false 異常
     */
    public static boolean ZenKana(String str) {
        if (str == null) {
            return false;
        } else {
            // Allows only katakana from small ァ through ヶ plus the long-vowel mark ー; hiragana,
            // half-width kana and the middle dot fail.
            if (!(str.matches("^[ァ-ヶー]*$"))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 半角数字.
     *
     * @param str 入力文字列
     * @return true 正常／false 異常
     */
    public static boolean HanNum(String str) {
        if (str == null) {
            return false;
        } else {
            if (!(str.matches("^[0-9]*$"))) {

                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 半角・英数.
     *
     * @param str 入力文字列
     * @return true 正常／false 異常
     */
    public static boolean HanEngNum(String str) {
        if (str == null) {
            return false;
        } else {
            if (!(str.matches("^[a-zA-Z0-9]*$"))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 入力チェック：半角文字の判定(半角記号を含む).
     *
     * @param str 入力文字列
     * @return true 正常／false 異常
     */
    public static boolean Hankaku(String str) {
        if (str == null) {
            return false;
        } else {
            // Together with letters and digits, the ranges space to slash, colon to at sign,
            // bracket to backquote and brace to tilde cover every printable ASCII character.
            if (!(str.matches("^[a-zA-Z0-9 -/:-@\\[-\\`\\{-\\~]*$"))) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 入力チェック：メールアドレスの判定
     *
     * @param mail メールアドレス
     * @return true 正常／false 異常
     */
    public static boolean MailCheck(String mail) {
        //@前後の文字有無|使用可能文字(@含む)  の判定
        if (mail == null) {
            return false;
        }
        // Needs at least one character on each side of some @; more than one @ still passes,
        // because @ is in the allowed set below.
        if (mail.matches(".+" + "@" + ".+")) {
            if (mail.matches("^[a-zA-Z0-9\\-'!#\\$%&\\*\\(\\)\\^`~\\|@\\+=_\\./]*$")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean PCMailCheck(String mail) {
        //@前後の文字有無|使用可能文字(@含む)  の判定
        if (mail == null) {
            return false;
        }
        // Same shape test as MailCheck but with a different allowed set: it adds characters such
        // as comma, colon, semicolon, square and angle brackets and backslash, and drops ! and ~.
        if (mail.matches(".+" + "@" + ".+")) {
            //ケータイ以外の使用可能文字チェック
            if (mail.matches("^[a-zA-Z0-9@,\\.\\-_\\^'`:;\\+\\*%=#&\\\\\\$/\\(\\[\\)\\]\\<\\>\\{\\|]*$")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static int GetDay() {
        int iD = 0;
        //現在の日時を定数とする。
        Time mTime = (new Time("Asia/Tokyo"));    //タイムゾーンを日本にセット
        // 現在日時にセット
        mTime.setToNow();

        // Time.month is 0-based, so the +1 is needed: the last day of a year gives year*10000 +
        // 1231.
        iD = (mTime.year * 10000) + ((mTime.month + 1) * 100) + mTime.monthDay;

        return iD;
    }

    /**
     * 存在しない日付のチェック
     *
     * @param value
     * @return true: 正しい日付 / false: 間違った日付
     */
    public static boolean CorrectDate(String value) {
        if (value == null) {
            return false;
        }
        DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Non-lenient parsing rejects impossible dates such as month 13 or February 30 instead of
        // rolling them into the next month.
        format.setLenient(false);
        try {
            format.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * ラジオボタンのチェック.
     *
     * @param value ラジオボタンの値
     * @return true 正常／false 異常
     */
    public static boolean SctRadioCheck(int value) {

        // Only -1 counts as no selection; every other value passes, including other negatives.
        if (value != -1) {
            return true;
        } else {
            return false;
        }
    }

}
