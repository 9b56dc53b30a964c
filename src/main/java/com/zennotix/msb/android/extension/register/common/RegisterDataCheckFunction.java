/*
 * Static validators for the fields of the registration form, each taking the raw input and
 * returning true only when it passes. Most join a character-class test from DataCheckFunction with
 * a length test, either TextCount with a minimum and maximum from the constants below or an exact
 * length. The fixed-line phone and PC mail checks accept an empty string as a field left blank.
 * The date checks compare input with DataCheckFunction.GetDay(), which the code reads as a
 * yyyyMMdd number.
 */
package com.zennotix.msb.android.extension.register.common;

import com.zennotix.msb.android.common.DataCheckFunction;

import java.util.Arrays;
import java.util.List;

public class RegisterDataCheckFunction {
	/**
	 * Birthdays must be strictly later than this yyyyMMdd value, so 19000101 itself fails and
	 * 19000102 passes.
	 */
	private final static int NGBirthday = 19000101;

	/**
	 * Index 0 of the question list counts as no choice made; see ListCheck.
	 */
	private final static int ListSelect = 0;		// リスト選択ありなし

	/* 入力文字数 */
	private final static int NameKanjiCountMin = 1;					// 氏名（漢字）入力文字数最小値
	private final static int NameKanjiCountMax = 20;				// 氏名（漢字）入力文字数最大値
	private final static int NameKanaCountMin = 1;					// 氏名（カナ）入力文字数最小値
	private final static int NameKanaCountMax = 20;				// 氏名（カナ）入力文字数最大値
	private final static int BirthdayCount = 8;						// 生年月日入力バイト数
	private final static int PostNumberCount = 7;					// 郵便番号入力バイト数
	private final static int CellPhoneCount = 11;					// 携帯電話番号入力バイト数
	private final static int EmailCountMin = 1;						// 携帯メール入力バイト数最小値
	private final static int EmailCountMax = 100;					// 携帯メール入力バイト数最大値
	private final static int PhoneCountMin = 0;						// 固定電話番号入力バイト数最小値
	private final static int PhoneCountMax = 11;					// 固定電話番号入力バイト数最大値
	private final static int PCEmailCountMin = 0;					// PCメール入力バイト数最小値
	private final static int PCEmailCountMax = 100;					// PCメール入力バイト数最大値
	private final static int CreditCardMin = 1;						// クレジットカード番号入力バイト数最小値
	private final static int CreditCardMax = 16;					// クレジットカード番号入力バイト数最大値
	private final static int SuicaPassCountMin = 6;					// Suicaパスワード入力桁数最小値
	private final static int SuicaPassCountMax = 8;					// Suicaパスワード入力桁数最大値
	private final static int CreditDateCountNumber = 2;				// クレジットカード有効期限入力文字数（数字）
	private final static int SecurityCodeMin = 3;					// シングルカード時：セキュリティコード桁数最小値
	private final static int SecurityCodeMax = 4;					// シングルカード時：セキュリティコード桁数最大値
	private final static int SecretAnswerMin = 1;					// 秘密の答え文字数最小値
	private final static int SecretAnswerMax = 40;					// 秘密の答え文字数最大値


	//チェック関数
	//氏名（漢字）チェック
	public static boolean NameKanjiCheck(String NameKanjiCheckChar){
		if(DataCheckFunction.Zenkaku(NameKanjiCheckChar) == true){
			// TextCount applies both bounds, so the name must be 1 to 20 characters.
			if(DataCheckFunction.TextCount(NameKanjiCheckChar, NameKanjiCountMin, NameKanjiCountMax) == true){	// 文字入力は１文字以上、２０文字以内にする
				return true;
			}
		}
		return false;
	}

	//氏名（カナ）チェック
	public static boolean NameKanaCheck(String NameKanaCheckChar){
		if(DataCheckFunction.ZenKana(NameKanaCheckChar) == true){
			if(DataCheckFunction.TextCount(NameKanaCheckChar, NameKanaCountMin, NameKanaCountMax) == true){	// 文字入力は１文字以上、２０文字以内にする
				return true;
			}
		}
		return false;
	}

