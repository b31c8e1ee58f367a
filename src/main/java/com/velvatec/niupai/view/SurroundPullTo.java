/*
 * Pull-to-refresh list with its two standard constructors; the hover-intercept override only
 * delegates, so it behaves as PullToRefreshListView.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 需要更新功能的自定义LISTView
 *
 */
public class SurroundPullTo extends PullToRefreshListView{

	public SurroundPullTo(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public SurroundPullTo(Context context) {
		super(context);
	}
	
	@Override
	public boolean onInterceptHoverEvent(MotionEvent event) {

 		return super.onInterceptHoverEvent(event);
 		
	}


}
