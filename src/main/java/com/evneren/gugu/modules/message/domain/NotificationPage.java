package com.evneren.gugu.modules.message.domain;

public class NotificationPage { public static class NotificationData {} public static class NotificationStatus {}
}
