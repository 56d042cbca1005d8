package com.telnotix.hamster.activity;

/**
 * Screen: 修改密码. Its callers read nothing back from it.
 */
public class ChangePasswordActivity extends BaseActivity {
}
