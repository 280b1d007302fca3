/*
 * Shows one drama category's list, reusing the paging and layout of DramaRecommendListFragment,
 * and switches between a hot ordering and a newest ordering. A header with two toggles sits at the
 * top of the root FrameLayout, and the refresh layout is pushed down 44 dp below it. Tapping a
 * toggle restyles both labels, moves the indicator, stores the mode in type and reloads the first
 * page. getDramaList sends the category and type to the repository, and setTagView shows either a
 * view count or the latest episode, depending on the same type.
 */
package com.evneren.gugu.module.movie.home.drama;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.model.drama.PlaysContribute;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.Observable;

import java.util.List;

public class DramaItemListFragment extends DramaRecommendListFragment {

    /**
     * type is passed unchanged to the repository in getDramaList and also chooses the tag layout
     * in setTagView. It starts as hot.
     */
    private final int TYPE_HOT = 1;
    private final int TYPE_UPDATE = 2;
    private int type = TYPE_HOT;

    public static Fragment newInstance(String category) {
        DramaItemListFragment fragment = new DramaItemListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the category given to newInstance, or "" when no arguments were set.
     */
    private String getCategory() {
        if (getArguments() != null) {
            return getArguments().getString("category");
        }
        return "";
    }

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootView) {
        rootView.addView(createHeaderView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
        // The 44 dp top margin keeps the list clear of the header that configRootLayout adds to
        // the same FrameLayout.
        layoutParams.topMargin = ScreenUtil.dpToPx(44.0F);
        refreshLayout.setLayoutParams(layoutParams);
    }

    private View createHeaderView() {
        View headView = getLayoutInflater().inflate(R.layout.item_plays_tab_list_head, null);
        final TextView tvHot = (TextView) headView.findViewById(R.id.tv_hot);
        final TextView tvUpdate = (TextView) headView.findViewById(R.id.tv_update);
        final TextView tvIndicator = (TextView) headView.findViewById(R.id.tv_indicator);
        tvHot.setText(getString(R.string.gugu_hot));
        tvUpdate.setText(getString(R.string.pf_top_newest));
        tvHot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHot.setTextSize(14);
                tvHot.setTextColor(getResources().getColor(R.color.color_222222));
                tvUpdate.setTextSize(12);
                tvUpdate.setTextColor(getResources().getColor(R.color.color_777777));
                // The indicator's x matches the chosen label's left edge, and its y puts its
                // bottom on the header's bottom edge. Both values are read from laid-out
                // positions.
                setIndicatorXY(tvIndicator, tvHot.getX(), headView.getBottom() - tvIndicator.getHeight());
                // type is set before the reload so that getDramaList and setTagView use the new
                // mode.
                type = TYPE_HOT;
                loadFirstPageData(true);
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvHot.setTextSize(12);
                tvHot.setTextColor(getResources().getColor(R.color.color_777777));
                tvUpdate.setTextSize(14);
                tvUpdate.setTextColor(getResources().getColor(R.color.color_222222));
                setIndicatorXY(tvIndicator, tvUpdate.getX(), headView.getBottom() - tvIndicator.getHeight());
                type = TYPE_UPDATE;
                loadFirstPageData(true);
            }
        });
        return headView;
    }

    private void setIndicatorXY(TextView indicator, float x, float y) {
        indicator.setX(x);
        indicator.setY(y);
    }

    @Override
    protected Observable<List<PlaysContribute>> getDramaList(int page) {
        return RepositoryProvider.getDramaRepository().getDramaList(getCategory(), type, page);
    }

    @Override
    protected void setTagView(@NonNull PlaysContribute drama, TextView tagView) {
        // Hot mode shows the view count beside the icon_liulan drawable. Update mode removes the
        // icon and shows the update label, the episode number and its title, such as the label
        // followed by " 12.Finale" for episode 12.
        if (type == TYPE_HOT) {
            tagView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liulan, 0, 0, 0);
            tagView.setText(drama.getView_num());
        } else {
            tagView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tagView.setText(getString(R.string.activity_plays_item_update) + " " + drama.getLast_num() + "." + drama.getLast_drama_title());
        }
    }
}
