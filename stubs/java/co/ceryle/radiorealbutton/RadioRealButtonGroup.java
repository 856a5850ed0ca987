// Stand-in for RadioRealButton's RadioRealButtonGroup (co.ceryle:RadioRealButton, not served by any
// registry): a horizontal LinearLayout of RadioRealButton children of which one is selected (the
// others are dimmed). setPosition selects without telling the listener; a click on a child selects
// it and tells the listener.
package co.ceryle.radiorealbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RadioRealButtonGroup extends LinearLayout {

    private final List<RadioRealButton> buttons = new ArrayList<>();
    private OnClickedButtonListener onClickedButtonListener;

    public RadioRealButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof RadioRealButton) {
            final RadioRealButton button = (RadioRealButton) child;
            buttons.add(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = buttons.indexOf(button);
                    setPosition(position);
                    if (onClickedButtonListener != null)
                        onClickedButtonListener.onClickedButton(button, position);
                }
            });
        }
    }

    public void setPosition(int position) {
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setSelected(i == position);
            buttons.get(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    public interface OnClickedButtonListener {
        void onClickedButton(RadioRealButton button, int position);
    }
}
