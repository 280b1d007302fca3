/*
 * Header for a drama serial viewer page, built on ViewerHeaderView, that adds a row of comment,
 * like and reward buttons and fills them from an ArtSerialInfo. setUiData binds the counts and
 * click handlers. Every button first sends logged-out users to the welcome screen. Comment and
 * reward taps go to the OnActionListener, while a like is posted to the server here and bumps the
 * shown count when the request succeeds. Analytics events are sent for likes, follows and avatar
 * taps.
 */
package com.evneren.gugu.modules.drama.serial.detail;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.module.comic.serials.view.ViewerHeaderView;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class DramaReviewHeaderView extends ViewerHeaderView {

    private View         mCommentBtn;
    private TextView     mCommentNumText;
    private View         mLikeBtn;
    private TextView     mLikeNumText;
    private View         mRewardBtn;
    private TextView     viewNum;
    private TextView     likeNum;
    private OnActionListener mOnActionListener;

    public DramaReviewHeaderView(Context context) {
        this(context, null);
    }

    public DramaReviewHeaderView(Context context,
                                 @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DramaReviewHeaderView(Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The row is inflated without attaching it, so it can be placed at a chosen index below.
        View btnsView = LayoutInflater.from(context).inflate(R.layout.v_drama_header_viewer_btns, this, false);
        mCommentBtn = btnsView.findViewById(R.id.comment_btn);
        mCommentNumText = (TextView) btnsView.findViewById(R.id.comment_text);
        mLikeBtn = btnsView.findViewById(R.id.like_btn);
        mLikeNumText = (TextView) btnsView.findViewById(R.id.like_text);
        mRewardBtn = btnsView.findViewById(R.id.shang_btn);
        // insert the button row before the last child
        addView(btnsView, getChildCount() - 1);
        // These two are looked up on the whole header, not on the button row.
        viewNum = (TextView) findViewById(R.id.view_num);
        likeNum = (TextView) findViewById(R.id.like_num);
    }

    /**
     * A null info returns at once and leaves any earlier bindings in place. Each call installs new
     * listeners that capture this info.
     */
    public void setUiData(@Nullable final ArtSerialInfo info) {
        if (info == null) {
            return;
        }
        rewardView.setVisibility(View.GONE);
        setData(info);
        // The view named likeNum shows the serial's word count with a word icon, and viewNum shows
        // its view count.
        likeNum.setText(StringUtil.formatNumByChannelReport(info.wordNum));
        likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_word_white, 0, 0, 0);
        viewNum.setText(StringUtil.formatNumByChannelReport(info.viewNum));
        viewNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_view_white, 0, 0, 0);

        mCommentNumText.setText(String.valueOf(info.commentNum));
        mLikeNumText.setText(String.valueOf(info.likeNum));
        updateLikeState(info.isLiked());
        mCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), false);
                    return;
                }
                if (mOnActionListener != null) {
                    mOnActionListener.onCommentClick(v, info);
                }
            }
        });
        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            // Each call to setUiData makes a new listener, so this flag restarts from
            // info.isLiked() on each rebind.
            private boolean mLiked = info.isLiked();

            @Override
            public void onClick(View v) {
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), false);
                    return;
                }
                // The liked flag starts from the bound info and is kept here after a like.
                likeDramaSerial(mLiked, info.groupId);
                mLiked = true;
            }
        });
        mRewardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(getContext(), false);
                    return;
                }
                if (mOnActionListener != null) {
                    mOnActionListener.onRewardClick(v, info);
                }
            }
        });
    }

    /**
     * Does nothing when already liked. Otherwise the liked icon is set before the request is sent.
     */
    private void likeDramaSerial(boolean isLiked, @NonNull String groupId) {
        if (isLiked) {
            return;
        }
        updateLikeState(true);
        Request.build("?m=Api&c=ChumanDramaGroup&a=like_drama_group")
                .setMethod(1)
                .addBodyParams("group_id", groupId)
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) {
                        AnalyticsUtil.trackEvent("sy90");
                        // The shown count is parsed and raised by one, so "12" becomes "13". Text
                        // that is not a plain integer is left as it is.
                        String text = mLikeNumText.getText().toString();
                        try {
                            int rawNum = Integer.valueOf(text);
                            mLikeNumText.setText(String.valueOf(rawNum + 1));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // The error message is shown as a toast.
                        ToastUtil.makeToast(throwable.getMessage());
                    }
                });
    }

    private void updateLikeState(boolean isLiked) {
        if (isLiked) {
            mLikeNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like_pre, 0, 0, 0);
        } else {
            mLikeNumText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_like_nor, 0, 0, 0);
        }
    }

    @Override
    protected void openBelongChannel(String channelId) {
        // Opens the channel list for the serial's channel, passing 2 as the last argument.
        ComicBelongChannelListActivityController.read(new ContextProxy(getContext()),
                channelId,
                2);
    }

    @Override
    protected void tractFollow(boolean followed) {
        // The follow event is tracked only when following, not when unfollowing.
        if (followed) {
            AnalyticsUtil.trackEvent("sy81");
        }
    }

    @Override
    protected void trackAvatarClick() {
        AnalyticsUtil.trackEvent("sy80");
    }

    public void setOnActionListener(OnActionListener listener) {
        this.mOnActionListener = listener;
    }

    /**
     * Callbacks fire only for logged-in users and only when a listener has been set.
     */
    public interface OnActionListener {
        void onCommentClick(View v, @NonNull ArtSerialInfo info);

        void onRewardClick(View v, @NonNull ArtSerialInfo info);
    }

}
