package com.evneren.gugu.modules.weibo.controller;

public class SquareMessageCommentFragmentController {
}
