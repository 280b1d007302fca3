/*
 * Shows a loading widget while the view is set up. On fetchData it puts a WeiboInfoViewFragment
 * into its container and hides the widget 50 ms later.
 */
package com.evneren.gugu.modules.home.square.conference;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.weibo.fragment.WeiboInfoViewFragment;

/**
 * 广场会议
 */
@Deprecated
public class ConferenceFragment extends BaseFragment {
    private ComicLoadingWidget loadingWidget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square_conference, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingWidget = (ComicLoadingWidget) view.findViewById(R.id.loading_view);
        // Stays visible until fetchData posts the hide.
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        // commitNow performs the replace right away, so the child fragment is in place before the
        // hide is posted; the layout must contain the container id.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.container, WeiboInfoViewFragment.newInstance(0, true))
                .commitNow();
        // With no view yet, nothing is posted and the loading widget stays visible.
        if (getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingWidget.setVisibility(View.GONE);
                }
            }, 50);
        }
    }
}
