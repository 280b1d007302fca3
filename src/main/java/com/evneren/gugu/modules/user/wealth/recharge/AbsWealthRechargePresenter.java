/*
 * Defines the shared base for recharge screens in an MVP setup. Subclasses implement refresh, the
 * title bar action and the pay button, while confirm dialog callbacks and activity results do
 * nothing by default. The nested view interface lists everything a presenter may ask of its
 * screen: texts, the pay button state, the list adapter, confirm dialogs and a loading
 * transformer. checkLotteryNumber is a helper that subclasses call after a successful payment.
 */
package com.evneren.gugu.modules.user.wealth.recharge;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.data.model.wealth.WealthLotteryNumInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class AbsWealthRechargePresenter extends MvpPresenter<AbsWealthRechargePresenter.IWealthView>
        implements OnCommandListener {
    AbsWealthRechargePresenter(@NonNull IWealthView view) {
        super(view);
    }

    public abstract void refresh();

    public abstract void onClickTitleBarAction();

    public abstract void onClickPayBtn();

    @Override
    public void onAcceptConfirmCommand(ConfirmCommand command) {
    }

    @Override
    public void onRejectConfirmCommand(ConfirmCommand command) {
    }

    /**
     * Package-private so the screen can forward its activity results; subclasses that start a
     * payment override it.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The result is observed on the main thread and composed with bindToLifecycle, so the dialog
     * is shown from the UI thread and the request is tied to the presenter's lifecycle.
     */
    void checkLotteryNumber() {
        RepositoryProvider.providerWealth().getWealthLotteryNumberInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(wealthLotteryNumInfo -> getView().showWealthLotteryChanceDialog(wealthLotteryNumInfo));
    }

    /**
     * Restricts annotated ints to TYPE_COINS (1) and TYPE_DIAMOND (2) at compile time only. With
     * SOURCE retention the check is gone at runtime.
     */
    @IntDef({TYPE_COINS, TYPE_DIAMOND})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RechargeType {
    }

    public static final int TYPE_COINS = 1;
    public static final int TYPE_DIAMOND = 2;

    interface IWealthView extends MvpView {
        void setTitleBarText(String text);

        void setTitleBarActionRedPointVisible(boolean isVisible);

        void setPayEnable(boolean enable);

        void setPayButtonText(String text);

        void setPayTotalCountText(CharSequence charSequence);

        void setActivityDesc(String activityDesc);

        void registerAdapterItem(AdapterItem adapterItem);

        /**
         * Presenters edit the adapter's header, content and footer lists directly and then call
         * notifyDataSetChanged themselves.
         */
        MultipleTypeRecyclerAdapter getAdapter();

        Activity getActivity();

        void showConfirmDialog(ConfirmCommand command);

        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String msg, boolean showLoading);

        void showWealthLotteryChanceDialog(WealthLotteryNumInfo wealthLotteryNumInfo);
    }
}
