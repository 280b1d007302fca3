package com.evneren.gugu.modules.weibo.domain;

import com.evneren.gugu.data.model.notification.Notification;

import java.io.Serializable;

/**
 * One entry of the comment messages: a notification of the comment category page, read with the
 * same fields as every notification.
 */
public class SquareMessageComment extends Notification implements Serializable {
}
