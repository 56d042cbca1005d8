/*
 * Builds a vertical dialog in code with the message, then cancel and OK buttons. The buttons are
 * public so the caller can attach what each one does.
 */
package com.telnotix.component.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title, a message and two buttons; the caller sets what the buttons do.
 */
public class ConfirmDialog extends Dialog {

    /**
     * No listener is set here: until the caller adds one, a tap does nothing and the dialog stays
     * open.
     */
    public final Button cancelButton;
    public final Button confirmButton;

    public ConfirmDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        layout.addView(messageView);
        cancelButton = new Button(context);
        // The labels come from the platform's own cancel and OK strings, so they follow the device
        // language.
        cancelButton.setText(android.R.string.cancel);
        layout.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        layout.addView(confirmButton);
        setContentView(layout);
    }
}
