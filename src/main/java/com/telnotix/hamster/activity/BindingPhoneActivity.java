package com.telnotix.hamster.activity;

/**
 * Screen: 绑定手机或邮箱. Its callers read nothing back from it.
 */
public class BindingPhoneActivity extends BaseActivity {
}
