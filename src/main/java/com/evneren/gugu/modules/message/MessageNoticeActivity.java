package com.evneren.gugu.modules.message;

public class MessageNoticeActivity extends com.evneren.gugu.common.base.BaseActivity {
}
