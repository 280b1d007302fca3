/*
 * Shows a cooperation request's applier, their message and art, and lets the current user pick one
 * serialized work and write a reply, then submits it as an application. The caller passes a
 * cooperation id as an extra; onCreate checks it, wires the views and calls fetchPageInfo, which
 * fills the page through setUiData while toggling the loading widget. Each onResume asks the
 * server whether the user has an author card; if not, or if the request fails, a blocking no-card
 * dialog appears. A chosen work comes back through onActivityResult into mSelectedArtInfo, and the
 * title-bar action needs it before it checks the message and posts. On success, an
 * ApplyCooperationEvent goes out over EventBus and the screen finishes with RESULT_OK.
 */
package com.evneren.gugu.module.cooperation.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.cooperation.ApplyCooperationInfo;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.CooperationUserInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.cooperation.artselector.CooperationSelectOnlySerializeActivity;
import com.evneren.gugu.module.cooperation.card.create.CreateCardActivity;
import com.evneren.gugu.module.cooperation.card.info.CardDialogCreator;
import com.evneren.gugu.module.cooperation.card.info.NoCardDialog;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.user.view.UserAvatar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;

/**
 * 回复合作申请
 */
public class ApplyCooperationActivity extends BaseActivity {

    /**
     * Key for the cooperation id string; onCreate closes the screen when it is missing or empty.
     */
    public static final String EXTRA_DATA = "extra_data_id";

    /**
     * Uses plain startActivity, so callers opened this way learn of success through the
     * ApplyCooperationEvent rather than the RESULT_OK set in notifySuccess.
     */
    public static void apply(Context context, @NonNull String cooperationId) {
        Intent intent = new Intent(context, ApplyCooperationActivity.class);
        intent.putExtra(EXTRA_DATA, cooperationId);
        context.startActivity(intent);
    }

