package com.telnotix.hamster.activity;

/**
 * Screen: 店铺二维码. Its callers read nothing back from it.
 */
public class QRCodeActivity extends BaseActivity {
}
