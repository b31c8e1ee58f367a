/*
 * Stops a ListView from taking horizontal drags from its children by comparing each event's X with
 * the last recorded position, saved on each down.
 */
package com.velvatec.niupai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 自定义ListView解决与ViewPager的手势冲突的问题
 *
 */
public class SurroundListView extends ListView {
    private float preX;//记录前一次滑动的数据
    public SurroundListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurroundListView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 横向滑动超过阈值时不拦截事件
        boolean consume = super.onInterceptTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            preX = ev.getX();
            Log.i("aaa", preX+"=preX");
            return consume;
        } else {
            // Example: preX 100, a move to 103 differs by 3, so preX becomes 103 and super
            // decides; a move to 108 then differs by 5, so false is returned and preX stays 103.
            if (Math.abs(ev.getX() - preX) > 4) {
                // 大于4即认为是手指左右滑动子控件
                return false;
            }
            preX = ev.getX();
            return consume;
        }
    }
}
