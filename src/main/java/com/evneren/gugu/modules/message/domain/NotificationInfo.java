package com.evneren.gugu.modules.message.domain;

public class NotificationInfo { public class NotificationInfoData {}
}
