/*
 * Keeps the state of a membership registration flow in one shared instance reached through
 * getInstance. That state covers the start parameters parsed from a server query string, the
 * ticket, timestamp, counters and error items from server replies, the member's entered details
 * and the card data. getHTTPRequestData turns that state into ordered tag/value pairs for each of
 * the three request kinds, and the RESP_STS_* lists group the status codes each kind's reply may
 * carry. The static clear methods replace the instance while carrying chosen fields over.
 * saveToBundle and restoreFromBundle copy every field, plus the static question list, through an
 * Android Bundle.
 */
package com.zennotix.msb.android.extension.register.common;

import android.os.Bundle;
import android.util.Pair;

import com.zennotix.msb.android.common.DataCheckFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Mutable holder whose fields are read and written through getters and setters. The static helpers
 * below all act on the one instance held in the static instance field. The public constructor can
 * still make separate objects, and those are not seen by the static helpers.
 */
public class UserData
{

    /**
     * HTTP要求種別。
     */
    public enum HTTPRequestType
    {
        /**
         * サービス準備
         */
        ServicePrep,
        /**
         * クレジットカード会員確認
         */
        CreditCardCheck,
        /**
         * 会員情報登録
         */
        UserInfoRegister,
    }

    /*******************************************************************************
     * 要求データ変数(ServicePrep)
     ******************************************************************************/
    /** 利用者IDm */
    private String mIDm = "";
    /** MSB版数 */
    private String mMSBVersion = "";
    /** パッケージバージョン */
    private String mPackageVersion = "";

    /*******************************************************************************
     * 要求データ変数(CreditCardCheck,UserInfoRegister)
     ******************************************************************************/
    /** 有効/無効フラグ */
    private final String mActiveMode;
    /** 電文種別番号 */
    private final String mAPINo;
    /** 認証Ticket */
    private String mAuthTicket;
    /** タイムスタンプ */
    private String mTimeStamp;
    /** ベネスブロック */
    private int mVenusNGCount;

    /*******************************************************************************
     * 応答データ変数(ServicePrep,CreditCardCheck,UserInfoRegister(エラー応答時))
     ******************************************************************************/
    /** 会員番号 */
    private String mUserNumber;
    /** 振り分け先URL */
    private String mTransferUrl;
    /** エラー項目 */
    private List<Integer> mErrorItem;

    /*******************************************************************************
     * 応答データ変数(UserInfoRegister(成功時))
     ******************************************************************************/
    /** 利用者種別 */
    private Integer mUserType;
    /** 漢字氏名(姓) */
    private String mLastNameKanji;
    /** 漢字氏名(名) */
    private String mFirstNameKanji;
    /** 英字カナ氏名(姓) */
    private String mLastNameKana;
    /** 英字カナ氏名(名) */
    private String mFirstNameKana;
    /** 生年月日 */
    private String mBirthday;
    /** 性別 */
    private Integer mSex;
    /** 郵便番号 */
    private String mZipCode;
    /** 携帯電話番号 */
    private String mPhoneNumber3;
    /** 携帯メールアドレス */
    private String mMailAddress1;
    /** 固定電話番号 */
    private String mPhoneNumber1;
    /** PCメールアドレス */
    private String mMailAddress2;
    /** メール配信サービス */
    private Integer mMailDeliveryFlg;
    /** パスワード */
    private String mPassword;
    /** 認証案内用質問 */
    private int mRemindQuestion;
    /** 認証案内用質問の選択肢表示リスト */
    public static String[] REMIND_QUESTION_LIST = null;
    /** 認証答案 */
    private String mRemindAnswer;
    /** 利用者入力情報アクセス可否 */
    private Integer mMediaChange;
    // クレジットカード情報は別途定義

    /*******************************************************************************
     * クレジットカード情報変数
     ******************************************************************************/
    /** カード表面券面番号 */
    private String mCardNumber;
    /** カード有効期限(年) */
    private String mCardPeriodY;
    /** カード有効期限(月) */
    private String mCardPeriodM;
    /** カードセキュリティコード */
    private String mCardSecurityCode;

    /*******************************************************************************
     * 応答データ値(ServicePrep)
     ******************************************************************************/
    // サービス準備#応答ステータス
    /** 処理正常終了 */
    public static final String RESP_STS_SERVICEPREP_SUCCESS = "200";
    /** 業務エラー: 振り分けあり */
    public static final String RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_TOP = "400";
    /** 業務エラー: 振り分けなし */
    public static final String RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_SELF = "401";
    /** 業務エラー: 隣接サイト */
    public static final String RESP_STS_SERVICEPREP_TO_OTHER_SITE = "600";
    /** 業務エラー: 旧客 (反映終了メッセージあり) */
    public static final String RESP_STS_SERVICEPREP_TO_OLD_UI_WITH_MESSAGE = "650";
    /** 業務エラー: 旧客 (反映終了メッセージなし) */
    public static final String RESP_STS_SERVICEPREP_TO_OLD_UI_WITHOUT_MESSAGE = "651";
    /** システムエラー */
    public static final String RESP_STS_SERVICEPREP_SORRY = "903";
    /** 応答ステータスリスト */
    public static final List<String> RESP_STS_SERVICEPREP_LIST = Arrays.asList(RESP_STS_SERVICEPREP_SUCCESS,
                                                                               RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_TOP,
                                                                               RESP_STS_SERVICEPREP_BUSINESS_ERROR_TO_SELF,
                                                                               RESP_STS_SERVICEPREP_TO_OTHER_SITE,
                                                                               RESP_STS_SERVICEPREP_TO_OLD_UI_WITH_MESSAGE,
                                                                               RESP_STS_SERVICEPREP_TO_OLD_UI_WITHOUT_MESSAGE,
                                                                               RESP_STS_SERVICEPREP_SORRY
                                                                               );

    /*******************************************************************************
     * 応答データ値(CreditCardCheck)
     ******************************************************************************/
    // クレジットカード会員確認#応答ステータス
    /** セキュリティコード不要 */
    public static final String RESP_STS_CREDITCARDCHECK_NEEDLESS_SECURITY_CODE = "200";
    /** セキュリティコード要 */
    public static final String RESP_STS_CREDITCARDCHECK_NEED_SECURITY_CODE = "500";
    /** 業務エラー */
    public static final String RESP_STS_CREDITCARDCHECK_BUSINESS_ERROR_TO_SELF = "401";
    /** システムエラー */
    public static final String RESP_STS_CREDITCARDCHECK_SORRY = "903";
    /** 応答ステータスリスト */
    public static final List<String> RESP_STS_CREDITCARDCHECK_LIST = Arrays.asList(RESP_STS_CREDITCARDCHECK_NEEDLESS_SECURITY_CODE,
                                                                                   RESP_STS_CREDITCARDCHECK_NEED_SECURITY_CODE,
                                                                                   RESP_STS_CREDITCARDCHECK_BUSINESS_ERROR_TO_SELF,
                                                                                   RESP_STS_CREDITCARDCHECK_SORRY
                                                                                   );

    /*******************************************************************************
     * 応答データ値(UserInfoRegister)
     ******************************************************************************/
    // 会員情報登録#応答ステータス
    /** 業務エラー: 旧客 (反映完了画面へ遷移) */
    public static final String RESP_STS_USERINFOREGISTER_TO_OLD_UI_WITHOUT_MESSAGE = "651";
    /** 業務エラー: 振り分けあり (リトライ可) */
    public static final String RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_TOP = "400";
    /** 業務エラー: 振り分けなし (リトライ可) */
    public static final String RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_SELF = "401";
    /** 業務エラー: 振り分けあり (リトライ不可) */
    public static final String RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_OTHER = "402";
    /** システムエラー */
    public static final String RESP_STS_USERINFOREGISTER_SORRY = "903";
    /** 応答ステータスリスト */
    public static final List<String> RESP_STS_USERINFOREGISTER_LIST = Arrays.asList(RESP_STS_USERINFOREGISTER_TO_OLD_UI_WITHOUT_MESSAGE,
                                                                                    RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_TOP,
                                                                                    RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_SELF,
                                                                                    RESP_STS_USERINFOREGISTER_BUSINESS_ERROR_TO_OTHER,
                                                                                    RESP_STS_USERINFOREGISTER_SORRY
                                                                                    );
    // 利用者種別
    /** MS振替利用者 */
    public static final Integer USERTYPE_MS = 0;
    /** MSB簡易利用者 */
    public static final Integer USERTYPE_EASY = 1;
    // 性別
    /** 男 */
    public static final Integer SEX_MAN = 0;
    /** 女 */
    public static final Integer SEX_WOMEN = 1;
    // メール配信サービス
    /** 希望する */
    public static final Integer MAILDELIVERY_YES = 1;
    /** 希望しない */
    public static final Integer MAILDELIVERY_NO = 0;
    // 利用者情報アクセス可否
    /** 他店・EX利用可 */
    public static final Integer MEDIACHANGE_YES = 1;
    /** 他店・EX利用不可 */
    public static final Integer MEDIACHANGE_NO = 0;

