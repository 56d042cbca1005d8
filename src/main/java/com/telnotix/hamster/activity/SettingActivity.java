package com.telnotix.hamster.activity;

/**
 * Screen: 设置. Its callers read nothing back from it.
 */
public class SettingActivity extends BaseActivity {
}
