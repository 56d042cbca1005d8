/*
 * Shows the server's regions as checkable rows, pre-checks those passed in, and returns the
 * checked ones. load requests the regions through the coupon manager with this screen as listener.
 * onLoaded reads couponManager.regions, so it depends on load. Row order follows regions, so
 * onConfirm's checked indices map straight back into that list.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.telnotix.hamster.model.ACT;

import java.io.Serializable;
import java.util.ArrayList;

import core.biz.api.model.CouponManager;

/**
 * The regions from the server a coupon can exclude from free shipping; those in the
 * "notfreeship_area" list extra (edit modes) start checked. Confirm returns 100 with the checked
 * region ids joined by commas ("notfreeship_area") and the regions ("not_freeship_list").
 */
public class NoAddressActivity extends CheckListActivity {

    private CouponManager couponManager;

    @Override
    protected void load() {
        couponManager = new CouponManager(this);
        couponManager.addResponseListener(this);
        couponManager.loadRegions();
    }

    @Override
    protected void onLoaded() {
        ArrayList<String> current = new ArrayList<>();
        Serializable extra = getIntent().getSerializableExtra("notfreeship_area");
        // Regions are matched by id, not by object: with passed ids 3 and 7 and server regions 3,
        // 5 and 7, rows 0 and 2 start checked. Each element of the extra is cast to ACT.
        if (extra instanceof ArrayList) {
            for (Object region : (ArrayList<?>) extra) {
                current.add(((ACT) region).getRegion_id());
            }
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> checked = new ArrayList<>();
        for (ACT region : couponManager.regions) {
            names.add(region.getRegion_name());
            checked.add(current.contains(region.getRegion_id()));
        }
        showRows(names, checked);
    }

    @Override
    protected void onConfirm(ArrayList<Integer> checked) {
        ArrayList<ACT> regions = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int i : checked) {
            regions.add(couponManager.regions.get(i));
            ids.add(couponManager.regions.get(i).getRegion_id());
        }
        Intent data = new Intent();
        // Ids are joined in row order, for example "3,7"; no checked rows gives an empty string.
        data.putExtra("notfreeship_area", TextUtils.join(",", ids));
        data.putExtra("not_freeship_list", regions);
        setResult(100, data);
        finish();
    }
}
