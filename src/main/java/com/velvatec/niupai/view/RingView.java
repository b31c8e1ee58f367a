/*
 * Draws a ring: a full grey circle, and over it a clockwise arc that starts at the top and sweeps
 * the fraction given to setAngle times 360 degrees. Each call to setAngle redraws the view.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 圆环：灰色整圈上画出所占比例的彩色圆弧（setAngle传入的是比例，如可提现/总额）
 */
public class RingView extends View {

	private double mAngle;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public RingView(Context context) {
		super(context);
		// Stroke style makes drawArc paint only the ring's outline, not a filled wedge.
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public void setAngle(double angle) {
		mAngle = angle;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 8f;
		// The square shrinks by one stroke so the half-stroke outside the rect still fits: at 120
		// px the stroke is 15, d is 105 and the rect runs from 7.5 to 112.5.
		float d = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - d) / 2f;
		float top = (getHeight() - d) / 2f;
		mRect.set(left, top, left + d, top + d);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.rgb(224, 224, 224));
		canvas.drawArc(mRect, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(255, 152, 0));
		canvas.drawArc(mRect, -90, (float) (360 * mAngle), false, mPaint);
	}
}
