/*
 * Bottom sheet where a logged-in user casts support votes for a role, either by spending gems or
 * by sharing. onViewCreated wires the recharge and share buttons and then calls onRequest, which
 * loads the role's vote homepage and fills the fields, texts and item grid. The inner register's
 * holder reads the fragment's totalNum, voteNum, webNum and mHtmlBuilder, so those must be set
 * before the adapter rebinds. Paid items go through buyGift and free items through a ShareDialog
 * and then shareVote. Both show MovieCallSvgaDialog, call SuccessCall once it closes, and reload
 * through onRequest.
 */
package com.evneren.gugu.module.star.dacall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evneren.lib.share.SharePlatform;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.data.model.movie.ShareInfo;
import com.evneren.gugu.data.model.star.RoleVote;
import com.evneren.gugu.data.model.star.StarVoteVo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageBuyDialog;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MovieCallBottomDialog extends BottomSheetDialogFragment {

    /**
     * Role key sent to the homepage, shareVote and buyVote requests and passed to the animation
     * dialog; setView sets it, so it is the one field filled before the first load.
     */
    private String roleId;
    /**
     * serialId, shareImg, userToken and roleName only feed the fallback share model; onRequest
     * overwrites them with groupId, titleImg, userToken and roleName from the response.
     */
    private String serialId;
    private String shareImg;
    private String userToken;
    private String roleName;
    /**
     * totalNum is the daily cap (limitTotal) and voteNum the votes already used; totalNum -
     * voteNum is the remaining allowance compared with each item's num, e.g. cap 10 with 7 used
     * leaves 3, so a 5-vote item is blocked.
     */
    private int totalNum;
    private int voteNum;
    /**
     * webRoleNum from the response, shown after the pulled-count label in tvNum and on free items.
     */
    private int webNum;

    private TextView tvDiamond;
    private TextView tvDesc;
    private TextView tvNum;

    /**
     * Share data from the response; it stays null until the first onRequest succeeds.
     */
    private ShareInfo shareInfo;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setVoteNum(int voteNum) {
        this.voteNum = voteNum;
    }

    public void setWebNum(int webNum) {
        this.webNum = webNum;
    }

    /**
     * Built fresh on each share so it picks up shareInfo once loaded; before that it falls back to
     * the role fields, which hold only what callers set through the setters.
     */
    private ShareUtil.ShareModel shareModel() {
        if (shareInfo != null) {
            return ShareUtil.ShareModel.createShareModel(shareInfo);
        }
        return ShareUtil.ShareModel.createStarRoleShareModel(roleId, roleName, userToken, serialId, shareImg);
    }

    /**
     * Holds StarVoteList items, bound by MovieCallRegister; it starts in its empty state until
     * onRequest calls cancelEmpty.
     */
    private EmptyRecyclerAdapter adapter;

    /**
     * Exactly one of these two is made visible per response, chosen by isAllow in onRequest.
     */
    private View buyLayout;
    private View shareLayout;

    /**
     * Creates the sheet with only the role id and shows it; the other fields are filled by the
     * server response. A failure in show is reported to CrashReport, and the dialog is still
     * returned so callers can attach a SuccessCall.
     */
    public static MovieCallBottomDialog setView(FragmentManager fragmentManager, String roleId) {
        MovieCallBottomDialog dialog = new MovieCallBottomDialog();
        dialog.setRoleId(roleId);
        try {
            dialog.show(fragmentManager, MovieCallBottomDialog.class.getName());
        } catch (Exception e) {
            CrashReport.postCatchedException(e);
        }
        return dialog;
    }

    private ComicLoadingWidget loadingWidget;

    private HtmlStringBuilder mHtmlBuilder;

    /**
     * Told how many votes were cast, 1 for a free share or the item count for a purchase, after
     * the animation dialog is dismissed.
     */
    private SuccessCall successCall;

    public void setSuccessCall(SuccessCall successCall) {
        this.successCall = successCall;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_dialog_movie_call, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHtmlBuilder = new HtmlStringBuilder();

        buyLayout = view.findViewById(R.id.buy_layout);
        shareLayout = view.findViewById(R.id.share_layout);

        // The loading widget is hidden only when a response arrives.
        loadingWidget = view.findViewById(R.id.loading_view);
        loadingWidget.setComicLoading(0, 0, 0);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Three vote items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        adapter = new EmptyRecyclerAdapter();
        adapter.addRegister(new MovieCallRegister());

        recyclerView.setAdapter(adapter);

        tvDiamond = view.findViewById(R.id.diamond_count);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvNum = view.findViewById(R.id.tv_share_num);

        // Recharge entry: throttleFirst drops extra taps within one second, and the binding ends
        // the stream with the view; the activity check covers a detached fragment.
        RxView.clicks(view.findViewById(R.id.money_layout))
                .compose(RxUtil.bindToLifecycle(view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(v -> {
                    AnalyticsUtil.trackEvent("oxqh28");
                    if (getActivity() != null) {
                        WealthRechargeActivity.open(new ContextProxy(getActivity()), 2);
                    }
                });

        // Each share button calls shareModel at click time, so it uses server share data once
        // loaded and the fallback before that.
        RxView.clicks(view.findViewById(R.id.share_qq))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(aVoid -> ShareUtil.shareQQ(shareModel(), (SharePlatform.ShareActionCallback) null));

        RxView.clicks(view.findViewById(R.id.share_qq_zone))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(aVoid -> ShareUtil.shareQQZone(shareModel(), (SharePlatform.ShareActionCallback) null));

        RxView.clicks(view.findViewById(R.id.share_wechat))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(aVoid -> ShareUtil.shareWeChat(shareModel(), null));

        RxView.clicks(view.findViewById(R.id.share_moment))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(aVoid -> ShareUtil.shareWeChatMoment(shareModel(), null));

        RxView.clicks(view.findViewById(R.id.share_sina))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(view))
                .subscribe(aVoid -> ShareUtil.shareWeibo(shareModel(), null));

        // Loading starts only after every view reference above is assigned, because the success
        // handler writes to all of them.
        onRequest();

    }

    /**
     * Fetches the role's vote homepage and applies it to the views and fields on the main thread;
     * it runs on open, after each successful vote and after a recharge. On error the sheet closes
     * and the error text is toasted.
     */
    private void onRequest() {
        // The request is bound to the view's lifecycle, so without a view it cannot start.
        if (getView() == null) return;
        RepositoryProvider.providerStarRepository().getChargeVoteHomepage(roleId)
                .compose(RxUtil.bindToLifecycle(getView()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(starVoteVo -> {
                    // Stored first so that later shares use the server's share data.
                    shareInfo = starVoteVo.shareInfo;
                    loadingWidget.setVisibility(View.GONE);
                    // Leaves the adapter's empty state so items can show.
                    adapter.cancelEmpty();
                    String format = String.valueOf(starVoteVo.gems);
                    tvDiamond.setText(format);

                    mHtmlBuilder.clear();
                    // Builds the daily-limit hint: at most N glow sticks may be bought per day,
                    // where N is limitTotal.
                    mHtmlBuilder.appendStr("每天最多只能购买").appendSpace()
                            .appendDrawable(R.drawable.pic_ygb).appendSpace()
                            .appendStr("x" + starVoteVo.limitTotal + "，请理智追星哦！");
                    tvDesc.setText(mHtmlBuilder.build());
                    // Fields are updated before the list is rebound and before the quota loop, so
                    // the holders and the check read this response's values.
                    setSerialId(starVoteVo.groupId);
                    setShareImg(starVoteVo.titleImg);
                    setUserToken(starVoteVo.userToken);
                    setRoleName(starVoteVo.roleName);
                    setTotalNum(starVoteVo.limitTotal);
                    setVoteNum(starVoteVo.voteNum);
                    setWebNum(starVoteVo.webRoleNum);
                    // Keeps the shared wallet in step, and buyGift later reads its balance for the
                    // gem check.
                    Wallet.get().updateGems(starVoteVo.gems);

                    // A null or empty list leaves the previously bound items in place.
                    if (starVoteVo.list != null && starVoteVo.list.size() > 0) {
                        adapter.clearData();
                        adapter.addDataList(starVoteVo.list);
                        adapter.notifyDataSetChanged();
                        for (StarVoteVo.StarVoteList voteList : starVoteVo.list) {
                            // tvDesc is made visible as soon as any item needs more than the
                            // remaining allowance; this handler never hides it again.
                            if (totalNum - voteNum < voteList.num) {
                                tvDesc.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                    mHtmlBuilder.clear();
                    mHtmlBuilder.appendStr("已拉").appendSpace().appendDrawable(R.drawable.pic_ygb_small).appendSpace()
                            .appendStr("x" + webNum);
                    tvNum.setText(mHtmlBuilder.build());

                    // isAllow of 1 shows the buy area; any other value shows the share area.
                    if (starVoteVo.isAllow == 1) {
                        buyLayout.setVisibility(View.VISIBLE);
                        shareLayout.setVisibility(View.GONE);
                    } else {
                        buyLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.VISIBLE);
                    }

                }, e -> {
                    // Errors are logged, the sheet is dismissed and the error description is shown
                    // as a toast.
                    LogUtils.e(e);
                    dismiss();
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Binds StarVoteList items to the view_movie_call layout; its holder is an inner class so it
     * can read the fragment's quota fields and call buyGift.
     */
    class MovieCallRegister extends AbsSingleRecyclerRegister<StarVoteVo.StarVoteList> {

        MovieCallRegister() {
            super(R.layout.view_movie_call);
        }

        @Override
        public Class<? extends StarVoteVo.StarVoteList> getDataClass() {
            return StarVoteVo.StarVoteList.class;
        }

        @Override
        public BaseRecyclerHolder<StarVoteVo.StarVoteList> onCreateHolder(View view, int viewType) {
            return new MovieCallHolder(view, viewType);
        }

        /**
         * Shows one vote item: its price or free label, a quota overlay, and a click handler that
         * either buys, shares or sends the user to log in.
         */
        class MovieCallHolder extends BaseRecyclerHolder<StarVoteVo.StarVoteList> {

            private SimpleDraweeView mImgIcon;
            private TextView mTvFree;
            private TextView mTvPrice;
            /**
             * Cached so the overlay can be set or cleared on every bind.
             */
            private GenericDraweeHierarchy hierarchy;

            MovieCallHolder(View itemView, int viewType) {
                super(itemView, viewType);
                mImgIcon = itemView.findViewById(R.id.img_icon);
                mTvFree = itemView.findViewById(R.id.tv_free);
                mTvPrice = itemView.findViewById(R.id.tv_price);
                hierarchy = mImgIcon.getHierarchy();
            }

            @Override
            public void setData(StarVoteVo.StarVoteList listBean) {
                super.setData(listBean);

                // Type 0 is a free item, labelled with the pulled count; any other type shows its
                // diamond price.
                if (listBean.type == 0) {
                    mTvFree.setVisibility(View.VISIBLE);
                    mHtmlBuilder.clear();
                    mHtmlBuilder.appendStr("已拉").appendSpace().appendDrawable(R.drawable.pic_ygb_small).appendSpace()
                            .appendStr("x" + webNum);
                    mTvPrice.setText(mHtmlBuilder.build());
                } else {
                    mTvFree.setVisibility(View.GONE);
                    mHtmlBuilder.clear();
                    mHtmlBuilder.appendDrawable(R.drawable.icon_diamond_24).appendSpace().appendStr("x" + listBean.price);
                    mTvPrice.setText(mHtmlBuilder.build());
                }

                // An item needing more than the remaining allowance gets a translucent overlay and
                // the text "over limit, cannot buy", replacing the price text; the else branch
                // clears the overlay left by a reused holder.
                if (totalNum - voteNum < listBean.num) {
                    hierarchy.setOverlayImage(ResourcesUtils.getDrawable(R.color.color_b2f1f5f8));
                    mTvPrice.setText("超额不可购买");
                } else {
                    hierarchy.setOverlayImage(null);
                }
                mImgIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(listBean.icon, 75, 75));
                // A new listener is set on every bind, so it always captures the item currently
                // shown.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only logged-in users can vote; others are sent to the login flow in the
                        // else branch.
                        if (SettingsManagement.isLogin()) {
                            if (listBean.type == 1) { // 购买
                                // Paid items over the remaining allowance do nothing when tapped.
                                if (totalNum - voteNum >= listBean.num) {
                                    AnalyticsUtil.trackEvent("oxqh26", "点击氪金打call", "数量：" + listBean.num);
                                    buyGift(listBean.num, TypeParseUtil.parseInt(listBean.price), listBean.id);
                                }
                            } else {
                                AnalyticsUtil.trackEvent("oxqh24", "点击免费打call", "数量：" + listBean.num);
                                // Free votes need a completed share first; only onShareComplete
                                // continues the flow.
                                ShareDialog dialog = new ShareDialog(MovieCallBottomDialog.this.getContext());
                                dialog.setOnShareResultListener(new OnShareResultListener() {
                                    @Override
                                    public void onShareComplete(String platform) {
                                        // Posts to the UI thread and stops if the fragment has
                                        // already left its activity.
                                        if (getActivity() == null) return;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AnalyticsUtil.trackEvent("oxqh30", "氪金打call_荧光棒1_成功分享", platform);
                                                // Only items with isUse of 1 send shareVote after a
                                                // share; otherwise the share is tracked but no vote
                                                // is sent.
                                                if (listBean.isUse == 1) {
                                                    RepositoryProvider.providerStarRepository().shareVote(roleId)
                                                            .compose(RxUtil.bindToLifecycle(itemView))
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe(new Consumer<RoleVote>() {
                                                                @Override
                                                                public void accept(RoleVote roleVote) throws Exception {
                                                                    // Plays the vote animation returned by the server,
                                                                    // and the listener reports one vote once it closes.
                                                                    MovieCallSvgaDialog dialog = new MovieCallSvgaDialog.Builder(MovieCallBottomDialog.this.getContext(), roleVote.img, roleId).create();
                                                                    dialog.show();
                                                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                                        @Override
                                                                        public void onDismiss(DialogInterface dialog) {
                                                                            AnalyticsUtil.trackEvent("oxqh25", "成功免费打call", "数量：" + listBean.num);
                                                                            if (successCall != null) {
                                                                                successCall.onSuccess(1);
                                                                            }
                                                                        }
                                                                    });
                                                                    // The reload starts right away, not after the
                                                                    // animation closes.
                                                                    onRequest();
                                                                }
                                                            }, new Consumer<Throwable>() {
                                                                @Override
                                                                public void accept(Throwable throwable) throws Exception {
                                                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                                                    throwable.printStackTrace();
                                                                }
                                                            });
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onShareCancel() {

                                    }

                                    @Override
                                    public void onShareFail(String errorMessage) {

                                    }
                                });
                                dialog.setShareModel(shareModel());
                                dialog.show();
                            }
                        } else {
                            // Closes the sheet before opening the welcome screen so the user can
                            // log in.
                            dismiss();
                            if (MovieCallBottomDialog.this.getContext() != null) {
                                WelcomeActivity.openWelcome(MovieCallBottomDialog.this.getContext(), false);
                            }
                        }
                    }
                });

                // A used-up free item hides its free label and swaps the remote icon for a local
                // drawable; this runs after setImageURI above, so it replaces that icon.
                if (listBean.isUse == 0 && listBean.type == 0) {
                    mTvFree.setVisibility(View.GONE);
                    mImgIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.jixulapiao));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Makes the bottom sheet container behind the inflated layout transparent so the layout's
        // own background shows.
        if (getView() != null) {
            ((View) getView().getParent()).setBackgroundResource(R.color.transparent);
        }

        // Dims the content behind the sheet to 80 percent.
        if (getDialog() != null && getDialog().getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
            layoutParams.dimAmount = 0.8f;
            getDialog().getWindow().setAttributes(layoutParams);
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 matches the request code passed to WealthRechargeActivity in buyGift; a successful
        // recharge reloads the balance and quotas.
        if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            onRequest();
        }
    }

    /**
     * Asks the user to confirm spending price gems on count votes of item type_id. If confirmed,
     * it either offers a recharge or sends buyVote, then plays the animation, reports count
     * through SuccessCall and reloads.
     */
    private void buyGift(final int count, final int price, final String type_id) {
        mHtmlBuilder.clear();
        mHtmlBuilder.appendStr("购买").appendSpace().appendDrawable(R.drawable.pic_ygb)
                .appendSpace().appendStr("x" + count).appendSpace().appendStr("需花费")
                .appendSpace().appendDrawable(R.drawable.icon_diamond_24).appendSpace().appendStr("x" + price);
        // The balance is read when the confirm dialog opens, not when confirm is pressed.
        final int gems = Wallet.get().getGems();
        ShopPackageBuyDialog.show(getActivity(), mHtmlBuilder, "再考虑一下", "确认支付", CurrencyType.Gems, new CommonDialog.ICommonDialogCallback() {
            @Override
            public void onClickConfirm() {
                mHtmlBuilder.clear();
                // With too few gems, e.g. 50 held for a 60-gem item, it shows an
                // insufficient-balance dialog instead of buying.
                if (gems < price) { // 跳转充值
                    CommonDialog.setView(getContext(), mHtmlBuilder.appendStr("余额不足"), "去充值", "知道了", new CommonDialog.ICommonDialogCallback() {
                        @Override
                        public void onClickConfirm() {
                            if (getActivity() != null) {
                                // The proxy wraps the fragment, so the result comes back to this
                                // fragment's onActivityResult with code 1005.
                                WealthRechargeActivity.open(new ContextProxy(MovieCallBottomDialog.this), 1005, 2);
                            }
                        }
                    });
                } else { // 消费
                    // The purchase request is bound to the view, so it is skipped if the sheet's
                    // view is gone.
                    if (getView() == null) return;
                    RepositoryProvider.providerStarRepository().buyVote(type_id, roleId)
                            .compose(RxUtil.bindToLifecycle(getView()))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<RoleVote>() {
                                @Override
                                public void accept(RoleVote roleVote) throws Exception {
                                    MovieCallSvgaDialog dialog = new MovieCallSvgaDialog.Builder(getContext(), roleVote.img, roleId).create();
                                    dialog.show();
                                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            AnalyticsUtil.trackEvent("oxqh27", "成功氪金打call", "数量：" + count);
                                            if (successCall != null) {
                                                successCall.onSuccess(count);
                                            }
                                        }
                                    });
                                    // The reload runs while the animation plays, updating gems and
                                    // the remaining allowance.
                                    onRequest();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    throwable.printStackTrace();
                                }
                            });
                }
            }
        });
    }

    /**
     * Callback for hosts that need to know how many votes were just cast.
     */
    public interface SuccessCall {
        void onSuccess(int num);
    }

}
