/*
 * Bottom-sheet gift picker for sending a gift to a user in a live room. It shows the recipient,
 * the wallet balances and a paged grid of gifts. onViewCreated wires the views and calls initData,
 * which loads the recipient's gifts, splits them into pages of eight and gives each page to a
 * GiftPageFragment through MyPageAdapter. Pages post GiftSelectEvent, which is stored as
 * selectGift, and the throttled send button runs sendGiftInternal: it checks the balance, hands
 * combo gifts to the Callback and sends the rest through the repository. All subscriptions share
 * one CompositeDisposable, cleared in onDestroyView.
 */
package com.evneren.gugu.module.live.audience.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.talk.gift.GiftItem;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.audience.view.InkPageIndicator;
import com.evneren.gugu.modules.user.dialog.GivingGiftsRechargeDialog;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveGiftDialog extends BottomSheetDialogFragment {

    private static final String ARG_SEND_TO = "arg_send_to";
    private static final String ARG_LIVE_ID = "arg_live_id";
    /**
     * liveId is needed to send and sendTo to load gifts. Each getter returns null without
     * arguments; the dialog then loads nothing or refuses to send.
     */
    public static LiveGiftDialog newInstance(String liveId, User sendTo) {
        LiveGiftDialog dialog = new LiveGiftDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_SEND_TO, sendTo);
        bundle.putString(ARG_LIVE_ID, liveId);
        dialog.setArguments(bundle);
        return dialog;
    }

    public LiveGiftDialog() {
        // Required empty public constructor
    }

    private ViewPager viewPager;
    private InkPageIndicator indicatorView;
    private TextView coinCount;
    private TextView diamondCount;
    /**
     * Holds every Rx subscription; clear() in onDestroyView disposes them but keeps the container
     * usable if the view is created again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Last gift announced by any page; it stays null until page 0 posts its default pick, and
     * sending before then only shows a prompt.
     */
    @Nullable
    private GiftItem selectGift = null;
    public User getSendTo() {
        if (getArguments() != null) {
            return getArguments().getParcelable(ARG_SEND_TO);
        }
        return null;
    }

    public String getLiveId() {
        if (getArguments() != null) {
            return getArguments().getString(ARG_LIVE_ID);
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs once the sheet is attached, so the parent container exists. Making it
        // transparent and clearing the dim flag leaves only the layout's own background over the
        // screen behind.
        super.onActivityCreated(savedInstanceState);

        // 父容器背景设为透明
        if (getView() != null) {
            ((View) getView().getParent()).setBackgroundResource(R.color.transparent);
        }
        if (getDialog() != null && getDialog().getWindow() != null) {
            // 清除灰色背景
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_live_gift, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before initData creates the pages, so the default pick posted by the first
        // page is not missed.
        EventBus.getDefault().register(this);
        sendLoading = view.findViewById(R.id.send_loading);
        sendText = view.findViewById(R.id.send_text);
        loadingWidget = view.findViewById(R.id.loading_view);
        // Retry calls initData again, which rebuilds the pager adapter from a fresh request.
        loadingWidget.setOnLoadingAgainClickListener(v -> initData());
        viewPager = view.findViewById(R.id.gift_view_pager);
        updateViewPagerSize(viewPager);

        UserAvatar userAvatar = view.findViewById(R.id.user_avatar);
        TextView nickName = view.findViewById(R.id.nick_name);
        indicatorView = view.findViewById(R.id.gift_indicator);
        View coinBtn = view.findViewById(R.id.coin_btn);
        View diamondBtn = view.findViewById(R.id.diamond_btn);
        coinCount = view.findViewById(R.id.coin_count);
        diamondCount = view.findViewById(R.id.diamond_count);
        View sendBtn = view.findViewById(R.id.send_btn);

        User sendTo = getSendTo();
        if (sendTo != null) {
            userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(sendTo.avatar, 25, 25));
            userAvatar.setIdentity(sendTo.identityLevel);
            nickName.setText(sendTo.nickname);
        }
        // throttleFirst passes the first click and drops further clicks for one second, so a
        // double tap opens the recharge screen once; the analytics event is recorded before the
        // screen opens.
        disposables.add(RxView.clicks(coinBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    // 统计充值入口点击
                    AnalyticsUtil.trackEvent("ryy341");
                })
                .subscribe(o -> WealthRechargeActivity.open(new ContextProxy(view.getContext()), 1)));
        disposables.add(RxView.clicks(diamondBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    // 统计充值入口点击
                    AnalyticsUtil.trackEvent("ryy341");
                })
                .subscribe(o -> WealthRechargeActivity.open(new ContextProxy(view.getContext()), 2)));
        // The same one-second throttle guards sending, on top of the in-flight check inside
        // sendGiftInternal.
        disposables.add(RxView.clicks(sendBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(o -> {
                    // 统计送礼按钮点击
                    AnalyticsUtil.trackEvent("ryy340");
                })
                .subscribe(o -> sendGiftInternal()));
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balances each time the dialog resumes, for example after returning from
        // the recharge screen. The shown numbers come from Wallet, not from the emitted value.
        disposables.add(RepositoryProvider.providerWealth().getMyWealthInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    coinCount.setText(String.valueOf(Wallet.get().getCoins()));
                    diamondCount.setText(String.valueOf(Wallet.get().getGems()));
                }));
    }

    @Nullable
    private Callback mCallback;
    /**
     * Returns this so it can be chained after newInstance; the callback lives only in a field, so
     * it is not restored when the fragment is re-created.
     */
    public LiveGiftDialog setCallback(@Nullable Callback callback) {
        mCallback = callback;
        return this;
    }

    private ComicLoadingWidget loadingWidget;

    /**
     * Sizes the pager from the screen width so four columns fit. Example: a 1080 px screen at 3 px
     * per dp gives margins of 36 px and dividers of 30 px. That makes (1080 - 72 - 90) / 4 = 229
     * px per column in integer arithmetic, and a height of 229 * 3.2 = 732.8, cast down to 732 px.
     * The cast needs the pager's parent to be a FrameLayout.
     */
    private void updateViewPagerSize(View watchView) {
        int screenWidth = DisplayUtils.getWidthPixels();
        int margin = DisplayUtils.dp2px(12);
        int dividerWidth = DisplayUtils.dp2px(10);

        int columnSize = 4;

        double gridWidth = (screenWidth - margin * 2 - dividerWidth * (columnSize - 1)) / 4;
        double calcHeight = gridWidth * 3.2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) watchView.getLayoutParams();
        layoutParams.height = (int) calcHeight;
        watchView.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * Shows the loading state, then fetches the gift list for the recipient's userId. On success
     * it fills the balances, builds one page per eight gifts and hides the loader. On failure it
     * puts the widget into its retry state and shows the error text.
     */
    private void initData() {
        User sendTo = getSendTo();
        if (sendTo == null) { return; }

        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);

        disposables.add(RepositoryProvider.providerLiveRepo().getGiftList(sendTo.userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(giftListInfo -> {
                    coinCount.setText(String.valueOf(Wallet.get().getCoins()));
                    diamondCount.setText(String.valueOf(Wallet.get().getGems()));
                    viewPager.setAdapter(new MyPageAdapter(getChildFragmentManager(), resolveData(giftListInfo.list)));
                    // Keeping every page alive stops FragmentPagerAdapter from destroying page
                    // views, which would unregister them from EventBus and leave a stale highlight
                    // on a page out of sight.
                    viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
                    indicatorView.setViewPager(viewPager);
                    loadingWidget.setVisibility(View.GONE);
                }, throwable -> {
                    loadingWidget.setVisibility(View.VISIBLE);
                    loadingWidget.setComicLoading(1, 0, 0);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                }));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            bottomSheet.post(() -> {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                BottomSheetBehavior behavior = (BottomSheetBehavior) layoutParams.getBehavior();
                if (behavior != null) {
                    behavior.setPeekHeight(bottomSheet.getMeasuredHeight());
                }
            });
        }

    }

    @Subscribe
    public void onSelectEvent(GiftSelectEvent event) {
        selectGift = event.item;
    }

    private class MyPageAdapter extends FragmentPagerAdapter {
        private final List<ArrayList<GiftItem>> datas;

        MyPageAdapter(FragmentManager fm, List<ArrayList<GiftItem>> data) {
            super(fm);
            this.datas = data;
        }

        @Override
        public Fragment getItem(int position) {
            // Only page 0 picks its first gift, so the dialog opens with exactly one gift
            // selected; resolveData never builds an empty page.
            return GiftPageFragment.newInstance(datas.get(position), position == 0);
        }

        @Override
        public int getCount() {
            return datas.size();
        }
    }

    private ProgressBar sendLoading;
    private TextView sendText;

    private void sendGiftInternal() {
        // A visible spinner means a send request is still running, so further taps are ignored
        // until it ends.
        if (sendLoading.getVisibility() == View.VISIBLE) { return; }
        if (selectGift == null) {
            ToastUtils.show("请选择要赠送的礼物");
            return;
        }
        
        String liveId = getLiveId();
        if (liveId == null) {
            ToastUtils.show("送礼数据异常");
            return;
        }

        // currencyType 1 is paid from gems with gold gems counted too, and 2 from coins; other
        // types skip the balance check. When the balance is short, the recharge dialog gets this
        // method as its listener, so the send runs again through the same checks when that
        // listener fires.
        if (selectGift.currencyType == 1) {
            // 如果钻石和金钻不足
            if (!Wallet.get().isEnoughToPayGemsWithGoldGems(selectGift.price)) {
                GivingGiftsRechargeDialog.newInstance(selectGift.currencyType,
                        selectGift.price, selectGift.title, Wallet.get().getGems())
                        .setOnRechargeListener(this::sendGiftInternal)
                        .show(getChildFragmentManager());
                return;
            }
        } else if (selectGift.currencyType == 2) {
            // 如果金币不足
            if (!Wallet.get().isEnoughToPayCoins(selectGift.price)) {
                GivingGiftsRechargeDialog.newInstance(selectGift.currencyType,
                        selectGift.price, selectGift.title, Wallet.get().getCoins())
                        .setOnRechargeListener(this::sendGiftInternal)
                        .show(getChildFragmentManager());
                return;
            }
        }

        // Type 2 gifts are not sent here: the dialog closes and the Callback starts combo sending,
        // so nothing more happens if no callback was set.
        if (selectGift.type == 2) {
            // 连击礼物交给回调处理
            dismiss();
            if (mCallback != null) {
                mCallback.startComboSending(selectGift);
            }
        } else {
            showSendGiftLoading();
            // Both result paths restore the send button first. A false result keeps the dialog
            // open with a toast, and an error is passed with the activity to DiamondLackUtils.
            disposables.add(RepositoryProvider.providerLiveRepo().sendGiftTo(liveId, selectGift.id, 1)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        dismissSendGiftLoading();
                        if (result) {
                            dismiss();
                            if (mCallback != null) {
                                mCallback.sendGiftSuccess(selectGift);
                            }
                        } else {
                            ToastUtils.show("送礼失败…");
                        }
                    }, throwable -> {
                        dismissSendGiftLoading();
                        DiamondLackUtils.onShowDialog(requireActivity(), throwable);
                    }));
        }
    }

    /**
     * The spinner's visibility doubles as the in-flight flag checked at the top of
     * sendGiftInternal, so show and dismiss must stay paired on every result path.
     */
    private void showSendGiftLoading() {
        sendLoading.setVisibility(View.VISIBLE);
        sendText.setText("");
    }

    private void dismissSendGiftLoading() {
        sendLoading.setVisibility(View.GONE);
        sendText.setText("赠送");
    }

    /**
     * Splits the list, in order, into pages of at most eight. A new page starts at each index
     * divisible by 8, and a page is closed at remainder 7 or at the last item. With 19 gifts,
     * indexes 0-7 and 8-15 make full pages and 16-18 a page of three; a null or empty list yields
     * no pages.
     */
    private List<ArrayList<GiftItem>> resolveData(List<GiftItem> list) {
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<ArrayList<GiftItem>> newData = new ArrayList<>();
        ArrayList<GiftItem> pageItem = null;
        for (int i = 0; i < list.size(); i++) {
            GiftItem item = list.get(i);
            int position = i % 8;
            if (position == 0) {
                pageItem = new ArrayList<>();
            }
            pageItem.add(item);
            if (position == 7 || i == list.size() - 1) {
                newData.add(pageItem);
            }
        }
        return newData;
    }

    /**
     * sendGiftSuccess follows a confirmed non-combo send after dismissal; startComboSending gets a
     * type 2 gift once the balance check passes.
     */
    public interface Callback {
        void sendGiftSuccess(GiftItem giftItem);
        void startComboSending(GiftItem giftItem);
    }
}
