package com.SolreZo.Extras;

import android.view.View;

/**
 * Slides the panel back over the menu: it is put back at 0 at once and the slide is drawn from
 * where it was.
 */
public class CollapseAnimation extends ExpandAnimation {

	public CollapseAnimation(View layout, int width, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(layout, width, fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType,
				toYValue);
		setMargin(0);
	}

	@Override
	protected int endMargin() {
		return 0;
	}
}
