// Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can run with.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

	/**
	 * The one curve the app asks for. It starts slow, speeds up in the middle and slows down at the end.
	 */
	public enum EasingOption implements TimeInterpolator {
		EaseInOutQuart;

		@Override
		public float getInterpolation(float input) {
			float t = input * 2f;
			if (t < 1f) {
				return 0.5f * t * t * t * t;
			}
			t -= 2f;
			return -0.5f * (t * t * t * t - 2f);
		}
	}
}
