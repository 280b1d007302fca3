package com.evneren.gugu.modules.comment.interfaces;

import com.evneren.gugu.modules.comment.domain.CommentUserPermission;

/**
 * Result of a VIP check: onSuccess receives the user's CommentUserPermission, and onFail receives
 * the exception and a message.
 */
public interface OnCheckVipCallback {

    void onSuccess(CommentUserPermission permission);

    void onFail(Exception e, String msg);
}
