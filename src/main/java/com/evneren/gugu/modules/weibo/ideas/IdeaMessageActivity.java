package com.evneren.gugu.modules.weibo.ideas;

public class IdeaMessageActivity {
}