    // 値無し時の数値文字列型Integerのnull値
    private static final int IntegerNullValue = -1000;

    /*******************************************************************************
     * タグ名
     ******************************************************************************/
    /** INボーダ:XMLフォーマット:サービス準備 */
    public static final String KEY_XML_ROOT_SERVICEPREP = "WAServicePrepRequestData";
    /** INボーダ:XMLフォーマット:クレジットカード会員確認 */
    public static final String KEY_XML_ROOT_CREDITCARDCHECK = "WACreditCardCheckRequestData";
    /** INボーダ:XMLフォーマット:会員情報登録 */
    public static final String KEY_XML_ROOT_USERINFOREGISTER = "WAUserInfoRegisterRequestData";
    /** サービスコントロール-認証Ticket */
    public static final String KEY_XML_SC_AUTHTICKET = "SC_AuthTicket";
    /** サービスコントロール-応答ステータス */
    public static final String KEY_XML_SC_STATUS = "SC_Status";
    /** サービスコントロール-メッセージタイトル */
    public static final String KEY_XML_SC_MESSAGETITLE = "SC_MessageTitle";
    /** サービスコントロール-メッセージ */
    public static final String KEY_XML_SC_MESSAGE = "SC_Message";
    /** サービス準備-利用者IDm */
    public static final String KEY_XML_SP_IDM = "SP_Idm";
    /** サービス準備-MSB版数 */
    public static final String KEY_XML_SP_MSBVERSION = "SP_MSBVersion";
    /** サービス準備-パッケージバージョン */
    public static final String KEY_XML_SP_PKGVERSION = "SP_PackageVersion";
    /** サービス準備-電文種別番号 */
    public static final String KEY_XML_SP_APINO = "SP_APINo";
    /** サービス準備-会員番号 */
    public static final String KEY_XML_SP_USERNUMBER = "SP_UserNumber";
    /** サービス準備-振り分け先URL */
    public static final String KEY_XML_SP_TRANSFERURL = "SP_TransferUrl";
    /** クレカ-タイムスタンプ */
    public static final String KEY_XML_CM_TIMESTAMP = "CM_TimeStamp";
    /** クレカ-有効/無効フラグ */
    public static final String KEY_XML_CM_ACTIVEMODE = "CM_ActiveMode";
    /** クレカ-電文種別番号 */
    public static final String KEY_XML_EN_APINO = "EN_APINo";
    /** クレカ-カード表面券面番号 */
    public static final String KEY_XML_EN_CARDNUMBER = "EN_CardNumber";
    /** クレカ-カード有効期限 */
    public static final String KEY_XML_EN_CARDPERIOD = "EN_CardPeriod";
    /** クレカ-セキュリティコード */
    public static final String KEY_XML_EN_SECURITYCODE = "EN_SecurityCode";
    /** クレカ-カードベネスブロック */
    public static final String KEY_XML_EN_VENUSNGCOUNT = "EN_VenusNGCount";
    /** 会員-利用者種別  */
    public static final String KEY_XML_EN_USERTYPE = "EN_UserType";
    /** 会員-漢字氏名(姓) */
    public static final String KEY_XML_EN_LASTNAMEKANJI = "EN_LastNameKanji";
    /** 会員-漢字氏名(名) */
    public static final String KEY_XML_EN_FIRSTNAMEKANJI = "EN_FirstNameKanji";
    /** 会員-英字カナ氏名(姓) */
    public static final String KEY_XML_EN_LASTNAMEKANA = "EN_LastNameKana";
    /** 会員-英字カナ氏名(名) */
    public static final String KEY_XML_EN_FIRSTNAMEKANA = "EN_FirstNameKana";
    /** 会員-生年月日  */
    public static final String KEY_XML_EN_BIRTHDAY = "EN_Birthday";
    /** 会員-性別 */
    public static final String KEY_XML_EN_SEX = "EN_Sex";
    /** 会員-郵便番号 */
    public static final String KEY_XML_EN_ZIPCODE = "EN_ZipCode";
    /** 会員-携帯電話番号 */
    public static final String KEY_XML_EN_PHONENUMBER3 = "EN_PhoneNumber3";
    /** 会員-携帯メールアドレス */
    public static final String KEY_XML_EN_MAILADDRESS1 = "EN_MailAddress1";
    /** 会員-固定電話番号  */
    public static final String KEY_XML_EN_PHONENUMBER1 = "EN_PhoneNumber1";
    /** 会員-PCメールアドレス  */
    public static final String KEY_XML_EN_MAILADDRESS2 = "EN_MailAddress2";
    /** 会員-メール配信サービス  */
    public static final String KEY_XML_EN_MAILDELIVERYSERVICEFLG = "EN_MailDeliveryServiceFlg";
    /** 会員-パスワード */
    public static final String KEY_XML_EN_PASSWORD = "EN_Password";
    /** 会員-認証案内用質問  */
    public static final String KEY_XML_EN_REMINDERQUESTION = "EN_ReminderQuestion";
    /** 会員-認証答案  */
    public static final String KEY_XML_EN_REMINDERANSWER = "EN_ReminderAnswer";
    /** 会員-利用者情報アクセス可否  */
    public static final String KEY_XML_EN_MEDIACHANGE = "EN_MediaChange";
    /** 会員-エラー項目 */
    public static final String KEY_XML_EN_ERRORITEM = "EN_ErrorItem";
    /** 会員-User-Agent  */
    public static final String KEY_XML_EN_USERAGENT = "EN_UserAgent";
    /** 会員-電文種別番号  */
    public static final String KEY_XML_EN_RETURNTYPE = "EN_ReturnType";
    /** 会員-漢字氏名（姓）  */
    public static final String KEY_XML_EN_REPLACEDLASTNAMEKANJI = "EN_ReplacedLastNameKanji";
    /** 会員-漢字氏名（名）  */
    public static final String KEY_XML_EN_REPLACEDFIRSTNAMEKANJI = "EN_ReplacedFirstNameKanji";
    /** 会員-認証答案  */
    public static final String KEY_XML_EN_REPLACEDREMINDERANSWER = "EN_ReplacedReminderAnswer";
    /** 会員-振り分け先URL  */
    public static final String KEY_XML_EN_TRANSFERURL = "EN_TransferUrl";

    /*******************************************************************************
     * エラー項目値
     ******************************************************************************/
    public static final Integer ERRORITEM_NAMEKANJI = 1;
    /**
     * Range markers reuse the value of the first or last item in their group. Member details span
     * 1..10, settings 11..14 and card data 15..17, so ERRORITEM_BEGIN is 1.
     */
    public static final Integer ERRORITEM_MEMBERINFO_BEGIN = ERRORITEM_NAMEKANJI;
    public static final Integer ERRORITEM_BEGIN = ERRORITEM_MEMBERINFO_BEGIN;
    public static final Integer ERRORITEM_NAMEKANA = 2;
    public static final Integer ERRORITEM_BIRTHDAY = 3;
    public static final Integer ERRORITEM_SEX = 4;
    public static final Integer ERRORITEM_ZIPCODE = 5;
    public static final Integer ERRORITEM_MOBILEPHONE = 6;
    public static final Integer ERRORITEM_MOBILEMAIL = 7;
    public static final Integer ERRORITEM_HOMEPHONE = 8;
    public static final Integer ERRORITEM_PCMAIL = 9;
    public static final Integer ERRORITEM_MAILDELIVER = 10;
    /**
     * Closes the member-detail group at 10 (ERRORITEM_MAILDELIVER). Code that loops from
     * ERRORITEM_MEMBERINFO_BEGIN to here covers the items 1 to 10 inclusive.
     */
    public static final Integer ERRORITEM_MEMBERINFO_END = ERRORITEM_MAILDELIVER;
    public static final Integer ERRORITEM_PASSWORD = 11;
    public static final Integer ERRORITEM_SETTING_BEGIN = ERRORITEM_PASSWORD;
    public static final Integer ERRORITEM_REMIND_Q = 12;
    public static final Integer ERRORITEM_REMIND_A = 13;
    public static final Integer ERRORITEM_MEDIACHANGE = 14;
    public static final Integer ERRORITEM_SETTING_END = ERRORITEM_MEDIACHANGE;
    public static final Integer ERRORITEM_CARDNUMBER = 15;
    public static final Integer ERRORITEM_CARDINFO_BEGIN = ERRORITEM_CARDNUMBER;
    public static final Integer ERRORITEM_CARDPERIOD = 16;
    public static final Integer ERRORITEM_SECURITYCODE = 17;
    public static final Integer ERRORITEM_CARDINFO_END = ERRORITEM_SECURITYCODE;
    /**
     * The security-code group holds one item, so its begin and end both resolve to 17.
     * ERRORITEM_END follows the same chain to 17, which is the upper bound that
     * checkErrorItemString and addErrorItem accept.
     */
    public static final Integer ERRORITEM_SECURITYCODE_BEGIN = ERRORITEM_CARDINFO_END;
    public static final Integer ERRORITEM_SECURITYCODE_END = ERRORITEM_SECURITYCODE_BEGIN;
    public static final Integer ERRORITEM_END = ERRORITEM_SECURITYCODE_END;

