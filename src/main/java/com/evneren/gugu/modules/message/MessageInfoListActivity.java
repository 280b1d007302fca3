package com.evneren.gugu.modules.message;

public class MessageInfoListActivity extends com.evneren.gugu.common.base.BaseActivity {
}
