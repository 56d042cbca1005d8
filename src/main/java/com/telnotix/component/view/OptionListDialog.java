/*
 * Lays out a title, an option list and a cancel row vertically. All three views are public so the
 * caller can fill them and attach their behaviour.
 */
package com.telnotix.component.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A title, a list of options and a cancel row; the caller sets what a tap on each does.
 */
public class OptionListDialog extends Dialog {

    public final TextView titleView;
    public final ListView listView;
    public final TextView cancelView;

    public OptionListDialog(Context context, ArrayList<String> options) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Left empty; the caller sets the title text.
        titleView = new TextView(context);
        layout.addView(titleView);
        listView = new ListView(context);
        // Shows the options as single-line rows in list order, so a tapped position indexes the
        // options list.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, options));
        layout.addView(listView);
        // A plain TextView with no click handler; the caller must attach one.
        cancelView = new TextView(context);
        cancelView.setText(android.R.string.cancel);
        layout.addView(cancelView);
        setContentView(layout);
    }
}
