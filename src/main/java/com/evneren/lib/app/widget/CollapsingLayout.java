package com.evneren.lib.app.widget;

public class CollapsingLayout {
    public int minimumHeight;
    public boolean showStatusBarScrim;

    public void setMinimumHeight(int minimumHeight) {
        this.minimumHeight = minimumHeight;
    }

    public void setShowStatusBarScrim(boolean showStatusBarScrim) {
        this.showStatusBarScrim = showStatusBarScrim;
    }
}
