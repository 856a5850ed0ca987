/*
 * Full-screen activity where the user draws a signature on a SignatureView; it returns the drawing
 * to the caller as PNG bytes. A signature passed in as bytes under
 * INTENT_EXTRA_KEY_SIGNATURE_BITMAP is drawn again after each resume, and the clear button wipes
 * the canvas. Done puts the result in the "sign" extra and finishes, with RESULT_OK only when the
 * canvas is not blank.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import hk.com.evvabex.ecwork.R;
import hk.com.evvabex.ecwork.base.BaseActivity;
import hk.com.evvabex.ecwork.utils.MyUtils;

import java.io.ByteArrayOutputStream;

public class EnrollmentFormStep6_Signature extends BaseActivity {

    /**
     * Key for the incoming signature only; the result is returned under the separate key "sign".
     */
    public static final String INTENT_EXTRA_KEY_SIGNATURE_BITMAP = "signature_bitmap";

    ImageButton clear;
    Button done;
    Paint mPaint;

    SignatureView dv;
    FixedAspectRatioRelativeLayout relativeLayoutSignature;
    TextView declaration_sign_title, declaration_sign_desc;

    boolean isDonePressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enrollment_step5_sign);

        dv = findViewById(R.id.canvas_signature_enrollmentStep5_sign);
        clear = findViewById(R.id.imageButton_clear_enrollmentStep5_sign);
        done = findViewById(R.id.button_done_enrollmentStep5_sign);
        relativeLayoutSignature = findViewById(R.id.relativeLayout_signature_enrollmentStep5_sign);
        dv.init(mPaint);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dv.clear();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDonePressed();
            }
        });

        declaration_sign_title = findViewById(R.id.textView_title_enrollmentStep5_sign);
        declaration_sign_desc = findViewById(R.id.textView_description_enrollmentStep5_sign);

        declaration_sign_title.setText(MyUtils.getString(this, "mpf_declaration_sign_title", "", MyUtils.getLanguage(this)));
        declaration_sign_desc.setText(MyUtils.getString(this, "mpf_declaration_sign_desc", "", MyUtils.getLanguage(this)));
        done.setText(MyUtils.getString(this, "done", "", MyUtils.getLanguage(this)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs once, 100 ms after each resume. A decoding error is printed and the canvas is left
        // as it was.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bitmapExtra = getIntent().getByteArrayExtra(INTENT_EXTRA_KEY_SIGNATURE_BITMAP);
                    if (bitmapExtra != null) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapExtra, 0, bitmapExtra.length);
                        dv.setBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    //region Handle Done Button
    private void onDonePressed() {
        // Only the first press counts: the flag is never reset, so extra taps before finish takes
        // effect send no second result.
        if (isDonePressed) {
            return;
        }
        isDonePressed = true;

        // A blank canvas returns RESULT_CANCELED with a null "sign" extra; if compression throws,
        // the result is still RESULT_OK with a null extra.
        int resultCode = RESULT_CANCELED;
        byte[] signature = null;
        if (!isSignatureEmpty()) {
            resultCode = RESULT_OK;
            try {
                //Convert the signature bitmap to PNG bytes
                Bitmap temp = dv.getBitmap();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                temp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                signature = stream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("sign", signature);

        setResult(resultCode, intent);
        finish();
    }

    private boolean isSignatureEmpty() {
        // Compares the view's drawing cache with a new bitmap of the same size and config, whose
        // pixels start fully transparent; sameAs checks size, config and every pixel, so any drawn
        // pixel makes the signature non-empty.
        Bitmap vBitmap = dv.getDrawingCache();
        Bitmap tempBitmap = Bitmap.createBitmap(vBitmap.getWidth(), vBitmap.getHeight(), vBitmap.getConfig());

        Boolean res = vBitmap.sameAs(tempBitmap);

        vBitmap.recycle();
        tempBitmap.recycle();

        return res;
    }
    //endregion
}
