package com.evneren.gugu.modules.user.activity;

public class BindNewBankCardActivity extends com.evneren.gugu.common.base.BaseActivity {
}
