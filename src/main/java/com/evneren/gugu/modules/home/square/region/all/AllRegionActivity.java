package com.evneren.gugu.modules.home.square.region.all;

public class AllRegionActivity extends com.evneren.gugu.common.base.BaseActivity {
}
