package com.evneren.gugu.modules.home.categorydetail.detail;

/**
 * Carries the chosen filter constant from the activity's popup to each registered
 * ComicListFragment.
 */
public class FilterEvent {
    public int filter;
}
