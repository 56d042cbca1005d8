/*
 * Builds a checkable list above a confirm button and leaves the rows to subclasses. onCreate calls
 * load last. The subclass fills the rows through showRows, usually from onLoaded once
 * onRequestResult sees status 1. Confirm passes the checked row positions to onConfirm.
 */
package com.telnotix.hamster.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ecmoban.android.shopkeeper.coopyph.R;
import com.telnotix.component.view.MessageToast;
import com.telnotix.hamster.model.ApiResult;

import java.util.ArrayList;
import java.util.List;

import core.common.data.api.ApiCallback;

/**
 * Base of the picker screens that check rows of a list (most of them loaded from the server) and
 * hand the checked rows back on confirm. A failed load shows the server's message.
 */
abstract class CheckListActivity extends BaseActivity implements ApiCallback {

    protected ListView listView;
    /**
     * The adapter's backing list; showRows refills it in place so the adapter sees the new rows.
     */
    private final ArrayList<String> labels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        // Zero height with weight 1 lets the list take all the space the button leaves.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText(R.string.choose_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Integer> checked = new ArrayList<>();
                // Positions with no entry read as false, so only rows checked by the user or by
                // showRows are returned, in ascending order.
                SparseBooleanArray states = listView.getCheckedItemPositions();
                for (int i = 0; i < labels.size(); i++) {
                    if (states.get(i)) {
                        checked.add(i);
                    }
                }
                onConfirm(checked);
            }
        });
        layout.addView(confirm);
        setContentView(layout);
        // Called last so that listView exists before a subclass fills it.
        load();
    }

    /** Shows the rows, checking those whose flag is set. */
    protected void showRows(List<String> names, List<Boolean> checked) {
        labels.clear();
        labels.addAll(names);
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
        // Checks are set after the notify so the new positions exist. checked must hold at least
        // one flag per name.
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, checked.get(i));
        }
    }

    @Override
    public void onRequestResult(String url, String errorDesc, ApiResult result) {
        if (result.getStatus() == 1) {
            onLoaded();
        } else {
            new MessageToast(this, errorDesc).show();
        }
    }

    /** Starts loading the rows (or shows them at once). */
    protected abstract void load();

    /** The server answered: show the rows. */
    protected void onLoaded() {
    }

    protected abstract void onConfirm(ArrayList<Integer> checked);
}
