/*
 * Holds text settings for views: pixel sizes and a default color read from resources, plus three
 * face, style and size sets. The default set comes from setDefaultFont, the sysdef backup is
 * copied from the defaults once in the constructor, and the current set is what views apply. Font
 * spec strings are split into three flag ints by UtilTools.getFontValue and mapped by setFace,
 * setStyle and setSize, with unknown flags falling back to the sysdef values. Because the backup
 * is filled after the constructor's setDefaultFont call, a fallback during that first call yields
 * the field defaults null, 0 and 0f.
 */
package com.zennotix.msb.android.view;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;

import com.zennotix.msb.android.R;
import com.zennotix.msb.android.common.UtilTools;

class Font {
	// 書体
	private static final Typeface SYSTEM = Typeface.DEFAULT;
	private static final Typeface MONOSPACE = Typeface.MONOSPACE;
	/**
	 * Proportional text is drawn with the serif typeface.
	 */
	private static final Typeface PROPORTIONAL = Typeface.SERIF;

	// スタイル
	private static final int PLAIN = 0;
	/**
	 * These numbers equal Typeface.NORMAL, BOLD, ITALIC and BOLD_ITALIC, so a style can go
	 * straight to setTypeface, as ButtonText does.
	 */
	private static final int BOLD = 1;
	private static final int ITALIC = 2;
	private static final int BOLD_ITALIC = 3;

	// 付属情報（文字サイズ）
	private Resources res;
	/**
	 * Resources.getDimension returns pixels already scaled by the display metrics.
	 */
	private float large, medium, small, tiny;
	private int color;

	// 初期設定
	private Typeface defaultFace;
	private int defaultStyle;
	private float defaultSize;

	// バックアップ
	private Typeface sysdefFace;
	/**
	 * Fallback values for unrecognized flags; they are set only in the constructor.
	 */
	private int sysdefStyle;
	private float sysdefSize;

	// 現在設定
	private Typeface currentFace;
	private int currentStyle;
	private float currentSize;

	// フォントクラス生成
	Font(Resources resources) throws IllegalArgumentException, Resources.NotFoundException {

		// エラーチェック
		if (resources == null) {
			throw new IllegalArgumentException();
		}

		// リソースの取得
		res = resources;
		try {
			large = res.getDimension(R.dimen.fontsize_large);
			medium = res.getDimension(R.dimen.fontsize_medium);
			small = res.getDimension(R.dimen.fontsize_small);
			tiny = res.getDimension(R.dimen.fontsize_tiny);
			color = res.getColor(R.color.DEFCOLOR_FG);
		} catch (Resources.NotFoundException e) {
			// A missing dimension or color resource aborts construction.
			throw e;
		}

		// 作業変数にシステム初期設定をセット
		setDefaultFont(UtilTools.SYSFNT);

		// 内部値の設定
		sysdefFace = defaultFace;
		sysdefStyle = defaultStyle;
		sysdefSize = defaultSize;
		currentFace = sysdefFace;
		currentStyle = sysdefStyle;
		currentSize = sysdefSize;
	}

	// デフォルトフォントの設定
	void setDefaultFont(String param) {

		// データの確認
		if(param == null){
			// A null spec leaves the default set unchanged.
			return;
		}

		// 選択値の取得
		int[] flgValues = UtilTools.getFontValue(param);

		// 内部値の設定
		defaultFace = setFace(flgValues[0]);
		// The parsed array holds face, style and size flags at indices 0, 1 and 2.
		defaultStyle = setStyle(flgValues[1]);
		defaultSize = setSize(flgValues[2]);
	}

	// defaultFace の取得
	Typeface getDefaultFace() {
		return defaultFace;
	}

	// defaultStyle の取得
	int getDefaultStyle() {
		return defaultStyle;
	}

	// defaultSize の取得
	float getDefaultSize() {
		return defaultSize;
	}

	// カレントフォントの設定
	void setCurrentFont(String param) {

		// データの確認
		if(param == null){
			// A null spec leaves the current set unchanged.
			return;
		}

		// 選択値の取得
		int[] flgValues = UtilTools.getFontValue(param);

		// 内部値の設定
		currentFace = setFace(flgValues[0]);
		currentStyle = setStyle(flgValues[1]);
		currentSize = setSize(flgValues[2]);
	}

	// カレントフォントの設定（直接指定）
	void setCurrentFont(Typeface face, int style, float size) {

		// 内部値の設定
		currentFace = face;
		currentStyle = style;
		currentSize = size;
	}

	// 現在のtypeface を取得
	Typeface getCurrentFace() {
		return currentFace;
	}

	// 現在のstyle を取得
	int getCurrentStyle() {
		return currentStyle;
	}

	// 現在のsize を取得
	float getCurrentSize() {
		return currentSize;
	}

	// 色の設定
	void setColor(String param) throws IllegalArgumentException {
		try {
			// The value is hex without the leading mark: "ff0000" becomes "#ff0000". An invalid
			// string throws IllegalArgumentException and leaves the color as it was.
			color = Color.parseColor("#" + param);
		} catch (IllegalArgumentException e) {
			throw e;
		}
	}

	// 色の設定
	// 直接色を設定する
	void setColor(int iparam) {
		color = iparam;
	}

	// 色の取得
	int getColor() {
		return color;
	}

	// フェイスの設定
	private Typeface setFace(int flagFace) {
		switch(flagFace) {
		case UtilTools.FACE_SYSTEM:
			return SYSTEM;
		case UtilTools.FACE_MONOSPACE:
			return MONOSPACE;
		case UtilTools.FACE_PROPORTIONAL:
			return PROPORTIONAL;
		default:
			// Unknown face flags fall back to the backed-up system face.
			return sysdefFace;
		}
	}
	
	// スタイルの設定
	private int setStyle(int flagStyle) {
		switch(flagStyle) {
		case UtilTools.STYLE_PLAIN:
			return Font.PLAIN;
		case UtilTools.STYLE_BOLD:
			return Font.BOLD;
		case UtilTools.STYLE_ITALIC:
			return Font.ITALIC;
		case UtilTools.STYLE_BOLD_ITALIC:
			return Font.BOLD_ITALIC;
		default:
			// Unknown style flags fall back to the backed-up system style.
			return sysdefStyle;
		}
	}
	
	// サイズの設定
	private float setSize(int flagSize) {
		switch(flagSize) {
		case UtilTools.SIZE_SMALL:
			return small;
		case UtilTools.SIZE_MEDIUM:
			return medium;
		case UtilTools.SIZE_LARGE:
			return large;
		case UtilTools.SIZE_TINY:
			return tiny;
		default:
			// Unknown size flags fall back to the backed-up system size.
			return sysdefSize;
		}
	}
}
