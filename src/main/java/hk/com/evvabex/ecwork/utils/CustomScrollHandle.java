/*
 * Draws a draggable page scroller over a PDFView. The parts are a handle (this layout), a track
 * bar, a background panel and a page label, added as children of the PDF view by setupLayout and
 * taken off by destroyLayout. While the document scrolls, the PDF view feeds in setScroll and
 * setPageNum; dragging the handle instead pushes a position offset back into the PDF view.
 * setPosition, calculateMiddle and onTouchEvent share relativeHandlerMiddle. show and hide switch
 * all four views together, and hideDelayed hides them one second later unless a scroll or touch
 * cancels it first.
 */
package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.Util;

import hk.com.evvabex.ecwork.R;

public class CustomScrollHandle extends RelativeLayout implements ScrollHandle
{
    /**
     * Label text size in dp, applied in the constructor through setTextSize.
     */
    private static final int DEFAULT_TEXT_SIZE = 18;
    /**
     * Handle size in dp for its layout params; setPosition also uses HANDLE_LONG unconverted, as a
     * pixel margin at each end of the travel.
     */
    private static final int HANDLE_LONG = 30;
    private static final int HANDLE_SHORT = 30;
    protected Context context;
    protected TextView textView;
    protected TextView pageTextView;
    protected View seekBar;
    protected View bg;
    /**
     * A Handler made with no Looper argument posts to the thread that built this view; it only
     * carries the delayed hide.
     */
    private Handler handler = new Handler();
    private int pageCount;
    /**
     * Gap between the finger's raw coordinate and the handle's top or left edge at touch down, so
     * the grab point stays under the finger while dragging.
     */
    private float currentPos;
    /**
     * The handle's offset as a fraction of the PDF view, scaled to the handle's own height or
     * width; calculateMiddle rewrites it after every move.
     */
    private float relativeHandlerMiddle = 0;
    private PDFView pdfView;
    /**
     * When true the handle sits on the left (vertical swipe) or top (horizontal swipe) instead of
     * right or bottom.
     */
    private boolean inverted;

    public CustomScrollHandle(Context context) {
        this(context, 0);
    }

    public CustomScrollHandle(Context context, int pageCount) {
        this(context, false, pageCount);
    }

    /**
     * Views are created here but stay detached and invisible until setupLayout adds them to a PDF
     * view.
     */
    public CustomScrollHandle(Context context, boolean inverted, int pageCount) {
        super(context);
        this.context = context;
        this.inverted = inverted;
        this.textView = new TextView(context);
        this.pageTextView = new TextView(context);
        this.seekBar = new View(context);
        this.bg = new View(context);
        this.pageCount = pageCount;
        setVisibility(INVISIBLE);
        setTextColor(Color.WHITE);
        setTextSize(DEFAULT_TEXT_SIZE);
    }

