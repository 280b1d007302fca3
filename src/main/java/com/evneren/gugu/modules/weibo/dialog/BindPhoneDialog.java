package com.evneren.gugu.modules.weibo.dialog;

public class BindPhoneDialog {
}
