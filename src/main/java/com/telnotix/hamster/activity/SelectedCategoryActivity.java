/*
 * Reads the "category" array from the extra of that name and lists each entry's cat_name.
 */
package com.telnotix.hamster.activity;

/**
 * Shows the category of a coupon range (the "category" extra).
 */
public class SelectedCategoryActivity extends SelectedListActivity {

    @Override
    protected String key() {
        return "category";
    }

    @Override
    protected String nameField() {
        return "cat_name";
    }
}
