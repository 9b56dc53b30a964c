/*
 * Slides a panel and the view beneath it so that opening or closing the panel does not overlap
 * them. openAnimation makes the panel visible and moves the lower view from the panel's height
 * above its position down into place. closeAnimation hides the panel at once, plays a
 * zero-distance animation on it, and moves the lower view from the panel's height below its
 * position up into place. setAccordionHeight must be called before either method, or the distance
 * stays 0 and nothing moves.
 */
package com.zennotix.msb.android.extension.register.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * MobileSuica登録画面アニメーション
 */
public class RegisterAnimation {
	private View mTargetView;// アニメーション表示の枠
	private View mUnderView;// アニメーション表示の枠の下に隣接する枠
	/**
	 * The travel distance in pixels for both views; left at 0, every translation is empty.
	 */
	private int mTargetViewHeightinPixel = 0 ;
	/**
	 * Each animation lasts this many milliseconds unless setDuration changes it.
	 */
	private int mAnimationDuration = 300;
	public void setDuration(int miliseconds){
		mAnimationDuration = miliseconds;
	}
	public void setAccordionHeight(int ht){
		mTargetViewHeightinPixel = ht;
	}
	public RegisterAnimation(View target,View under){
		mTargetView = target;
		mUnderView = under;
	}
	/**
	 * 開く方向のアニメーションをセットしてUIを変更する。Viewの高さを考慮して項目が重ならないようにします。
	 */
	public void openAnimation(){
		// With a height of 200, the lower view is first drawn 200 px up, where it sat while the
		// panel was hidden, and slides down to 0. Meanwhile the now-visible panel pushes its
		// layout position 200 px lower.
		mUnderView.startAnimation(getAnimationForUnder(true,mTargetViewHeightinPixel));
		mTargetView.setVisibility(View.VISIBLE);
	}
	/**
	 * 閉じる方向のアニメーションをセットしてUIを変更する。Viewの高さを考慮して項目が重ならないようにします。
	 */
	public void closeAnimation(){
		mTargetView.startAnimation(getAnimationForTarget(false,mTargetViewHeightinPixel));
		Animation anim = getAnimationForUnder(false,mTargetViewHeightinPixel);
		// The panel is hidden right after its zero-offset animation starts. The lower view is then
		// drawn height pixels below its new, higher layout spot and glides up, so it seems to
		// follow the collapsing panel.
		mTargetView.setVisibility(View.GONE);
		mUnderView.startAnimation(anim);
	}

	private Animation getAnimationForTarget(boolean opening ,int ht) {
		TranslateAnimation anima;
		if (opening) {
//			直上から下にアニメーションさせる
			anima = new TranslateAnimation(0f, 0f, -ht, 0f);
		} else {
			// その場にとどまる
			anima = new TranslateAnimation(0f, 0f, 0f, 0f);// 現在位置にとどまる

		}
		anima.setDuration(mAnimationDuration);
		return anima;
	}

	private Animation getAnimationForUnder(boolean opening ,int ht) {
		TranslateAnimation anima;
		if (opening) {
//			直上から下にアニメーションさせる
			anima = new TranslateAnimation(0f, 0f, -ht, 0f);
		} else {
			// 下の位置から元の位置へ引き上げる
			anima = new TranslateAnimation(0f, 0f, ht, 0f);
		}
		anima.setDuration(mAnimationDuration);
		return anima;
	}

}
