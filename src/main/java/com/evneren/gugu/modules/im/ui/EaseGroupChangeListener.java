package com.evneren.gugu.modules.im.ui;

public interface EaseGroupChangeListener {
}