	//生年月日チェック
	public static boolean BirthDayCheck(String BirthDayCheckChar){
		// HanNum and the exact length of 8 run before parseInt, so parseInt only ever sees an
		// 8-character string that passed HanNum.
		if(DataCheckFunction.HanNum(BirthDayCheckChar) == true){					// 半角のみ可とする？数値のみにする？
			if(BirthDayCheckChar.length() == BirthdayCount){
				if(DataCheckFunction.CorrectDate(BirthDayCheckChar) == true){
					int BirthChar = Integer.parseInt(BirthDayCheckChar);
					// Range is 19000101 < value <= today: with today 20250915, "19850415" passes,
					// while "20251001" and "19000101" fail.
					if(BirthChar > NGBirthday && DataCheckFunction.GetDay() >= Integer.parseInt(BirthDayCheckChar)){
						return true;
					}
				}
			}
		}
		return false;
	}

	//郵便番号チェック
	public static boolean PostNumberCheck(String PostNumberCheckChar){
		if(DataCheckFunction.HanNum(PostNumberCheckChar) == true){					// 半角のみ可とする？数値のみにする？
				// Exactly 7 characters, e.g. "1000001"; a hyphenated "100-0001" is 8 long and
				// fails here.
				if(PostNumberCheckChar.length() == PostNumberCount){
					return true;
				}
		}
		return false;
	}

	//携帯電話番号のチェック
	public static boolean CellPhoneNumberCheck(String CellPhoneNumberCheckChar){
		if(DataCheckFunction.HanNum(CellPhoneNumberCheckChar) == true){				// 半角のみ可とする？数値のみにする？
			// Exactly 11 characters; a shorter or longer number fails even if HanNum accepts it.
			if(CellPhoneNumberCheckChar.length() == CellPhoneCount){
				return true;
			}
		}
		return false;
	}

	//携帯メールアドレスのチェック
	public static boolean EmailCheck(String EmailCheckChar){
		if(DataCheckFunction.Hankaku(EmailCheckChar) == true){
			if(DataCheckFunction.TextCount(EmailCheckChar, EmailCountMin, EmailCountMax) == true){		// 文字入力は１バイト以上、１００バイト以内にする
				return true;
			}
		}
		return false;
	}

	//固定電話番号をチェック
	public static boolean PhoneNumberCheck(String PhoneNumberCheckChar){
		// An empty string means this optional field was left blank and is accepted before the
		// digit test runs.
		if("".equals(PhoneNumberCheckChar)== true){
			return true;
		}
		if(DataCheckFunction.HanNum(PhoneNumberCheckChar) == true){					// 半角のみ可とする？数値のみにする？
			if(DataCheckFunction.TextCount(PhoneNumberCheckChar, PhoneCountMin, PhoneCountMax) == true){			// 文字入力は０バイト以上、１１バイト以内にする
				return true;
			}
		}
		return false;
	}

	//PCメールアドレスのチェック
	public static boolean PCEmailCheck(String PCEmailCheckChar){
		// An empty string means this optional field was left blank and is accepted before the
		// half-width test.
		if("".equals(PCEmailCheckChar)== true){
			return true;
		}
		if(DataCheckFunction.Hankaku(PCEmailCheckChar) == true){						// 半角文字のみかをチェック
			if(DataCheckFunction.TextCount(PCEmailCheckChar, PCEmailCountMin, PCEmailCountMax) == true){	// 文字入力は０バイト以上、１００バイト以内にする
				return true;
			}
		}
		return false;
	}

