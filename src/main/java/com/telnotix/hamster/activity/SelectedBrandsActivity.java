/*
 * Reads the "brands" array from the extra of that name and lists each entry's brand_name.
 */
package com.telnotix.hamster.activity;

/**
 * Shows the brands of a coupon range (the "brands" extra).
 */
public class SelectedBrandsActivity extends SelectedListActivity {

    @Override
    protected String key() {
        return "brands";
    }

    @Override
    protected String nameField() {
        return "brand_name";
    }
}