    /** 任务id*/
    private String cooperationId;
    private ComicLoadingWidget loadingWidget;
    /**
     * Wraps a view that is already in the layout; onBackPressed checks whether it is showing
     * before anything else.
     */
    private NoCardDialog noCardDialog;
    private UserAvatar applierAvatar;
    private UserAvatar replierAvatar;
    private TextView applierName;
    private TextView replierName;
    private TextView applierMessage;
    private EditText replierMessage;
    private ApplyArtGroupView artGroupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_cooperation);
        cooperationId = getIntent().getStringExtra(EXTRA_DATA);
        // The return skips view setup and fetchPageInfo, so no request is ever sent without an id.
        if (TextUtils.isEmpty(cooperationId)) {
            ToastUtil.makeToast("数据异常");
            finish();
            return;
        }
        noCardDialog = new NoCardDialog(findViewById(R.id.no_card_view));
        noCardDialog.setContentText("发布合作前，\n先定制你的作者名片吧！");
        // Confirm opens card creation and hides the prompt; when the user comes back, onResume
        // checks again and shows the prompt again if there is still no card.
        noCardDialog.setConfirmBtn("马上定制", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateCardActivity.open(v.getContext(), null, false);
                noCardDialog.dismiss();
            }
        });
        // Tapping outside the prompt closes the whole screen rather than just the dialog.
        noCardDialog.setOnOutsideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        // Retry reruns the same page query with the same cooperationId.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                fetchPageInfo();
            }
        });
        TextActionTitleBar header = ((TextActionTitleBar) findViewById(R.id.title_bar));
        header.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The art check comes first, then the message checks; the empty case is caught before the
        // length checks. String.length() counts UTF-16 units, so 4 characters are rejected, 5
        // through 100 are sent, and 101 are rejected.
        header.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedArtInfo == null) {
                    ToastUtil.makeToast("请添加合作作品！");
                    return;
                }
                String m = replierMessage.getText().toString();
                if (TextUtils.isEmpty(m)) {
                    ToastUtil.makeToast("说点什么打动TA吧！");
                } else if (m.length() < 5) {
                    ToastUtil.makeToast("至少 5 个字哦！");
                } else if (m.length() > 100) {
                    ToastUtil.makeToast("字数太多啦！");
                } else {
                    replyCooperationApply(mSelectedArtInfo, m);
                }
            }
        });
        applierAvatar = (UserAvatar) findViewById(R.id.user_avatar);
        replierAvatar = (UserAvatar) findViewById(R.id.my_avatar);
        applierName = (TextView) findViewById(R.id.user_name);
        replierName = (TextView) findViewById(R.id.my_name);
        applierMessage = (TextView) findViewById(R.id.user_content);
        replierMessage = (EditText) findViewById(R.id.message);
        artGroupView = (ApplyArtGroupView) findViewById(R.id.art_group);
        // Both add buttons open the selector; the chosen work returns through onActivityResult.
        artGroupView.setOnAddListener(new ApplyArtView.OnActionListener() {
            @Override
            public void onAddComic() {
                CooperationSelectOnlySerializeActivity.openComicSerialize(ApplyCooperationActivity.this);
            }

            @Override
            public void onAddDrama() {
                CooperationSelectOnlySerializeActivity.openPlays(ApplyCooperationActivity.this);
            }
        });

        fetchPageInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the raw result to the selector class, whose callback hands the chosen work to
        // updateSelectedArt.
        CooperationSelectOnlySerializeActivity.handleChooseOnResult(requestCode, resultCode, data,
                new OnResultCallback<ArtInfo>() {
            @Override
            public void onResult(ArtInfo artInfo) {
                updateSelectedArt(artInfo);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from CreateCardActivity, so a card made there
        // is picked up; bindToLifecycle ties the request to this activity's lifecycle.
        checkHasCardInfo().compose(this.<Boolean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                if (!aBoolean) {
                    showEditCardInfoDialog();
                }
            }
        });
    }

    private void showEditCardInfoDialog() {
        noCardDialog.show();
    }

    /**
     * Resolves to true only when the user info has a cardInfo that is non-null and not reported
     * empty by isNull(); onErrorReturnItem turns any request or mapping error into false, so a
     * network failure also shows the no-card dialog.
     */
    private Observable<Boolean> checkHasCardInfo() {
        return Request.build("?m=Api&c=Cooperation&a=cooperation_home_page_user_info")
                .setMethod(0).rx()
                .map(new Function<ApiResult, CooperationUserInfo>() {
                    @Override
                    public CooperationUserInfo apply(@io.reactivex.annotations.NonNull ApiResult apiResult) {
                        return apiResult.getSuccess(CooperationUserInfo.class);
                    }
                })
                .map(new Function<CooperationUserInfo, Boolean>() {
                    @Override
                    public Boolean apply(@io.reactivex.annotations.NonNull CooperationUserInfo cooperationUserInfo) {
                        return cooperationUserInfo.cardInfo != null && !cooperationUserInfo.cardInfo.isNull();
                    }
                })
                .onErrorReturnItem(false);
    }

    @Override
    public void onBackPressed() {
        // While the no-card prompt is up, back closes the screen at once, the same as tapping
        // outside.
        if (noCardDialog.isShow()) {
            finish();
            return;
        }
        // While the loading widget is visible, whether it is loading or showing the failure state,
        // back acts normally; once the page content is shown, back asks for confirmation first.
        if (loadingWidget.getVisibility() == View.VISIBLE) {
            super.onBackPressed();
        } else {
            showBackMessage();
        }
    }

    private void showBackMessage() {
        // Only the cancel callback is supplied, and it finishes the screen; the other button gets
        // null.
        CommonDialog.setView(this, "放弃申请合作吗？", "继续申请",
                "放弃", null, new CommonDialog.ICommonDialogCancelCallback() {

            public void onClickCancel() {
                finish();
            }

        });
    }

    private void fetchPageInfo() {
        // doOnSubscribe shows the widget with the arguments 0,0,0 before the request starts.
        // Success hides the widget and fills the UI. Failure keeps the widget visible with the
        // arguments 1,0,0, and its retry listener calls this method again.
        queryCooperationInfo(cooperationId).compose(this.<ApplyCooperationInfo>bindToLifecycle())
        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) {
                loadingWidget.setVisibility(View.VISIBLE);
                loadingWidget.setComicLoading(0, 0, 0);
            }
        }).subscribe(new Consumer<ApplyCooperationInfo>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull ApplyCooperationInfo applyCooperationInfo) {
                loadingWidget.setVisibility(View.GONE);
                setUiData(applyCooperationInfo);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                loadingWidget.setVisibility(View.VISIBLE);
                loadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }

    private void replyCooperationApply(@NonNull ArtInfo selectedArtInfo, String replyMessage) {
        // The loading dialog is shown on subscribe and dismissed on terminate, which covers both
        // success and error.
        this.applyCooperation(cooperationId, selectedArtInfo.id, selectedArtInfo.type, replyMessage)
                .compose(this.<ApiResult>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Disposable disposable) {
                showLoadingDialog();
            }
        }).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                dismissLoadingDialog();
            }
        }).subscribe(new Consumer<ApiResult>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    // The server's apply_id is optional; without it applyId stays null, which the
                    // event allows.
                    JsonObject data = apiResult.getData().getAsJsonObject();
                    String applyId = null;
                    if (data != null && data.has("apply_id")) {
                        applyId = data.get("apply_id").getAsString();
                    }
                    notifySuccess(cooperationId, applyId);
                }
                // The server message is shown whether or not the call succeeded; on success,
                // notifySuccess has already finished the screen by this point.
                ToastUtil.makeToast(apiResult.getMessage().getMessage());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                // A stream error shows the throwable's own message instead.
                ToastUtil.makeToast(throwable.getMessage());
            }
        });
    }

    /**
     * Posts the cooperation id and the possibly null apply id to EventBus subscribers, sets
     * RESULT_OK for any caller waiting on a result, then closes the screen.
     */
    private void notifySuccess(String cooperationId, @Nullable String applyId) {
        EventBus.getDefault().post(new ApplyCooperationEvent(cooperationId, applyId));
        setResult(RESULT_OK);
        finish();
    }

    private Observable<ApiResult> applyCooperation(String cooperationId, String artId, int type,
                                                   String replyMessage) {
        // obj_type is sent as the decimal string of the chosen ArtInfo type.
        return Request.build("?m=Api&c=Cooperation&a=apply_cooperation")
                .setMethod(1)
                .addBodyParams("cooperation_id", cooperationId)
                .addBodyParams("obj_id", artId)
                .addBodyParams("obj_type", String.valueOf(type))
                .addBodyParams("message", replyMessage)
                .rx();
    }

    private Observable<ApplyCooperationInfo> queryCooperationInfo(String cooperationId) {
        // Posts the cooperation id and maps the reply to ApplyCooperationInfo; any error in this
        // chain reaches fetchPageInfo's error consumer.
        return Request.build("?m=Api&c=Cooperation&a=get_cooperater_info")
                .setMethod(1)
                .addBodyParams("cooperation_id", cooperationId)
                .rx()
                .map(new Function<ApiResult, ApplyCooperationInfo>() {
                    @Override
                    public ApplyCooperationInfo apply(@io.reactivex.annotations.NonNull ApiResult apiResult) {
                        return apiResult.getSuccess(ApplyCooperationInfo.class);
                    }
                });
    }

    /**
     * Stays null until the user picks a work, and the submit action refuses to send while it is
     * null. Only one work is kept, so a new pick replaces the previous one both here and in
     * artGroupView.
     */
    private ArtInfo mSelectedArtInfo;
    private void updateSelectedArt(@NonNull ArtInfo artInfo) {
        mSelectedArtInfo = artInfo;
        artGroupView.replaceAddArtData(mSelectedArtInfo);
    }

    /**
     * applier and replier may each be null, in which case their views are left untouched. Avatars
     * are requested at 40x40 through TPUtil.parseImg, and only the applier's avatar is clickable.
     */
    public void setUiData(@NonNull final ApplyCooperationInfo info) {
        artGroupView.setData(info.applyArtInfo);
        if (info.applier != null) {
            applierAvatar.setUserAvatar(info.applier.isVip(),
                    TPUtil.parseImg(info.applier.avatar, 40, 40));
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
        if (info.replier != null) {
            replierAvatar.setUserAvatar(info.replier.isVip(),
                    TPUtil.parseImg(info.replier.avatar, 40, 40));
            replierAvatar.setIdentity(info.replier.identityLevel);
            replierName.setText(info.replier.nickname);
        }
    }

    private void showUserCardInfo(@NonNull User user) {
        // Opens the card dialog in view-other mode for the given user's id.
        new CardDialogCreator.Builder(this)
                .viewOther()
                .userId(user.userId)
                .build()
                .show();
    }
}
