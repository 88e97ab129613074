/*
 * Horizontal scroll view that does not scroll for the user until setScrollingEnabled(true) is
 * called. While scrolling is off, it neither intercepts child touches nor handles a touch-down
 * itself.
 */
package com.dratenor.hazari;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView
{
    private boolean scrollingEnabled = false;

    public MyScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!scrollingEnabled) {
            // Returning false lets child views keep receiving the gesture.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !scrollingEnabled) {
            // Returns false while scrolling is off, so the touch-down is not consumed and later
            // events of that gesture do not arrive here.
            return scrollingEnabled;
        }
        return super.onTouchEvent(ev);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }
}
