package com.zennotix.msb.android.view;

interface TimerInterface {
	/**
	 * The parameter is named second.
	 */
	void setBreakPoint(int second);
	int getBreakPoint();
	void onAlert();
}
