package com.evneren.gugu.modules.create.views.android.view.menu;

public class GuguTopAutoScrollMenuView extends android.widget.HorizontalScrollView {
}
