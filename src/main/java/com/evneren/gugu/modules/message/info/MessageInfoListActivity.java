package com.evneren.gugu.modules.message.info;

public class MessageInfoListActivity extends com.evneren.gugu.common.base.BaseActivity {
}
