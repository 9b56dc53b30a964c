/*
 * Image button whose clicks pass its view id to HTMLLayout.onValueChanged. setSource turns MNG
 * data into a single bitmap through MngDecoder and other formats through BitmapFactory, and it
 * throws when no bitmap results.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;

class ButtonImage extends ImageButton implements View.OnClickListener {

	// 親レイアウト
	private HTMLLayout html;
	// 拡大表示倍率
	private float scaledDensity;

	// コンストラクタ
	ButtonImage(Context context, HTMLLayout html_layout) {
		super(context);

		// HTMLLayout の取り出し
		html = html_layout;

		// スクリーン画素密度の取得
		scaledDensity = html.getScaledDensity();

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

	// イメージのデコードと画像の設定
	void setSource(byte[] data) throws Exception {
		// フォーマットの確認
		Bitmap bitmap = null;
		if (MngDecoder.isCheckFormat(data)) {
			try {
				// MNG形式
				MngDecoder mng_exec = new MngDecoder(data, scaledDensity, false);
				bitmap = mng_exec.getBitmap();
			} catch (Exception e) {
				throw e;
			}
		} else {
			// リソースの生成
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Scales by screen density; a 40x20 image at scaledDensity 1.5 becomes 60x30, with
			// fractions truncated by the int cast.
			if (bitmap != null) {
				// リサイズ処理
				bitmap = Bitmap.createScaledBitmap(bitmap, 
						(int)(bitmap.getWidth() * scaledDensity),
						(int)(bitmap.getHeight() * scaledDensity), true);
			}
		}
		// リソースチェック
		if (bitmap == null) {
			// Undecodable data leaves the button's previous image in place.
			throw new Exception();
		}

		// ボタンイメージの設定
		setImageBitmap(bitmap);
	}
}
