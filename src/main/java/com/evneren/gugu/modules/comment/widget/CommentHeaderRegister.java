package com.evneren.gugu.modules.comment.widget;

public class CommentHeaderRegister {
}
