package com.evneren.gugu.modules.home.square.region;

public class MyRegionActivity extends com.evneren.gugu.common.base.BaseActivity {
}
