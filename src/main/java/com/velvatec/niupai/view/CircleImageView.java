/*
 * Round image view that only forwards both constructors to RoundImageView and adds no behaviour of
 * its own.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片，与RoundImageView相同
 */
public class CircleImageView extends RoundImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
