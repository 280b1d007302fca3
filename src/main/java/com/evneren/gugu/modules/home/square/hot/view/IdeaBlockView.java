/*
 * Shows a vertical block with a "more" entry and a short list of up to three official question
 * items, and hides itself when there is nothing to show. The constructor inflates the layout into
 * this view and sets up the list once. After that, each setData call replaces the adapter
 * contents. Tapping the more entry logs a tracking event and opens the full official list screen.
 */
package com.evneren.gugu.modules.home.square.hot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardOfficialListActivity;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardOfficialListVal;
import com.evneren.gugu.modules.new_offer_reward.widget.NewOfferRewardOfficialListItemRegister;

import java.util.List;

@Deprecated
public class IdeaBlockView extends LinearLayout {

    private BaseRecyclerAdapter mAdapter;

    public IdeaBlockView(Context context) {
        this(context, null);
    }

    public IdeaBlockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdeaBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // The layout must be inflated into this view before initView runs, because initView looks
        // up children by id and would find nothing otherwise.
        inflate(context, R.layout.view_hot_idea_block, this);
        initView();
    }

    private void initView() {
        findViewById(R.id.idea_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track("UM_20170712_29");
                NewOfferRewardOfficialListActivity.open(v.getContext());
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusableInTouchMode(false);
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new NewOfferRewardOfficialListItemRegister());
        recyclerView.setAdapter(mAdapter);
    }

    public void setData(@Nullable List<NewOfferRewardOfficialListVal.QuestionObj> list) {
        // Null and empty lists both collapse the block with GONE, so it takes no space in the
        // parent; any non-empty list makes it visible again.
        if (list == null || list.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (mAdapter != null) {
                mAdapter.clearData();
                // Caps the list at three: a list of five shows items 0, 1 and 2, while a list of
                // two is passed through whole. Clearing first means repeated calls replace the
                // items rather than append to them.
                mAdapter.addDataList(list.size() > 3 ? list.subList(0, 3) : list);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
