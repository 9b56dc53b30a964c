/*
 * Turns a pair of header buttons into an accordion toggle for one panel. The constructor finds
 * five views in the activity's current layout, puts one shared click listener on both buttons, and
 * starts collapsed, with the "opened" button and the panel gone and only the "closed" button
 * showing. Each click swaps which button is visible and runs the open or close animation. The
 * animation helper is built on the first click, once layout has given the sizing view a measured
 * height.
 */
package com.zennotix.msb.android.extension.register.view.animation;

import android.app.Activity;
import android.view.View;

public class RegisterAnimationUI {
	private View mButtonOpened;
	private View mButtonClosed;
	private View mAnimTargetView;
	private View mAnimTargetViewForHeight;
	private View mAnimUnderView;
	private RegisterAnimation mAnimation;

	public RegisterAnimationUI(Activity act, int idToggleOn, int idToggleOff, int idTarget, int forSizeTarget, int idUnder) {
		mButtonOpened = null;
		mButtonClosed = null;
		mAnimTargetView = null;
		mAnimTargetViewForHeight = null;
		mAnimUnderView = null;
		mAnimation = null;
		// target : アニメーションさせるターゲット
		mButtonOpened = act.findViewById(idToggleOn);
		mButtonClosed = act.findViewById(idToggleOff);
		mAnimTargetView = act.findViewById(idTarget);
		mAnimTargetViewForHeight = act.findViewById(forSizeTarget);
		mAnimUnderView = act.findViewById(idUnder);

		mButtonClosed.setOnClickListener(mAnimationButtonOnClickListener);
		mButtonOpened.setOnClickListener(mAnimationButtonOnClickListener);

		// Initial collapsed state: only the "closed" button is visible, and the panel is gone.
		mButtonOpened.setVisibility(View.GONE);
		mAnimTargetView.setVisibility(View.GONE);
	}
	View.OnClickListener mAnimationButtonOnClickListener = new View.OnClickListener()
	{
		// 表示制御ボタンが押された時の処理
		public void onClick(View v)
		{
			// Animation にセットするものが空なら作成、高さを測定する。
			if (mAnimation == null)
			{
					// Created lazily because measured heights are only known after layout. The
					// height comes from the separate sizing view because the panel itself starts
					// gone. It is read once, so later size changes are not picked up.
					mAnimation = new RegisterAnimation(mAnimTargetView, mAnimUnderView);
					mAnimation.setAccordionHeight(mAnimTargetViewForHeight.getMeasuredHeight());
			}

			// A visible "closed" button means the panel is currently collapsed, so this click
			// opens it.
			if (mButtonClosed.getVisibility() == View.VISIBLE)
			{
				// closedが見えていたので、openedを表示、closedを隠してからアニメーションセット
				mButtonOpened.setVisibility(View.VISIBLE);
				// Focus moves to the button that just appeared, because the one that was clicked
				// is about to be hidden.
				mButtonOpened.requestFocus();
				mButtonClosed.setVisibility(View.GONE);
				// openAnimationでアニメーション枠が表示される
				mAnimation.openAnimation();
			}
			else
			{
				// closedが見えていない場合なので、openedを隠してからアニメーションセット
				mButtonOpened.setVisibility(View.GONE);
				mButtonClosed.setVisibility(View.VISIBLE);
				mButtonClosed.requestFocus();
				mAnimation.closeAnimation();
			}
		}// onClick
	};
}
