/*
 * Lists one name per entry of a JSON array taken from the intent. The subclass names the extra,
 * the array key and the name field.
 */
package com.telnotix.hamster.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Base of the screens that show a coupon range's selection: the names in the JSON extra
 * {key:[{nameField:...},...]}.
 */
abstract class SelectedListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> names = new ArrayList<>();
        try {
            // key() is both the extra's name and the array's key. For "goods", the extra
            // {"goods":[{"goods_name":"A"}]} gives one row, A.
            JSONArray array = new JSONObject(getIntent().getStringExtra(key())).getJSONArray(key());
            for (int i = 0; i < array.length(); i++) {
                names.add(array.getJSONObject(i).optString(nameField()));
            }
        } catch (JSONException | NullPointerException e) {
            // Clearing drops rows read before a failure, so bad input shows an empty list, not a
            // partial one.
            names.clear();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        setContentView(listView);
    }

    protected abstract String key();

    protected abstract String nameField();
}
