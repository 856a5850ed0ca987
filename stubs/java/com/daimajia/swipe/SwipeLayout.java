// Stand-in for daimajia swipe's SwipeLayout (com.daimajia.swipe:library, not served by any registry).
// A FrameLayout whose last child is the surface and whose earlier child is the bottom view (put it
// at layout_gravity="end"): open() slides the surface left by the bottom view's width to reveal it,
// close() slides it back. A horizontal fling (left opens, right closes) or a long press (toggles)
// moves it; a double tap reaches the DoubleClickListener.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private DoubleClickListener doubleClickListener;
    private boolean open;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY))
                    return false;
                if (velocityX < 0)
                    open();
                else
                    close();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (open)
                    close();
                else
                    open();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    View surface = getSurfaceView();
                    boolean onSurface = surface != null && e.getX() >= surface.getLeft() + surface.getTranslationX()
                            && e.getX() < surface.getRight() + surface.getTranslationX();
                    doubleClickListener.onDoubleClick(SwipeLayout.this, onSurface);
                }
                return true;
            }
        });
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void setOnDoubleClickListener(DoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    public void open() {
        View surface = getSurfaceView();
        if (open || surface == null || getChildCount() < 2)
            return;
        surface.setTranslationX(-getChildAt(0).getWidth());
        open = true;
        for (SwipeListener listener : swipeListeners)
            listener.onOpen(this);
    }

    public void close() {
        View surface = getSurfaceView();
        if (!open || surface == null)
            return;
        surface.setTranslationX(0);
        open = false;
        for (SwipeListener listener : swipeListeners)
            listener.onClose(this);
    }

    // Every event passes the gesture detector once, whichever child then takes it, so the buttons
    // of the bottom view still get their clicks.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public interface SwipeListener {

        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public interface DoubleClickListener {

        void onDoubleClick(SwipeLayout layout, boolean surface);
    }
}