	//Suicaパスワードのチェック
	public static boolean SuicaPassWordCheck(String SuicaPassWordCheckChar){
		if(DataCheckFunction.HanNum(SuicaPassWordCheckChar)== true){					// 半角のみ可とする？数値のみにする？
			if(DataCheckFunction.TextCount(SuicaPassWordCheckChar, SuicaPassCountMin, SuicaPassCountMax) == true){	// 文字入力は数字６桁以上、８桁以内にする
				return true;
			}
		}
		return false;
	}

	//秘密の質問（リストの選択有無）
	public static boolean ListCheck(int ListCheckInt){
		// Valid indexes run from 1 to one less than the length of UserData.REMIND_QUESTION_LIST; 0
		// and any index past the end fail.
		if(ListCheckInt > ListSelect && ListCheckInt < UserData.REMIND_QUESTION_LIST.length){
			return true;
		}
		else{
			return false;
		}
	}

	//秘密の質問（秘密の答え）
	public static boolean SecretAnswerCheck(String SecretAnswerCheckChar){
		// The answer gets no character-class test, only a length of 1 to 40 as counted by
		// TextCount.
		if(DataCheckFunction.TextCount(SecretAnswerCheckChar, SecretAnswerMin, SecretAnswerMax) == true){
			return true;
		}
		else{
			return false;
		}
	}

	//クレジットカード番号
	public static boolean CreditCardCheck(String CreditCardCheckChar){
		if(DataCheckFunction.HanNum(CreditCardCheckChar) ==true){
			if(DataCheckFunction.TextCount(CreditCardCheckChar, CreditCardMin, CreditCardMax) == true){	// 文字入力は１バイト以上、１６バイト以内にする
				return true;
			}
		}
		return false;
	}

	//クレジットカード有効期限
	public static boolean CreditOfPeriodYearCheck(String CreditOfPeriodYearCheckChar){
		if(DataCheckFunction.HanNum(CreditOfPeriodYearCheckChar) == true){
			// The year must be two characters, e.g. "26"; UsableCreditCardCheck puts it before the
			// month to build yyMM.
			if(CreditOfPeriodYearCheckChar.length() == CreditDateCountNumber){
				return true;
			}
		}
		return false;
	}

	//クレジットカード有効期限
	public static boolean CreditOfPeriodMonthCheck(String CreditOfPeriodMonthCheckChar){
		// Months 1 to 12 are accepted with or without a leading zero; "00", "13", " 1" and null
		// match no entry and fail.
		String[] TempArray = {"1","2","3","4","5","6","7","8","9",
				"01","02","03","04","05","06","07","08","09","10","11","12"};

		List<String> Month = Arrays.asList(TempArray);

		if(Month.contains(CreditOfPeriodMonthCheckChar) == true){
			return true;
		}
		return false;
	}

	/**
	 * The year and month strings are joined into a yyMM number, e.g. "26" and "03" give 2603; a
	 * month without its leading zero ("3") gets it first.
	 */
	public static boolean UsableCreditCardCheck(String ChosenYearCheckChar, String ChosenMonthCheckChar){
		String Date = String.valueOf(DataCheckFunction.GetDay());
		// Characters 2 to 5 of today's number give yyMM: 20250915 gives "2509", i.e. 2509.
		int CenturyDate = Integer.parseInt(Date.substring(2,6));
		int InputDate = Integer.parseInt(ChosenYearCheckChar + (ChosenMonthCheckChar.length() == 1 ? "0" : "") + ChosenMonthCheckChar);
//      日付比較
		if(CenturyDate > InputDate){
			return false;
		}
		return true;
	}

	//クレジットカードセキュリティコード**シングルカード(主カード)使用時のみ**
	public static boolean SecurityCodeCheck(String SecurityCodeChar){
		if(DataCheckFunction.HanNum(SecurityCodeChar)==true){							// 半角のみ可とする？数値のみにする？
			// The code must be 3 or 4 characters long and pass HanNum.
			if(DataCheckFunction.TextCount(SecurityCodeChar, SecurityCodeMin, SecurityCodeMax)==true){
				return true;
			}
		}
		return false;
	}
}
