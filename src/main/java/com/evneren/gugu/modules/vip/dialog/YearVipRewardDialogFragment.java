/*
 * Shows the year-VIP rewards from a BuyVipReward, passed in the fragment arguments, as a
 * three-column grid of title, image and count. The view and adapter are created in onCreateView,
 * and onActivityCreated then fills the adapter from the cached reward. The OK button can open
 * VipMessageDialogFragment for the same reward before it dismisses this dialog. This gives the
 * same follow-up that BuyVipDialogFragment uses when there are no year rewards.
 */
package com.evneren.gugu.modules.vip.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.vip.BuyVipReward;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class YearVipRewardDialogFragment extends BaseDialogFragment {

    private MultipleTypeRecyclerAdapter adapter;
    private RecyclerView                rvContent;
    private TextView                    tvOk;

    /**
     * Filled on first use by getBuyVipReward() from the arguments.
     */
    private BuyVipReward buyVipReward;

    /**
     * The reward is stored as a Serializable under "extra_data" so it survives recreation. The
     * dialog is shown with an empty tag.
     */
    public static YearVipRewardDialogFragment show(FragmentManager fragmentManager, BuyVipReward buyVipReward) {
        YearVipRewardDialogFragment fragment = new YearVipRewardDialogFragment();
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
        View view = inflater.inflate(R.layout.dialog_fragment_year_vip_reward, container, false);

        rvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        tvOk = (TextView) view.findViewById(R.id.tv_ok);

        // Only one item type is registered, and the grid uses a plain 3-column layout with every
        // item one span wide.
        adapter = MultipleTypeRecyclerAdapter.create(inflater)
                .register(new AdapterItem<BuyVipReward.YearVipReward>() {
                    @Override
                    protected int getLayoutResId(@NonNull BuyVipReward.YearVipReward item) {
                        return R.layout.item_buy_year_vip_reward;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull BuyVipReward.YearVipReward item, int position) {
                        helper.setText(R.id.tv_title, item.getTitle());
                        // Reward images are requested from QiniuUtil at 60 by 60.
                        helper.setImageURI(R.id.sdv_reward, QiniuUtil.fixQiniuServerUrl(item.getImg(), 60, 60));
                        // The count is shown with an "x" prefix, so a num of 3 shows as "x3".
                        helper.setText(R.id.tv_reward_num, "x" + item.getNum());
                    }
                });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);

        // Only the first tap in each 500 ms window is handled. If the recharge reward has status
        // 1, the message dialog is opened on the activity's fragment manager, and this dialog is
        // dismissed either way.
        RxView.clicks(tvOk).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        BuyVipReward buyVipReward = getBuyVipReward();
                        if (getActivity() != null && buyVipReward != null &&
                                buyVipReward.getRechargeReward() != null && buyVipReward.getRechargeReward().getStatus() == 1) {
                            VipMessageDialogFragment.show(getActivity().getSupportFragmentManager(), buyVipReward);
                        }
                        dismiss();
                    }
                });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        BuyVipReward buyVipReward = getBuyVipReward();

        // The list is only filled when the adapter exists and the reward has a year reward list.
        // Otherwise the grid stays empty. The contents are cleared first, so running this again
        // does not add duplicate items.
        if (buyVipReward != null && buyVipReward.getYearVipRewardList() != null && adapter != null) {
            adapter.getContents().clear();
            adapter.getContents().addAll(buyVipReward.getYearVipRewardList());
            adapter.notifyDataSetChanged();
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
