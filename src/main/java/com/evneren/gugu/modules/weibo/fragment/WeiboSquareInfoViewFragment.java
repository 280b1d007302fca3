package com.evneren.gugu.modules.weibo.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The post list of the square's first tab: the plain (non-club) post list, which can be scrolled
 * back to its top from the tab bar.
 */
public class WeiboSquareInfoViewFragment extends WeiboInfoViewFragment {

    public static WeiboSquareInfoViewFragment newInstance() {
        WeiboSquareInfoViewFragment instance = new WeiboSquareInfoViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("extra_init_position", 0);
        bundle.putBoolean("is_club", false);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Scrolls the post list back to its first item.
     */
    public void onScrollerTop() {
        RecyclerView recyclerView = findRecyclerView(getView());
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private static RecyclerView findRecyclerView(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findRecyclerView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
