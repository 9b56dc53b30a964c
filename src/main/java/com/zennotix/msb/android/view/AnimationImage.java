/*
 * Shows a multi-frame image decoded by MngDecoder and advances its frames on ticks from the parent
 * HTMLLayout's timer. setSource must run first: it fills the frame and delay lists, reads the
 * repeat limit, shows the current frame and registers this view through html.setTimer. Each
 * onAlert then compares elapsed milliseconds with the current frame's delay. getBreakPoint and
 * setBreakPoint read or jump to a frame, and release recycles every decoded bitmap.
 */
package com.zennotix.msb.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;

class AnimationImage extends ImageView implements TimerInterface {

	// 表示イメージのリスト
	private ArrayList<Bitmap> listImage;
	// 表示間隔のリスト
	private ArrayList<Float> listDelay;
	// 開始時刻
	private long startTime;
	// イメージ番号
	private int imgNumber;
	// 繰り返し上限回数
	private int repeatLimit;
	// 繰り返し回数
	private int repeatCount;

	// 親レイアウト
	private HTMLLayout html;

	// コンストラクタ
	AnimationImage(Context context, HTMLLayout html_layout) {
		super(context);

		// HTMLLayout の取り出し
		html = html_layout;

		setAdjustViewBounds(true);
		setScaleType(ScaleType.CENTER_INSIDE);

		// 初期化
		imgNumber = 0;
		// -1 means timing has not started; the first onAlert stores the current time here.
		startTime = -1;
		repeatLimit = 0;
		repeatCount = 0;
	}

	// 表示イメージ自動更新
	public void onAlert() {

		// 無限ループ以外の場合、繰り返し回数チェック
		if (repeatLimit != MngDecoder.INFINITY) {
			if (repeatCount >= repeatLimit) {
				return;
			}
		}

		// 経過時間を取得
		long currentTime = System.currentTimeMillis();

		// 開始時刻の取得
		if (startTime == -1) {
			startTime = currentTime;
		}

		// 次のアニメーションに行くかチェック
		if ((currentTime - startTime) >= listDelay.get(imgNumber)) {
			// 処理開始時刻更新
			startTime = currentTime;

			// イメージ番号更新
			imgNumber++;

			// Wrapping past the last frame counts one repeat; e.g. delays [100, 200] with limit 1
			// show frame 1 after 100 ms, return to frame 0 after 200 more, then stop.
			if (imgNumber >= listImage.size() ||
				imgNumber >= listDelay.size()) {
				// 先頭画像に戻る
				imgNumber = 0;
				repeatCount++;
			}

			// 画像更新
			setImageBitmap(listImage.get(imgNumber));
		}
	}

	// [getBreakPoint|ブレークポイント取得]
	public int getBreakPoint() {

		// ブレークポイントの取得
		return imgNumber;
	}

	// [setBreakPoint|ブレークポイント設定]
	public void setBreakPoint(int frame) {

		// 設定データの確認
		if (frame >= 0 && frame < listImage.size() && frame < listDelay.size()) {

			// アニメーション開始時刻の初期化
			startTime = -1;

			// ブレークポイントの設定
			imgNumber = frame;

			// 画像更新
			setImageBitmap(listImage.get(imgNumber));
		}
	}

	// イメージのデコードと画像の設定
	void setSource(byte[] data) throws Exception {

		try {

			// MNGの場合
			MngDecoder mng = new MngDecoder(data, html.getScaledDensity(), true);

			// イメージリストの取得
			listImage = mng.getBitmaps();

			// 遅延時間リストの取得
			listDelay = mng.getDelay();

			// 繰り返し回数
			repeatLimit = mng.getRepeatLimit();
			// 画像の設定
			if (listImage.size() > 0) {
				setImageBitmap(listImage.get(imgNumber));
			}
		} catch (Exception e) {
			throw e;
		}

		// タイマーに登録する
		html.setTimer(this);
	}
	
	//リソース解放処理 
	void release(){
		// リストが登録されている場合
		if (listImage != null) {
			for (Bitmap bitmap : listImage) {
				// ビットマップリソースの解放
				bitmap.recycle();
			}
		}
		// ImageViewの背景ドローアブル解放
		setBackgroundDrawable(null);
	}
}
