/*
 * A horizontal bar, vertically centred, that holds an optional back image followed by a title.
 */
package com.telnotix.component.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen's title bar: a back image on the left and the title.
 */
public class TelnoTixTopView extends LinearLayout {

    private final ImageView backView;
    private final TextView titleView;

    public TelnoTixTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = new ImageView(context);
        // A GONE view takes no space, so the title sits at the left edge until setLeftBackImage
        // shows the image.
        backView.setVisibility(GONE);
        addView(backView);
        titleView = new TextView(context);
        // The float overload uses scaled pixels, so 18 follows the user's font size setting.
        titleView.setTextSize(18);
        addView(titleView);
    }

    /**
     * Sets the image and the click action together, then reveals the view.
     */
    public void setLeftBackImage(int drawableRes, OnClickListener listener) {
        backView.setImageResource(drawableRes);
        backView.setOnClickListener(listener);
        backView.setVisibility(VISIBLE);
    }

    public void setTitleText(int stringRes) {
        titleView.setText(stringRes);
    }
}
