package com.evneren.gugu.modules.home.square.reward;

public class RewardActivity extends com.evneren.gugu.common.base.BaseActivity {
}
