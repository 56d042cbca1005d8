/*
 * Reads the "goods" array from the extra of that name and lists each entry's goods_name.
 */
package com.telnotix.hamster.activity;

/**
 * Shows the goods of a coupon range (the "goods" extra).
 */
public class SelectedGoodsActivity extends SelectedListActivity {

    @Override
    protected String key() {
        return "goods";
    }

    @Override
    protected String nameField() {
        return "goods_name";
    }
}
