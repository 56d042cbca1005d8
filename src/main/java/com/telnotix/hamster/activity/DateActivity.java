/*
 * Lets the user pick a date and broadcasts it as text. The date extra seeds the picker when it has
 * the yyyy-MM-dd shape. Confirm formats the picked date the same way and posts it on EventBus
 * under the caller's code.
 */
package com.telnotix.hamster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.util.event.MessageEvent;

import java.util.Locale;

import de.greenrobot.event.EventBus;

/**
 * A date picker seeded with the "date" extra ("yyyy-MM-dd", today when empty). Confirm posts a
 * MessageEvent whose type is the "code" extra and whose name is the picked "yyyy-MM-dd".
 */
public class DateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker picker = new DatePicker(this);
        String date = getIntent().getStringExtra("date");
        // Anything else, null included, leaves the picker at its default day.
        if (date != null && date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            String[] parts = date.split("-");
            // DatePicker months start at 0, so a month part of 03 becomes 2.
            picker.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        layout.addView(picker);
        Button confirm = new Button(this);
        confirm.setText(R.string.choose_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The month gets its 1 back, and %04d and %02d pad the numbers, so month index 2
                // and day 5 become 03 and 05.
                String picked = String.format(Locale.US, "%04d-%02d-%02d",
                        picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
                // A missing code extra posts type 0.
                EventBus.getDefault().post(new MessageEvent(getIntent().getIntExtra("code", 0), picked));
                finish();
            }
        });
        layout.addView(confirm);
        setContentView(layout);
    }
}
