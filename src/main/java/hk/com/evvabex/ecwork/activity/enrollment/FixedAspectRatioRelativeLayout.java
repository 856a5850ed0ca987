/*
 * Ratio terms come from XML attributes or fall back to 2:1, and onMeasure turns the computed box
 * into EXACTLY specs before handing them to RelativeLayout.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import hk.com.evvabex.ecwork.R;

/**
 *  RelativeLayout that keeps a fixed width:height aspect ratio,
 *  fitting the largest such box inside the measured bounds.
 */

public class FixedAspectRatioRelativeLayout extends RelativeLayout {
    /**
     * These defaults give a 2:1 box and apply when there are no attributes or the XML omits a
     * ratio term.
     */
    private final int ASPECT_RATIO_WIDTH = 2;
    private final int ASPECT_RATIO_HEIGHT = 1;
    private int mAspectRatioWidth;
    private int mAspectRatioHeight;

    /**
     * This constructor has no attributes to read, so it sets the defaults directly instead of
     * calling init.
     */
    public FixedAspectRatioRelativeLayout(Context context) {
        super(context);

        mAspectRatioWidth = ASPECT_RATIO_WIDTH;
        mAspectRatioHeight = ASPECT_RATIO_HEIGHT;
    }

    public FixedAspectRatioRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public FixedAspectRatioRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioRelativeLayout);
        mAspectRatioWidth = a.getInt(R.styleable.FixedAspectRatioRelativeLayout_aspectRatioWidth, ASPECT_RATIO_WIDTH);
        mAspectRatioHeight = a.getInt(R.styleable.FixedAspectRatioRelativeLayout_aspectRatioHeight, ASPECT_RATIO_HEIGHT);
        // Returns the TypedArray to the framework; it must not be read after this call.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division truncates, so width 999 at 2:1 gives height 499. Both ratio terms must
        // be non-zero, since each is used as a divisor.
        int calculatedHeight = originalWidth * mAspectRatioHeight / mAspectRatioWidth;

        int finalWidth, finalHeight;
        // At 2:1, bounds of 1000x400 give calculatedHeight 500, which exceeds 400, so the box
        // becomes 800x400; bounds of 1000x600 give 500, which fits, so the box is 1000x500.
        if (calculatedHeight > originalHeight) {
            // height derived from the width would not fit, so derive the width from the available height
            finalWidth = originalHeight * mAspectRatioWidth / mAspectRatioHeight;
            finalHeight = originalHeight;
        } else {
            // keep the available width and derive the height from it
            finalWidth = originalWidth;
            finalHeight = calculatedHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(finalWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY));

    }
}
