/*
 * Shows a fixed-width dialog that loads one user's medal, shows the medal image with the user's
 * avatar, level, nickname and description, and lets the user share it to one of five platforms.
 * The constructor binds the views and starts the medal request at once. The loading widget covers
 * the card until onGetMedalInfoApiSuccess or onGetMedalInfoApiFail settles it, and a failure arms
 * a retry that runs fetchData again. Every share button goes through ShareClickListener, which
 * picks the platform by view id, sends the ShareModel built from the loaded medal and then
 * dismisses the dialog. A successful share informs the optional OnShareListener, shows a toast,
 * claims the medal reward and reloads the medal once the reward call succeeds.
 */
package com.evneren.gugu.modules.achievement.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.modules.user.api.GainMedalRewardApi;
import com.evneren.gugu.modules.user.api.GetMedalInfoApi;
import com.evneren.gugu.modules.user.domain.GainMedalReward;
import com.evneren.gugu.modules.user.domain.Medal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.share.SharePlatform;

import java.util.HashMap;

public class MedalShareDialog extends BaseDialog implements GetMedalInfoApi.IGetMedalInfoApi {

    /**
     * Both ids are fixed at construction. Every fetchData call and the reward request reuse them,
     * so retries and the reload after a reward always target the same medal.
     */
    private final String mUserId;
    private final int mMedalId;

    private SimpleDraweeView mMedalImage;
    private UserAvatar mUserIcon;
    private UserLevelView mUserLevel;
    private TextView mNickName;
    private TextView mMedalDesc;

    private View mShareQQ;
    private View mShareQzone;
    private View mShareWechat;
    private View mShareMoment;
    private View mShareWeibo;

    private ComicLoadingWidget mLoadingView;

    /**
     * Stays null until the first successful medal load and is rebuilt on each later load. The
     * share buttons read it only when clicked.
     */
    private ShareUtil.ShareModel mShareModel;

    private GetMedalInfoApi mGetMedalInfoApi;
    private GainMedalRewardApi mGainMedalRewardApi;

    /**
     * Optional observer set through setOnShareListener. Each callback below checks it for null
     * before forwarding, so the dialog also works without one.
     */
    private OnShareListener mShareListenerDelegate;
    /**
     * One callback serves all five platforms. Only the success branch goes on to claim the reward
     * through notifySuccess; failure and cancel just forward and show a toast.
     */
    private SharePlatform.ShareActionCallback mShareListener = new SharePlatform.ShareActionCallback() {
        @Override
        public void onShareActionSuccess(String platforms, HashMap<String, String> shareExtra) {
            if (mShareListenerDelegate != null) {
                mShareListenerDelegate.onShareSuccess(platforms);
            }
            ToastUtils.show(R.string.share_completed);
            notifySuccess();
        }

        @Override
        public void onShareActionFail(String s, int i, Throwable throwable) {
            if (mShareListenerDelegate != null) {
                mShareListenerDelegate.onShareFailed(throwable.getMessage());
            }
            ToastUtils.show(R.string.share_failed);
        }

        @Override
        public void onShareActionCancel(String s) {
            if (mShareListenerDelegate != null) {
                mShareListenerDelegate.onCancel();
            }
            ToastUtils.show(R.string.share_canceled);
        }
    };

