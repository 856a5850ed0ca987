// Stand-in for android-pdf-viewer's PDFView (com.github.barteksc:android-pdf-viewer, not served by
// any registry). It renders no pages: load() opens the file with OpenPDF, which also checks the
// password, and a text child shows "PDF: <name>, page n of N". A fling turns the page, and the
// scroll handle is called the way its contract expects (setupLayout, setScroll, setPageNum,
// hideDelayed, destroyLayout), and so are the page-change and load listeners.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.lowagie.text.pdf.PdfReader;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PDFView extends RelativeLayout {

    private static final String TAG = "PDFView";

    private final TextView textView;
    private final GestureDetector gestureDetector;
    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeVertical = true;
    private ScrollHandle scrollHandle;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        textView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(textView, lp);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling towards the start of the swipe axis goes to the next page.
                float velocity = swipeVertical ? velocityY : velocityX;
                showPage(currentPage + (velocity < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * Bookmarks are not read, so the list is always empty.
     */
    public List<PdfDocument.Bookmark> getTableOfContents() {
        return new ArrayList<>();
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * One page is shown at a time, so only a one-page document fits.
     */
    public boolean documentFitsView() {
        return pageCount <= 1;
    }

    /**
     * Pages change at once here, so there is no fling to stop.
     */
    public void stopFling() {
    }

    /**
     * progress (0 to 1 along the document) picks the page.
     */
    public void setPositionOffset(float progress, boolean moveHandle) {
        showPage(Math.round(progress * (pageCount - 1)), moveHandle);
    }

    /**
     * Pages are always shown whole, so there is nothing to snap.
     */
    public void performPageSnap() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void load(Configurator configurator) {
        if (scrollHandle != null) {
            scrollHandle.destroyLayout();
            scrollHandle = null;
        }
        file = configurator.file;
        onPageChangeListener = configurator.onPageChangeListener;
        swipeVertical = !configurator.swipeHorizontal;
        pageCount = 0;
        try {
            PdfReader reader = configurator.password == null
                    ? new PdfReader(file.getAbsolutePath())
                    : new PdfReader(file.getAbsolutePath(), configurator.password.getBytes());
            pageCount = reader.getNumberOfPages();
            reader.close();
        } catch (Exception e) {
            // A missing or wrong password ends here (BadPasswordException), as does a damaged file.
            Log.e(TAG, "cannot open " + file, e);
            textView.setText("PDF: " + file.getName() + ", " + e.getMessage());
            return;
        }
        if (configurator.scrollHandle != null) {
            scrollHandle = configurator.scrollHandle;
            scrollHandle.setupLayout(this);
        }
        showPage(configurator.defaultPage, false);
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageCount);
        }
    }

    private void showPage(int page, boolean moveHandle) {
        if (pageCount == 0)
            return;
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        textView.setText("PDF: " + file.getName() + ", page " + (currentPage + 1) + " of " + pageCount);
        if (scrollHandle != null) {
            if (moveHandle) {
                scrollHandle.setScroll(pageCount > 1 ? currentPage / (float) (pageCount - 1) : 0);
                scrollHandle.hideDelayed();
            }
            scrollHandle.setPageNum(currentPage + 1);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    public class Configurator {

        private final File file;
        private int defaultPage;
        private boolean swipeHorizontal;
        private ScrollHandle scrollHandle;
        private String password;
        private OnPageChangeListener onPageChangeListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        // pageSnap, autoSpacing and pageFling shape the rendering only, so they are accepted and
        // ignored.
        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
