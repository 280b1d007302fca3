package com.evneren.gugu.modules.home.event;

/**
 * Tells the home title bar how far the page below it has scrolled: percent 0 means at the top,
 * 1 means scrolled away. The boolean form says whether the bar shows as at the top (true gives 0).
 */
public class HomeTopBarEvent {

    public final float percent;

    public HomeTopBarEvent(float percent) {
        this.percent = percent;
    }

    public HomeTopBarEvent(boolean show) {
        this(show ? 0f : 1f);
    }
}