    /**
     * Used both to split incoming error-item strings and to join the list back in
     * getErrorItemString, so the two directions stay symmetric: [3, 7] becomes "3,7" and "3,7"
     * parses back to [3, 7].
     */
    private static final String ERRORITEM_SEPARATOR = ",";  // エラー項目配列パース用セパレータ

    /*******************************************************************************
     * シングルトン
     ******************************************************************************/
    private static UserData instance = null;

    /*******************************************************************************
     * Bundle(Android)格納用キー名
     ******************************************************************************/
    // フィールド変数名と同じ
    private static final String KEY_mIDm = "KEY_mIDm";
    /**
     * Each key pairs one field with one Bundle slot. saveToBundle and restoreFromBundle must use
     * the same constant for a field, or the restored instance reads back empty or default values
     * for that field.
     */
    private static final String KEY_mMSBVersion = "KEY_mMSBVersion";
    private static final String KEY_mPackageVersion = "KEY_mPackageVersion";
    private static final String KEY_mAuthTicket = "KEY_mAuthTicket";
    private static final String KEY_mTimeStamp = "KEY_mTimeStamp";
    private static final String KEY_mVenusNGCount = "KEY_mVenusNGCount";
    private static final String KEY_mUserNumber = "KEY_mUserNumber";
    private static final String KEY_mTransferUrl = "KEY_mTransferUrl";
    private static final String KEY_mErrorItem = "KEY_mErrorItem";
    private static final String KEY_mUserType = "KEY_mUserType";
    private static final String KEY_mLastNameKanji = "KEY_mLastNameKanji";
    private static final String KEY_mFirstNameKanji = "KEY_mFirstNameKanji";
    private static final String KEY_mLastNameKana = "KEY_mLastNameKana";
    private static final String KEY_mFirstNameKana = "KEY_mFirstNameKana";
    private static final String KEY_mBirthday = "KEY_mBirthday";
    private static final String KEY_mSex = "KEY_mSex";
    private static final String KEY_mZipCode = "KEY_mZipCode";
    private static final String KEY_mPhoneNumber3 = "KEY_mPhoneNumber3";
    private static final String KEY_mMailAddress1 = "KEY_mMailAddress1";
    private static final String KEY_mPhoneNumber1 = "KEY_mPhoneNumber1";
    private static final String KEY_mMailAddress2 = "KEY_mMailAddress2";
    private static final String KEY_mMailDeliveryFlg = "KEY_mMailDeliveryFlg";
    private static final String KEY_mPassword = "KEY_mPassword";
    private static final String KEY_mRemindQuestion = "KEY_mRemindQuestion";
    /**
     * This key stores the static REMIND_QUESTION_LIST rather than an instance field, so saving and
     * restoring also carries the question labels shared by every instance.
     */
    private static final String KEY_REMIND_QUESTION_LIST = "KEY_REMIND_QUESTION_LIST";
    private static final String KEY_mRemindAnswer = "KEY_mRemindAnswer";
    private static final String KEY_mMediaChange = "KEY_mMediaChange";
    private static final String KEY_mCardNumber = "KEY_mCardNumber";
    private static final String KEY_mCardPeriodY = "KEY_mCardPeriodY";
    private static final String KEY_mCardPeriodM = "KEY_mCardPeriodM";
    private static final String KEY_mCardSecurityCode = "KEY_mCardSecurityCode";

    // サーバ側からGETパラメータで渡される文字列
    private static final String KEY_QUERY_IDM = "idm";
    /**
     * All three query keys are lower case because setServerInfo lowercases each incoming key
     * before storing it, so "IDm=..." and "MSBVersion=..." in the query still match.
     */
    private static final String KEY_QUERY_MSBVERSION = "msbversion";
    private static final String KEY_QUERY_PACKAGEVERSION = "packageversion";

    /**
     * Bounds passed to DataCheckFunction.TextCount by the ticket, timestamp and member-number
     * setters and checkers. Empty input is handled before the check in each of them, so the zero
     * minimums are only handed through to that call.
     */
    private static final int AUTHTICKET_MINBYTES = 0;
    private static final int AUTHTICKET_MAXBYTES = 256;
    private static final int TIMESTAMP_MINBYTES = 0;
    private static final int TIMESTAMP_MAXBYTES = 16;
    private static final int USERNUMBER_MINBYTES = 0;
    private static final int USERNUMBER_MAXBYTES = 10;

    /**
     * コンストラクタ。
     */
    public UserData()
    {
        // サーバ通信系初期値設定
        this.mIDm = "";
        this.mMSBVersion = "";
        this.mPackageVersion = "";
        // mActiveMode and mAPINo are final and set only here, so every request built by
        // getHTTPRequestData sends "0" and "1" for these two tags, whichever request kind it is.
        this.mActiveMode = "0";
        this.mAPINo = "1";
        this.mAuthTicket = "";
        this.mTimeStamp = "";
        this.mVenusNGCount = 0;
        this.mUserNumber = "";
        // Unlike the other strings, the transfer URL starts as null. setTransferUrl turns null or
        // empty input into "", so null here means the URL was never set at all.
        this.mTransferUrl = null;
        // The error list starts empty, so isErrorOccurred is false for every item and
        // getErrorItemString returns "" until an error string or item is set.
        this.mErrorItem = new ArrayList<Integer>();

        // 入力系初期値設定。nullは未設定フラグ
        this.mUserType = null;
        this.mLastNameKanji = "";
        this.mFirstNameKanji = "";
        this.mLastNameKana = "";
        this.mFirstNameKana = "";
        this.mBirthday = "";
        // Sex starts as SEX_MAN (0) rather than null, so getSexString sends "0" until setSex is
        // given null or -1.
        this.mSex = SEX_MAN;
        this.mZipCode = "";
        this.mPhoneNumber3 = "";
        this.mMailAddress1 = "";
        this.mPhoneNumber1 = "";
        this.mMailAddress2 = "";
        // The mail-delivery flag and, below, the media-change flag start as null. Their string
        // getters send "" for that state, which sets them apart from the explicit 0 and 1 choices.
        this.mMailDeliveryFlg = null;
        this.mPassword = "";
        // Index 0 picks the first label of REMIND_QUESTION_LIST once that list has entries. While
        // the list is null or empty, getRemindQuestionLabel yields "".
        this.mRemindQuestion = 0;
        this.mRemindAnswer = "";
        this.mMediaChange = null;
        this.mCardNumber = "";
        this.mCardPeriodY = "";
        this.mCardPeriodM = "";
        this.mCardSecurityCode = "";
    }

