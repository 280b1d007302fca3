/*
 * Shows one friend-greeting record, fetched by its greet ID, with the other user's profile in the
 * header and a message fragment below. onCreate wires the title bar, the retry callback and the
 * avatar click, then calls fetchData, which passes its result to bindUIData. bindUIData stores the
 * record in applyDetail and picks ReceiveMessageFragment when isReceiver is 1, and
 * ApplyMessageFragment otherwise. The avatar click, block and report actions all read applyDetail
 * and do nothing until a record with user info has been bound.
 */
package com.evneren.gugu.modules.im.contact.applydetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.module.common.black_friend.BlackFriendDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.im.contact.applydetail.data.ApplyDetail;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ApplyFriendDetailActivity extends BaseActivity {

    private static final String EXTRA_APPLY_ID = "EXTRA_APPLY_ID";
    private ImageActionTitleBarView titleBarView;
    private ComicLoadingWidget loadingWidget;
    private TextView mNickName;
    private UserAvatar mUserAvatar;
    private TextView mDescView;
    private UserLevelView mUserLevelView;
    private TextView mBottomTextView;
    /**
     * Last record passed to bindUIData. It is null before the first load or after a null result,
     * and gotoImUserSettingPage, addToBlackList and the report action check it and its userInfo
     * first.
     */
    @Nullable
    private ApplyDetail applyDetail;

    public static void open(@NonNull Context context, @NonNull String applyId) {
        Intent intent = new Intent(context, ApplyFriendDetailActivity.class);
        intent.putExtra(EXTRA_APPLY_ID, applyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_friend_detail);
        final String applyId = getIntent().getStringExtra(EXTRA_APPLY_ID);
        // An empty greet ID closes the screen before any views are set up.
        if (TextUtils.isEmpty(applyId)) {
            finish();
            return;
        }
        titleBarView = (ImageActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The more button records an analytics event, then opens the sheet with the block and
        // report entries.
        titleBarView.addImageButton(R.drawable.icon_tb_dark_more, new ImageActionTitleBarView.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                UmengTrackUtils.track(UMActionId.UM_2017120638);
                showActionSheet();
            }
        });
        loadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchData(applyId);
            }
        });
        // Tapping the header area leads to gotoImUserSettingPage.
        findViewById(R.id.avatar_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoImUserSettingPage();
            }
        });
        mUserAvatar = ((UserAvatar) findViewById(R.id.user_avatar));
        mNickName = ((TextView) findViewById(R.id.nick_name));
        mDescView = (TextView) findViewById(R.id.des_view);
        mUserLevelView = (UserLevelView) findViewById(R.id.user_level);
        mBottomTextView = (TextView) findViewById(R.id.bottom_tip_text);
        fetchData(applyId);
    }

    /**
     * Opens AnotherNewActivity with the other user's ID. A tap before data arrives, or on a record
     * without userInfo, is ignored.
     */
    private void gotoImUserSettingPage() {
        if (applyDetail == null || applyDetail.userInfo == null) {
            return;
        }
        final String userId = applyDetail.userInfo.userId;
        AnotherNewActivity.open(this,userId);
    }

    /**
     * Loads get_friend_greet_info for the greet ID and hands the record to bindUIData on the main
     * thread. The error consumer leaves the loading widget in the same failed state that
     * bindUIData uses for a null record, so a retry calls this method again.
     */
    private void fetchData(String id) {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
        Request.build("?m=Api&c=Chat&a=get_friend_greet_info")
                .setMethod(0)
                .addUrlParams("greet_id", id)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, ApplyDetail>() {
                    @Override
                    public ApplyDetail apply(ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(ApplyDetail.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApplyDetail>() {
                    @Override
                    public void accept(ApplyDetail applyDetail) throws Exception {
                        bindUIData(applyDetail);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The stack trace is only printed; the user sees the widget's failed
                        // state.
                        throwable.printStackTrace();
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });

    }

    /**
     * Stores the record before anything else, so a null result also clears applyDetail and
     * disables the header actions. For a record with isReceiver = 1 and userInfo.isBlack = 1, the
     * title reads 好友申请, the bottom tip is shown and ReceiveMessageFragment gets the data. With
     * isReceiver = 0, the title reads 查看打招呼回复 and ApplyMessageFragment gets the data.
     */
    private void bindUIData(@Nullable ApplyDetail detail) {
        applyDetail = detail;

        if (detail == null) {
            loadingWidget.setVisibility(View.VISIBLE);
            loadingWidget.setComicLoading(1, 0, 0);
        } else {
            loadingWidget.setVisibility(View.GONE);
            titleBarView.setTitle(detail.isReceiver == 1 ? "好友申请" : "查看打招呼回复");
            // The header fields and the bottom tip change only when userInfo is present; otherwise
            // they keep what an earlier bind left.
            if(detail.userInfo != null){
                // The avatar size is 40 dp converted to pixels, and VIP is shown only when isVip
                // equals 1.
                mUserAvatar.setUserAvatar(detail.userInfo.isVip == 1,
                        TPUtil.parseAvatarForSize(detail.userInfo.avatar, ScreenUtil.dpToPx(40.0F)));
                mNickName.setText(detail.userInfo.nickname);
                mDescView.setText(detail.userInfo.intro);
                mUserLevelView.setLevel(detail.userInfo.userLevel);
                mBottomTextView.setVisibility(detail.userInfo.isBlack == 1? View.VISIBLE : View.GONE);
            }
            if (detail.isReceiver == 1) {
                // The fragment is found by its class-name tag, so a retry reuses the fragment
                // already added instead of stacking another one. The commit adds it at once, so
                // setData runs on a fragment that is already attached, and the next lookup finds
                // it.
                final String tag = ReceiveMessageFragment.class.getSimpleName();
                ReceiveMessageFragment fragment = (ReceiveMessageFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = ReceiveMessageFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_content, fragment, tag)
                            .commitNowAllowingStateLoss();
                }
                fragment.setData(detail);
            } else {
                // Uses the same tag lookup as the receiver branch, so retries reuse this fragment
                // too.
                final String tag = ApplyMessageFragment.class.getSimpleName();
                ApplyMessageFragment fragment = (ApplyMessageFragment) getSupportFragmentManager().findFragmentByTag(tag);
                if (fragment == null) {
                    fragment = ApplyMessageFragment.newInstance();
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fragment_content, fragment, tag)
                            .commitNowAllowingStateLoss();
                }
                fragment.setData(detail);
            }
        }
    }

    /**
     * Opens BlackFriendDialog for the other user. On success it shows the bottom tip, the same
     * view that isBlack = 1 shows on load.
     */
    private void addToBlackList() {
        if (applyDetail == null || applyDetail.userInfo == null) {
            return;
        }
        BlackFriendDialog.setView(this, applyDetail.userInfo.userId, new BlackFriendDialog.IBlackFriendCallback() {
            @Override
            public void onSuccess() {
                mBottomTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Action index 0 is 拉黑 (block) and index 1 is 举报 (report), in the order passed to setAction.
     * Each hides the sheet first, then logs its own analytics event.
     */
    private void showActionSheet() {
        new ActionSheet.Builder(this)
                .setAction("拉黑", "举报")
                .setCancelText("取消")
                .setActionListener(new ActionSheet.ActionListener() {
                    @Override
                    public void onActionClick(ActionSheet actionSheet, int witch) {
                        actionSheet.hide();
                        if (witch == 0) {
                            UmengTrackUtils.track(UMActionId.UM_2017120640);
                            addToBlackList();
                        } else if (witch == 1) {
                            UmengTrackUtils.track(UMActionId.UM_2017120639);
                            // Reporting needs a loaded user ID; without one, the tap only logs the
                            // event.
                            if (applyDetail != null && applyDetail.userInfo != null) {
                                ReportActivity.reportUser(ApplyFriendDetailActivity.this, applyDetail.userInfo.userId);
                            }
                        }
                    }

                    @Override
                    public void onCancel(ActionSheet actionSheet) {
                        UmengTrackUtils.track(UMActionId.UM_2017120641);
                    }
                })
                .show();
    }

}