    /**
     * The order matters: the content view must be set before initView looks up views, and initView
     * must run before fetchData because showLoading uses mLoadingView. The width is 290 dp
     * converted to pixels, and the height wraps the content.
     */
    public MedalShareDialog(Context context, String userId, int medalId) {
        super(context);
        mUserId = userId;
        mMedalId = medalId;
        setContentView(R.layout.dialog_medal_share);
        setWidthAndHeight(DisplayUtils.dp2px(290), ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
        fetchData();
    }

    private void initView() {
        mMedalImage = (SimpleDraweeView) findViewById(R.id.imageViewMedalIcon);
        mUserIcon = (UserAvatar) findViewById(R.id.user_avatar);
        mUserLevel = (UserLevelView) findViewById(R.id.user_level);
        mNickName = (TextView) findViewById(R.id.textViewName);
        mMedalDesc = (TextView) findViewById(R.id.textViewContent);

        mShareQQ = findViewById(R.id.share_qq);
        mShareQzone = findViewById(R.id.share_qq_zone);
        mShareWechat = findViewById(R.id.share_wechat);
        mShareMoment = findViewById(R.id.share_wechat_moment);
        mShareWeibo = findViewById(R.id.share_sina);

        bindShareEvent();

        mLoadingView = (ComicLoadingWidget) findViewById(R.id.loading_view);
    }

    private void bindShareEvent() {
        ShareClickListener listener = new ShareClickListener();
        mShareQQ.setOnClickListener(listener);
        mShareQzone.setOnClickListener(listener);
        mShareWechat.setOnClickListener(listener);
        mShareMoment.setOnClickListener(listener);
        mShareWeibo.setOnClickListener(listener);
    }

    /**
     * Called only with a non-null medal from the success callback, so the shared model and the
     * displayed card come from the same medal. The avatar is drawn in its VIP form only when
     * getIs_vip() returns exactly 1; any other value, such as 0 or 2, passes false.
     */
    private void setMedalData(@NonNull Medal medal) {
        mShareModel = ShareUtil.ShareModel.createMedalShareModel(medal);

        mMedalImage.setImageURI(TPUtil.parseImg(medal.getImage(), 164, 140));
        mUserIcon.setUserAvatar(medal.getIs_vip() == 1,
                TPUtil.parseAvatarForSize(medal.getAvatar(), ScreenUtil.dpToPx(40f))
        );
        mUserIcon.setIdentity(medal.getIdentityLevel());
        mUserLevel.setLevel(medal.getUserLevel());
        mNickName.setText(medal.getNickname());
        HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();
        htmlStringBuilder.appendStr(medal.getContent());
        mMedalDesc.setText(htmlStringBuilder.build());
    }

    public void setOnShareListener(OnShareListener onShareListener) {
        mShareListenerDelegate = onShareListener;
    }

    /**
     * Serves the first load, the retry button and the reload after a reward. Each call shows the
     * loading state again and registers this dialog as the callback, so the result arrives in
     * onGetMedalInfoApiSuccess or onGetMedalInfoApiFail.
     */
    private void fetchData() {
        if (mGetMedalInfoApi == null) {
            mGetMedalInfoApi = new GetMedalInfoApi(getOwnerActivity());
        }
        showLoading();
        mGetMedalInfoApi.getGetMedalInfo(mUserId, mMedalId, this);
    }

    @Override
    public void onGetMedalInfoApiSuccess(Medal data) {
        // A success with no medal is treated like a failure, so the retry view appears instead of
        // an empty card.
        if (data != null) {
            setMedalData(data);
            showLoadingSuccess();
        } else {
            showLoadingFailed();
        }
    }

    @Override
    public void onGetMedalInfoApiFail(String msg) {
        showLoadingFailed();
    }

    private void showLoading() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingView.setComicLoading(0, 0, 0);
    }

    private void showLoadingSuccess() {
        if (mLoadingView.getVisibility() != View.GONE) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Attaches a fresh retry listener on every failure. Tapping it calls fetchData, which switches
     * the widget back to its loading state.
     */
    private void showLoadingFailed() {
        if (mLoadingView.getVisibility() != View.VISIBLE) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mLoadingView.setComicLoading(1, 0, 0);
        mLoadingView.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                fetchData();
            }
        });
    }

    /**
     * Reads mShareModel at click time, so it shares the most recently loaded medal. A view id
     * outside the five cases shares nothing, but the dialog is still dismissed.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ShareUtil.ShareModel data = mShareModel;
            switch (v.getId()) {
                case R.id.share_wechat:
                    ShareUtil.shareWeChat(data, mShareListener);
                    break;
                case R.id.share_wechat_moment:
                    ShareUtil.shareWeChatMoment(data, mShareListener);
                    break;
                case R.id.share_qq:
                    ShareUtil.shareQQ(data, mShareListener);
                    break;
                case R.id.share_qq_zone:
                    ShareUtil.shareQQZone(data, mShareListener);
                    break;
                case R.id.share_sina:
                    ShareUtil.shareWeibo(mShareModel, mShareListener);
                    break;
            }
            // The dialog closes once the share call returns, whatever the share's outcome.
            dismiss();
        }
    }

    /**
     * Runs only after a successful share. It requests the reward for mMedalId and reloads the
     * medal on success; a failed reward request is dropped without a message.
     */
    private void notifySuccess() {
        if (mGainMedalRewardApi == null) {
            mGainMedalRewardApi = new GainMedalRewardApi(getOwnerActivity());
        }
        mGainMedalRewardApi.getGetMedalInfo(mMedalId, new GainMedalRewardApi.IGainMedalRewardApi() {
            @Override
            public void onGainMedalRewardApiSuccess(GainMedalReward data) {
                fetchData();
            }

            @Override
            public void onGainMedalRewardApiFail(String msg) {
            }
        });
    }

    public interface OnShareListener {

        /**
         * 分享成功
         *
         * @param platform 分享的平台 {@link com.evneren.lib.share.SharePlatform}
         */
        void onShareSuccess(String platform);

        /**
         * 分享出错
         *
         * @param msg 出错时给出的错误信息
         */
        void onShareFailed(String msg);

        /**
         * 取消分享
         */
        void onCancel();
    }
}
