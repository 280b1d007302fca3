package com.evneren.gugu.modules.message;

public class MessageActivity extends com.evneren.gugu.common.base.BaseActivity {
}
