package com.evneren.gugu.modules.weibo.val;

public class WeiboInfoSpecialVal {
}
