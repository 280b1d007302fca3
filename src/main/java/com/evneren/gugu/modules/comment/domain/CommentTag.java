package com.evneren.gugu.modules.comment.domain;

public class CommentTag {
}
