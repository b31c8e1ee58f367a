/*
 * A two-state switch that a tap toggles through performClick, which calls setState. setState
 * stores the state, redraws and tells the listener open() or close(). onDraw paints a rounded
 * track with the knob on the left when off and on the right when on.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开/关，状态改变时通知SlideListener（setState改变状态时也通知）
 */
public class SlideSwitch extends View {

	private boolean mIsOpen;
	private SlideListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlideSwitch(Context context) {
		this(context, null);
	}

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public interface SlideListener {
		public void open();

		public void close();
	}

	public void setSlideListener(SlideListener listener) {
		mListener = listener;
	}

	public boolean isSeleced() {
		return mIsOpen;
	}

	/**
	 * 设置开关状态，状态有变化时调用监听的open()/close()
	 */
	public void setState(boolean isOpen) {
		// An unchanged state returns early, so repeated calls with the same value never reach the
		// listener.
		if (mIsOpen == isOpen) {
			return;
		}
		mIsOpen = isOpen;
		invalidate();
		if (mListener != null) {
			if (isOpen) {
				mListener.open();
			} else {
				mListener.close();
			}
		}
	}

	@Override
	public boolean performClick() {
		// super.performClick still runs any OnClickListener before the toggle.
		super.performClick();
		setState(!mIsOpen);
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(mIsOpen ? Color.rgb(76, 175, 80) : Color.rgb(189, 189, 189));
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		// The knob's centre sits one radius from the chosen end: at 100 x 56 px, r is 28 and cx is
		// 28 when off or 72 when on, and the radius r - 3 leaves a border.
		float cx = mIsOpen ? w - r : r;
		canvas.drawCircle(cx, r, r - 3, mPaint);
	}
}
