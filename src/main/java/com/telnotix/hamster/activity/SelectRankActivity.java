/*
 * Loads the member ranks, checks those the caller already named, and returns the checked names and
 * ids. load requests the ranks with this screen as listener. onLoaded reads couponManager.ranks,
 * and onConfirm maps checked row indices back into that list.
 */
package com.telnotix.hamster.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.telnotix.hamster.model.USERRANK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.biz.api.model.CouponManager;

/**
 * The member ranks from the server; those named in the "rank" extra start checked. Confirm
 * returns 100 with the checked names ("rank") and ids ("rank_id"), each joined by commas.
 */
public class SelectRankActivity extends CheckListActivity {

    private CouponManager couponManager;

    @Override
    protected void load() {
        couponManager = new CouponManager(this);
        couponManager.addResponseListener(this);
        couponManager.loadRanks();
    }

    @Override
    protected void onLoaded() {
        String rank = getIntent().getStringExtra("rank");
        // Names are matched exactly after a plain split. "VIP,Gold" checks the rows named VIP and
        // Gold, but "VIP, Gold" leaves Gold unchecked because of the space. No extra means nothing
        // starts checked.
        List<String> current = Arrays.asList(rank == null ? new String[0] : rank.split(","));
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Boolean> checked = new ArrayList<>();
        for (USERRANK userRank : couponManager.ranks) {
            names.add(userRank.getRank_name());
            checked.add(current.contains(userRank.getRank_name()));
        }
        showRows(names, checked);
    }

    @Override
    protected void onConfirm(ArrayList<Integer> checked) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        for (int i : checked) {
            names.add(couponManager.ranks.get(i).getRank_name());
            ids.add(couponManager.ranks.get(i).getRank_id());
        }
        Intent data = new Intent();
        data.putExtra("rank", TextUtils.join(",", names));
        // Names and ids are joined in the same row order, so their nth entries belong together.
        data.putExtra("rank_id", TextUtils.join(",", ids));
        setResult(100, data);
        finish();
    }
}
