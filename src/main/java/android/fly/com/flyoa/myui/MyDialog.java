/*
 * The Builder collects the title, message, items, button texts and listeners, and create() turns
 * them into a dialog in one pass. create() inflates public_dialog, fills or hides each part, then
 * sets the finished view as content. Each setter returns the Builder so calls can be chained, and
 * create() is expected to be called last. A button whose text was never set is hidden. An item tap
 * calls the item listener but does not close the dialog, so that listener decides whether to
 * dismiss it.
 */
package android.fly.com.flyoa.myui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.fly.com.flyoa.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's dialog: a title, then a message or a list of items, and up to two buttons.
 */
public class MyDialog extends Dialog {
    public MyDialog(Context context) {
        super(context);
    }

    /**
     * Fields stay null until their setter is called, and create() treats null as "leave this part
     * out".
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String[] items;
        private DialogInterface.OnClickListener itemsListener;
        private String negativeText, positiveText;
        private DialogInterface.OnClickListener negativeListener, positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.itemsListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MyDialog create() {
            // Final so the click listeners made below can pass this same dialog back to the
            // caller.
            final MyDialog dialog = new MyDialog(context);
            // The window feature has to be requested before setContentView further down, or the
            // platform rejects it.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.public_dialog, null, false);

            ((TextView) view.findViewById(R.id.DialogTitle)).setText(title);
            TextView messageView = (TextView) view.findViewById(R.id.DialogMessage);
            // With no message, the view is removed from the layout so the item list or buttons sit
            // right under the title.
            if (message != null) {
                messageView.setText(message);
            } else {
                messageView.setVisibility(View.GONE);
            }
            LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.DialogItems);
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    // Inflated against itemsLayout so the item layout's params fit a LinearLayout,
                    // but not attached yet; addView below attaches it.
                    Button itemButton = (Button) inflater.inflate(R.layout.public_dialog_item, itemsLayout, false);
                    itemButton.setText(items[i]);
                    // A per-iteration copy, so each button reports its own index; the third item
                    // reports 2.
                    final int which = i;
                    itemButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Only the listener runs here and the dialog stays open unless it
                            // dismisses it.
                            itemsListener.onClick(dialog, which);
                        }
                    });
                    itemsLayout.addView(itemButton);
                }
            }
            setButton(dialog, (Button) view.findViewById(R.id.DialogNegativeButton), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            setButton(dialog, (Button) view.findViewById(R.id.DialogPositiveButton), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);

            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Shared by both buttons; which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can
         * tell them apart.
         */
        private void setButton(final MyDialog dialog, Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A button with text but no listener just closes the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