    /**
     * サーバ側からGETパラメータとして文字列で渡された利用者情報を設定する。
     *
     * @param serverInfo サーバ側からの利用者情報
     * @return 設定の成否。成功ならtrue。失敗ならfalse。
     */
    public boolean setServerInfo(String serverInfo)
    {
        // Parses "key=value&key=value" text, keeps only the three start parameters, and reports
        // whether all three were present and non-empty.
        Hashtable<String,String> params;
        String paramElement[];

        // Null or empty input returns false before any field is touched, so earlier start values
        // stay in place. This differs from the later failure path, which blanks them.
        if (serverInfo == null || serverInfo.length() == 0) {
            return false;
        }
        params = new Hashtable<String,String>();
        // Example: "IDm=ABC&msbversion=2&PackageVersion=5" splits into three pieces, and those
        // become the entries idm=ABC, msbversion=2 and packageversion=5.
        paramElement = serverInfo.split("&");

        for (String param : paramElement) {
            String paramPair[] = param.split("=");
            // Only pieces that split into exactly two parts are kept. "a=b=c" gives three parts,
            // and "flag" or "idm=" gives one part because String.split drops trailing empty
            // strings, so all of these are skipped.
            if (paramPair.length == 2) {
                // Keys are lowercased with the default locale and values are kept as given. A key
                // that appears twice keeps the value of its later occurrence, because
                // Hashtable.put overwrites.
                params.put(paramPair[0].toLowerCase(Locale.getDefault()), paramPair[1]);
            }
        }

        // キーは小文字に揃えて参照する
        String idm = params.get(KEY_QUERY_IDM);
        String msbVersion = params.get(KEY_QUERY_MSBVERSION);
        String pkg = params.get(KEY_QUERY_PACKAGEVERSION);

        // All three parameters are required together. If any one is missing or empty, all three
        // fields are reset to "" so that a partial set of start data is never kept.
        if (idm == null || idm.length() <= 0 ||
            msbVersion == null || msbVersion.length() <= 0 ||
            pkg == null || pkg.length() <= 0) {
            this.mIDm = "";
            this.mMSBVersion = "";
            this.mPackageVersion = "";
            return false;
        }

        this.mIDm = idm;
        this.mMSBVersion = msbVersion;
        this.mPackageVersion = pkg;
        return true;
    }

    /**
     * 要求種別毎に送信するXML要素キーと値を取得する。
     *
     * @param type HTTP要求タイプ
     * @return XML要素とキー。
     */
    public ArrayList<Pair<String, String>> getHTTPRequestData(HTTPRequestType type)
    {
        // Pairs come back in the order they are added below, so the element order of each request
        // follows the order of these lines.
        ArrayList<Pair<String, String>> sendData = new ArrayList<Pair<String, String>>();

        // Switching on a null type throws NullPointerException, so callers must pass one of the
        // three enum values.
        switch (type) {
        // Service preparation sends five pairs: the two fixed values and the three start
        // parameters from setServerInfo.
        case ServicePrep:
            sendData.add(Pair.create(KEY_XML_CM_ACTIVEMODE, this.mActiveMode));
            sendData.add(Pair.create(KEY_XML_SP_APINO, this.mAPINo));
            sendData.add(Pair.create(KEY_XML_SP_IDM, this.getIDm()));
            sendData.add(Pair.create(KEY_XML_SP_MSBVERSION, this.getMSBVersion()));
            sendData.add(Pair.create(KEY_XML_SP_PKGVERSION, this.getPackageVersion()));
            break;
        // The card check reuses the ticket and timestamp kept from an earlier reply and adds the
        // card number and period. The security code is not part of this request.
        case CreditCardCheck:
            sendData.add(Pair.create(KEY_XML_SC_AUTHTICKET, this.getAuthTicket()));
            sendData.add(Pair.create(KEY_XML_CM_TIMESTAMP, this.getTimeStamp()));
            sendData.add(Pair.create(KEY_XML_CM_ACTIVEMODE, this.mActiveMode));
            sendData.add(Pair.create(KEY_XML_EN_APINO, this.mAPINo));
            sendData.add(Pair.create(KEY_XML_EN_CARDNUMBER, this.getCardNumber()));
            // getCardPeriod joins year and month as zero-padded numbers: year "25" and month "3"
            // give "2503", and unset or non-numeric parts count as 0, giving "0000".
            sendData.add(Pair.create(KEY_XML_EN_CARDPERIOD, this.getCardPeriod()));
            break;
        // Member registration always sends the twenty pairs below. The five media-change and card
        // pairs are added only for user types other than USERTYPE_EASY.
        case UserInfoRegister:
            sendData.add(Pair.create(KEY_XML_SC_AUTHTICKET, this.getAuthTicket()));
            sendData.add(Pair.create(KEY_XML_CM_TIMESTAMP, this.getTimeStamp()));
            sendData.add(Pair.create(KEY_XML_CM_ACTIVEMODE, this.mActiveMode));
            sendData.add(Pair.create(KEY_XML_EN_APINO, this.mAPINo));
            sendData.add(Pair.create(KEY_XML_EN_USERTYPE, this.getUserTypeString()));
            sendData.add(Pair.create(KEY_XML_EN_LASTNAMEKANJI, this.getLastNameKanji()));
            sendData.add(Pair.create(KEY_XML_EN_FIRSTNAMEKANJI, this.getFirstNameKanji()));
            sendData.add(Pair.create(KEY_XML_EN_LASTNAMEKANA, this.getLastNameKana()));
            sendData.add(Pair.create(KEY_XML_EN_FIRSTNAMEKANA, this.getFirstNameKana()));
            sendData.add(Pair.create(KEY_XML_EN_BIRTHDAY, this.getBirthday()));
            sendData.add(Pair.create(KEY_XML_EN_SEX, this.getSexString()));
            sendData.add(Pair.create(KEY_XML_EN_ZIPCODE, this.getZipCode()));
            sendData.add(Pair.create(KEY_XML_EN_PHONENUMBER3, this.getMobilePhoneNumber()));
            sendData.add(Pair.create(KEY_XML_EN_MAILADDRESS1, this.getMobileMailAddress()));
            sendData.add(Pair.create(KEY_XML_EN_PHONENUMBER1, this.getHomePhoneNumber()));
            sendData.add(Pair.create(KEY_XML_EN_MAILADDRESS2, this.getPCMailAddress()));
            sendData.add(Pair.create(KEY_XML_EN_MAILDELIVERYSERVICEFLG, this.getMailDeliveryFlgString()));
            sendData.add(Pair.create(KEY_XML_EN_PASSWORD, this.getPassword()));
            // The label text from REMIND_QUESTION_LIST is sent, not the stored index, and it is ""
            // when the list is null or the index falls outside it.
            sendData.add(Pair.create(KEY_XML_EN_REMINDERQUESTION, this.getRemindQuestionLabel()));
            sendData.add(Pair.create(KEY_XML_EN_REMINDERANSWER, this.getRemindAnswer()));
            // Calling equals on the constant avoids a NullPointerException when mUserType is
            // unset. A null type is not equal to USERTYPE_EASY, so it takes the else branch and
            // sends the card pairs.
            if (USERTYPE_EASY.equals(this.getUserType())){
                // 簡易利用者の場合のみ送信しない項目
            } else {
                sendData.add(Pair.create(KEY_XML_EN_MEDIACHANGE, this.getMediaChangeString()));
                sendData.add(Pair.create(KEY_XML_EN_CARDNUMBER, this.getCardNumber()));
                sendData.add(Pair.create(KEY_XML_EN_CARDPERIOD, this.getCardPeriod()));
                sendData.add(Pair.create(KEY_XML_EN_SECURITYCODE, this.getCardSecurityCode()));
                // The block count is sent as a decimal string, for example 2 becomes "2", and it
                // is "0" when nothing was set.
                sendData.add(Pair.create(KEY_XML_EN_VENUSNGCOUNT, this.getVenusNGCountString()));
            }
            break;
        // None of the three enum values reaches this branch; a type added to the enum without a
        // case here would get an empty list.
        default:
            break;
        }

        return sendData;
    }

    /**
     * クレカ会員利用者IDmを取得する。
     * @return クレカ会員利用者IDmの値
     */
    public String getIDm()
    {
        return this.mIDm;
    }

    /**
     * クレカMSB版数を取得する。
     * @return クレカMSB版数の値
     */
    public String getMSBVersion()
    {
        return this.mMSBVersion;
    }

    /**
     * クレカパッケージバージョンを取得する。
     * @return クレカパッケージバージョンの値
     */
    public String getPackageVersion()
    {
        return this.mPackageVersion;
    }


    /**
     * サービスコントロール-認証TIcketを取得する。
     * @return サービスコントロール-認証Ticketの値
     */
    public String getAuthTicket()
    {
        return this.mAuthTicket;
    }

    /**
     * クレカタイムスタンプを取得する。
     * @return クレカタイムスタンプの値
     */
    public String getTimeStamp()
    {
        return this.mTimeStamp;
    }

    /**
     * クレカベネスブロック取得する。
     * @return クレカベネスブロック
     */
    public int getVenusNGCount() {
        return mVenusNGCount;
    }

    /**
     * クレカベネスブロックを文字列で取得する。
     * @return クレカベネスブロック文字列
     */
    public String getVenusNGCountString()
    {
        // Integer.toString gives the plain decimal form, so the default 0 is sent as "0" rather
        // than an empty value.
        return Integer.toString(this.mVenusNGCount);
    }

    /**
     * クレカ会員番号を取得する。
     * @return クレカ会員番号の値
     */
    public String getUserNumber()
    {
        return this.mUserNumber;
    }

