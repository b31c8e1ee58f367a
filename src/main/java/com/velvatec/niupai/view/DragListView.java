/*
 * List view whose rows can be reordered by long-pressing and dragging. A long press snapshots the
 * row into a bitmap and hides that row through the adapter. While the bitmap exists, the view
 * takes every touch, moves the snapshot with the finger, and swaps items one step at a time as the
 * finger passes rows. Releasing or cancelling drops the snapshot and clears the hidden row, and a
 * drag that changed the order ends with a final exchangeCopy call.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvatec.niupai.adapter.DragListAdapter;

/**
 * 可拖动排序的ListView：长按一行后拖动，经过的位置通过DragListAdapter.exchange(.., false)交换，
 * 松手时用exchangeCopy(-1, 位置, true)通知拖动结束
 */
public class DragListView extends ListView {

	private DragListAdapter mDragAdapter;
	/**
	 * Current adapter position of the dragged item, updated after every swap; -1 when idle.
	 */
	private int mDragPosition = -1;
	private boolean mMoved;
	private Bitmap mDragBitmap;
	private float mLastY;
	/**
	 * Distance from the row's top to the finger. Keeping it stops the snapshot from jumping so
	 * that its top sits under the finger.
	 */
	private int mOffsetInItem;
	private int mDragTop;
	private Paint mPaint = new Paint();

	public DragListView(Context context) {
		this(context, null);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The snapshot is drawn partly transparent.
		mPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A drag starts only when the adapter is a DragListAdapter; otherwise the long
				// press is left to normal handling.
				if (mDragAdapter == null) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mDragAdapter = adapter instanceof DragListAdapter ? (DragListAdapter) adapter : null;
	}

	private void startDrag(View view, int position) {
		// At least 1x1, because createBitmap rejects zero sizes.
		mDragBitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// mLastY is the Y of the latest touch event seen by onInterceptTouchEvent or onTouchEvent,
		// since the long-press callback carries no coordinates.
		mOffsetInItem = (int) mLastY - view.getTop();
		mDragTop = view.getTop();
		mDragPosition = position;
		mMoved = false;
		mDragAdapter.setInvisiblePosition(position);
		mDragAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mLastY = ev.getY();
		// Once dragging, every later event goes to onTouchEvent, so child rows and scrolling do
		// not react.
		if (mDragBitmap != null) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mLastY = ev.getY();
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragTop = y - mOffsetInItem;
			// A finger in the top or bottom eighth scrolls the list by a twentieth of its height.
			// With height 800, that is y below 100 or above 700, scrolling 40 pixels per move
			// event.
			if (y < getHeight() / 8) {
				scrollListBy(-getHeight() / 20);
			} else if (y > getHeight() * 7 / 8) {
				scrollListBy(getHeight() / 20);
			}
			int to = pointToPosition(getWidth() / 2, y);
			if (to != INVALID_POSITION && to != mDragPosition) {
				// Moving from 2 to 5 calls exchange(2,3), exchange(3,4) and exchange(4,5), so each
				// swap is between neighbours.
				while (mDragPosition != to) {
					int next = mDragPosition + (to > mDragPosition ? 1 : -1);
					mDragAdapter.exchange(mDragPosition, next, false);
					mDragPosition = next;
				}
				mMoved = true;
				mDragAdapter.setInvisiblePosition(mDragPosition);
				mDragAdapter.notifyDataSetChanged();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragBitmap.recycle();
			mDragBitmap = null;
			mDragAdapter.setInvisiblePosition(-1);
			mDragAdapter.notifyDataSetChanged();
			// A copied event marked as cancel resets ListView's own touch state, so the release is
			// not taken as a tap or fling.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			if (mMoved) {
				// Reported only when at least one swap happened.
				mDragAdapter.exchangeCopy(-1, mDragPosition, true);
			}
			mDragPosition = -1;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children, so the snapshot floats over the rows at the finger's
			// position.
			canvas.drawBitmap(mDragBitmap, 0, mDragTop, mPaint);
		}
	}
}
