/*
 * Adds equal spacing around every item of a RecyclerView, giving only the first item a top gap so
 * rows are separated by a single space.
 */
package hk.com.evvabex.ecwork.activity.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HomeSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public HomeSpacesItemDecoration(int space) {
        this.space= space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Offsets are in pixels. With space 16, the first item gets 16 above and every later item
        // 0 above, so consecutive rows sit 16 apart rather than 32. A view with no layout position
        // yet (-1) gets no top space.
        outRect.left= space;
        outRect.right= space;
        outRect.bottom= space;

        // Add top margin only for the first item to avoid
        // double space between items
        if (parent.getChildLayoutPosition(view)==0) {
            outRect.top= space;
        } else {
            outRect.top = 0;
        }
    }
}
