/*
 * Stand-in for the swipe row library's SwipeLayout, which no registry here serves: only what the
 * edit lists call. The first child is the bottom view (the delete button), held at the right edge;
 * the last child is the surface, which open() slides left to uncover the bottom view and close()
 * slides back over it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Jumps open at once, while the library's open() animates the slide.
     */
    public void open() {
        View bottom = getChildAt(0);
        bottom.setVisibility(VISIBLE);
        getChildAt(getChildCount() - 1).setTranslationX(-bottom.getLayoutParams().width);
    }

    public void close() {
        getChildAt(0).setVisibility(INVISIBLE);
        getChildAt(getChildCount() - 1).setTranslationX(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getChildAt(0);
        bottomView.layout(getWidth() - bottomView.getMeasuredWidth(), 0, getWidth(), getHeight());
    }
}
