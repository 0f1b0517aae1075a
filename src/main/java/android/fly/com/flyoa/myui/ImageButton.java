/*
 * Subclasses the platform ImageButton without changing how it behaves; only the layout-inflation
 * constructor is defined.
 */
package android.fly.com.flyoa.myui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's picture button.
 */
public class ImageButton extends android.widget.ImageButton {
    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
