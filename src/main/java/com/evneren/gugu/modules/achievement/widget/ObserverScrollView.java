package com.evneren.gugu.modules.achievement.widget;

public class ObserverScrollView {
}