    /**
     * クレカ振り分け先URLを取得する。
     * @return クレカ振り分け先URL
     */
    public String getTransferUrl()
    {
        return this.mTransferUrl;
    }

    /**
     * クレカエラー項目であるかを調べる。
     * @return エラーであればtrue
     */
    public boolean isErrorOccurred(Integer errorItem) {
        // The argument is compared by Integer.equals, so a boxed value such as ERRORITEM_SEX
        // matches an entry added from the plain int 4.
        return mErrorItem.contains(errorItem);
    }

    /**
     * クレカエラー発生項目を文字列で取得する。
     * @return クレカエラー項目文字列
     */
    public String getErrorItemString()
    {
        // Builds "a,b,c" by appending a separator after each item and then deleting the last
        // character: [1, 15] gives "1,15," and then "1,15".
        StringBuilder retStr = new StringBuilder();
        // The size check keeps deleteCharAt from being called on an empty builder with index -1,
        // which would throw; an empty list returns "".
        if(mErrorItem.size() > 0) {
            for(Integer item : mErrorItem) {
                retStr.append(item.intValue());
                retStr.append(ERRORITEM_SEPARATOR);
            }
            retStr.deleteCharAt(retStr.length()-1);
        }
        return retStr.toString();
    }

    /**
     * 利用者種別を取得する。
     * @return 利用者種別値
     */
    public Integer getUserType() {
        return mUserType;
    }

    /**
     * 利用者種別の数値を文字列で取得する。
     * @return 利用者種別文字列
     */
    public String getUserTypeString()
    {
        // A null type maps to "" so that the request carries an empty element instead of the text
        // "null".
        return (mUserType==null)?"":mUserType.toString();
    }

    /**
     * 利用者名（漢字/姓）を取得する。
     * @return 利用者名（漢字/姓）
     */
    public String getLastNameKanji() {
        return mLastNameKanji;
    }

    /**
     * 利用者名（漢字/名）を取得する。
     * @return 利用者名（漢字/名）
     */
    public String getFirstNameKanji() {
        return mFirstNameKanji;
    }

    /**
     * 利用者名（カナ/姓）取得する。
     * @return 利用者名（カナ/姓）
     */
    public String getLastNameKana() {
        return mLastNameKana;
    }

    /**
     * 利用者名（カナ/名）取得する。
     * @return 利用者名（カナ/名）
     */
    public String getFirstNameKana() {
        return mFirstNameKana;
    }

    /**
     * 利用者生年月日を取得する。
     * @return 利用者生年月日
     */
    public String getBirthday()
    {
        return mBirthday;
    }

    /**
     * 利用者性別を取得する。
     * @return 利用者性別
     */
    public Integer getSex() {
        return mSex;
    }

    /**
     * 利用者性別を文字列で取得する。
     * @return 利用者性別
     */
    public String getSexString() {
        // mSex becomes null only after setSex receives null or -1, and in that case an empty
        // string is sent.
        return (mSex==null)?"":mSex.toString();
    }

    /**
     * 郵便番号取得する。
     * @return 郵便番号
     */
    public String getZipCode() {
        return mZipCode;
    }

    /**
     * 携帯電話番号取得する。
     * @return 携帯電話番号
     */
    public String getMobilePhoneNumber() {
        return mPhoneNumber3;
    }

    /**
     * 携帯メールアドレス取得する。
     * @return 携帯メールアドレス
     */
    public String getMobileMailAddress() {
        return mMailAddress1;
    }

    /**
     * 固定電話番号取得する。
     * @return 固定電話番号
     */
    public String getHomePhoneNumber() {
        return mPhoneNumber1;
    }

    /**
     * PCメールアドレス取得する。
     * @return PCメールアドレス
     */
    public String getPCMailAddress() {
        return mMailAddress2;
    }

    /**
     * メール配信サービスを取得する。
     * @return メール配信サービス
     */
    public Integer getMailDeliveryFlg() {
        return mMailDeliveryFlg;
    }

    /**
     * メール配信サービスを文字列で取得する。
     * @return メール配信サービス
     */
    public String getMailDeliveryFlgString() {
        return (mMailDeliveryFlg==null)?"":mMailDeliveryFlg.toString();
    }

    /**
     * パスワード取得する。
     * @return パスワード
     */
    public String getPassword() {
        return mPassword;
    }

    /**
     * 認証案内用質問を取得する。
     * @return 認証案内用質問
     */
    public int getRemindQuestion() {
        return mRemindQuestion;
    }

    /**
     * 認証案内用質問の表示文字列を取得する。
     * @return 認証案内用質問の表示文字列
     */
    public String getRemindQuestionLabel()
    {
        if (REMIND_QUESTION_LIST == null) return "";
        // Negative indices and indices at or past the list length both give "", so
        // setRemindQuestion may store any int without a range check.
        if (mRemindQuestion < 0 || mRemindQuestion >= REMIND_QUESTION_LIST.length) return "";
        return REMIND_QUESTION_LIST[mRemindQuestion];
    }

    /**
     * 認証答案取得する。
     * @return 認証答案
     */
    public String getRemindAnswer() {
        return mRemindAnswer;
    }

    /**
     * 利用者情報アクセス可否を取得する。
     * @return 利用者情報アクセス可否
     */
    public Integer getMediaChange() {
        return mMediaChange;
    }

    /**
     * 利用者情報アクセス可否を文字列で取得する。
     * @return 利用者情報アクセス可否文字列
     */
    public String getMediaChangeString() {
        return (mMediaChange==null)?"":mMediaChange.toString();
    }

    /**
     * カード表面券面番号取得する。
     * @return カード表面券面番号
     */
    public String getCardNumber() {
        return mCardNumber;
    }

    /**
     * カード有効期限(年)を取得する。
     * @return カード有効期限(年)文字列
     */
    public String getCardPeriodY() {
        return mCardPeriodY;
    }

    /**
     * カード有効期限(年)を数値で取得する。
     * @return カード有効期限(年)数値
     */
    public int getCardPeriodY_int() {
        // An empty or non-numeric year string makes parseInt throw NumberFormatException, which is
        // caught so the result stays 0. A signed string such as "-1" parses to -1.
        int retval = 0;
        try {
            retval = Integer.parseInt(mCardPeriodY);
        } catch (NumberFormatException e) {
            // 数値でなければ0
        }
        return retval;
    }

    /**
     * カード有効期限(月)を取得する。
     * @return カード有効期限(月)文字列
     */
    public String getCardPeriodM() {
        return mCardPeriodM;
    }

    /**
     * カード有効期限(月)を数値で取得する。
     * @return カード有効期限(月)数値
     */
    public int getCardPeriodM_int() {
        // The month uses the same rule as the year: "" or text that is not a number gives 0, and
        // "12" gives 12.
        int retval = 0;
        try {
            retval = Integer.parseInt(mCardPeriodM);
        } catch (NumberFormatException e) {
            // 数値でなければ0
        }
        return retval;
    }

    /**
     * カード有効期限を文字列で取得する。
     * @return カード有効期限文字列
     */
    public String getCardPeriod() {
        int intY = getCardPeriodY_int();
        int intM = getCardPeriodM_int();
        // Each part is padded to at least two digits, with no upper limit. Year 5 and month 9 give
        // "0509", and a four-digit year 2025 with month 9 gives "202509".
        return String.format(Locale.getDefault(), "%1$02d%2$02d", intY, intM);
    }

    /**
     * カードセキュリティコード取得する。
     * @return カードセキュリティコード
     */
    public String getCardSecurityCode() {
        return mCardSecurityCode;
    }

