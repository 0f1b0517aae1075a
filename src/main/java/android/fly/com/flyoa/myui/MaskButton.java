package android.fly.com.flyoa.myui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A see-through button laid over a picture, such as an avatar, to take its taps.
 */
public class MaskButton extends Button {
    /**
     * The only constructor, so the button is made from a layout.
     */
    public MaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
