/*
 * Scrolls one line of text from right to left across the page's content width. Each onAlert tick
 * moves the text's left padding by a fixed step and wraps once the text has fully left the view.
 * setText measures both widths and registers the marquee with the layout's timer, so ticks only
 * move the text after it has run.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.zennotix.msb.android.R;

/**
 * マーキーコンポーネントクラス
 */
class Marquee extends LinearLayout implements TimerInterface {
	/** 親のHTMLレイアウト */
	private HTMLLayout html;

	/** 表示メッセージ */
	private Text message;

	/** HTML1ページ中の表示領域 */
	private int width;

	/** メッセージ長 */
	private int twidth;

	/** 表示範囲位置 */
	private int pos;

	/** 横方向の移動量 */
	private int move;

	/**
	 * コンストラクタ
	 */
	Marquee(Context context, HTMLLayout html, Font font) {
		super(context);

		if(font == null) {
			throw new IllegalArgumentException();
		}

		this.html = html;

		// ***********
		// リソース取得
		// ***********
		// 移動量
		move = getResources().getInteger(R.integer.marquee_move_x);

		// ***********
		// 状態初期化
		// ***********
		// 表示位置
		pos = 0;

		// ***********
		// レイアウト生成
		// ***********
		// マーキーの背景は透明色
		this.setBackgroundColor(HTMLLayout.COLOR_CLEAR);

		// 子ビューの追加
		this.message = new Text(context, html, font);
		this.addView(message);

	}

	/**
	 * タイマイベント
	 */
	public void onAlert() {
		// マーキーの移動量が1以上のときだけ移動
		if (move <= 0) {
			return;
		}

		// 表示位置を進める
		pos += move;

		// 表示位置をメッセージ先頭文字まで戻す
		if (pos >= width + twidth) {
			// Example with width 300, text 200 and move 5: the padding goes from 295 down to -195,
			// then pos reaches 500, resets to 0, and the padding returns to 300.
			pos = 0;
		}

		// 文字列のパディングを実行
		// 横方向へ移動
		message.setPadding((width - pos), 0, 0 ,0);
	}

	/**
	 * タイマイベント休止／再起動時に使う値の取得
	 */
	public int getBreakPoint() {
		return pos;
	}

	/**
	 * タイマイベント休止／再起動時に使う値の保存
	 */
	public void setBreakPoint(int position) {
		// 保存対象は非負、メッセージ後端未満（メッセージが空のとき＝長さ0のとき注意）
		if (position >= 0 && position < width + twidth) {
			// Before setText, width and twidth are 0, so every position is rejected.
			pos = position;
		}
	}

	/**
	 * マーキーテキストを設定
	 *
	 * @param text マーキーテキスト
	 */
	void setText(String text) {
		if(text == null) {
			return;
		}

		message.setText(text);

		// ***********
		// 幅を取得し設定
		// ***********
		// 文字列幅を再取得
		Paint paint = new Paint();
		paint.setTextSize(message.getTextSize());
		paint.setTypeface(message.getTypeface());
		// Measured with the message's own size and typeface, so the wrap point matches the drawn
		// text.
		twidth = (int)paint.measureText(message.getText().toString());

		// マーキーコンポーネント自体の幅を取得
		width = html.getContentWidth();

		// 文字数に合わせた幅と、常に１行で表示
		this.setLayoutParams(new LinearLayout.LayoutParams(
			width, LayoutParams.WRAP_CONTENT));

		html.setTimer(this);
	}
}
