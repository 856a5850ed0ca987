package hk.com.evvabex.ecwork.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * A button that carries a type, set in the layout as its android:tag.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The tag as text, or null when the button has none.
     */
    public String getType() {
        Object tag = getTag();
        return tag == null ? null : tag.toString();
    }
}
