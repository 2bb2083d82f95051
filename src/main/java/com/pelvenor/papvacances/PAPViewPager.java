/*
 * A ViewPager that, once a drag is recognised as a scroll, asks its parents to stop intercepting
 * touches so the pager keeps the gesture.
 */
package com.pelvenor.papvacances;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class PAPViewPager extends ViewPager {
    private GestureDetector mGestureDetector;

    View.OnTouchListener mGestureListener;

    public PAPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new Detector());
    }

    /**
     * The detector only watches the events; ViewPager's own handling decides the value returned.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    class Detector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Android clears this request when the gesture ends, so each new drag must scroll
            // again before parents are blocked.
            requestDisallowInterceptTouchEvent(true);
            return false;
        }
    }

}
