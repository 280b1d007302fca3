package com.evneren.gugu.modules.user.activity;

public class MyIncomeWebHelpActivity extends com.evneren.gugu.common.base.BaseActivity {
}
