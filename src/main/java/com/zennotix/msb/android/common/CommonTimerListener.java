package com.zennotix.msb.android.common;

/**
 * タイマーでイベントを通知するリスナインタフェース<br>
 */
public interface CommonTimerListener {

	/**
	 * タイマーを通知するメソッド.
	 * <p>
	 *
	 * @return なし
	 */
	void onTimerEvent(int timerCount);
}
