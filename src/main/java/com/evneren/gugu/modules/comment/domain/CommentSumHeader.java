package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

public class CommentSumHeader implements Serializable {

}
