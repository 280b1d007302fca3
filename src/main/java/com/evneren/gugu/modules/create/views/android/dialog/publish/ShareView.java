/*
 * Shows a bottom panel of share targets (WeChat, Moments, QQ, QZone, Sina Weibo) plus copy-link
 * and cancel buttons. On each click it records an analytics event chosen by the current mode and
 * the button, then passes the share model to ShareUtil along with one reused ShareListener. If a
 * prepare listener is set, the click is held back instead: the view is stored, prepareShare() is
 * called, and the host calls clickShare() when ready to replay it. ShareListener reports success
 * to the IOnekeyShare callback and to per-platform analytics.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ShareView extends FrameLayout implements View.OnClickListener{
    /**
     * Mode values only choose which analytics event onClick records. Because onClick switches on
     * the string's contents, a mode outside these five still shares but records no per-button
     * event.
     */
    public static final String MODE_MINE = "mine";
    public static final String MODE_OTHER = "other";
    public static final String MODE_NEWS = "new";
    public static final String MODE_TOPIC = "topic";
    public static final String MODE_SERIALIZE = "serialize";
    /**
     * Defaults to MODE_OTHER, so a view whose mode is never set records the "other" events.
     */
    private String mMode = MODE_OTHER;
    /**
     * Optional; when set, it is notified only from ShareListener.onComplete, not on error or
     * cancel.
     */
    private IOnekeyShare mIOneKeyShare;

    public void setmIOneKeyShare(IOnekeyShare mIOneKeyShare) {
        this.mIOneKeyShare = mIOneKeyShare;
    }

    /**
     * Holds the button whose click was deferred while a prepare listener was set; clickShare()
     * replays it and then clears it.
     */
    private View mCurrentClickView;

    /**
     * Implemented by hosts that must do work, such as loading data, before sharing; they signal
     * completion by calling clickShare().
     */
    public interface SharePrePareListener {
        void prepareShare();
    }

    private SharePrePareListener mPrepareListener;
    /**
     * When null at click time, onClick fills it with ShareModel.createTestData() before sharing.
     */
    private ShareUtil.ShareModel mShareModel;
    /**
     * Created lazily on the first direct click and reused for every later share from this view.
     */
    private PlatformActionListener mShareListener;

    public SharePrePareListener getmPrepareListener() {
        return mPrepareListener;
    }

    /**
     * While this listener is non-null, every button click is deferred, including copy link and
     * cancel.
     */
    public void setmPrepareListener(SharePrePareListener mPrepareListener) {
        this.mPrepareListener = mPrepareListener;
    }

    public interface CopyLinkListener{
        void onCopyLink(String url);
    }

    public CancelListener getmCancelListener() {
        return mCancelListener;
    }

    public void setmCancelListener(CancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    public interface CancelListener {
        void onCancel();
    }

    private CancelListener mCancelListener;

    private View mCancel;

    public ShareView(Context context) {
        super(context);
        initView();
    }

    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, hence the
     * annotation.
     */
    @TargetApi(21)
    public ShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Run by every constructor, so the child buttons and mCancel are always present once
     * construction finishes. Each button routes to this view's onClick, which tells them apart by
     * view id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_share, this);
        findViewById(R.id.share_weichat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_moment).setOnClickListener(this);
        findViewById(R.id.share_qq_zone).setOnClickListener(this);
        findViewById(R.id.share_copy_link).setOnClickListener(this);
        mCancel= findViewById(R.id.share_cancel);
        mCancel.setOnClickListener(this);
    }
    /**
     * Uses GONE rather than INVISIBLE, so the cancel button takes up no layout space.
     */
    public void hideCancel(){
        mCancel.setVisibility(GONE);
    }

    public String getmMode() {
        return mMode;
    }

    /**
     * Must not be null while clicks can arrive: onClick switches on this string, and a switch on a
     * null String throws NullPointerException.
     */
    public void setmMode(String mMode) {
        this.mMode = mMode;
    }

    public ShareUtil.ShareModel getmShareModel() {
        return mShareModel;
    }

    public void setmShareModel(ShareUtil.ShareModel mShareModel) {
        this.mShareModel = mShareModel;
    }

    @Override
    public void onClick(View v) {
        // The deferred path does not check the button id, so even cancel waits for preparation.
        if (mPrepareListener != null) {
            // Remember the click; it is replayed by clickShare() once preparation is done
            mCurrentClickView = v;
            mPrepareListener.prepareShare();
        } else {
            if (mShareModel == null) {
                mShareModel = ShareUtil.ShareModel.createTestData();
            }
            if (mShareListener == null) {
                mShareListener = new ShareListener();
            }
            switch (v.getId()) {
                case R.id.share_qq:
                    // Each platform case first records an event for the mode and then shares. For
                    // example, mode MODE_NEWS with the QQ button records UM_A223 and then calls
                    // shareQQ.
                    switch (mMode) {
                        case MODE_MINE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A121);
                            break;
                        case MODE_OTHER:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A87);
                            break;
                        case MODE_NEWS:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A223);
                            break;
                        case MODE_TOPIC:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A231);
                            break;
                        case MODE_SERIALIZE:
                            // Serialize mode records the same action id for every platform and
                            // tells them apart with a "shareTo" parameter holding the platform's
                            // display label.
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A453, "shareTo", "QQ");
                            break;
                    }

                    ShareUtil.get().shareQQ(mShareModel, mShareListener);
                    break;
                case R.id.share_qq_zone:
                    switch (mMode) {
                        case MODE_MINE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A124);
                            break;
                        case MODE_OTHER:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A88);
                            break;
                        case MODE_NEWS:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A244);
                            break;
                        case MODE_TOPIC:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A245);
                            break;
                        case MODE_SERIALIZE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A453, "shareTo", "QQ空间");
                            break;
                    }
                    ShareUtil.get().shareQQZone(mShareModel, mShareListener);
                    break;
                case R.id.share_sina:
                    switch (mMode) {
                        case MODE_MINE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A123);
                            break;
                        case MODE_OTHER:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A85);
                            break;
                        case MODE_NEWS:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A224);
                            break;
                        case MODE_TOPIC:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A232);
                            break;
                        case MODE_SERIALIZE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A453, "shareTo", "新浪微博");
                            break;
                    }
                    ShareUtil.get().shareSina(mShareModel, mShareListener);
                    break;
                case R.id.share_weichat:
                    switch (mMode) {
                        case MODE_MINE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A122);
                            break;
                        case MODE_OTHER:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A86);
                            break;
                        case MODE_NEWS:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A225);
                            break;
                        case MODE_TOPIC:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A233);
                            break;
                        case MODE_SERIALIZE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A453, "shareTo", "微信");
                            break;
                    }
                    ShareUtil.get().shareWeiChat(mShareModel, mShareListener);
                    break;
                case R.id.share_moment:
                    switch (mMode) {
                        case MODE_MINE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A125);
                            break;
                        case MODE_OTHER:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A89);
                            break;
                        case MODE_NEWS:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A226);
                            break;
                        case MODE_TOPIC:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A234);
                            break;
                        case MODE_SERIALIZE:
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A453, "shareTo", "朋友圈");
                            break;
                    }
                    // The result comes back asynchronously through mShareListener, which is a
                    // ShareListener instance.
                    ShareUtil.get().ShareWeiChatMoment(mShareModel, mShareListener);
                    break;
                case R.id.share_copy_link:
                    CreateUtils.trace(this, "copy link");
                    // Copies the model's URL directly; no ShareListener callback or platform
                    // analytics runs for this button.
                    TPUtil.copyToClipboardManager(mShareModel.getUrl(), getContext());
                    // Passes the copy-link tip string resource along with the trace message.
                    CreateUtils.trace(this, "copy link", getContext(), R.string.gugu_copy_link_tip);
                    break;
                // Cancel only notifies the host; this view does not hide itself.
                case R.id.share_cancel:
                    if (mCancelListener != null){
                        mCancelListener.onCancel();
                    }
                    break;
            }
        }
    }

    /**
     * Clears the prepare listener first so the replayed onClick takes the direct share branch
     * instead of calling prepareShare() again. The listener stays cleared, so later clicks share
     * at once unless the host sets it again.
     */
    public void clickShare() {
        mPrepareListener = null;
        // Null when no click was deferred, so calling clickShare() at that point only turns off
        // deferral.
        if (mCurrentClickView != null) {

            onClick(mCurrentClickView);
            // Cleared after the replay so that a second clickShare() does not share twice.
            mCurrentClickView = null;
        }
    }

    /**
     * An inner (non-static) class so that it can reach mIOneKeyShare, getContext() and
     * umengAnalyticsShare of the owning view.
     */
    public class ShareListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // The host callback runs before analytics and the success trace, and only when it is
            // set.
            if(mIOneKeyShare!=null){
                mIOneKeyShare.onShareComplete();
            }
            umengAnalyticsShare(platform);

            CreateUtils.trace(ShareView.this, "share success" + i, getContext(), R.string.share_completed);
        }
        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // The first trace carries the error code and the failure string resource; the second
            // records the throwable itself.
            CreateUtils.trace(ShareView.this, "share error=" + i, getContext(), R.string.share_failed);
            CreateUtils.trace(ShareView.this, "share error=" + throwable);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            // Cancellation only records a trace with the canceled string resource; mIOneKeyShare
            // is not notified.
            CreateUtils.trace(ShareView.this, "share cancel=" + i, getContext(), R.string.share_canceled);
        }
    }

    /**
     * 友盟统计分享情况
     */
    public void umengAnalyticsShare(Platform platform){
        // The general event records the platform name for any non-null name. A name matching none
        // of the five constants gets only this general event.
        String platformName = platform.getName();
        if(platformName!=null) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_71, "平台", platformName);

            // Names are compared with ShareSDK's platform NAME constants, so at most one
            // platform-specific event is recorded per completed share.
            if (SinaWeibo.NAME.equals(platformName)) {
                UmengTrackUtils.track(UMActionId.UM_20171030_26);
            } else if (QQ.NAME.equals(platformName)) {
                UmengTrackUtils.track(UMActionId.UM_20171030_22);
            } else if (QZone.NAME.equals(platformName)) {
                UmengTrackUtils.track(UMActionId.UM_20171030_23);
            } else if (Wechat.NAME.equals(platformName)) {
                UmengTrackUtils.track(UMActionId.UM_20171030_24);
            } else if (WechatMoments.NAME.equals(platformName)) {
                UmengTrackUtils.track(UMActionId.UM_20171030_25);
            }
        }
    }
}
