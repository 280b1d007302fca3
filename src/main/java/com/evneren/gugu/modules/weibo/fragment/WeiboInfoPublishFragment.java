package com.evneren.gugu.modules.weibo.fragment;

public class WeiboInfoPublishFragment {
}
