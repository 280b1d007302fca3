/*
 * Presents a full-screen purchase screen for a single paid work identified by id and type, and
 * reports through CreationPayCallback whether the user paid or left. setView creates and shows it;
 * onViewCreated wires throttled clicks and calls onRequest. onRequest loads the pay info, fills
 * the views and sets canBuy from whether the gem balance covers the price. The main button then
 * buys with buySingle, opens recharge, or opens the welcome screen when logged out. Successful
 * recharges and VipPrice events on the default EventBus call onRequest again, and the dialog
 * closes itself once the info reports the work as bought.
 */
package com.evneren.gugu.module.creation_pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作品收费
 */

public class CreationPayDialog extends BaseDialogFragment {
    /**
     * Passed to WealthRechargeActivity.open and matched in onActivityResult, so a successful
     * recharge triggers a reload.
     */
    private static final int REQUEST_CODE = 998;

    private SimpleDraweeView sdvImage;
    private TextView tvTitle, tvNum, tvDesc, tvPrice, tvTitleDesc,tvWealth,tvPriceBefore;
    private UserAvatar avatar;                              // 用户头像
    private ComicLoadingWidget loadingWidget;               // 加载状态

    /**
     * id and type are the only inputs to both server calls. They are saved in onSaveInstanceState
     * so a recreated dialog can still reload.
     */
    private String id;
    private int type;       // 作品类型
    /**
     * Set only by a successful onRequest. It stays false until then, so a tap on the main button
     * before data arrives opens recharge instead of buying.
     */
    private boolean canBuy;  // 可否购买
    /**
     * Set only after buySingle succeeds; it suppresses callback.onDismiss, so a purchase reports
     * only onPay.
     */
    private boolean isBuy;  // 已经购买

    private View line , authorSay;
    private TextView vipLayout;

    /**
     * onPay runs after a successful purchase; onDismiss runs on every dismissal that follows no
     * successful purchase.
     */
    public interface CreationPayCallback {
        void onDismiss();

        void onPay();
    }

    private CreationPayCallback callback;

