package com.evneren.gugu.modules.another.widget;

public class PreviewView extends android.widget.FrameLayout {
}
