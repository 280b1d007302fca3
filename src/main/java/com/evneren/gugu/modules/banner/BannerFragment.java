package com.evneren.gugu.modules.banner;

/**
 * The banner page the shared auto-scrolling pager shows: {@link com.evneren.gugu.fragment.BannerFragment}.
 */
public class BannerFragment extends com.evneren.gugu.fragment.BannerFragment {
}
