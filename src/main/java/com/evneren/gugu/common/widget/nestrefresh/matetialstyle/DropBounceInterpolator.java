/*
 * Time-remapping curve that traces two parabolic bumps, peaking at 0.6 when input is 0.125 and at
 * 0.3 when input is 0.625; every other input, including 1, maps to 0.
 */
package com.evneren.gugu.common.widget.nestrefresh.matetialstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class DropBounceInterpolator implements Interpolator{
	public DropBounceInterpolator(){

	}
	public DropBounceInterpolator(Context context , AttributeSet attrs){

	}
	@Override
	public float getInterpolation(float input) {
		float result = 0f;
		// At input 0 the first arc gives -38.4 * 0.015625 + 0.6 = 0, so each arc starts and ends
		// at zero; inputs in [0.25, 0.5) and from 0.75 up keep the initial 0.
		if (input < 0.25f) {
			result = -38.4f * (float) Math.pow(input - 0.125, 2) + 0.6f;
		} else if ((input >= 0.5f) && (input < 0.75f)){
			result = -19.2f * (float) Math.pow(input - 0.625, 2) + 0.3f;
		}

		return result;
	}
}
