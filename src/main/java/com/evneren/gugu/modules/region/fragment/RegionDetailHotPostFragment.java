/*
 * Builds a region's hot-post page by reusing the newest-posts fragment and changing only the
 * request path it loads from.
 */
package com.evneren.gugu.modules.region.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The region's hottest posts: the newest-posts list fed from the hot post list.
 */
public class RegionDetailHotPostFragment extends RegionDetailNewPostFragment {

    /**
     * Puts region_id and type into the arguments Bundle, which Android keeps when the fragment is
     * recreated.
     */
    public static RegionDetailHotPostFragment newInstance(String region_id, int type) {
        RegionDetailHotPostFragment fragment = new RegionDetailHotPostFragment();
        Bundle args = new Bundle();
        args.putString("region_id", region_id);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Assigned after super.onCreateView returns, so this path overrides any value the parent
        // gave mUrl while building the view.
        mUrl = "?m=Api&c=Post&a=get_hot_post_list";
        return view;
    }
}
