/*
 * Shows a screen for sending a friend request with a greeting to one user. onCreate reads the
 * receiver ID and an origin flag from the intent, loads the receiver's profile into the header
 * through fetchUserData, and wires the send button to sendAddRequest. On a successful send,
 * onSendSuccess records an analytics event chosen by the origin flag, posts a ChatAddFriendEvent
 * on the default EventBus and closes the screen. Both requests are composed with
 * RxUtil.bindToLifecycle(this).
 */
package com.evneren.gugu.modules.im.contact.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.im.add_friend.event.ChatAddFriendEvent;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.greenrobot.eventbus.EventBus;

/**
 *  申请加为好友页面
 */
public class ApplyAsFriendActivity extends BaseActivity {

    private static final String EXTRA_RECEIVER_ID = "EXTRA_RECEIVER_ID";
    private static final String FROM_FLAG = "from_flag";

    public static final int FROM_ANOTHER = 1;
    public static final int FROM_ADDRESS_LIST = 2;
    /**
     * Origin flag read in onCreate. It is 0 when the screen was started through the two-argument
     * open, and 0 matches neither FROM_ANOTHER nor FROM_ADDRESS_LIST.
     */
    private int from;
    private EditText mMessageInput;
    private ComicLoadingWidget mLoadingWidget;
    private UserAvatar mUserAvatar;
    private TextView mNickName;
    private TextView mDesc;
    private UserLevelView mUserLevelView;

    /**
     * Starts the screen without an origin flag, so from stays 0 and a successful send tracks no
     * analytics event.
     */
    public static void open(@NonNull Context context, @NonNull String receiverId) {
        Intent intent = new Intent(context, ApplyAsFriendActivity.class);
        intent.putExtra(EXTRA_RECEIVER_ID, receiverId);
        context.startActivity(intent);
    }

    /**
     * Records the origin too; for example, FROM_ADDRESS_LIST (2) makes onSendSuccess track
     * UM_20171030_04.
     */
    public static void open(@NonNull Context context, @NonNull String receiverId, int from) {
        Intent intent = new Intent(context, ApplyAsFriendActivity.class);
        intent.putExtra(EXTRA_RECEIVER_ID, receiverId);
        intent.putExtra(FROM_FLAG, from);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_friend);
        from = getIntent().getIntExtra(FROM_FLAG,0);
        final String userId = getIntent().getStringExtra(EXTRA_RECEIVER_ID);
        // A missing or empty receiver ID closes the screen before any view is looked up, so
        // nothing below runs without an ID.
        if (TextUtils.isEmpty(userId)) {
            finish();
            return;
        }
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_view);
        // The retry listener reuses the captured userId, so a failed profile load can be repeated.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchUserData(userId);
            }
        });
        mUserAvatar = ((UserAvatar) findViewById(R.id.user_avatar));
        mNickName = ((TextView) findViewById(R.id.nick_name));
        mDesc = ((TextView) findViewById(R.id.desc));
        mUserLevelView = ((UserLevelView) findViewById(R.id.user_level));
        mMessageInput = (EditText) findViewById(R.id.apply_message);
        View mSendButton = findViewById(R.id.apply_message_send);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = mMessageInput.getText();
                // TextUtils.isEmpty rejects only null or zero-length text; a greeting made only of
                // spaces is still sent.
                if(TextUtils.isEmpty(text)){
                    ToastUtil.makeToast("打招呼内容不能为空哦！");
                    return;
                }
                sendAddRequest(userId, text.toString());
            }
        });
        fetchUserData(userId);
    }

    /**
     * Shows the loading widget, requests user_info for userId, unwraps the data payload and its
     * profile, and binds the result on the main thread. On any error the widget stays visible with
     * first argument 1 instead of 0, and the retry listener set in onCreate calls this method
     * again.
     */
    private void fetchUserData(String userId) {
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        Request.build("?m=Api&c=User&a=user_info")
                .setMethod(0)
                .addUrlParams("user_id", userId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, data>() {
                    @Override
                    public data apply(ApiResult apiResult) throws Exception {
                        return apiResult.getSuccess(data.class);
                    }
                })
                .map(new Function<data, user>() {
                    // A null profile here, or a null payload from the mapper above, makes RxJava 2
                    // signal an error, so the error consumer runs instead of bindUserData.
                    @Override
                    public user apply(data data) throws Exception {
                        return data.getProfile();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<user>() {
                    @Override
                    public void accept(user userInfo) throws Exception {
                        mLoadingWidget.setVisibility(View.GONE);
                        bindUserData(userInfo);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mLoadingWidget.setComicLoading(1, 0, 0);
                    }
                });

    }

    /**
     * A null user leaves the header untouched. VIP is shown only when getIs_vip() is exactly 1,
     * and the avatar URL goes through TPUtil.parseImg at 40 by 40.
     */
    private void bindUserData(@Nullable user userInfo) {
        if (userInfo != null) {
            mUserAvatar.setUserAvatar(userInfo.getIs_vip() == 1, TPUtil.parseImg(userInfo.getAvatar(), 40, 40));
            mNickName.setText(userInfo.getNickname());
            mDesc.setText(userInfo.getIntro());
            mUserLevelView.setLevel(userInfo.getUserLevel());
        }
    }

    /**
     * Posts receiver_id and message to add_friend_greet while the loading dialog is shown.
     * doAfterTerminate dismisses the dialog after either the success path or the error path.
     */
    private void sendAddRequest(@NonNull final String userId, @NonNull String text) {
        showLoadingDialog();
        Request.build("?m=Api&c=Chat&a=add_friend_greet")
                .setMethod(1)
                .addBodyParams("receiver_id", userId)
                .addBodyParams("message", text)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) throws Exception {
                        boolean success = apiResult.isSuccess();
                        // Only success closes the screen. The server's message is toasted either
                        // way, and on failure the screen stays open with the typed text.
                        if (success) {
                            onSendSuccess(userId);
                        }
                        ToastUtil.makeToast(apiResult.getMessage().getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the request chain show the exception's message, and the
                        // screen stays open for another try.
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    /**
     * Called from the success consumer before the toast. The posted event carries 1 and the
     * receiver ID, and finish() closes the screen.
     */
    private void onSendSuccess(String userId) {
        if (from == FROM_ANOTHER){
            UmengTrackUtils.track(UMActionId.UM_20171030_03);
        }else if (from == FROM_ADDRESS_LIST){

            UmengTrackUtils.track(UMActionId.UM_20171030_04);
        }
        EventBus.getDefault().post(new ChatAddFriendEvent(1, userId));
        finish();
    }
}
