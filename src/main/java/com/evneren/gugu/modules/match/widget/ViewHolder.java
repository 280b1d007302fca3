package com.evneren.gugu.modules.match.widget;

public class ViewHolder {
}
