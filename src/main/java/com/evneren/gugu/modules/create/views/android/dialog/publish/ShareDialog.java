/*
 * Shows a fixed-width share dialog with five platform buttons plus copy-link and cancel, and acts
 * as the share callback itself. A platform click reports the platform's display name to analytics
 * when a processor is set, remembers the ShareSDK platform name, and hands the share model to
 * ShareUtil with this dialog as callback. A success dismisses the dialog and then notifies, in
 * order, the result listener, IOnekeyShare, IOnekeySharePlatform and analytics. Failure and cancel
 * notify only the result listener and leave the dialog open. When no share model is set, the
 * app-wide one is used.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.share.SharePlatform;

import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareDialog extends BaseDialog implements View.OnClickListener, SharePlatform.ShareActionCallback {

    private View tvCancel;
    private ShareUtil.ShareModel shareModel;
    private OnShareResultListener onShareResultListener;
    private AnalyticsProcessor analyticsProcessor;
    private IOnekeyShare mIOneKeyShare;
    private IOnekeySharePlatform iOnekeySharePlatform;
    // ShareSDK name of the platform last clicked, handed to iOnekeySharePlatform on success
    private String sharePlatformName;
    // ShareView.MODE_*: whose content is shared
    private String mode = ShareView.MODE_OTHER;

    public ShareDialog(Context context) {
        super(context);

        setContentView(R.layout.view_share);
        // Width is fixed at 280 dp converted to pixels; height follows the content.
        setWidthAndHeight(DisplayUtils.dp2px(280), ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_moment).setOnClickListener(this);
        findViewById(R.id.share_qq_zone).setOnClickListener(this);
        findViewById(R.id.share_copy_link).setOnClickListener(this);
        tvCancel = findViewById(R.id.share_cancel);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The default is kept in the field, so the copy-link branch below always has a model to
        // read the URL from.
        if (null == shareModel)
            shareModel = ShareUtil.ShareModel.createAppShareModel();

        switch (v.getId()) {
            case R.id.share_moment:
                if (null != analyticsProcessor)
                    analyticsProcessor.onClickSharePlatform(ResourcesUtils.getString(R.string.gugu_share_monent));

                // Saved before the share starts so onShareActionSuccess can look up the matching
                // ShareSDK Platform for iOnekeySharePlatform.
                sharePlatformName = WechatMoments.NAME;
                ShareUtil.shareWeChatMoment(shareModel, this);
                break;
            case R.id.share_qq:
                if (null != analyticsProcessor)
                    analyticsProcessor.onClickSharePlatform(ResourcesUtils.getString(R.string.gugu_share_qq));

                sharePlatformName = QQ.NAME;
                ShareUtil.shareQQ(shareModel, this);
                break;
            case R.id.share_qq_zone:
                if (null != analyticsProcessor)
                    analyticsProcessor.onClickSharePlatform(ResourcesUtils.getString(R.string.gugu_share_qq_zone));

                sharePlatformName = QZone.NAME;
                ShareUtil.shareQQZone(shareModel, this);
                break;
            case R.id.share_sina:
                if (null != analyticsProcessor)
                    analyticsProcessor.onClickSharePlatform(ResourcesUtils.getString(R.string.gugu_share_sina));

                sharePlatformName = SinaWeibo.NAME;
                ShareUtil.shareWeibo(shareModel, this);
                break;
            case R.id.share_wechat:
                if (null != analyticsProcessor)
                    analyticsProcessor.onClickSharePlatform(ResourcesUtils.getString(R.string.gugu_share_wechat));

                sharePlatformName = Wechat.NAME;
                ShareUtil.shareWeChat(shareModel, this);
                break;
            // Copying does not go through ShareUtil's callback, so the dialog stays open and no
            // listener is notified.
            case R.id.share_copy_link:
                ShareUtil.copyTextToClipboard(shareModel.getUrl());
                ToastUtils.show(R.string.gugu_copy_link_tip);
                LogUtils.d("copy link");
                break;
            case R.id.share_cancel:
                // Cancel notifies the listener before the dialog is dismissed.
                if (null != onShareResultListener) {
                    onShareResultListener.onShareCancel();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setShareModel(ShareUtil.ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    /**
     * Only stores the model; showing the dialog is left to the caller.
     */
    public void onShowShare(ShareUtil.ShareModel shareModel) {
        setShareModel(shareModel);
    }

    /**
     * GONE removes the title from the layout, so it takes up no space.
     */
    public void hideTitle() {
        findViewById(R.id.title).setVisibility(View.GONE);
    }

    public void setmIOneKeyShare(IOnekeyShare mIOneKeyShare) {
        this.mIOneKeyShare = mIOneKeyShare;
    }

    public void setiOnekeySharePlatform(IOnekeySharePlatform iOnekeySharePlatform) {
        this.iOnekeySharePlatform = iOnekeySharePlatform;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setOnShareResultListener(OnShareResultListener onShareResultListener) {
        this.onShareResultListener = onShareResultListener;
    }

    public void setAnalyticsProcessor(AnalyticsProcessor analyticsProcessor) {
        this.analyticsProcessor = analyticsProcessor;
    }

    @Override
    public void onShareActionSuccess(String platform, HashMap<String, String> errMap) {
        ToastUtils.show(R.string.share_completed);
        LogUtils.d("分享成功 平台 = " + platform);

        // The dialog closes before any listener runs, so listeners see it already dismissed.
        dismiss();

        if (null != onShareResultListener) {
            onShareResultListener.onShareComplete(platform);
        }
        if (null != mIOneKeyShare) {
            mIOneKeyShare.onShareComplete();
        }
        if (null != iOnekeySharePlatform) {
            // Looks up the Platform from the name saved at the last platform click, not from the
            // platform argument.
            iOnekeySharePlatform.onShareComplete(ShareSDK.getPlatform(sharePlatformName));
        }

        if (null != analyticsProcessor)
            analyticsProcessor.onShareSuccess(platform);
    }

    @Override
    public void onShareActionFail(String platform, int errcode, Throwable t) {
        // The dialog stays open after a failure so another platform can be tried.
        if (null != onShareResultListener)
            onShareResultListener.onShareFail(platform);

        LogUtils.e(t);

        // Matches on the text of the exception's class name. An exception whose class name
        // contains WechatClientNotExistException, for example, gets the WeChat-unavailable toast;
        // anything else gets the generic failure toast.
        if (t.getClass().toString().contains("WechatClientNotExistException") ||
                t.getClass().toString().contains("WechatTimelineNotSupportedException") ||
                t.getClass().toString().contains("WechatFavoriteNotSupportedException")) {
            ToastUtils.show(R.string.wechat_client_inavailable);
        } else
            ToastUtils.show(R.string.share_failed);
    }

    @Override
    public void onShareActionCancel(String platform) {
        if (null != onShareResultListener)
            onShareResultListener.onShareCancel();

        ToastUtils.show(R.string.share_canceled);
        LogUtils.d("分享取消");
    }

    /**
     * Subclasses must handle platform clicks, which receive the localized button label.
     * onShareSuccess is optional, empty by default, and receives the platform string from the
     * share callback.
     */
    public static abstract class AnalyticsProcessor extends AnalyticsUtil.AnalyticsProcessor {
        public abstract void onClickSharePlatform(String platform);

        public void onShareSuccess(String platform) {
        }
    }
}
