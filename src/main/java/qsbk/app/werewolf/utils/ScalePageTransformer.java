/*
 * Scales, fades and stacks ViewPager pages by their offset from the center: the centered page is
 * largest, opaque and on top, and pages shrink smoothly to normal size two pages out.
 */
package qsbk.app.werewolf.utils;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class ScalePageTransformer implements ViewPager.PageTransformer {
	private static final float MAX_SCALE = 56f / 154f;
	private static final float MIN_ALPHA = 0.5f;

	private static final float LARGE_SCALE = 40f / 260f;

	public ScalePageTransformer() {

	}

	@Override
	public void transformPage(View view, float position) {
		float absPos = Math.abs(position);

		float scale = 1;
		float alpha = 0.5f;

		if (position < -2) {
			scale = 1f;
			alpha = 0.5f;
		} else if (position >= -1 && position <= 1) {// [-1,1]
			// enlarge the centered page, fading neighbours
			scale = 1 + Math.max(LARGE_SCALE, MAX_SCALE * (1 - absPos));
			// At 0, scale is 1.364 and alpha 1.0; at ±1 the floor keeps scale at 1.154, giving
			// density 0.42 and alpha 0.75.
			float density = (scale - 1) / MAX_SCALE;
			alpha = 0.5f + Math.max(0.25f, density * (1 - MIN_ALPHA));

		} else if (position <= 2) {
			// Covers [-2,-1) and (1,2]: scale falls from 1.154 to 1, meeting the inner range at
			// its edge.
			float density = (2 - absPos) * LARGE_SCALE;
			scale = 1 + density;
			alpha = 0.5f;
		} else {// (2,+Infinity]
			scale = 1f;
			alpha = 0.5f;
		}

		view.setScaleX(scale);
		view.setScaleY(scale);
		view.setAlpha(alpha);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			if (absPos < 0.5) {
				if (view.getZ() != 100f) {
					view.setZ(100f);
				}
			} else if (absPos <= 1) {
				if (view.getZ() != 50f) {
					view.setZ(50f);
				}
			} else {
				if (view.getZ() != 0f) {
					view.setZ(0f);
				}
			}
		} else {
			if (absPos < 0.5) {
				view.bringToFront();
			}
		}

		// Each page must be a ViewGroup with a child, or this cast fails.
		qsbk.app.core.utils.LogUtils.d("transformPage", "viewId " + ((ViewGroup) view).getChildAt(0).getId() + ", pos " + position + ", scale " + scale);
	}
}
