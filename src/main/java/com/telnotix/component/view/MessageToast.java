/*
 * A Toast subclass that takes its text in the constructor; the caller still has to call show.
 */
package com.telnotix.component.view;

import android.content.Context;
import android.widget.Toast;

/**
 * A text toast; placement and duration are Toast's own.
 */
public class MessageToast extends Toast {

    public MessageToast(Context context, String message) {
        super(context);
        setText(message);
    }
}
