package com.evneren.gugu.modules.user.view;

public class KeyboardLayout extends android.widget.FrameLayout {
}
