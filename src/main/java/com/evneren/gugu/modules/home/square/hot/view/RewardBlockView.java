/*
 * Shows up to six reward items in a three-column grid with spacing and a "more" entry, and hides
 * itself when the list is null or empty. The constructor inflates the layout and configures the
 * grid once. Each setData call then replaces the items shown. The more entry logs a tracking event
 * and opens the full reward screen.
 */
package com.evneren.gugu.modules.home.square.hot.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.decoration.SpaceItemDecoration;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.home.square.reward.RewardItemRegister;
import com.evneren.gugu.modules.home.square.reward.data.Reward;

import java.util.List;

@Deprecated
public class RewardBlockView extends LinearLayout {

    private BaseRecyclerAdapter mAdapter;

    public RewardBlockView(Context context) {
        this(context, null);
    }

    public RewardBlockView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RewardBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_reward_block, this);
        initView();
    }

    private void initView() {
        findViewById(R.id.reward_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.track("UM_20170712_31");
                RewardActivity.open(v.getContext());
            }
        });
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        // Spacing is given in dp and converted to pixels for this screen's density before being
        // passed to the decoration.
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(false, dp2px(15), dp2px(10))
        );
        recyclerView.setFocusableInTouchMode(false);
        mAdapter = new BaseRecyclerAdapter();
        mAdapter.addRegister(new RewardItemRegister());
        recyclerView.setAdapter(mAdapter);
    }

    public void setData(@Nullable List<Reward> rewards) {
        // Null and empty lists hide the block with GONE; a non-empty list shows it again.
        if (rewards == null || rewards.size() == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            if (mAdapter != null) {
                mAdapter.clearData();
                // At most six items, which is two full rows of three; eight rewards show the first
                // six, and four rewards show all four.
                mAdapter.addDataList(rewards.size() > 6 ? rewards.subList(0, 6) : rewards);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private int dp2px(int dp) {
        // Converts dp to pixels and truncates toward zero: 15 dp at density 2.0 gives 30 px, and
        // 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
