/*
 * Shows a message after a VIP purchase, using a BuyVipReward passed in through the fragment
 * arguments. The message text depends on whether the reward has year rewards. The OK button opens
 * the recharge reward's web page when a URL is present, and then dismisses the dialog.
 */
package com.evneren.gugu.modules.vip.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.model.vip.BuyVipReward;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class VipMessageDialogFragment extends BaseDialogFragment {

    private TextView tvMessage;
    private TextView tvOk;

    /**
     * Filled on first use by getBuyVipReward() from the arguments.
     */
    private BuyVipReward buyVipReward;

    /**
     * The reward is stored as a Serializable under "extra_data" in the arguments, so it can be
     * read again if the fragment is recreated. The dialog is shown with an empty tag.
     */
    public static VipMessageDialogFragment show(FragmentManager fragmentManager, BuyVipReward buyVipReward) {
        VipMessageDialogFragment fragment = new VipMessageDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_data", buyVipReward);
        fragment.setArguments(args);
        fragment.show(fragmentManager, "");
        return fragment;
    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_fragment_vip_message, container, false);

        tvMessage = (TextView) view.findViewById(R.id.tv_message);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);

        // Only the first tap in each 500 ms window is handled. The web page opens only if an
        // activity, a reward, a recharge reward and a non-empty URL are all present, and the
        // dialog is dismissed in every case.
        RxView.clicks(tvOk).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        BuyVipReward buyVipReward = getBuyVipReward();
                        if (getActivity() != null && buyVipReward != null
                                && buyVipReward.getRechargeReward() != null
                                && !TextUtils.isEmpty(buyVipReward.getRechargeReward().getUrl())) {
                            GuguWebActivity.open(new ContextProxy(getActivity()), buyVipReward.getRechargeReward().getUrl());
                        }
                        dismiss();
                    }
                });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A non-empty year reward list selects the "get more reward" message, and anything else
        // selects the plain success message. With no reward at all, the layout's own text is left
        // as it is.
        BuyVipReward reward = getBuyVipReward();

        if (reward != null) {
            if (reward.getYearVipRewardList() != null && reward.getYearVipRewardList().size() > 0) {
                tvMessage.setText(R.string.msg_vip_buy_success_to_get_more_reward);
            } else {
                tvMessage.setText(R.string.msg_vip_buy_success);
            }
        }
    }

    /**
     * Reads the reward from the arguments once and caches it. It returns null when there are no
     * arguments or nothing is stored under "extra_data".
     */
    private BuyVipReward getBuyVipReward() {
        if (buyVipReward == null) {
            if (getArguments() != null) {
                buyVipReward = (BuyVipReward) getArguments().getSerializable("extra_data");
            }
        }
        return buyVipReward;
    }
}
