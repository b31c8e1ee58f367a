/*
 * Lets a ViewPager keep its drags inside another scrolling parent and swallows taps that end
 * exactly where they began. Each event's point goes into curP; a down also copies it into downP,
 * and down and move both ask the parent not to intercept.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SurroundViewPager extends ViewPager {

	PointF downP = new PointF(); 
	PointF curP = new PointF(); 
	private float preX;//记录前一次滑动的数据
	public SurroundViewPager(Context context) {
		super(context);
	}
	public SurroundViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		curP.x = event.getX(); 
		curP.y = event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// 记录按下时候的坐标
			// 切记不可用 downP = curP ，这样在改变curP的时候，downP也会改变
			downP.x = event.getX(); 
			downP.y = event.getY();
			
			// 通知父控件现在进行的是本控件的操作，不要对我的操作进行干扰
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		// 按下和抬起的坐标相同时直接消费该事件
		// 否则交给ViewPager处理
		if (event.getAction() == MotionEvent.ACTION_UP && downP.x == curP.x && downP.y == curP.y) {
 				// An up at identical coordinates is consumed here and never reaches ViewPager's
 				// own handling.
 				return true;
			} 
		return super.onTouchEvent(event);
	}
}
