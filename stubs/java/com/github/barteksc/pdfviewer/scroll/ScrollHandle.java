// Stand-in for android-pdf-viewer's ScrollHandle (com.github.barteksc:android-pdf-viewer, not served
// by any registry): the handle contract that utils/CustomScrollHandle implements.
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {

    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setPageNum(int pageNum);

    boolean shown();

    void show();

    void hide();

    void hideDelayed();
}
