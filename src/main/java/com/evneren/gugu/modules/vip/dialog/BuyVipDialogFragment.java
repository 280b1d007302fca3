/*
 * Shows a dialog fragment that loads VIP prices into a three-column grid, lets the user pick one,
 * and starts a payment for the picked price. The selectedPrice field is the shared state. Loading
 * sets it to the first price, tapping an item changes it, the buy button reads it to pay, and
 * onActivityResult reads it again to confirm the order. After a payment that matches the order,
 * the price is posted on the EventBus and the purchase reward is fetched. That reward then opens
 * either YearVipRewardDialogFragment or VipMessageDialogFragment before this dialog dismisses
 * itself.
 */
package com.evneren.gugu.modules.vip.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.vip.BuyVipReward;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class BuyVipDialogFragment extends BaseDialogFragment {

    /**
     * The loading widget, the price grid and the buy button are switched between visible and gone
     * as a group by refresh().
     */
    private ComicLoadingWidget clwStatus;
    private RecyclerView        rvContent;
    private TextView            tvBuyNow;

    private MultipleTypeRecyclerAdapter adapter;
    /**
     * The price the user currently has selected. It is compared by reference, not by value, so
     * after a reload it points at an object from the new list. It stays null until the first
     * successful load.
     */
    private VipPrice                    selectedPrice;

    /**
     * Shows the dialog under the fragment tag "buyVip" and returns the new instance.
     */
    public static BuyVipDialogFragment show(FragmentManager fragmentManager) {
        BuyVipDialogFragment fragment = new BuyVipDialogFragment();
        fragment.show(fragmentManager, "buyVip");
        return fragment;
    }

    /**
     * Same as show(), without recording a location.
     */
    public static BuyVipDialogFragment setView(FragmentManager fragmentManager) {
        return show(fragmentManager);
    }

    /**
     * location names the page the buy was tapped on, e.g. "评论页"; it is recorded with the tap.
     */
    public static BuyVipDialogFragment setView(FragmentManager fragmentManager, String location) {
        UmengTrackUtils.clickBuyVip(location);
        return show(fragmentManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1006 with RESULT_OK is handled. A cancelled or failed payment leaves the
        // dialog open so the user can try again.
        super.onActivityResult(requestCode, resultCode, data);
        // 1006: result of the payment started from the buy button
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            // The order is checked against the current user id and the selected vip tag. If no
            // price is selected or the check fails, the dialog simply closes.
            if (selectedPrice != null
                    && PayUtil.checkSameOrder(data, SettingsManagement.getUserId(), selectedPrice.getVipTag())) {
                // Other parts of the app can be told about the purchased price before the reward
                // request finishes.
                EventBus.getDefault().post(selectedPrice);
                // The reward request is tied to DESTROY, so its callbacks are dropped if the
                // fragment is destroyed first. Results are handled on the main thread because they
                // open dialogs.
                RepositoryProvider.providerUser().getBuyVipReward(selectedPrice.getVipTag())
                        .compose(this.<BuyVipReward>bindUntilEvent(FragmentEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BuyVipReward>() {
                            @Override
                            public void accept(BuyVipReward buyVipReward) throws Exception {
                                if (getActivity() != null) {
                                    // A non-empty year reward list takes priority. Only when that
                                    // list is missing or empty is the message dialog shown, and
                                    // then only if the recharge reward has status 1. Otherwise no
                                    // follow-up dialog appears.
                                    if (buyVipReward.getYearVipRewardList() != null && buyVipReward.getYearVipRewardList().size() > 0) {
                                        YearVipRewardDialogFragment.show(getActivity().getSupportFragmentManager(), buyVipReward);
                                    } else if (buyVipReward.getRechargeReward() != null && buyVipReward.getRechargeReward().getStatus() == 1) {
                                        VipMessageDialogFragment.show(getActivity().getSupportFragmentManager(), buyVipReward);
                                    }
                                }
                                // This dismiss runs whether or not a follow-up dialog was opened,
                                // and even if the activity is gone.
                                dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // If the reward request fails, the error is only logged and the
                                // dialog closes without any follow-up dialog.
                                LogUtils.e(throwable);
                                dismiss();
                            }
                        });
            } else {
                dismiss();
            }
        }
    }

    @SuppressLint("CheckResult")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title bar is removed and the window background is made transparent, so only the
        // inflated layout is visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View rootView = inflater.inflate(R.layout.dialog_fragment_buy_vip, container, false);
        clwStatus = (ComicLoadingWidget) rootView.findViewById(R.id.clw_loading);
        rvContent = (RecyclerView) rootView.findViewById(R.id.rv_content);
        tvBuyNow = (TextView) rootView.findViewById(R.id.tv_buy_now);

        adapter = MultipleTypeRecyclerAdapter.create(inflater)
                .register(new PriceAdapterItemGroup());

        // The grid has 3 spans. A price with displayType 2 spans all 3 columns, and every other
        // item spans 1. For example, [normal, normal, normal, cheap] lays out as three normal
        // items in the first row and the cheap item alone in the second row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // cheap prices take a whole row
                Object o = adapter.getItemData(position);
                // Positions that do not hold a VipPrice fall back to a single span.
                if (o instanceof VipPrice) {
                    if (((VipPrice) o).getDisplayType() == 2) {
                        return 3;
                    }
                }
                return 1;
            }
        });
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);

        clwStatus.setBgViewColor(R.color.transparent);
        // Tapping the loading widget's retry action reloads the price list.
        clwStatus.setOnLoadingAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        // throttleFirst lets only the first tap in each 500 ms window through. The subscription
        // ends on DESTROY.
        RxView.clicks(tvBuyNow).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(this.<Object>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Taps made before any price is selected do nothing. Otherwise the payment
                        // is started with a title, a tip formatted with the selected days, the
                        // user id, the vip tag and the price.
                        if (selectedPrice != null) {
                            PayUtil.pay(new ContextProxy(BuyVipDialogFragment.this), false,
                                    ResourcesUtils.getString(R.string.title_buy_vip),
                                    ResourcesUtils.getString(R.string.format_buy_vip_time_tips, selectedPrice.getDays())
                                    , SettingsManagement.getUserId(), selectedPrice.getVipTag(), selectedPrice.getPrice());
                        }
                    }
                });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here because it needs the views created in onCreateView.
        refresh();
    }

    /**
     * Loads the price list and switches the view between three states. While loading, the widget
     * is in state 0 and the grid and buy button are hidden. A non-empty list shows the grid and
     * button and selects the first price. An empty list sets the widget to state 2 with the buy
     * button still hidden from loading, and an error sets it to state 1.
     */
    private void refresh() {
        RepositoryProvider.providerUser().getVipPrice()
                .compose(this.<List<VipPrice>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading state is only shown if the subscription was not already
                        // disposed before this callback ran.
                        if (!disposable.isDisposed()) {
                            rvContent.setVisibility(View.GONE);
                            tvBuyNow.setVisibility(View.GONE);
                            clwStatus.setComicLoading(0, 0, 0);
                            clwStatus.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<VipPrice>>() {
                    @Override
                    public void accept(List<VipPrice> vipPrice) throws Exception {
                        if (vipPrice.size() > 0) {
                            clwStatus.setVisibility(View.GONE);
                            rvContent.setVisibility(View.VISIBLE);
                            tvBuyNow.setVisibility(View.VISIBLE);

                            // The contents are cleared before the new items are added, so retrying
                            // or reloading replaces the list instead of adding to it.
                            adapter.getContents().clear();
                            adapter.getContents().addAll(vipPrice);
                            adapter.notifyDataSetChanged();

                            // The first price is selected by default. This also triggers a redraw
                            // so that item shows as selected.
                            selectedPrice(vipPrice.get(0));
                        } else {
                            clwStatus.setComicLoading(2, 0, 0);
                            clwStatus.setVisibility(View.VISIBLE);
                            rvContent.setVisibility(View.GONE);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        clwStatus.setComicLoading(1, 0, 0);
                        clwStatus.setVisibility(View.VISIBLE);
                        rvContent.setVisibility(View.GONE);
                        tvBuyNow.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * A price that is already selected, by identity, is ignored, so tapping the current item
     * causes no redraw. Otherwise the whole list is refreshed so the old item loses its selected
     * state and the new one gains it.
     */
    private void selectedPrice(VipPrice price) {
        if (selectedPrice == null || selectedPrice != price) {
            selectedPrice = price;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits prices into two sub-types by the same displayType test as the span lookup.
     * displayType 2 becomes the full-width cheap item and any other value becomes the normal item.
     */
    private class PriceAdapterItemGroup extends AdapterItemGroup<VipPrice> {
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_CHEAP  = 2;

        @Override
        protected int getSubType(@NonNull VipPrice item) {
            return item.getDisplayType() != 2 ? TYPE_NORMAL : TYPE_CHEAP;
        }

        @NonNull
        @Override
        protected AdapterItem<VipPrice> onCreateSubItem(int subType) {
            if (subType == TYPE_CHEAP) {
                return new CheapVipPriceAdapterItem();
            }
            return new NormalVipPriceAdapterItem();
        }
    }

    private class NormalVipPriceAdapterItem extends AdapterItem<VipPrice> {
        @Override
        protected int getLayoutResId(@NonNull VipPrice item) {
            return R.layout.item_buy_vip_normal_price;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final VipPrice item, int position) {
            helper.setText(R.id.tv_vip_days, ResourcesUtils.getString(R.string.format_day_count, item.getDays()));
            helper.setText(R.id.tv_money, ResourcesUtils.getString(R.string.format_float_money, item.getPrice()));
            // Normal items ask QiniuUtil for the reward image at 94 by 40, while cheap items use
            // 187 by 50.
            helper.setImageURI(R.id.sdv_reward, QiniuUtil.fixQiniuServerUrl(item.getPresentImg(), 94, 40));
            // The selected state is set on every bind, so recycled views never keep a stale
            // highlight.
            helper.itemView.setSelected(selectedPrice != null && selectedPrice == item);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPrice(item);
                }
            });
        }
    }

    /**
     * Binds the same fields and click handling as NormalVipPriceAdapterItem, but uses its own
     * layout and a larger reward image size.
     */
    private class CheapVipPriceAdapterItem extends AdapterItem<VipPrice> {
        @Override
        protected int getLayoutResId(@NonNull VipPrice item) {
            return R.layout.item_buy_vip_cheap_price;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper helper, @NonNull final VipPrice item, int position) {
            helper.setText(R.id.tv_vip_days, ResourcesUtils.getString(R.string.format_day_count, item.getDays()));
            helper.setText(R.id.tv_money, ResourcesUtils.getString(R.string.format_float_money, item.getPrice()));
            helper.setImageURI(R.id.sdv_reward, QiniuUtil.fixQiniuServerUrl(item.getPresentImg(), 187, 50));
            helper.itemView.setSelected(selectedPrice != null && selectedPrice == item);
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPrice(item);
                }
            });
        }
    }
}
