package com.telnotix.hamster.activity;

/**
 * Screen: 已绑定的手机或邮箱. Its callers read nothing back from it.
 */
public class ShowPhoneActivity extends BaseActivity {
}