    @Override
    public void setupLayout(PDFView pdfView) {
        // Edge rule and background drawable are chosen from swipe direction and the inverted flag;
        // the same rule is applied to handle, track and panel.
        int align;
        Drawable background;
        if (pdfView.isSwipeVertical()) {
            if (inverted) { // left
                align = ALIGN_PARENT_LEFT;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_left);
            } else { // right
                align = ALIGN_PARENT_RIGHT;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_right);
            }
        } else {
            if (inverted) { // top
                align = ALIGN_PARENT_TOP;
                background = ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_top);
            } else { // bottom
                align = ALIGN_PARENT_BOTTOM;
                background = ContextCompat.getDrawable(context, R.drawable.custom_scroll_handle_bottom);

            }
        }

        setBackground(background);

        // Label params: wrap content, centred horizontally, 270 px bottom margin, so it sits just
        // above the 110 px panel whose bottom margin is 250 px.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,270);
        lp.addRule(align);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(180,110);

        param.setMargins(0,0,0, 250);
        param.addRule(align);

        param.addRule(RelativeLayout.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams bgParam = new LinearLayout.LayoutParams(180,150, 150);

        bg.setLayoutParams(bgParam);

        bg.setBackgroundColor(Color.parseColor("#CC2d2d2d"));

        // Track spans the PDF view's current width, is 10 px tall and has 100 px side margins and
        // a 145 px bottom margin.
        LayoutParams sbParam = new LayoutParams(pdfView.getWidth(), 10);
        sbParam.setMargins(100,0,100,145);
        sbParam.addRule(align);
        seekBar.setLayoutParams(new LinearLayout.LayoutParams(pdfView.getWidth(),10, 10));

        seekBar.setBackgroundColor(Color.parseColor("#999999"));
        // Handle is 30 x 30 dp with a 110 px bottom margin, below the track.
        LayoutParams lpHandler = new LayoutParams(Util.getDP(context, HANDLE_LONG), Util.getDP(context, HANDLE_SHORT));
        lpHandler.setMargins(0,0,0,110);
        lpHandler.addRule(align);
        LayoutParams lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpText.addRule(CENTER_IN_PARENT, -1);

        // Children added later draw on top, so the handle, added last, stays above the track,
        // panel and label.
        pdfView.addView(seekBar, sbParam);
        pdfView.addView(bg, param);
        pdfView.addView(textView, lp);

        pdfView.addView(this, lpHandler);
        // pdfView is only set here; setScroll checks it for null, but destroyLayout, setPageNum
        // and setPosition need setupLayout to have run first.
        this.pdfView = pdfView;
    }

    @Override
    public void destroyLayout() {
        // The handle, track, panel and label are all removed from the PDF view.
        pdfView.removeView(seekBar);
        pdfView.removeView(bg);
        pdfView.removeView(textView);
        pdfView.removeView(this);
    }

    /**
     * position is a 0 to 1 scroll fraction scaled by the view's length: 0.5 on a 2000 px tall view
     * calls setPosition(1000). A visible scroller has its pending hide cancelled so it stays up
     * while scrolling.
     */
    @Override
    public void setScroll(float position) {
        if (!shown())
            show();
        else
            handler.removeCallbacks(hidePageScrollerRunnable);
        if (pdfView != null)
            setPosition((pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth()) * position);
    }

    /**
     * Infinite or NaN input is dropped so the handle never jumps to a bad coordinate.
     */
    private void setPosition(float pos) {
        if (Float.isInfinite(pos) || Float.isNaN(pos))
            return;
        float pdfViewSize;
        if (pdfView.isSwipeVertical())
            pdfViewSize = pdfView.getHeight();
        else
            pdfViewSize = pdfView.getWidth();

        // Removes the stored offset before clamping; callers that start from a finger position add
        // it back first.
        pos -= relativeHandlerMiddle;

        // keep the handle inside the view, with a margin at both ends
        if(pos < HANDLE_LONG) {
            pos = HANDLE_LONG;
        } else if(pos > pdfViewSize - Util.getDP(context, HANDLE_LONG) - HANDLE_LONG) {
            pos = pdfViewSize - Util.getDP(context, HANDLE_LONG) - HANDLE_LONG;
        }
        if (pdfView.isSwipeVertical()) {

            setY(pos);
        } else {
            setX(pos);
        }

        // The offset depends on the new coordinate, so it is recomputed only after setX or setY.
        calculateMiddle();
        invalidate();
    }

    private void calculateMiddle() {
        float pos, viewSize, pdfViewSize;
        if (pdfView.isSwipeVertical()) {
            pos = getY();
            viewSize = getHeight();
            pdfViewSize = pdfView.getHeight();
        } else {
            pos = getX();
            viewSize = getWidth();
            pdfViewSize = pdfView.getWidth();
        }
        // Example: Y 980, old offset 20, view 2000 px, handle 60 px gives (1000 / 2000) * 60 = 30.
        relativeHandlerMiddle = ((pos + relativeHandlerMiddle) / pdfViewSize) * viewSize;
    }

    private Runnable hidePageScrollerRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    @Override
    public void hideDelayed() {
        // One second delay; setScroll on a visible scroller and touch down remove this pending
        // runnable.
        handler.postDelayed(hidePageScrollerRunnable, 1_000);
    }

    @Override
    public void setPageNum(int pageNum) {
        // Label reads "page/total", e.g. "3/12"; it is only set when the text changes, which
        // avoids needless relayouts.
        String txt = String.valueOf(pageNum) + "/" + pdfView.getPageCount();
        if (!textView.getText().equals(txt))
            textView.setText(txt);
    }

    @Override
    public boolean shown() {
        // Only the handle's visibility is checked; show and hide keep the other three views in
        // step with it.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
        seekBar.setVisibility(VISIBLE);
        textView.setVisibility(VISIBLE);
        bg.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
        seekBar.setVisibility(INVISIBLE);
        textView.setVisibility(INVISIBLE);
        bg.setVisibility(INVISIBLE);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Before the PDF view is attached, loaded and longer than its view, touches get default
        // handling.
        if (!isPDFViewReady())
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                pdfView.stopFling();
                handler.removeCallbacks(hidePageScrollerRunnable);
                // No break follows, so a touch down falls through to the move branch and places
                // the handle at once.
                if (pdfView.isSwipeVertical())
                    currentPos = event.getRawY() - getY();
                else
                    currentPos = event.getRawX() - getX();
            case MotionEvent.ACTION_MOVE:
                if (pdfView.isSwipeVertical()) {
                    // Adds the offset back because setPosition subtracts it; the new offset
                    // divided by handle size is the document fraction, e.g. 30 / 60 = 0.5.
                    setPosition(event.getRawY() - currentPos + relativeHandlerMiddle);
                    pdfView.setPositionOffset(relativeHandlerMiddle / (float) getHeight(), false);
                } else {
                    setPosition(event.getRawX() - currentPos + relativeHandlerMiddle);
                    pdfView.setPositionOffset(relativeHandlerMiddle / (float) getWidth(), false);
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // On release or cancel the scroller is scheduled to hide and the PDF view snaps to
                // a page.
                hideDelayed();
                pdfView.performPageSnap();
                return true;
        }

        return super.onTouchEvent(event);
    }

    private boolean isPDFViewReady() {
        // Ready means attached, at least one page, and a document that does not fit the view, so
        // there is something to scroll.
        return pdfView != null && pdfView.getPageCount() > 0 && !pdfView.documentFitsView();
    }
}
