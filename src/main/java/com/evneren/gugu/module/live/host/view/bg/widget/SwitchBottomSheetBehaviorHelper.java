package com.evneren.gugu.module.live.host.view.bg.widget;

public class SwitchBottomSheetBehaviorHelper {
}
