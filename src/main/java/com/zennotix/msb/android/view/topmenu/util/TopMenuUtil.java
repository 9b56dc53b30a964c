/*
 * Static helpers for the top menu. parseLabel splits a LABEL string into an ordered key-value map,
 * and isIndexedKeyword tests for a prefix followed by a two-digit index. convertTicketDate turns
 * ticket date strings into Dates at midnight in Asia/Tokyo, and checkTicketDate maps two Dates to
 * an EXPIRE_STATUS code. The class also holds shared id and preference constants.
 */
package com.zennotix.msb.android.view.topmenu.util;

import com.zennotix.msb.android.view.TopMenuProc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * トップメニュー補助クラス<br />
 * 主にトップメニューの動作確認・補助目的に使用する
 * 
 */
public class TopMenuUtil {

    /**
     * Placeholder character in ticket date strings. It is stripped from the year and from the rest
     * of the date before parsing, so "-6.-1.-5" reads as year 6, month 1, day 5.
     */
    public static final String          DATE_FILL_CHAR = "-";

    /** LABEL項目の区切り文字 */
    public static final String          ATTRIBUTE_SPLIT_REGEX = ",";

    // 日付変換補助
    public static final String DATE_TIME_ZONE = "Asia/Tokyo";
    /** 西暦下2桁の起算年 */
    public static final int    WESTERN_CALENDAR_YEAR_OFFSET = 2000;
    /** 和暦(平成)の起算年 */
    public static final int    JAPANESE_CALENDAR_YEAR_OFFSET = 1988;
    /** 期限状態 4=非表示 */
    public static final int    EXPIRE_STATUS_HIDE = 4;
    /** 期限状態 3=期限超過 */
    public static final int    EXPIRE_STATUS_OVER = 3;
    /** 期限状態 2=警告 */
    public static final int    EXPIRE_STATUS_WARN = 2;
    /** 期限状態 1=なし */
    public static final int    EXPIRE_STATUS_NONE = 1;
    /** 日付変換で使う西暦フォーマット */
    public static final String          WESTERN_CALENDAR_CONVERT_FORMAT = "yyyy.MM.dd";
    /** 日付変換で使う8桁日付フォーマット */
    public static final String          WESTERN_CALENDAR_CONVERT_FORMAT_yyyyMMdd = "yyyyMMdd";
    /** 日付変換で使う１日のミリセカンド */
    public static final long MILLISECONDS_IN_DAY = 1000 * 60 * 60 * 24;
    /** 日付変換で使う時間のオフセット */
    public static final int    END_TIME_HOUR_OFFSET =  3;
    
    /** 日付変換で使うReg.Exp.<br />例: 26.11.26 の場合 Matcher.group(1) = 26,
     * Matcher.group(2) = .11.26
     */
    public static final String          DATE_CHECK_REGEX = "([-\\d]?\\d)(\\.[-\\d]?\\d\\.[-\\d]?\\d)";
    /** 日付変換で使うReg.Exp.<br />例: 20070501
     */
    public static final String          DATE_CHECK_REGEX_yyyyMMdd = "\\d{4}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])";
    public static final int             DATE_CHECK_MIN_DATE_yyyyMMdd= 20050101;

    // セル
    /** LABEL文字列中のタブ・改行を半角スペースに置き換えるための replaceAll検索用文字列 */
    public static final String          LABEL_REPLACE_REGEX = "[\\t\\r\\n]";

    /** LABEL文字列からタブ・スペースを除いたものを","分割する
     * @param label
     * @return 分解したタグ名=値のリスト
     */
    public static LinkedHashMap<String, String> parseLabel(String label) {
        // Returns null for null or empty input, and also when any comma-separated item has more
        // than one "=", so a null result covers both a missing label and a bad one.
        if (label == null || label.length() == 0) {
            return null;
        }
        // Tabs, carriage returns and line feeds become spaces before the later yen-sign-n
        // expansion, so only that escape can put a real line break into a value.
        String labelSpaced = label.replaceAll(LABEL_REPLACE_REGEX, " ");

        // 半角スペースが2個以上連続する場合は1個に置き換える
        String labelSqueezed = labelSpaced.replaceAll(" {2,}", " ");

        // 文字列中の「¥n」を改行に置換する
        String labelExpanded = labelSqueezed.replace("\u00a5n", "\n");

        // ","分割
        String[] tagnameList = labelExpanded.split(ATTRIBUTE_SPLIT_REGEX);

        // "="分割
        LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
        // Example: "a=1,\tb = 2,c" becomes "a=1, b = 2,c", splits into three items and yields
        // {a=1, b=2}; "c" has no "=" and is skipped.
        for (int i = 0; i < tagnameList.length; i++) {
            // String.split drops trailing empty parts, so "key=" gives one part and is skipped
            // just like an item with no "=".
            String[] tagname = tagnameList[i].split(ATTRIBUTE_VALUE_SPLIT_REGEX);

            // "=" が2個以上存在した場合は不正なLABEL
            if (tagname.length == 1) {
                // 値のない項目は無視する
            } else if (tagname.length == 2) {
                // LABEL項目名・項目値の　前後にある半角スペースを削除
                attributes.put(tagname[0].trim(), tagname[1].trim());
            } else {
                // One bad item such as "a=b=c", which splits into three parts, discards every pair
                // already collected.
                return null;
            }
        }
        // Insertion order is kept; a repeated key keeps its first position but takes the later
        // value.
        return attributes;
    }

