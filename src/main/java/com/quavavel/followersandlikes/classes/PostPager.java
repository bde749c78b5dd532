/*
 * While locked, both the touch handler and the interceptor return false, so swipes are neither
 * consumed by the pager nor taken from its children; page changes made in code still work. The
 * flag starts false, so swiping works until setSwipeLocked(true) is called.
 */
package com.quavavel.followersandlikes.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of the follow and like screens. With the swipe locked, only the screen's buttons move it.
 */
public class PostPager extends ViewPager {

    private boolean swipeLocked;

    public PostPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        this.swipeLocked = swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }
}
