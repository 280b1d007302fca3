package com.evneren.gugu.modules.im.ui;

public class EaseBaseActivity {
}
