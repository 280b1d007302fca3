/*
 * Presents six share target buttons and a cancel button, and turns a tap into an analytics event
 * plus a call to the matching ShareUtil method with the current ShareModel and result listener.
 * Each target has one event per mode, chosen by mMode, which defaults to MODE_OTHER. An optional
 * SharePrePareListener can defer a tap: onClick stores the tapped view and calls prepareShare, and
 * clickShare later replays it. Results go to the PlatformActionListener the host sets, or else to
 * the built-in ShareListener, which only reports a message.
 */
package com.evneren.gugu.create.views.android.view.edit.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ShareUtil;
import com.evneren.gugu.utils.TPUtil;

import java.util.HashMap;

public class ShareView extends FrameLayout implements View.OnClickListener {

    /**
     * Mode values compared in onClick's string switches to pick analytics events. setmMode accepts
     * any String, and a value outside these four still shares but logs no event.
     */
    public static final String MODE_MINE = "mine";
    public static final String MODE_OTHER = "other";
    public static final String MODE_NEWS = "new";
    public static final String MODE_TOPIC = "topic";
    private CancelListener mCancelListener;
    private PlatformActionListener mShareListener;
    /**
     * Must stay non-null, because a switch on a null String throws NullPointerException when a
     * platform button is tapped.
     */
    private String mMode = MODE_OTHER;
    private SharePrePareListener mPrepareListener;
    /**
     * The tap held back while a prepare listener is active; clickShare replays it.
     */
    private View mCurrentClickView;
    private ShareUtil.ShareModel mShareModel;
    /**
     * Created once in initView and reused for every share.
     */
    private ShareUtil mShareUtil;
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every target button and the cancel button route to this view's onClick, so their ids in
     * view_share must match the cases there.
     */
    private void initView() {
        mShareUtil = new ShareUtil(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.view_share, this);
        findViewById(R.id.share_weichat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_moment).setOnClickListener(this);
        findViewById(R.id.share_qq_zone).setOnClickListener(this);
        findViewById(R.id.share_copy_link).setOnClickListener(this);
        mCancel = findViewById(R.id.share_cancel);
        mCancel.setOnClickListener(this);
    }

    /**
     * GONE removes the cancel button from the layout entirely rather than leaving a gap.
     */
    public void hideCancel() {
        mCancel.setVisibility(GONE);
    }

    public SharePrePareListener getmPrepareListener() {
        return mPrepareListener;
    }

    public void setmPrepareListener(SharePrePareListener mPrepareListener) {
        this.mPrepareListener = mPrepareListener;
    }

    public CancelListener getmCancelListener() {
        return mCancelListener;
    }

    public void setmCancelListener(CancelListener mCancelListener) {
        this.mCancelListener = mCancelListener;
    }

    public PlatformActionListener getmShareListener() {
        return mShareListener;
    }

    public void setmShareListener(PlatformActionListener mShareListener) {
        this.mShareListener = mShareListener;
    }

    public String getmMode() {
        return mMode;
    }

    public void setmMode(String mMode) {
        this.mMode = mMode;
    }

