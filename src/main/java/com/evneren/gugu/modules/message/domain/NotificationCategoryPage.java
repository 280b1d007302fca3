package com.evneren.gugu.modules.message.domain;

public class NotificationCategoryPage { public class NotificationList {} public class NotificationCategoryPageData {}
}