    /** LABEL項目名と値の区切り文字 */
    public static final String          ATTRIBUTE_VALUE_SPLIT_REGEX = "=";

    /**
     * formatの直後に2桁の番号が続くキーワードかを判定する
     * 
     * @param target 検査対象
     * @param format キーワードの接頭辞
     * @param max_index_value 項目定義が存在する最大の番号
     * @return boolean Indexed Keyword ?
     */
    public static boolean isIndexedKeyword(String target, String format, int max_index_value) {
        // Example with format "KEY" and max_index_value 10: "KEY05" passes, "KEY5" fails the
        // two-digit pattern, "KEY11" is above the maximum and "XKEY05" fails the prefix test.
        if ((target == null) || (format == null) || (max_index_value < 0)) {
            return false;
        }

        // ２桁部分を切り出す
        if (target.startsWith(format) == false) {
            return false;
        }

        String indexed_part = target.substring(format.length());
        if (indexed_part.matches(INDEX_PART_REGEX) == false) {
            return false;
        }

        try {
            int index_value = Integer.parseInt(indexed_part);
            if (index_value < 0 || index_value > max_index_value) {

                return false;
            }
        } catch (NumberFormatException e) {

            return false;
        }
        return true;
    }

    /** formatの後ろが、２桁かをチェックする */
    public static final String          INDEX_PART_REGEX = "\\d{2}";

    /**
     * Only provider_type 3 (TICKETINFO_ICON_MOBATOKU) reads the year as two-digit western; any other
     * non-negative value reads it as a Heisei year. "26.11.26" gives 2026.11.26 for type 3,
     * otherwise 1988+26 = 2014.11.26.
     */
    public static Date convertTicketDate(int provider_type, String date) {
        if (provider_type < 0 || date == null) {
            return null;
        }
        
        // The dotted pattern is tried first. Any string it does not fully match, including an
        // eight-digit one, goes to the yyyyMMdd parser, which ignores provider_type.
        Pattern p = Pattern.compile(DATE_CHECK_REGEX);
        Matcher m = p.matcher(date);
        if (m.matches() == false) {
            return convertTicketDateFromyyyyMMdd(date);
        }

        int year = 0;
        String year_string = m.group(1);
        String pickup = m.group(2);
        try {
            year = Integer.parseInt(year_string.replace(DATE_FILL_CHAR, ""));
        } catch (NumberFormatException e) {
            return null;
        }

        if (provider_type == TopMenuProc.TICKETINFO_ICON_MOBATOKU) { // 西暦下2桁の場合
            year += WESTERN_CALENDAR_YEAR_OFFSET;
        } else {// 和暦からの日付変換
            year += JAPANESE_CALENDAR_YEAR_OFFSET;
        }

        String westernDate = Integer.toString(year) + pickup;
        westernDate = westernDate.replace(DATE_FILL_CHAR, "");

        // Parsing uses Locale.US and the Tokyo zone, so the result is midnight of that day in
        // Tokyo whatever the device settings; a ParseException gives null.
        SimpleDateFormat dateFormat = new SimpleDateFormat(WESTERN_CALENDAR_CONVERT_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(DATE_TIME_ZONE));
        
        try {
            return dateFormat.parse(westernDate);
        } catch (ParseException e) {
            return null;
        }

    }
    
