// Stand-in for RadioRealButton's RadioRealButton (co.ceryle:RadioRealButton, not served by any
// registry): a plain button showing its android:text, used as a child of RadioRealButtonGroup.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class RadioRealButton extends AppCompatButton {

    public RadioRealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
