/*
 * A TextView with a capitalised SetText that forwards to setText.
 */
package com.telnotix.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for long, wrapping texts such as the shop's introduction.
 */
public class CYTextView extends TextView {

    public CYTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Has the same effect as setText; a null string shows as empty text.
     */
    public void SetText(String text) {
        setText(text);
    }
}
