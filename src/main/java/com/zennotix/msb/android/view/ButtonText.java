/*
 * Single-line text button styled from a Font, whose clicks pass its view id to
 * HTMLLayout.onValueChanged.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.zennotix.msb.android.R;

class ButtonText extends Button implements View.OnClickListener {

	// 親レイアウト
	private HTMLLayout html;

	// コンストラクタ
	ButtonText(Context context, HTMLLayout html_layout, Font text_font, boolean bFontColor) {
		super(context);

		// エラーチェック
		if (text_font == null) {
			// A null font is rejected before any styling, since every setter below reads from it.
			throw new IllegalArgumentException();
		}

		// 設定値の取得
		setSingleLine();
		// Face, style and size come from the font's current setting, not its default; the font's
		// color is used only when bFontColor is true.
		setTypeface(text_font.getCurrentFace(), text_font.getCurrentStyle());
		setTextSize(text_font.getCurrentSize());
		// フォントカラー設定
		if (bFontColor) {
			// ION設定カラーの設定
			setTextColor(text_font.getColor());
		} else {
			// デフォルトカラーに設定
			setTextColor(getResources().getColor(R.color.DEFCOLOR_FG));
		}

		// HTMLLayout の取り出し
		html = html_layout;

		// イベントの登録
		setOnClickListener(this);
	}

	// ボタンリスナー
	public void onClick(View v) {

		// IDの取得
		int id = v.getId();

		// 画面情報更新処理へ通知
		html.onValueChanged(id, null);
	}
}