    /**
     * Fallback result handler, installed only when no host listener was set. It just reports a
     * message that includes the platform's action code i.
     */
    public class ShareListener implements PlatformActionListener {

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            CreateUtils.trace(ShareView.this,"share success" + i, getContext(), R.string.share_completed);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            CreateUtils.trace(ShareView.this,"share error=" + i, getContext(), R.string.share_failed);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            CreateUtils.trace(ShareView.this,"share cancel=" + i, getContext(), R.string.share_canceled);
        }
    }

    public ShareUtil.ShareModel getmShareModel() {
        return mShareModel;
    }

    public void setmShareModel(ShareUtil.ShareModel mShareModel) {
        this.mShareModel = mShareModel;
    }

    @Override
    public void onClick(View v) {
        // While a prepare listener is set, every tap is held back here, including copy link and
        // cancel. Only the last tapped view is kept, so two taps before clickShare replay just the
        // second.
        if (mPrepareListener != null) {
            mCurrentClickView = v;
            mPrepareListener.prepareShare();
            return;
        }
        // Without a model from the host, a fixed default one is built and kept for later taps.
        if (mShareModel == null) {
            mShareModel = new ShareUtil.ShareModel();
            mShareModel.setmTitle("测试");
            mShareModel.setmDescription("test test");
            mShareModel.setmThumbUrl("http://firicon.fir.im/f563b56bd78b328ba6b707cb7431b9da64c297a2");
            mShareModel.setmUrl("http://fir.im/m2u3");
        }
        // Created lazily and then kept; a listener set later with setmShareListener replaces it.
        if (mShareListener == null) {
            mShareListener = new ShareListener();
        }
        switch (v.getId()) {
            case R.id.share_weichat:
                // Each target follows the same pattern: log the event for the current mode, then
                // hand off to ShareUtil. For example, MODE_MINE on the QQ button logs UM_A121 and
                // calls shareQQ.
                switch (mMode) {
                    case MODE_MINE:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A122);
                        break;
                    case MODE_NEWS:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A225);
                        break;
                    case MODE_OTHER:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A86);
                        break;
                    case MODE_TOPIC:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A233);
                        break;
                }
                mShareUtil.shareWeiChat(mShareModel, mShareListener);
                break;
            case R.id.share_qq:
                switch (mMode) {
                    case MODE_MINE:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A121);
                        break;
                    case MODE_NEWS:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A223);
                        break;
                    case MODE_OTHER:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A87);
                        break;
                    case MODE_TOPIC:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A231);
                        break;
                }
                mShareUtil.shareQQ(mShareModel, mShareListener);
                break;
            case R.id.share_sina:
                switch (mMode) {
                    case MODE_MINE:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A123);
                        break;
                    case MODE_NEWS:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A224);
                        break;
                    case MODE_OTHER:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A85);
                        break;
                    case MODE_TOPIC:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A232);
                        break;
                }
                mShareUtil.shareSina(mShareModel, mShareListener);
                break;
            case R.id.share_moment:
                switch (mMode) {
                    case MODE_MINE:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A125);
                        break;
                    case MODE_NEWS:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A226);
                        break;
                    case MODE_OTHER:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A89);
                        break;
                    case MODE_TOPIC:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A234);
                        break;
                }
                mShareUtil.ShareWeiChatMoment(mShareModel, mShareListener);
                break;
            case R.id.share_qq_zone:
                switch (mMode) {
                    case MODE_MINE:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A124);
                        break;
                    case MODE_NEWS:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A244);
                        break;
                    case MODE_OTHER:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A88);
                        break;
                    case MODE_TOPIC:
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A245);
                        break;
                }

                mShareUtil.shareQQZone(mShareModel, mShareListener);
                break;
            case R.id.share_copy_link:
                CreateUtils.trace(this,"copy link");
                // mShareModel is non-null here because of the default built above; the copied text
                // is the model's URL.
                TPUtil.copyToClipboardManager(mShareModel.getmUrl(), getContext());
                CreateUtils.trace(this,"copy link", getContext(), R.string.gugu_copy_link_tip);
                break;
            case R.id.share_cancel:
                // Cancel only notifies the listener; the view itself hides or resets nothing.
                if (mCancelListener != null) {
                    mCancelListener.onCancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the title view on each call, so the layout must contain the id title.
     */
    public void hideTitle(){
        findViewById(R.id.title).setVisibility(GONE);
    }

    /**
     * Clears the prepare listener first, or the replayed onClick would store the view and call
     * prepareShare again instead of sharing. The clearing lasts, so later taps share at once until
     * setmPrepareListener is called again. With no stored tap, this only clears the listener.
     */
    public void clickShare() {
        mPrepareListener = null;
        if (mCurrentClickView != null) {
            onClick(mCurrentClickView);
            // Cleared after the replay so that a second clickShare does not share twice.
            mCurrentClickView = null;
        }
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Implemented by a host that prepares content before sharing; the held tap proceeds only when
     * clickShare is called.
     */
    public interface SharePrePareListener {
        void prepareShare();
    }

    public interface CopyLinkListener {
        void onCopyLink(String url);
    }
}
