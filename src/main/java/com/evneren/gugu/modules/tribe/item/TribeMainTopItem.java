/*
 * Shows one entry at the top of the tribe screen, configured by a TribeMainTopItemVal whose id
 * selects its behaviour: 0 is the apply-for-tutor entry and 1 the apprentice entry. init fills
 * name, description and icon. It then uses the persisted "expert_first" flag to choose between a
 * first-time tip and a red badge, and wires a click that logs an event and opens the matching
 * screen.
 */
package com.evneren.gugu.modules.tribe.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.databinding.TribeMainTopItemBinding;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.prestige.MyApprenticeActivity;
import com.evneren.gugu.modules.tribe.activity.ApplyTutorActivity;
import com.evneren.gugu.modules.tribe.val.TribeMainTopItemVal;

public class TribeMainTopItem extends FrameLayout {
    private TribeMainTopItemBinding mBinding;
    private Object mData;

    public TribeMainTopItem(@NonNull Context context) {
        super(context);
        mBinding = DataBindingUtil.inflate(LayoutInflater.from(context),
                R.layout.tribe_main_top_item, this, true);
    }

    private void init() {
        final TribeMainTopItemVal topItem = (TribeMainTopItemVal) mData;

        mBinding.redDot.setText(topItem.message);
        mBinding.name.setText(topItem.name);
        mBinding.desc.setText(topItem.desc);
        mBinding.imgTop.setImageDrawable(
                ContextCompat.getDrawable(getContext(), topItem.img));

        //第一次申请导师、进入我的导师成功的小红点
        mBinding.doTip.setVisibility(View.GONE);
        // Runs once per user setting: the flag is written as true here, so later binds skip this
        // branch.
        if (!SettingsManagement.user().getBoolean("expert_first") && (topItem.gotoVal.hint_level == 1 ||
                topItem.gotoVal.is_expert == 1) && topItem.id == 1) {
            SettingsManagement.user().put("expert_first", true);
            mBinding.doTip.setVisibility(View.VISIBLE);
        }

        // message must be non-null, since isEmpty is called on it. For id 0, a non-empty message
        // shows the badge with that text.
        mBinding.redDot.setVisibility(topItem.id == 0 && !topItem.message.isEmpty()
                ? View.VISIBLE : View.GONE);

        //第一次新学徒通知、之后是获得的战力
        if (SettingsManagement.user().getBoolean("expert_first") && !topItem.gotoVal.tutor_join_new.isEmpty() && topItem.id == 1) {
            // On the very bind that set the flag above, a non-empty tutor_join_new hides the tip
            // just shown and puts that text in the badge instead.
            mBinding.doTip.setVisibility(View.GONE);
            mBinding.redDot.setText(topItem.gotoVal.tutor_join_new);
            mBinding.redDot.setVisibility(View.VISIBLE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id other than 0 or 1 makes the click do nothing.
                if (topItem.id == 0) {
                    UmengTrackUtils.track(UMActionId.UM_20171026_32);
                    ApplyTutorActivity.open(getContext(), topItem.gotoVal.is_tutor == 1,
                            !topItem.message.isEmpty());
                } else if (topItem.id == 1) {
                    UmengTrackUtils.track(UMActionId.UM_20171026_33);
                    //去掉小红点
                    mBinding.doTip.setVisibility(View.GONE);

                    // The second flag is true only for an apprentice list (list_type 2) with at
                    // least one entry.
                    MyApprenticeActivity.open(getContext(),
                            topItem.gotoVal.is_expert == 1,
                            topItem.gotoVal.list_type == 2 && topItem.gotoVal.list.size() > 0,
                            topItem.gotoVal.tutor_join_new);
                }
            }
        });
    }

    public void setData(Object data) {
        this.mData = data;

        if (mData != null) {
            init();
        }
    }
}