    /**
     * Passes id and type through setters rather than fragment arguments, then shows the dialog
     * with the class name as tag. An exception from show is reported to CrashReport instead of
     * thrown, and the dialog is returned even if it never appeared. Call setCallback on the result
     * afterwards; the callback is read only on later clicks and dismissal.
     */
    public static CreationPayDialog setView(FragmentManager fragmentManager, String id, int type) {
        CreationPayDialog dialog = new CreationPayDialog();
        dialog.setId(id);
        dialog.setType(type);
        try {
            dialog.show(fragmentManager,CreationPayDialog.class.getName());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return dialog;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The framework recreates the fragment through its no-arg constructor, so without this
        // restore id and type would be null and 0 after a rotation.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
            type = savedInstanceState.getInt("type");
        }
        // The style must be set here, before the dialog and its view are created.
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("id", id);
        outState.putInt("type", type);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_creation_pay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy; onBuyVip receives events in between.
        EventBus.getDefault().register(this);
        sdvImage = view.findViewById(R.id.sdv_image);
        tvTitle = view.findViewById(R.id.tv_title);
        tvNum = view.findViewById(R.id.tv_num);
        avatar = view.findViewById(R.id.user_avatar);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvPrice = view.findViewById(R.id.tv_price);
        tvTitleDesc = view.findViewById(R.id.chuman_desc);
        tvWealth = view.findViewById(R.id.tv_wealth_count);
        tvPriceBefore = view.findViewById(R.id.price_before);
        line = view.findViewById(R.id.line);
        authorSay = view.findViewById(R.id.layout);
        vipLayout = view.findViewById(R.id.vip_layout);
        loadingWidget = view.findViewById(R.id.loading_layout);
        // The loading widget covers the content until onRequest succeeds. After a failure,
        // clicking it retries the request.
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
        loadingWidget.setOnLoadingAgainClickListener(v -> onRequest());

        // Each click stream uses throttleFirst over one second: the first tap passes and repeats
        // within that second are dropped, so a double-tap on the main button sends a single
        // buySingle request.
        RxView.clicks(view.findViewById(R.id.iv_back))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(o -> dismiss());
        RxView.clicks(view.findViewById(R.id.btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy367");
                    if (SettingsManagement.isLogin()) {
                        // Branches on canBuy from the last onRequest; type only picks which
                        // analytics event is recorded.
                        if (canBuy) {
                            if (type == 4) {
                                AnalyticsUtil.trackEvent("sy213");
                            } else {
                                AnalyticsUtil.trackEvent("sy215");
                            }
                            RepositoryProvider.providerCreationPay()
                                    .buySingle(id, type)
                                    .compose(RxUtil.bindToLifecycle(view))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(creationBuy -> {
                                        // isBuy is set before dismiss so onDismiss skips
                                        // callback.onDismiss. A failed purchase only shows a toast
                                        // and leaves the dialog open.
                                        isBuy = true;
                                        if (callback != null) {
                                            callback.onPay();
                                        }
                                        dismiss();
                                    }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
                        } else {
                            if (type == 4) {
                                AnalyticsUtil.trackEvent("sy212");
                            } else {
                                AnalyticsUtil.trackEvent("sy214");
                            }
                            // Recharge is opened for this fragment's result, so a RESULT_OK return
                            // triggers onRequest, which can flip canBuy once the balance covers
                            // the price.
                            WealthRechargeActivity.open(new ContextProxy(this), REQUEST_CODE, 2);
                        }

                    } else {
                        // With no context, as when the fragment is detached, the tap does nothing.
                        if (null != getContext()) {
                            WelcomeActivity.openWelcome(getContext(), false);
                        }
                    }
                });

        // Tapping the balance opens recharge regardless of canBuy.
        RxView.clicks(tvWealth)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(o -> {
                    if (SettingsManagement.isLogin()) {
                        WealthRechargeActivity.open(new ContextProxy(this), REQUEST_CODE, 2);
                    }else {
                        if (null!=getContext()) {
                            WelcomeActivity.openWelcome(getContext(),false);
                        }
                    }
                });

        // This stream binds to the fragment's own lifecycle rather than the view's; the VIP dialog
        // goes through the child fragment manager, so it is owned by this dialog.
        RxView.clicks(vipLayout)
                .throttleFirst(1,TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .subscribe(o -> {
                    AnalyticsUtil.trackEvent("ryy370");
                    if (SettingsManagement.isLogin()) {
                        BuyVipDialogFragment.show(getChildFragmentManager());
                    }else {
                        if (null!=getContext()) {
                            WelcomeActivity.openWelcome(getContext(),false);
                        }
                    }
                });

        onRequest();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Any VipPrice posted to the default EventBus is delivered on the main thread and reloads the
     * info, so the shown price and state reflect the change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyVip(VipPrice price){
        AnalyticsUtil.trackEvent("ryy371");
        onRequest();
    }

    private void onRequest() {
        // With no view, before onViewCreated or after it is destroyed, there is nothing to bind or
        // fill, so calls from onActivityResult or events are ignored.
        if (getView() == null)
            return;

        RepositoryProvider.providerCreationPay()
                .getPaySingleInfo(id, type)
                .compose(RxUtil.bindToLifecycle(getView()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    tvWealth.setText(String.valueOf(info.gems));
                    tvTitleDesc.setText(info.alertTitle);
                    // Layout follows info.type from the response, not the type field. With 4, it
                    // shows the block count followed by 格 on a 112x71 dp image. With 22, it shows
                    // the word count with an icon on a 73x105 dp image. Any other value leaves the
                    // count and image as they were.
                    if (info.type == 4) {
                        tvNum.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tvNum.setText(String.valueOf(info.blockCount + "格"));
                        if (null != getContext()) {
                            ViewGroup.LayoutParams params = sdvImage.getLayoutParams();
                            params.width = DisplayUtils.dp2px(112);
                            params.height = DisplayUtils.dp2px(71);
                            sdvImage.setLayoutParams(params);
                            sdvImage.setImageURI(QiniuUtil.fixQiniuServerUrl(info.image, 112, 71));
                        }
                    } else if (info.type == 22) {
                        tvNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_zishu, 0, 0, 0);
                        tvNum.setText(String.valueOf(info.wordCount));
                        if (null != getContext()) {
                            ViewGroup.LayoutParams params = sdvImage.getLayoutParams();
                            params.width = DisplayUtils.dp2px(73);
                            params.height = DisplayUtils.dp2px(105);
                            sdvImage.setLayoutParams(params);
                            sdvImage.setImageURI(QiniuUtil.fixQiniuServerUrl(info.image, 73, 105));
                        }
                    }

                    tvTitle.setText(info.title);
                    avatar.setUserAvatar(false, QiniuUtil.fixQiniuServerUrl(info.avatar, 30, 30));
                    avatar.setIdentity(info.identityLevel);
                    tvDesc.setText(info.intro);
                    authorSay.setVisibility(TPUtil.isStrEmpty(info.intro)?View.GONE:View.VISIBLE);
                    // An equal balance counts as enough. With price 30, a balance of 30 gives
                    // canBuy true and "30 立即阅读", while 25 gives false and "30 充值阅读".
                    if (info.gems >= info.price) {
                        canBuy = true;
                        tvPrice.setText(String.valueOf(info.price) + " 立即阅读");
                    } else {
                        canBuy = false;
                        tvPrice.setText(String.valueOf(info.price) + " 充值阅读");
                    }


                    // The original price appears only for a nonzero originalPrice with
                    // discountType 1, built as 原价, a diamond icon and the number. The line view is
                    // shown and hidden together with it.
                    if (info.originalPrice != 0 && info.discountType == 1) {
                        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
                        CharSequence text = stringBuilder.appendStr("原价").appendSpace().appendDrawable(R.drawable.icon_diamond_24)
                                .appendSpace().appendStr(String.valueOf(info.originalPrice)).build();
                        tvPriceBefore.setText(text);
                        tvPriceBefore.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                    } else {
                        tvPriceBefore.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                    }

                    // Without activeInfo the VIP entry is hidden and so cannot be tapped.
                    if (info.activeInfo == null){
                        vipLayout.setVisibility(View.GONE);
                    }else {
                        vipLayout.setVisibility(View.VISIBLE);
                        vipLayout.setText(info.activeInfo.start+"~"+info.activeInfo.end+"开通会员，整本永久免费读");
                    }

                    loadingWidget.setVisibility(View.GONE);

                    // Any nonzero hasBuy closes the dialog right after filling it. isBuy stays
                    // false on this path, so callback.onDismiss is called, not onPay.
                    if (info.hasBuy != 0)
                        dismiss();

                }, throwable -> {
                    // On failure the loading widget is shown again over the content with its retry
                    // click still set; no toast is shown here.
                    loadingWidget.setVisibility(View.VISIBLE);
                    loadingWidget.setComicLoading(1, 0, 0);
                    throwable.printStackTrace();
                });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal after a successful buySingle is not reported as onDismiss. Every other
        // dismissal is reported, including back, the close button and a hasBuy response.
        if (callback != null && !isBuy) {
            callback.onDismiss();
        }
    }

    public void setCallback(CreationPayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only on RESULT_OK for REQUEST_CODE or request code 1005; cancelled results and
        // other codes change nothing.
        if ((requestCode == 1005 || requestCode == REQUEST_CODE)&& resultCode == Activity.RESULT_OK) {
            onRequest();
        }
    }
}
