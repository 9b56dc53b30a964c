package com.zennotix.msb.android.common;

import java.util.TimerTask;

/**
 * TimerのTaskを制御するクラス.<br>
 */
public class CommonTimerTask extends TimerTask {

	private CommonTimerListener ctListener;
	private int timerCount;

	/**
	 * コンストラクター.
	 * <p>
	 * タイマーリスナーを設定したオブジェクトを生成する
	 *
	 * @param l
	 *            タイマー処理のリスナー
	 * @return なし
	 */
	public CommonTimerTask(CommonTimerListener l) {
		ctListener = l;
		// The first run() increments before it notifies, so the listener's first count is 1.
		timerCount = 0;
	}

	/**
	 * Timer時間の経過時によって下記の動作を行う<br>
	 * <ul>
	 * <li>カウンターインクリメント(int型が入る容量を超えたら1に戻す)</li>
	 * <li>CommonTimerListenerを経由して利用元へイベントの通知</li>
	 * </ul>
	 * <p>
	 *
	 * @return なし
	 */
	@Override
	public void run() {

		if (ctListener == null) {
			// リスナーが設定されていない場合、動作しない
			return;
		}

		// カウンターインクリメント(int型が入る容量を超えたら1に戻す)
		if (++timerCount < 0) {
			// Incrementing past Integer.MAX_VALUE wraps to negative, so counting restarts at 1 and
			// never reaches 0.
			timerCount = 1;
		}

		ctListener.onTimerEvent(timerCount);
	}
}
