/*
 * Shows one cooperation application. It reads an apply id from the launching intent and requests
 * the application details from the server. It then fills an art pair view, an applier block and a
 * replier block, each block with an avatar, a name and a message. Loading, failure and retry all
 * go through one loading widget, whose retry button repeats the same request. Tapping either
 * avatar opens a user card, in self view when that user is the signed-in user.
 */
package com.evneren.gugu.module.cooperation.applydetail;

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
import com.evneren.gugu.module.cooperation.card.info.CardDialogCreator;
import com.evneren.gugu.modules.user.view.UserAvatar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ApplyDetailActivity extends BaseActivity {
    /**
     * Intent key under which open stores the apply id and onCreate reads it back.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";

    public static void open(Context context, String applyId) {
        Intent intent = new Intent(context, ApplyDetailActivity.class);
        intent.putExtra(EXTRA_DATA, applyId);

        context.startActivity(intent);
    }

    private ComicLoadingWidget loadingWidget;

    private UserAvatar applierAvatar;
    private TextView applierName;
    private TextView applierMessage;

    private UserAvatar replierAvatar;
    private TextView replierName;
    private TextView replierMessage;

    private DoubleArtGroupView artGroupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String applyId = getIntent().getStringExtra(EXTRA_DATA);
        // A missing or empty id ends the activity before any layout is set, so none of the view
        // fields are assigned on this path.
        if (TextUtils.isEmpty(applyId)) {
            ToastUtil.makeToast("数据异常");
            finish();
            return;
        }
        setContentView(R.layout.activity_apply_cooperation_detail);

        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        // The retry callback captures the same id, so a failed load can be repeated without
        // rereading the intent.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                fetchPageInfo(applyId);
            }
        });

        applierAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        applierName = (TextView) findViewById(R.id.user_name);
        applierMessage = (TextView) findViewById(R.id.user_content);

        // The replier block uses the layout's my_ ids, while the applier block uses the user_ ids.
        replierAvatar = (UserAvatar) findViewById(R.id.my_avatar);
        replierName = (TextView) findViewById(R.id.my_name);
        replierMessage = (TextView) findViewById(R.id.message);

        artGroupView = (DoubleArtGroupView) findViewById(R.id.art_group);

        fetchPageInfo(applyId);
    }

    private void fetchPageInfo(@NonNull String applyId) {
        // Results are moved to the main thread because both consumers change views; the subscribe
        // hook makes the widget visible in state 0 before the request goes out.
        queryCooperationInfo(applyId)
                .compose(this.<ApplyCooperationInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(0, 0, 0);
                    }
                })
                .subscribe(new Consumer<ApplyCooperationInfo>() {
                    @Override
                    public void accept(ApplyCooperationInfo cooperationInfo) throws Exception {
                        loadingWidget.setVisibility(View.GONE);
                        setUiData(cooperationInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error, including a failed getSuccess conversion in
                        // queryCooperationInfo, leaves the widget visible in state 1; from there
                        // the retry listener calls fetchPageInfo again with the same id.
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    private Observable<ApplyCooperationInfo> queryCooperationInfo(String applyId) {
        // Posts apply_id to the cooperation endpoint and maps the ApiResult to
        // ApplyCooperationInfo with getSuccess; an exception thrown in that mapping reaches the
        // error consumer of fetchPageInfo instead of the success consumer.
        return Request.build("?m=Api&c=Cooperation&a=get_apply_cooperater_info")
                .setMethod(1)
                .addBodyParams("apply_id", applyId)
                .rx()
                .map(new Function<ApiResult, ApplyCooperationInfo>() {
                    @Override
                    public ApplyCooperationInfo apply(@NonNull ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(ApplyCooperationInfo.class);
                    }
                });
    }

    /**
     * Fills every view from one response, starting with the art pair. Each user block is filled
     * only when that user is present, but both message texts are set either way, so a null applier
     * still shows cooperationContent next to an unchanged avatar and name.
     */
    public void setUiData(@NonNull final ApplyCooperationInfo info) {
        artGroupView.setData(info.applyArtInfo, info.replyArtInfo);

        if (info.applier != null) {
            // The avatar URL goes through TPUtil.parseImg with 40 and 40, and the VIP flag and
            // identity level are set on the same avatar view.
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

        // The applier's text comes from cooperationContent, while the replier's text further down
        // comes from applyMessage.
        applierMessage.setText(info.cooperationContent);


        if (info.replier != null) {
            replierAvatar.setUserAvatar(info.replier.isVip(), TPUtil.parseImg(info.replier.avatar, 40, 40));
            replierAvatar.setIdentity(info.replier.identityLevel);
            replierAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUserCardInfo(info.replier);
                }
            });
            replierName.setText(info.replier.nickname);
        }
        replierMessage.setText(info.applyMessage);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a user with no id matches a null stored id
     * and gets the self view. The user id is given to the builder after the view mode is chosen,
     * and the built dialog is shown at once.
     */
    private void showUserCardInfo(@NonNull User user) {
        CardDialogCreator.Builder builder = new CardDialogCreator.Builder(this);
        if (TextUtils.equals(SettingsManagement.getUserId(), user.userId)) {
            builder.viewMyself();
        } else {
            builder.viewOther();
        }
        builder.userId(user.userId).build().show();
    }
}
