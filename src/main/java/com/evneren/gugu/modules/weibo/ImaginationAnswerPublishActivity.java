package com.evneren.gugu.modules.weibo;

public class ImaginationAnswerPublishActivity {
}
