package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger-drawing pad. Strokes are kept in a transparent bitmap of the view's size, so an untouched
 * pad draws nothing and its drawing cache is all transparent pixels.
 */
public class SignatureView extends View {
    private static final float TOUCH_TOLERANCE = 4;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private Paint mPaint;
    private Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
    private float mX, mY;

    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null paint gets the pad's own pen: a round black stroke 8 px wide. The drawing cache is
     * turned on, because the caller reads it to tell whether the pad is blank.
     */
    public void init(Paint paint) {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(8);
        }
        mPaint = paint;
        setDrawingCacheEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        Bitmap old = mBitmap;
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        // Strokes drawn before a resize are kept at their place.
        if (old != null) {
            mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.reset();
                mPath.moveTo(x, y);
                mX = x;
                mY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mX) >= TOUCH_TOLERANCE || Math.abs(y - mY) >= TOUCH_TOLERANCE) {
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(mX, mY);
                // The finished stroke is committed to the bitmap and the path starts over.
                if (mCanvas != null) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                mPath.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public void clear() {
        mPath.reset();
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    /**
     * Returns the pad's own bitmap, not the drawing cache, so it stays valid after the cache is
     * recycled. It is null until the view has a size.
     */
    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Replaces the pad's content with bitmap, stretched to the pad's size.
     */
    public void setBitmap(Bitmap bitmap) {
        clear();
        if (mCanvas != null && bitmap != null) {
            mCanvas.drawBitmap(bitmap, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), mBitmapPaint);
        }
        invalidate();
    }
}
