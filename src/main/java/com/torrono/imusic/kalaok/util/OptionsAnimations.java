/*
 * Builds and plays the translate and rotate animations for a fan of option buttons.
 * startShowAnimation and startHideAnimation look up each view by id in the group, read its margins
 * and pass them to getOptionsShowAnimation, staggering start offsets in 20 ms steps. Items at
 * index 0 to 2 move by their right margin and later items by their left margin, both with the
 * xOffset and yOffset corrections.
 */
package com.torrono.imusic.kalaok.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class OptionsAnimations {

	/**
	 * Pixel corrections applied to every target: x by subtracting 15, y by adding -13, e.g.
	 * rightMargin 100 and bottomMargin 50 give a move to 85 and 37.
	 */
	private static int xOffset = 15;
	private static int yOffset = -13;

	/**
	 * 获取一个旋转的动画Animation
	 * 
	 * @param fromDegrees
	 *            开始的旋转角度
	 * @param toDegrees
	 *            结束的旋转角度
	 * @param durationMillis
	 *            动画时间
	 * @return 旋转Animation
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {

		// Pivot at 0.5 of the view's own width and height, so it spins about its center.
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotate.setDuration(durationMillis); // 设置旋转的动画时间
		// 如果设置为true，动画转化结束后被应用
		rotate.setFillAfter(true);

		return rotate;
	}

	/**
	 * 获取一个弹出的动画Animation
	 * 
	 * @param fromXDelta
	 *            起始点的x坐标
	 * @param toXDelta
	 *            结束点的x坐标
	 * @param fromYDelta
	 *            起始点的y坐标
	 * @param toYDelta
	 *            结束点的y坐标
	 * @param durationMillis
	 *            动画时间
	 * @param StartOffset
	 *            在调用start函数xms之后开始执行动画
	 * @return 弹出Animation
	 */
	public static Animation getOptionsShowAnimation(final float fromXDelta, final float toXDelta, final float fromYDelta, final float toYDelta, final int durationMillis, final int StartOffset) {

		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);

		// 如果设置为true，动画转化结束后被应用
		animation.setFillAfter(true); // 如果不设置true setVisibility->GONE
										// 动画重新开始的位置不在 没有动画的位置

		animation.setDuration(durationMillis);

		animation.setStartOffset(StartOffset);

		// Tension 2 carries the view past its target before it settles back.
		animation.setInterpolator(new OvershootInterpolator(2));

		return animation;
	}

	/**
	 * 获取一个收回的动画Animation
	 * 
	 * @param fromXDelta
	 *            结束点的x坐标
	 * @param toXDelta
	 *            起始点的x坐标
	 * @param fromYDelta
	 *            结束点的y坐标
	 * @param toYDelta
	 *            起始点的y坐标
	 * @param durationMillis
	 *            动画时间
	 * @param StartOffset
	 *            在调用start函数xms之后开始执行动画
	 * @return 收回Animation
	 */
	public static Animation getOptionsHideAnimation(final float fromXDelta, final float toXDelta, final float fromYDelta, final float toYDelta, final int durationMillis, final int StartOffset) {

		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);

		// 如果设置为true，动画转化结束后被应用
		animation.setFillAfter(true); // 如果不设置true setVisibility->GONE
										// 动画重新开始的位置不在 没有动画的位置

		animation.setDuration(durationMillis);

		animation.setStartOffset(StartOffset);

		// Tension 2 pulls the view slightly backward before it moves off.
		animation.setInterpolator(new AnticipateInterpolator(2));

		return animation;
	}

	/**
	 * 根据options_fl开始执行options弹出动画
	 */
	public static void startShowAnimation( ViewGroup viewGroup , int[] res) {

		// Every id must resolve to a child whose layout params are MarginLayoutParams, or
		// findViewById or the cast fails. Offsets are (res.length - i) * 20 ms, so with five ids
		// the last view starts first at 20 ms and the first at 100 ms.
		for (int i = 0; i < res.length; i++) {
			final View view = viewGroup.findViewById(res[i]);
			view.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

			Animation animation;
			if (i < 3) {
				animation = OptionsAnimations.getOptionsShowAnimation(0, params.rightMargin - xOffset, 0, params.bottomMargin + yOffset, 300, (res.length - i) * 20);
			} else {
				animation = OptionsAnimations.getOptionsShowAnimation(0, params.leftMargin - xOffset, 0, params.bottomMargin + yOffset, 300, (res.length - i) * 20);
			}

			view.startAnimation(animation);
		}
	}

	/**
	 * 根据options_fl开始执行options收回动画
	 */
	public static void startHideAnimation( ViewGroup viewGroup , int[] res) {
		// Views are made visible so the reverse move is seen, then hidden by the listener when it
		// ends. Offsets are i * 20 ms, so the first view leaves at once and the fifth after 80 ms,
		// the reverse order of the show.
		for (int i = 0; i < res.length; i++) {
			final View view = viewGroup.findViewById(res[i]);
			view.setVisibility(View.VISIBLE);

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

			Animation animation;
			if (i < 3) {
				// From and to are swapped relative to the show call, moving each view from its
				// offset position back to zero, still with the overshoot curve of
				// getOptionsShowAnimation.
				animation = OptionsAnimations.getOptionsShowAnimation(params.rightMargin - xOffset, 0, params.bottomMargin + yOffset, 0, 300, i * 20);
			} else {
				animation = OptionsAnimations.getOptionsShowAnimation(params.leftMargin - xOffset, 0, params.bottomMargin + yOffset, 0, 300, i * 20);
			}
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					// The view is hidden only after its move back has finished, so the whole
					// return stays visible.
					view.setVisibility(View.GONE);
				}
			});

			view.startAnimation(animation);
		}
	}

}
