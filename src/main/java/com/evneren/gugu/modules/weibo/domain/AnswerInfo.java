package com.evneren.gugu.modules.weibo.domain;

public class AnswerInfo {
}