    /**
     * インスタンスを取得する。
     * 存在しない場合は新規作成する。
     * @return インスタンス
     */
    public static UserData getInstance()
    {
        // Creates the shared instance on first use, or again after clear or one of the
        // clearInputData methods has set the field to null.
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    /**
     * パッケージバージョンとIDmとMSB版数以外のデータをクリアする。
     */
    public static void clearInputDataWithOutStartParameter()
    {
        // Saves the three start parameters, drops the instance, builds a fresh one with
        // constructor defaults and copies the three values back, so every other field returns to
        // its initial value.
        String idm = null;
        String msbVersion = null;
        String pkg = null;

        // With no existing instance the saved values stay null, the copy-back below is skipped,
        // and the fresh instance keeps its empty start parameters.
        if (instance != null) {
            idm = instance.getIDm();
            msbVersion = instance.getMSBVersion();
            pkg = instance.getPackageVersion();
        }
        if (instance != null) {
            instance = null;
        }

        // A new object replaces the old one here, so code that kept a reference to the previous
        // instance keeps seeing the old data rather than the cleared state.
        getInstance();

        if (idm != null) {
            instance.mIDm = idm;
        }
        if (msbVersion != null) {
            instance.mMSBVersion = msbVersion;
        }
        if (pkg != null) {
            instance.mPackageVersion = pkg;
        }
    }

    /**
     * 利用者種別、IDm、MSB版数、パッケージバージョン、認証Ticket、タイムスタンプ以外のデータをクリアする。
     */
    public static void clearInputData()
    {
        // Works like clearInputDataWithOutStartParameter but also keeps the user type, the auth
        // ticket and the timestamp. The entered details, card data, error list, member number and
        // transfer URL all go back to their defaults.
        Integer userType = null;
        String idm = null;
        String msbVersion = null;
        String pkg = null;
        String ticket = null;
        String timestamp = null;

        if (instance != null) {
            userType = instance.getUserType();
            idm = instance.getIDm();
            msbVersion = instance.getMSBVersion();
            pkg = instance.getPackageVersion();
            ticket = instance.getAuthTicket();
            timestamp = instance.getTimeStamp();
        }
        if (instance != null) {
            instance = null;
        }

        getInstance();

        if (userType != null) {
            // The user type is copied straight across. The ticket and timestamp pass through their
            // setters, which re-run the length check; if a value fails it, the new instance keeps
            // "".
            instance.setUserType(userType);
        }
        if (idm != null) {
            instance.mIDm = idm;
        }
        if (msbVersion != null) {
            instance.mMSBVersion = msbVersion;
        }
        if (pkg != null) {
            instance.mPackageVersion = pkg;
        }
        if (ticket != null) {
            instance.setAuthTicket(ticket);
        }
        if (timestamp != null) {
            instance.setTimeStamp(timestamp);
        }
    }

    /**
     * データをクリアする。
     */
    public static void clear()
    {
        // Only the instance is dropped, so the next getInstance builds one with defaults. The
        // static REMIND_QUESTION_LIST is left untouched by this call.
        instance = null;
    }

    /**
     * クレカ認証Ticketを設定する。
     *
     * 以下の場合成功(true)
     *  null指定の場合空文字
     *  0文字の場合空文字
     *  正常値の場合保持
     *
     * 以下の場合失敗(false)
     *  バイト数が範囲外の場合
     *
     * @param ticket 認証Ticket
     * @return 設定の成否。成功ならtrue。失敗ならfalse。
     */
    public boolean setAuthTicket(String ticket)
    {
        // Null and "" both count as not set: the field becomes "" and the call still reports
        // success.
        if (ticket == null || ticket.length() == 0) {
            // 未設定
            this.mAuthTicket = "";
            return true;
        }

        // 文字バイト数チェック
        if (!DataCheckFunction.TextCount(ticket,
                                         UserData.AUTHTICKET_MINBYTES,
                                         UserData.AUTHTICKET_MAXBYTES)) {
            // データ長不正
            return false;
        }

        // Reached only after the length check passes. When the check fails, false is returned and
        // the previous ticket is kept.
        this.mAuthTicket = ticket;

        return true;
    }

    /**
     * クレカ認証Ticketを判定する。
     *
     * 以下のとき失敗(false)
     *  null指定の場合
     *  0文字の場合
     *  バイト数が範囲外の場合
     *
     * @param ticket 認証Ticket(外部渡し)
     * @return 文字数OKならtrue、NGならfalse
     */
    public boolean checkAuthTicket(String ticket)
    {
        // Uses the same bounds as setAuthTicket, but treats empty input as a failure and stores
        // nothing, so it can validate a ticket before any field is changed.
        if (ticket == null || ticket.length() == 0) {
            // 未設定
            return false;
        }

        // 文字バイト数チェック
        if (!DataCheckFunction.TextCount(ticket,
                                         UserData.AUTHTICKET_MINBYTES,
                                         UserData.AUTHTICKET_MAXBYTES)) {
            // データ長不正
            return false;
        }

        return true;
    }

    /**
     * クレカタイムスタンプを設定する。
     *
     * 以下の場合成功(true)
     *  null指定の場合空文字
     *  0文字の場合空文字
     *  正常値の場合保持
     *
     * 以下の場合失敗(false)
     *  バイト数が範囲外の場合
     *
     * @param time タイムスタンプ
     * @return 設定の成否。成功ならtrue。失敗ならfalse。
     */
    public boolean setTimeStamp(String time)
    {
        // Mirrors setAuthTicket with the 16-byte timestamp bound: empty input clears the field and
        // succeeds, and an overlong value returns false and leaves the old value in place.
        if (time == null || time.length() == 0) {
            // 未設定
            this.mTimeStamp = "";
            return true;
        }

        // 文字バイト数チェック
        if (!DataCheckFunction.TextCount(time,
                                         UserData.TIMESTAMP_MINBYTES,
                                         UserData.TIMESTAMP_MAXBYTES)) {
            // データ長不正
            return false;
        }

        this.mTimeStamp = time;

        return true;
    }

    /**
     * クレカタイムスタンプを判定する。
     *
     * 以下のとき失敗(false)
     *  null指定の場合失敗
     *  0文字の場合失敗
     *  バイト数が範囲外の場合
     *
     * @param time タイムスタンプ
     * @return 判定結果。OKならtrue。NGならfalse。
     */
    public boolean checkTimeStamp(String time)
    {
        // Unlike setTimeStamp, an empty timestamp fails here because the value is required when
        // checked.
        if (time == null || time.length() == 0) {
            // 必須項目なので未設定の場合は失敗
            return false;
        }

        // 文字バイト数チェック
        if (!DataCheckFunction.TextCount(time,
                                         UserData.TIMESTAMP_MINBYTES,
                                         UserData.TIMESTAMP_MAXBYTES)) {
            // データ長不正
            return false;
        }

        return true;
    }

    /**
     * クレカベネスブロックを設定する。
     *
     * 以下の場合成功(true)
     *  null指定の場合0
     *  0文字の場合0
     *  数値正常値の場合保持
     *
     * 以下の場合失敗(false)
     *  数値でない場合
     *
     * @param ngCount ベネスブロック
     * @return 設定の成否。成功ならtrue。失敗ならfalse。
     */
    public boolean setVenusNGCount(String ngCount)
    {
        // Empty input resets the count to 0 and reports success.
        if (ngCount == null || ngCount.length() == 0) {
            // 未設定
            this.mVenusNGCount = 0;
            return true;
        }


        // 数値変換
        int ngCountInt;
        // For example "3" is stored as 3. "abc", "1.5" or a value beyond the int range makes
        // parseInt throw, so false is returned and the previous count is kept.
        try {
            ngCountInt = Integer.parseInt(ngCount);
        } catch (Exception e) {
            return false;
        }

        this.mVenusNGCount = ngCountInt;

        return true;
    }

    /**
     * クレカ会員番号を設定する。
     *
     * 以下の場合成功(true)
     *  null指定の場合空文字
     *  0文字の場合空文字
     *  正常値の場合保持
     *
     * 以下の場合失敗(false)
     *  バイト数が範囲外の場合
     *
     * @param userNumber 会員番号
     * @return 設定の成否。成功ならtrue。失敗ならfalse。
     */
    public boolean setUserNumber(String userNumber)
    {
        // Follows the same pattern as setAuthTicket with a 10-byte bound, so "" or null clears the
        // member number and succeeds.
        if (userNumber == null || userNumber.length() == 0) {
            // 未設定
            this.mUserNumber = "";
            return true;
        }

        // 文字バイト数チェック
        if (!DataCheckFunction.TextCount(userNumber,
                                         UserData.USERNUMBER_MINBYTES,
                                         UserData.USERNUMBER_MAXBYTES)) {
            // データ長不正
            return false;
        }

        this.mUserNumber = userNumber;

        return true;
    }

    /**
     * クレカ会員番号を判定する。
     *
     * 以下のとき失敗(false)
     *  null指定の場合
     *  0文字の場合
     *  バイト数が範囲外の場合
     *
     * @param userNumber 会員番号(外部渡し)
     * @return 文字数OKならtrue、NGならfalse
     */
    public boolean checkUserNumber(String userNumber)
    {
        // Validates a member number without storing it, and treats empty input as a failure.
        if (userNumber == null || userNumber.length() == 0) {
            // 未設定
            return false;
        }

        // 文字バイト数チェック
        if (!DataCheckFunction.TextCount(userNumber,
                                         UserData.USERNUMBER_MINBYTES,
                                         UserData.USERNUMBER_MAXBYTES)) {
            // データ長不正
            return false;
        }

        return true;
    }

    /**
     * クレカ振り分け先URLを設定する。
     *
     *  null指定の場合空文字
     *  0文字の場合空文字
     *  それ以外の場合保持
     *
     * @param url 振り分け先URL
     */
    public void setTransferUrl(String url)
    {
        // Null and empty input are both stored as "", which sets a cleared URL apart from the
        // initial null meaning it was never set.
        if (url == null || url.length() == 0) {
            // 未設定
            this.mTransferUrl = "";
            return;
        }

        this.mTransferUrl = url;
    }

    /**
     * クレカエラー項目を設定する。
     *
     * @param errItem エラー項目文字列
     * @return 設定の成否。成功ならtrue。失敗ならfalse。
     */
    public boolean setErrorItemString(String errItem)
    {
        // Either clears the list or replaces its whole content; it never merges with the existing
        // entries.
        List<Integer> itemList;
        if(errItem == null || errItem.length() == 0) {
            mErrorItem.clear();
            return true;
        }

        // The string is fully validated before the list is touched, so an invalid string such as
        // "3,x" returns false and leaves the existing items unchanged.
        itemList = checkErrorItemString(errItem);
        if(itemList == null) return false;

        // Clearing and refilling the same list object keeps references handed out earlier valid,
        // unlike assigning a new list.
        mErrorItem.clear();
        mErrorItem.addAll(itemList);

        return true;
    }

    /**
     * エラー項目をチェックする。
     * @param errItem エラー項目文字列
     * @return エラー項目のIntegerリスト、エラーならnull
     */
    public List<Integer> checkErrorItemString(String errItem)
    {
        // Null input returns an empty list, whereas any part that fails to parse or lies outside
        // the range returns null, so callers must tell the two results apart.
        List<Integer> itemList = new ArrayList<Integer>();
        if (errItem != null) {
            // "3,7" gives [3, 7]. A trailing comma as in "3,7," is ignored because split drops
            // trailing empty strings, but "3,,7" or " 7" fails to parse, and duplicates such as
            // "3,3" are kept.
            String[] splitErr = errItem.split(UserData.ERRORITEM_SEPARATOR);
            for(String str : splitErr) {
                int val;
                try {
                    val = Integer.parseInt(str);
                } catch (NumberFormatException e) {
                    return null;
                }
                // Values outside ERRORITEM_BEGIN..ERRORITEM_END (1..17), such as 0 or 18, reject
                // the whole string rather than being skipped.
                if (val < ERRORITEM_BEGIN || val > ERRORITEM_END) {
                    return null;
                }
                itemList.add(val);
            }
        }
        return itemList;
    }

    /**
     * クレカエラー項目をリストに追加する。
     * @param errItem エラー項目
     * @return 追加有効ならtrue
     */
    public boolean addErrorItem(int errItem)
    {
        // Accepts only 1..17 and adds each value once. Adding an item already present still
        // returns true, so the result means "valid item" rather than "list changed".
        if (errItem >= ERRORITEM_BEGIN && errItem <= ERRORITEM_END) {
            Integer itemInt = errItem;
            if (!mErrorItem.contains(itemInt)) {
                mErrorItem.add(itemInt);
            }
            return true;
        }
        return false;
    }

    /**
     * クレカエラー項目を除去する。
     * @param errItem エラー項目
     * @return 除去成功ならtrue
     */
    public boolean removeErrorItem(int errItem)
    {
        // Integer.valueOf makes Java pick remove(Object) instead of remove(int index). Only the
        // first matching entry is removed, and false is returned when none is found.
        return mErrorItem.remove(Integer.valueOf(errItem));
    }

    /**
     * 利用者種別を設定する。
     * @param type 利用者種別
     */
    public void setUserType(Integer type) {
        // Stored as given, including null. The request then sends "" for the type and, because
        // null is not USERTYPE_EASY, includes the card pairs.
        mUserType = type;
    }


    /**
     * 利用者名（漢字/姓）を設定する。
     * @param name 利用者名（漢字/姓）
     */
    public void setLastNameKanji(String name) {
        // Null name parts are stored as "" so the getters and the request never return null text.
        mLastNameKanji = (name==null)?"":name;
    }

    /**
     * 利用者名（漢字/名）を設定する。
     * @param name 利用者名（漢字/名）
     */
    public void setFirstNameKanji(String name) {
        mFirstNameKanji = (name==null)?"":name;
    }

    /**
     * 利用者名（カナ/姓）設定する。
     * @param name 利用者名（カナ/姓）
     */
    public void setLastNameKana(String name) {
        mLastNameKana = (name==null)?"":name;
    }

    /**
     * 利用者名（カナ/名）設定する。
     * @param name 利用者名（カナ/名）
     */
    public void setFirstNameKana(String name) {
        mFirstNameKana = (name==null)?"":name;
    }

    /**
     * 利用者生年月日を設定する。
     * @param birthday 利用者生年月日
     */
    public void setBirthday(String birthday)
    {
        mBirthday = (birthday==null)?"":birthday;
    }

    /**
     * 利用者性別を設定する。
     * @param sex 利用者性別
     */
    public void setSex(Integer sex) {
        // -1 counts as "not chosen" and is stored as null, so getSexString sends "". Any other
        // value is stored without a range check.
        mSex = (sex==null || sex.intValue() == -1)?null:sex;
    }

    /**
     * 郵便番号設定する。
     * @param zip 郵便番号
     */
    public void setZipCode(String zip) {
        mZipCode = (zip==null)?"":zip;
    }

    /**
     * 携帯電話番号設定する。
     * @param phone 携帯電話番号
     */
    public void setMobilePhoneNumber(String phone) {
        mPhoneNumber3 = (phone==null)?"":phone;
    }

    /**
     * 携帯メールアドレス設定する。
     * @param mail 携帯メールアドレス
     */
    public void setMobileMailAddress(String mail) {
        // Only the mobile address is lowercased, using the default locale, while the PC address
        // below is kept exactly as typed.
        mMailAddress1 = (mail==null)?"":mail.toLowerCase(Locale.getDefault());
    }

    /**
     * 固定電話番号設定する。
     * @param phone 固定電話番号
     */
    public void setHomePhoneNumber(String phone) {
        mPhoneNumber1 = (phone==null)?"":phone;
    }

    /**
     * PCメールアドレス設定する。
     * @param mail PCメールアドレス
     */
    public void setPCMailAddress(String mail) {
        mMailAddress2 = (mail==null)?"":mail;
    }

    /**
     * メール配信サービスを設定する。
     * @param flg メール配信サービス
     */
    public void setMailDeliveryFlg(Integer flg) {
        // Same rule as setSex: null or -1 clears the flag to null, and any other number, not only
        // 0 or 1, is kept.
        mMailDeliveryFlg = (flg==null || flg.intValue() == -1)?null:flg;
    }

    /**
     * パスワード設定する。
     * @param pass パスワード
     */
    public void setPassword(String pass) {
        mPassword = (pass==null)?"":pass;
    }

    /**
     * 認証案内用質問を設定する。
     * @param quest 認証案内用質問インデックス
     */
    public void setRemindQuestion(int quest) {
        // No range check happens here; getRemindQuestionLabel treats an out-of-range index as an
        // empty label.
        mRemindQuestion = quest;
    }

    /**
     * 認証案内用質問表示文字列リストを設定する。
     * @param list 認証案内用質問表示文字列リスト
     */
    public static void setRemindQuestionList(String[] list)
    {
        // A null list becomes an empty array, so label lookups then yield "" through the range
        // check.
        if (list == null) {
            REMIND_QUESTION_LIST = new String[0];
            return;
        }

        // The labels are copied into a new array, so later changes to the caller's array do not
        // alter the stored list.
        REMIND_QUESTION_LIST = new String[list.length];
        for (int i=0; i<list.length; i++) {
            REMIND_QUESTION_LIST[i] = list[i];
        }
        return;
    }

    /**
     * 認証答案設定する。
     * @param ans 認証答案
     */
    public void setRemindAnswer(String ans) {
        mRemindAnswer = (ans==null)?"":ans;
    }

    /**
     * 利用者情報アクセス可否を設定する。
     * @param media 利用者情報アクセス可否
     */
    public void setMediaChange(Integer media) {
        // null or -1 clears media change to null, which is sent as "" for non-easy user types.
        mMediaChange = (media==null || media.intValue() == -1)?null:media;
    }

    /**
     * カード表面券面番号設定する。
     * @param num カード表面券面番号
     */
    public void setCardNumber(String num) {
        mCardNumber = (num==null)?"":num;
    }

    /**
     * カード有効期限（年）設定する。
     * @param year カード有効期限（年）
     */
    public void setCardPeriodY(String year) {
        mCardPeriodY = (year==null)?"":year;
    }

    /**
     * カード有効期限（年）設定する。
     * @param year カード有効期限（年）
     */
    public void setCardPeriodY(int year) {
        // The int form stores the plain decimal text, for example 7 becomes "7", which
        // getCardPeriod later pads to "07".
        mCardPeriodY = String.valueOf(year);
    }

    /**
     * カード有効期限（月）設定する。
     * @param month カード有効期限（月）
     */
    public void setCardPeriodM(String month) {
        mCardPeriodM = (month==null)?"":month;
    }

    /**
     * カード有効期限（月）設定する。
     * @param month カード有効期限（月）
     */
    public void setCardPeriodM(int month) {
        // For example month 3 is stored as "3" and sent as the "03" part of the card period.
        mCardPeriodM = String.valueOf(month);
    }

    /**
     * カードセキュリティコード設定する。
     * @param code カードセキュリティコード
     */
    public void setCardSecurityCode(String code){
        // Null becomes "" so the request carries an empty security code element instead of null.
        mCardSecurityCode = (code==null)?"":code;
    }

    /**
     * 現在のインスタンス状態をBundleに保存する。
     * @param bundle 保存先のBundleオブジェクト
     */
    public static void saveToBundle(Bundle bundle)
    {
        // getInstance creates a default instance if none exists, so saving always writes a full
        // set of keys.
        if (bundle == null) return;

        UserData data = UserData.getInstance();

        bundle.putString(KEY_mIDm, data.mIDm);
        bundle.putString(KEY_mMSBVersion, data.mMSBVersion);
        bundle.putString(KEY_mPackageVersion, data.mPackageVersion);
        bundle.putString(KEY_mAuthTicket, data.mAuthTicket);
        bundle.putString(KEY_mTimeStamp, data.mTimeStamp);
        bundle.putInt(KEY_mVenusNGCount, data.mVenusNGCount);
        bundle.putString(KEY_mUserNumber, data.mUserNumber);
        bundle.putString(KEY_mTransferUrl, data.mTransferUrl);
        // The error items are copied into a new list, so later changes to the live list do not
        // alter what was saved.
        bundle.putIntegerArrayList(KEY_mErrorItem, (data.mErrorItem==null)?null:new ArrayList<Integer>(data.mErrorItem));
        // A Bundle int cannot hold null, so unset Integer fields are written as IntegerNullValue
        // (-1000), and restoreFromBundle turns that marker back into null.
        bundle.putInt(KEY_mUserType, (data.mUserType==null)?IntegerNullValue:data.mUserType.intValue());
        bundle.putString(KEY_mLastNameKanji, data.mLastNameKanji);
        bundle.putString(KEY_mFirstNameKanji, data.mFirstNameKanji);
        bundle.putString(KEY_mLastNameKana, data.mLastNameKana);
        bundle.putString(KEY_mFirstNameKana, data.mFirstNameKana);
        bundle.putString(KEY_mBirthday, data.mBirthday);
        bundle.putInt(KEY_mSex, (data.mSex==null)?IntegerNullValue:data.mSex.intValue());
        bundle.putString(KEY_mZipCode, data.mZipCode);
        bundle.putString(KEY_mPhoneNumber3, data.mPhoneNumber3);
        bundle.putString(KEY_mMailAddress1, data.mMailAddress1);
        bundle.putString(KEY_mPhoneNumber1, data.mPhoneNumber1);
        bundle.putString(KEY_mMailAddress2, data.mMailAddress2);
        bundle.putInt(KEY_mMailDeliveryFlg, (data.mMailDeliveryFlg==null)?IntegerNullValue:data.mMailDeliveryFlg.intValue());
        bundle.putString(KEY_mPassword, data.mPassword);
        bundle.putInt(KEY_mRemindQuestion, data.mRemindQuestion);
        // The static label list is saved along with the instance data, so a restore brings back
        // the labels that getRemindQuestionLabel depends on.
        bundle.putStringArray(KEY_REMIND_QUESTION_LIST, REMIND_QUESTION_LIST); // static
        bundle.putString(KEY_mRemindAnswer, data.mRemindAnswer);
        bundle.putInt(KEY_mMediaChange, (data.mMediaChange==null)?IntegerNullValue:data.mMediaChange.intValue());
        bundle.putString(KEY_mCardNumber, data.mCardNumber);
        bundle.putString(KEY_mCardPeriodY, data.mCardPeriodY);
        bundle.putString(KEY_mCardPeriodM, data.mCardPeriodM);
        bundle.putString(KEY_mCardSecurityCode, data.mCardSecurityCode);
    }

    /**
     * 現在のインスタンス状態をBundleから復元する。
     *
     * @param bundle 保存元Bundleオブジェクト
     */
    public static void restoreFromBundle(Bundle bundle)
    {
        // Values are assigned straight to the fields, not through the setters, so none of their
        // null-to-empty conversions, lowercasing or length rules run here.
        if (bundle == null) return;

        UserData data = UserData.getInstance();

        data.mIDm = bundle.getString(KEY_mIDm);
        data.mMSBVersion = bundle.getString(KEY_mMSBVersion);
        data.mPackageVersion = bundle.getString(KEY_mPackageVersion);
        data.mAuthTicket = bundle.getString(KEY_mAuthTicket);
        data.mTimeStamp = bundle.getString(KEY_mTimeStamp);
        data.mVenusNGCount = bundle.getInt(KEY_mVenusNGCount);
        data.mUserNumber = bundle.getString(KEY_mUserNumber);
        data.mTransferUrl = bundle.getString(KEY_mTransferUrl);
        // The restored list replaces the field with the object taken from the Bundle, rather than
        // being copied into the existing list.
        data.mErrorItem = bundle.getIntegerArrayList(KEY_mErrorItem);
        // The -1000 marker maps back to null. For example a user type saved as null comes back as
        // null, while 1 comes back as USERTYPE_EASY.
        int i = bundle.getInt(KEY_mUserType);
        data.mUserType = (i == IntegerNullValue)?null:Integer.valueOf(i);
        data.mLastNameKanji = bundle.getString(KEY_mLastNameKanji);
        data.mFirstNameKanji = bundle.getString(KEY_mFirstNameKanji);
        data.mLastNameKana = bundle.getString(KEY_mLastNameKana);
        data.mFirstNameKana = bundle.getString(KEY_mFirstNameKana);
        data.mBirthday = bundle.getString(KEY_mBirthday);
        i = bundle.getInt(KEY_mSex);
        data.mSex = (i == IntegerNullValue)?null:Integer.valueOf(i);
        data.mZipCode = bundle.getString(KEY_mZipCode);
        data.mPhoneNumber3 = bundle.getString(KEY_mPhoneNumber3);
        data.mMailAddress1 = bundle.getString(KEY_mMailAddress1);
        data.mPhoneNumber1 = bundle.getString(KEY_mPhoneNumber1);
        data.mMailAddress2 = bundle.getString(KEY_mMailAddress2);
        i = bundle.getInt(KEY_mMailDeliveryFlg);
        data.mMailDeliveryFlg = (i == IntegerNullValue)?null:Integer.valueOf(i);
        data.mPassword = bundle.getString(KEY_mPassword);
        data.mRemindQuestion = bundle.getInt(KEY_mRemindQuestion);
        // Restoring replaces the static list, which affects the labels seen by any instance, not
        // only the one being restored.
        REMIND_QUESTION_LIST = bundle.getStringArray(KEY_REMIND_QUESTION_LIST);
        data.mRemindAnswer = bundle.getString(KEY_mRemindAnswer);
        i = bundle.getInt(KEY_mMediaChange);
        data.mMediaChange = (i == IntegerNullValue)?null:Integer.valueOf(i);
        data.mCardNumber = bundle.getString(KEY_mCardNumber);
        data.mCardPeriodY = bundle.getString(KEY_mCardPeriodY);
        data.mCardPeriodM = bundle.getString(KEY_mCardPeriodM);
        data.mCardSecurityCode = bundle.getString(KEY_mCardSecurityCode);
    }

    /**
     * インスタンスを取得せずに、外部から現在のインスタンス状況を取得する。
     * getInstance() を呼び出すとインスタンスが生成されるので、それを避ける場合に使用する。
     * @return 解放状態であれば true
     */
    public static boolean isDisableUserData()
    {
        // Lets a caller test whether the shared instance exists without creating one, which
        // calling getInstance would do as a side effect.
        return (instance == null);
    }
}
