package com.evneren.gugu.modules.home.activity;

public class HomeActivity extends com.evneren.gugu.common.base.BaseActivity {
}
