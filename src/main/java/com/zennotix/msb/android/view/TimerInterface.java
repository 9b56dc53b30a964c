/*
 * Lets an object hold an integer break point and receive alerts.
 */
package com.zennotix.msb.android.view;

interface TimerInterface {
	void setBreakPoint(int position);
	int getBreakPoint();
	void onAlert();
}
