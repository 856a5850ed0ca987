/*
 * A RelativeLayout with helpers that show it (VISIBLE), remove it from layout (GONE), and test
 * whether it is shown.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FundActionView extends RelativeLayout {
    public FundActionView(Context context) {
        super(context);
    }

    public FundActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FundActionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void show(){
        this.setVisibility(View.VISIBLE);
    }

    public void hidden(){
        this.setVisibility(View.GONE);
    }

    /**
     * Returns true only for VISIBLE, so INVISIBLE also yields false; a parent's visibility is not
     * considered.
     */
    public boolean isVisible(){
        return this.getVisibility() == View.VISIBLE;
    }
}
