/*
 * Expandable list that supports pull-to-refresh by growing its top padding while the finger drags
 * down from the top of the list. The pull distance is half the finger's travel. A release past 50
 * dp calls the listener's onRefresh, and the padding is restored in every case. The hint text is
 * drawn in the opened gap; mPull above zero means a pull is in progress, and mPaddingTop then
 * holds the padding to restore.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的ExpandableListView：在顶部下拉超过一定距离后松开，调用OnRefreshListener.onRefresh()
 */
public class MainExpandableListView extends ExpandableListView {

	private OnRefreshListener mRefreshListener;
	/**
	 * Y where the pull began, or -1 when the list was not at the top.
	 */
	private float mStartY = -1;
	private int mPull;
	private int mPaddingTop;
	private int mRefreshDistance;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MainExpandableListView(Context context) {
		this(context, null);
	}

	public MainExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Release threshold in pixels. At density 2 it is 100, so the finger has to travel 200
		// pixels because the pull is halved.
		mRefreshDistance = (int) (50 * density);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextSize(14 * density);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	private boolean isAtTop() {
		// The list counts as at the top when it is empty, or when the first item is shown with its
		// top not above the top padding.
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = isAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can also begin mid-gesture, once scrolling back up reaches the top.
			if (mStartY < 0 && isAtTop()) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				int pull = (int) ((ev.getY() - mStartY) / 2);
				if (pull > 0) {
					// The original padding is saved only at the start of a pull, since later moves
					// have already changed it.
					if (mPull == 0) {
						mPaddingTop = getPaddingTop();
					}
					mPull = pull;
					setPadding(getPaddingLeft(), mPaddingTop + mPull, getPaddingRight(), getPaddingBottom());
					// Consuming the move keeps the list from scrolling while the gap opens.
					return true;
				} else if (mPull > 0) {
					// Dragging back above the start point closes the gap and hands the event back
					// to normal scrolling.
					endPull();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mPull > 0) {
				boolean refresh = mPull >= mRefreshDistance
						&& ev.getActionMasked() == MotionEvent.ACTION_UP;
				endPull();
				// The list is sent a cancel so its own handling drops the gesture instead of
				// treating the release as a click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (refresh && mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void endPull() {
		mPull = 0;
		setPadding(getPaddingLeft(), mPaddingTop, getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mPull > 0) {
			String text = mPull >= mRefreshDistance ? "松开刷新" : "下拉刷新";
			// The baseline sits at the middle of the gap plus half the text size, which roughly
			// centres the text vertically in the gap.
			canvas.drawText(text, getWidth() / 2f, mPaddingTop + mPull / 2f + mPaint.getTextSize() / 2f, mPaint);
		}
	}
}
