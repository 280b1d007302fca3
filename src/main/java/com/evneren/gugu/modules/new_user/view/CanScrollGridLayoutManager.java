package com.evneren.gugu.modules.new_user.view;

public class CanScrollGridLayoutManager extends android.support.v7.widget.GridLayoutManager {
}
