/*
 * Shows one cooperation request fetched by its id. open() puts the id in the intent, and onCreate
 * checks it, inflates the layout and calls fetchPageInfo. fetchPageInfo shows the loading widget,
 * sends the request and hands the parsed info to setUiData on success. The loading widget doubles
 * as the error view: on failure it switches to the failed state, and its retry callback calls
 * fetchPageInfo again. setUiData fills the applier header, the art group and the apply button,
 * whose click leaves this screen for the application screen.
 */
package com.evneren.gugu.module.cooperation.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.ApplyCooperationInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationActivity;
import com.evneren.gugu.module.cooperation.card.info.CardDialogCreator;
import com.evneren.gugu.modules.user.view.UserAvatar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class CooperationDetailActivity extends BaseActivity {

    /**
     * Intent extra key carrying the cooperation id as a String.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";

    public static void open(Context context, String cooperationId) {
        Intent intent = new Intent(context, CooperationDetailActivity.class);
        intent.putExtra(EXTRA_DATA, cooperationId);
        context.startActivity(intent);
    }

    private ComicLoadingWidget loadingWidget;
    private UserAvatar applierAvatar;
    private TextView applierName;
    private TextView applierMessage;
    private DetailArtGroupView artGroupView;
    private View applierBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra yields null, and TextUtils.isEmpty treats null and "" alike. Either case
        // finishes before setContentView, so no view is ever looked up.
        final String cooperationId = getIntent().getStringExtra(EXTRA_DATA);
        if (TextUtils.isEmpty(cooperationId)) {
            ToastUtil.makeToast("数据异常");
            finish(); // 防止data为空引起的问题
            return;
        }
        setContentView(R.layout.activity_cooperation_detail);
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        // Retry reuses the final cooperationId captured here, so each attempt asks for the same
        // record.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchPageInfo(cooperationId);
            }
        });
        applierAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        applierName = (TextView) findViewById(R.id.user_name);
        applierMessage = (TextView) findViewById(R.id.user_content);
        artGroupView = (DetailArtGroupView) findViewById(R.id.art_group);
        applierBtn = findViewById(R.id.apply_btn);

        fetchPageInfo(cooperationId);
    }

    /**
     * Results are moved to the main thread with observeOn because both the success and error
     * callbacks touch views.
     */
    private void fetchPageInfo(@NonNull String cooperationId) {
        queryCooperationInfo(cooperationId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Runs when subscribe is called, on the thread that called fetchPageInfo.
                        // That is the main thread from onCreate or the retry click, so views can
                        // be touched here.
                        loadingWidget.setVisibility(View.VISIBLE);
                        // 0: loading
                        loadingWidget.setComicLoading(0, 0, 0);
                    }
                })
                .subscribe(new Consumer<ApplyCooperationInfo>() {
                    @Override
                    public void accept(ApplyCooperationInfo info) throws Exception {
                        setUiData(info);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the request or the getSuccess mapping lands here. The
                        // widget is shown again in the failed state, which exposes its retry
                        // callback.
                        throwable.printStackTrace();
                        loadingWidget.setVisibility(View.VISIBLE);
                        // 1: load failed
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    /**
     * Sends the id as the cooperation_id body field. Each ApiResult is mapped to
     * ApplyCooperationInfo with getSuccess, so the caller only sees the parsed model.
     */
    private Observable<ApplyCooperationInfo> queryCooperationInfo(String cooperationId) {
        return Request.build("?m=Api&c=Cooperation&a=get_cooperater_info")
                .setMethod(1)
                .addBodyParams("cooperation_id", cooperationId)
                .rx()
                .map(new Function<ApiResult, ApplyCooperationInfo>() {
                    @Override
                    public ApplyCooperationInfo apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(ApplyCooperationInfo.class);
                    }
                });
    }

    /**
     * Hiding the loading widget first reveals the content. info.applyArtInfo is passed straight to
     * artGroupView, whose setData dereferences it. If applier is null, the avatar, name and avatar
     * click keep their layout defaults, while the message and button are still set.
     */
    public void setUiData(@NonNull final ApplyCooperationInfo info) {
        loadingWidget.setVisibility(View.GONE);
        artGroupView.setData(info.applyArtInfo);
        if (info.applier != null) {
            // The avatar image is requested at 40 by 40 through TPUtil.parseImg.
            applierAvatar.setUserAvatar(info.applier.isVip(), TPUtil.parseImg(info.applier.avatar, 40, 40));
            applierAvatar.setIdentity(info.applier.identityLevel);
            applierAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserCardInfo(info.applier);
                }
            });
            applierName.setText(info.applier.nickname);
        }
        applierMessage.setText(info.cooperationContent);
        applierBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The self-check runs only when the applier is known; with a null applier the
                // click goes straight to the apply screen.
                if (info.applier != null && TextUtils.equals(SettingsManagement.getUserId(), info.applier.userId)) {
                    ToastUtil.makeToast("你不能跟自己合作哦！");
                    return;
                }
                // This activity finishes after starting the apply screen, so back returns past
                // this detail page.
                ApplyCooperationActivity.apply(v.getContext(), info.cooperationId);
                finish();
            }
        });
    }

    /**
     * Opens the card dialog in view-other mode for the applier's userId.
     */
    private void showUserCardInfo(@NonNull User user) {
        new CardDialogCreator.Builder(this)
                .viewOther()
                .userId(user.userId)
                .build()
                .show();
    }
}
