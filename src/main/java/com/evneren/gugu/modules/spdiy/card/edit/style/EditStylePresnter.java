/*
 * Holds the role card being edited and decides how a style pick is handled. Free styles are saved
 * at once, and VIP styles only for VIP users. Active styles are saved only when already unlocked;
 * otherwise a dialog is shown for a clone of the card. Saving sends every card field back with the
 * new styleId, and only a true reply replaces the local style, redraws the view and marks a
 * change. VIP status is fetched from the user profile once and cached; between subscribe and
 * unSubscribe, each VipPrice event on the EventBus clears and refills that cache.
 */
package com.evneren.gugu.modules.spdiy.card.edit.style;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.character.CardStyleInfo;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

class EditStylePresnter extends MvpPresenter<EditStylePresnter.View>{
    static final String EXTRA_ROLE_CARD_INFO = "EXTRA_ROLE_CARD_INFO";
    /**
     * The one copy of the card for this screen; style changes update it in place after a
     * successful save.
     */
    private RoleCardInfo roleCardInfo;
    EditStylePresnter(@NonNull EditStylePresnter.View v) {
        super(v);
    }

    @Override
    public void onReady(@Nullable Bundle saveState) {
        super.onReady(saveState);

        // The card is read from the ready bundle under EXTRA_ROLE_CARD_INFO; a missing card or an
        // empty imageUrl shows a toast and closes the screen before anything loads.
        roleCardInfo = saveState != null ? (RoleCardInfo) saveState.getParcelable(EXTRA_ROLE_CARD_INFO) : null;
        if (roleCardInfo == null) {
            ToastUtils.show("参数非法");
            getView().finish();
            return;
        }

        if (TextUtils.isEmpty(roleCardInfo.imageUrl)) {
            ToastUtils.show("找不到图片");
            getView().finish();
            return;
        }

        getView().refreshRoleCardView(roleCardInfo);

        // Styles are requested for the card's sex; on error the failure is logged and toasted, and
        // the list stays as it was.
        RepositoryProvider.providerCharacterRoleRepo().getCardStyleBySex(roleCardInfo.sex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CardStyleInfo>>() {
                    @Override
                    public void accept(List<CardStyleInfo> cardStyleInfoList) throws Exception {
                        getView().refreshCardStyleList(cardStyleInfoList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // Paired with unregister in unSubscribe, so onVipResult is called only between the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any VipPrice event clears the cached flag and fetches the profile again. The result here is
     * only logged, but checkIsVip stores it, so the next VIP style pick uses the new value.
     */
    @Subscribe
    public void onVipResult(VipPrice vipPrice) {
        isVip = null;
        checkIsVip()
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isVip) throws Exception {
                        LogUtils.d("isVip: " + isVip);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
    }

    /**
     * Requires onReady to have loaded roleCardInfo. isActive is checked before isVipInt, so a
     * style with both set takes the active-style path.
     */
    void changeCardStyle(@NonNull final CardStyleInfo cardStyleInfo) {
        if (cardStyleInfo.isActive == 1) {
            AnalyticsUtil.trackEvent("w335");
            if (cardStyleInfo.activeStatus == 2) { // already active
                doChangeCardStyle(cardStyleInfo);
            } else {
                // A clone carries the candidate style, so the dialog can preview it without
                // changing the presenter's card.
                RoleCardInfo roleCardInfo = this.roleCardInfo.clone();
                roleCardInfo.style = cardStyleInfo;
                getView().showActiveStyleDialog(roleCardInfo);
            }
        } else if (cardStyleInfo.isVipInt == 1) {
            AnalyticsUtil.trackEvent("w203", "click", "会员专属");
            // If the VIP lookup fails, nothing is applied and the error is shown as a toast.
            checkIsVip()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isVip) throws Exception {
                            if (isVip) {
                                doChangeCardStyle(cardStyleInfo);
                            } else {
                                RoleCardInfo roleCardInfo = EditStylePresnter.this.roleCardInfo.clone();
                                roleCardInfo.style = cardStyleInfo;
                                getView().showBuyVipDialog(roleCardInfo);

                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        } else {
            AnalyticsUtil.trackEvent("w203", "click", "免费");
            doChangeCardStyle(cardStyleInfo);
        }
    }

    /**
     * Sends the existing card fields with the new styleId; a false reply shows a failure toast and
     * leaves the local card unchanged. The loading indicator and the subscription are bound to the
     * view until the activity's DESTROY event.
     */
    private void doChangeCardStyle(@NonNull final CardStyleInfo cardStyleInfo) {
        RepositoryProvider.providerCharacterRoleRepo()
                .updateRoleInfo(
                        cardStyleInfo.styleId,
                        roleCardInfo.characterId,
                        roleCardInfo.imageUrl,
                        roleCardInfo.name,
                        roleCardInfo.birthday,
                        roleCardInfo.tags,
                        roleCardInfo.desc
                )
                .compose(getView().<Boolean>bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            roleCardInfo.styleId = cardStyleInfo.styleId;
                            roleCardInfo.style = cardStyleInfo;
                            getView().refreshRoleCardView(roleCardInfo);
                            getView().setHasChanged();
                        } else {
                            ToastUtils.show("修改失败，请稍后重试");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Cached VIP flag: null means not yet fetched, or cleared by onVipResult.
     */
    private Boolean isVip = null;

    /**
     * A cached value is emitted at once; otherwise the profile is fetched and isVip is set inside
     * the map, so only a successful fetch fills the cache.
     */
    private Observable<Boolean> checkIsVip() {
        if (isVip != null) {
            return Observable.just(isVip);
        }
        return LoginApi.getUserProfile()
                .map(new Function<UserProfile, Boolean>() {
                    @Override
                    public Boolean apply(UserProfile userProfile) throws Exception {
                        isVip = userProfile.isVip == 1;
                        return isVip;
                    }
                });
    }

    /**
     * Opens the preview with the current card, including any style already saved on this screen.
     */
    void openCardPreview() {
        AnalyticsUtil.trackEvent("w202");
        AnotherNewActivity.openCardPreview(getView().getContextProxy(), roleCardInfo);
    }

    /**
     * Contract that EditStyleActivity fulfils; the presenter uses getContextProxy for navigation
     * and bindLoadingAndLife to tie the save request to a loading state and the activity
     * lifecycle.
     */
    interface View extends MvpView{
        void refreshCardStyleList(List<CardStyleInfo> styleList);

        void refreshRoleCardView(RoleCardInfo roleCardInfo);

        void showBuyVipDialog(@NonNull RoleCardInfo roleCardInfo);

        void showActiveStyleDialog(@NonNull RoleCardInfo roleCardInfo);

        void setHasChanged();

        ContextProxy getContextProxy();

        <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable String message, boolean isNotCancelOnTouchOutside, @NonNull ActivityEvent event);
    }
}