    /** 
     * 料金券用日付パース
     */
    private static Date convertTicketDateFromyyyyMMdd(String date) {
        if (date == null || date.length() <= 0) {
            return null;
        }
        // The pattern already limits the month to 01-12 and the day to 01-31, and eight digits
        // always fit in an int, so parseInt here only feeds the minimum-date check.
        final Pattern p = Pattern.compile(DATE_CHECK_REGEX_yyyyMMdd);
        final Matcher m = p.matcher(date);
        if (m.matches() == false) {
            return null;
        }

        int input;
        try {
            input = Integer.parseInt(date);
        } catch (NumberFormatException e) {
            return null;
        }

        // 2005 01 01 < 
        if (input < DATE_CHECK_MIN_DATE_yyyyMMdd) {
            return null;
        }

        final SimpleDateFormat dateFormat = new SimpleDateFormat(
                WESTERN_CALENDAR_CONVERT_FORMAT_yyyyMMdd, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(DATE_TIME_ZONE));

        try {
            return dateFormat.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 入力日付の比較チェック
     * @param baseTime 基準時刻
     * @param checkTime チェックする時刻
     * @return 基準日からの期限状態
     */
    public static int checkTicketDate(Date baseTime, Date checkTime) {
        
        // Both arguments must be non-null: baseTime goes into Calendar.setTime, and
        // checkTime.getTime is called directly.
        Calendar baseCal
            = Calendar.getInstance(
                    TimeZone.getTimeZone(TopMenuUtil.DATE_TIME_ZONE));
        baseCal.setTime(baseTime);
        // Truncates baseTime to midnight of its day in Tokyo, and the next two steps move it to
        // 03:00 on the following day: a baseTime anywhere on day D gives a base of D+1 03:00.
        baseCal.set(Calendar.HOUR_OF_DAY, 0);
        baseCal.set(Calendar.MINUTE, 0);
        baseCal.set(Calendar.SECOND, 0);
        baseCal.set(Calendar.MILLISECOND, 0);
        
        baseCal.add(Calendar.DATE, 1);
        baseCal.add(Calendar.HOUR_OF_DAY, TopMenuUtil.END_TIME_HOUR_OFFSET);
        
        Date base = baseCal.getTime();
        
        int status = EXPIRE_STATUS_HIDE;
        if (checkTime.getTime() < base.getTime()) {
            // The -1 ms keeps an exact multiple of a day in the lower count. A checkTime exactly
            // 24 h before base gives 0, and a checkTime at midnight of day D against a base of D+1
            // 03:00 gives (27 h - 1 ms) / 24 h = 1.
            long diff_day = (base.getTime() - checkTime.getTime() - 1)/MILLISECONDS_IN_DAY;
            status = EXPIRE_STATUS_WARN;
            // WARN holds while that count is at most TICKET_EXPIRE_DAYS_WARN; a larger count gives
            // NONE.
            if (diff_day > TopMenuProc.TICKET_EXPIRE_DAYS_WARN) {
                // 7日を超えて前なら状態なし
                status = EXPIRE_STATUS_NONE;
            }
        } else {
            // 経過日数を切り上げる
            long diff_day = (checkTime.getTime() - base.getTime())/MILLISECONDS_IN_DAY;
            // A checkTime equal to base, or up to just under 24 h after it, gives 1, while 25 h
            // after gives 2.
            diff_day++;
            // OVER applies only while that count is below TICKET_EXPIRE_DAYS_HIDE; from then on
            // the status stays at the initial HIDE.
            if (diff_day < TopMenuProc.TICKET_EXPIRE_DAYS_HIDE) {
                status = EXPIRE_STATUS_OVER;
            }
        }
        return status;
    }

    // 動的生成View
    /**
     * 動的に生成するViewのID 基準値(タブ1)
     */
    public static final int             DINAMIC_ID_BASE_FOR_MYPAGE_TAB = 0x21000000;

    /**
     * 動的に生成するViewのID 基準値(タブ2)
     */
    public static final int             DINAMIC_ID_BASE_FOR_TICKET_TAB = 0x22000000;

    /**
     * 動的に生成するViewのID 基準値(タブ3)
     */
    public static final int             DINAMIC_ID_BASE_FOR_OTHER_TAB = 0x23000000;

    public static final int             DINAMIC_ID_BASE_FOR_ADG = 0x24000000;
    
    public static final String PREFERENCE_NAME  = "topmenuViewInfo";

    public static final String PREF_KEY_FOCUS_VIEW_ID = "focused_view_id";

    public static final String PREF_KEY_SCROLL_POS  = "scroll";

    public static final String PREF_KEY_TAB_NUMBER  = "tab";

}
