package com.SolreZo.Extras;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the panel open at once; when the slide ends the panel stays shifted right by width, so
 * the menu under it shows.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private final View slidingLayout;
	private final int panelWidth;

	public ExpandAnimation(View layout, int width, int fromXType, float fromXValue, int toXType,
			float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		slidingLayout = layout;
		panelWidth = width;
		setDuration(400);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListener(this);
		slidingLayout.startAnimation(this);
	}

	/** The panel's left margin once the slide is over. */
	protected int endMargin() {
		return panelWidth;
	}

	protected void setMargin(int leftMargin) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slidingLayout
				.getLayoutParams();
		params.leftMargin = leftMargin;
		slidingLayout.setLayoutParams(params);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		slidingLayout.clearAnimation();
		setMargin(endMargin());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
