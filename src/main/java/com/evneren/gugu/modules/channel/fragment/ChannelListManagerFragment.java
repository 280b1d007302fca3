/*
 * Builds a channel-management prompt. The banner, description and buttons depend on whether the
 * stored user profile marks the user as an expert. Non-experts see an invitation text with a
 * colored title and a button that logs an analytics event and opens the prestige screen. Experts
 * see a join button that opens channel search, plus a visible create button. The expert flag is
 * read once when the view is inflated, so a later profile change only shows after the view is
 * rebuilt.
 */
package com.evneren.gugu.modules.channel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.module.channel.search.ChannelSearchActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.channel_create.ChannelCreateActivity;
import com.evneren.gugu.modules.prestige.MyPrestigeActivity;

@Deprecated
public class ChannelListManagerFragment extends BaseFragment {
    public static ChannelListManagerFragment newInstance() {
        return new ChannelListManagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_list_manager, container, false);
        final user profile = Settings.getUserProfile();
        // A null profile counts as non-expert. Only an is_expert value of exactly 1 selects the
        // expert layout, so 0, 2 or any other value takes the non-expert branch.
        final boolean is_expert = profile != null && profile.getIs_expert() == 1;
        ImageView mIvImg = (ImageView) view.findViewById(R.id.img);
        mIvImg.setImageResource(is_expert ? R.drawable.banner_02 : R.drawable.banner_01);

        TextView mTvDesc = (TextView) view.findViewById(R.id.desc);
        // The builder's output is passed to setText at the end, so the colored run inside the
        // non-expert text is kept on screen.
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        if (!is_expert) {
            htmlStringBuilder
                    .appendStr("进入师徒部落指导新手<br>成为")
                    .appendColorStr("#fc6970", "【漫编】")
                    .appendStr("才能管理频道哦！");
        } else {
            htmlStringBuilder
                    .appendStr("成为频道编辑一起挖掘好作品吧！");
        }
        mTvDesc.setText(htmlStringBuilder.build());

        TextView mBtnAdd = (TextView) view.findViewById(R.id.btn_add);
        mBtnAdd.setText(is_expert ? "加入频道" : "成为漫编");
        mBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_expert) {
                    ChannelSearchActivity.open(v.getContext());
                } else {
                    // The analytics event is sent only on the non-expert path, and it is sent
                    // before the prestige screen opens.
                    UmengTrackUtils.track(UMActionId.UM_20171026_54);
                    MyPrestigeActivity.open(v.getContext(), true);
                }
            }
        });
        TextView mBtnCreate = (TextView) view.findViewById(R.id.btn_create);
        // GONE rather than INVISIBLE, so for non-experts the create button takes no space in the
        // layout.
        mBtnCreate.setVisibility(is_expert ? View.VISIBLE : View.GONE);
        mBtnCreate.setText("创建频道");
        mBtnCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateActivity.open(v.getContext());
            }
        });
        return view;
    }
}
