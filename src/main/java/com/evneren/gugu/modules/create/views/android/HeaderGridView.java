package com.evneren.gugu.modules.create.views.android;

public class HeaderGridView extends android.widget.GridView {
}
