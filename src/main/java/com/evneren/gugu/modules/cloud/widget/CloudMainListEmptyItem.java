package com.evneren.gugu.modules.cloud.widget;

public class CloudMainListEmptyItem {
}
