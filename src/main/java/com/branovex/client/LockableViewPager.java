/*
 * Gates both touch callbacks of ViewPager on one flag that setSwipeable can flip at any time.
 */
package com.branovex.client;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off, so that only its tabs change the page.
 */
public class LockableViewPager extends ViewPager {
    boolean gv_swipeable = true;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        gv_swipeable = swipeable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked the super call is skipped, so no drag starts; with interception also false,
        // touches go to the pages' children.
        return gv_swipeable && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return gv_swipeable && super.onInterceptTouchEvent(event);
    }
}
