package com.allalin.pageslibrary.views.viewpager;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose swiping can be switched off; subclasses are told of each page change.
 */
public abstract class TWXViewPager extends ViewPager {
    /**
     * Read by both touch handlers; false stops swipes but not setCurrentItem.
     */
    protected boolean isPagingEnabled = true;

    /** The id is the view's id (its fragments' container); 0 gives it a generated one. */
    public TWXViewPager(Context context, int id) {
        super(context);
        // generateViewId never returns an id that clashes with resource ids.
        setId(id != 0 ? id : View.generateViewId());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onNewPage(position);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: when disabled, ViewPager never sees the event and it is reported as
        // unhandled.
        return isPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves the touches to child views while paging is off.
        return isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public abstract void enable();

    public abstract void disable();

    public abstract void onNewPage(int position);
}
