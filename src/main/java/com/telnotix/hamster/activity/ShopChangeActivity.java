package com.telnotix.hamster.activity;

/**
 * Screen: 切换店铺. Its callers read nothing back from it.
 */
public class ShopChangeActivity extends BaseActivity {
}
