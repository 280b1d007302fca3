/*
 * Shows a summary after rewards are given: the list of given members, a coloured total line built
 * from the adapter's gem and gold sums, and the current date. All data arrives through the
 * parcelable list extra that open sets, and onCreate reads it before building the views and
 * filling them.
 */
package com.evneren.gugu.module.channel.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.modules.channel.award.adapter.ChannelGrantRewardHaveGiveAdapter;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelGrantAwardCompleteActivity extends BaseActivity {
    private static final String EXTRA_MEMBERS = "EXTRA_MEMBERS";
    private TextView mTvCount;
    private TextView mTvTime;
    private List<ChannelRewardMember> members;
    private ChannelGrantRewardHaveGiveAdapter mAdapterHaveGive;
    private RecyclerView mRvHaveGiveMember;
    private HtmlStringBuilder stringBuilder;

    /**
     * Starts the screen without expecting a result; the members travel as a parcelable list extra.
     */
    public static void open(Context context, ArrayList<ChannelRewardMember> members){
        Intent intent = new Intent(context,ChannelGrantAwardCompleteActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_MEMBERS, members);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_grant_member_complete);
        stringBuilder = new HtmlStringBuilder();
        // May be null if the intent lacks the extra; it is handed to the adapter as is.
        members = getIntent().getParcelableArrayListExtra(EXTRA_MEMBERS);
        initView();
        initData();
    }

    private void initView() {
        mTvCount = findView(R.id.tv_count);
        mTvTime = findView(R.id.tv_time);
        mRvHaveGiveMember = findView(R.id.rv_have_give);
        // Nested scrolling is turned off and auto-measure turned on so the list measures its full
        // content height instead of scrolling on its own. The layout manager must come from the
        // layout XML, since none is set here.
        mRvHaveGiveMember.setNestedScrollingEnabled(false);
        mRvHaveGiveMember.getLayoutManager().setAutoMeasureEnabled(true);
        mRvHaveGiveMember.setHasFixedSize(true);
        mRvHaveGiveMember.setFocusableInTouchMode(false);
        mAdapterHaveGive = new ChannelGrantRewardHaveGiveAdapter(this);
        mRvHaveGiveMember.setAdapter(mAdapterHaveGive);
    }

    private void initData() {
        mAdapterHaveGive.setData(members);
        mAdapterHaveGive.notifyDataSetChanged();
        // Clears the builder so the total line is built from scratch.
        stringBuilder.clear();
        stringBuilder.appendColorStr("#222222", "共计")
                .appendStr(" ");
        // Each currency part is added only when its sum is above zero. For example, gems 0 and
        // gold 500 yield the label followed by only the coin icon and the formatted gold value.
        if (mAdapterHaveGive.getCountGems() > 0) {
            stringBuilder.appendDrawable(R.drawable.icon_jz_30)
                    .appendStr(" ")
                    .appendColorStr("#ff6900", StringUtils.formatUnit(mAdapterHaveGive.getCountGems())).appendSpace();
        }
        if (mAdapterHaveGive.getCountGold() > 0) {
            stringBuilder.appendDrawable(R.drawable.icon_coin_30)
                    .appendStr(" ")
                    .appendColorStr("#ff6900", StringUtils.formatUnit(mAdapterHaveGive.getCountGold()));
        }
        mTvCount.setText(stringBuilder.build());

        // The device's date, in its default time zone, when the screen was created; it does not
        // come from the members.
        mTvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }
}
