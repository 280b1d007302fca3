/*
 * Presents five share buttons (WeChat, QQ, Weibo, WeChat Moments, QQ Zone) inside a FrameLayout
 * and hands a click on any of them to the matching ShareUtil call. Every constructor inflates the
 * same layout through initView, so the buttons are wired however the view is created. A click
 * falls back to the app-wide share model when none was set. All platforms report through one
 * ShareListener; only a success reaches the external OnShareResultListener, while failure and
 * cancel end in a toast and a log line.
 */
package com.evneren.gugu.modules.create.views.android.dialog.publish;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.share.SharePlatform;

import java.util.HashMap;

/**
 * 描述.作品的分享界面
 */
public class CreationShareView extends FrameLayout implements View.OnClickListener {
    private OnShareResultListener onShareResultListener;
    private ShareUtil.ShareModel shareModel;
    private SharePlatform.ShareActionCallback mShareListener;

    public CreationShareView(Context context) {
        super(context);
        initView();
    }

    public CreationShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CreationShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreationShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, so the
     * findViewById calls below resolve against them; every button shares this view as click
     * listener and onClick tells them apart by id.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v_creation_share, this);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_sina).setOnClickListener(this);
        findViewById(R.id.share_moment).setOnClickListener(this);
        findViewById(R.id.share_qq_zone).setOnClickListener(this);
    }

    public OnShareResultListener getOnShareResultListener() {
        return onShareResultListener;
    }

    public void setOnShareResultListener(OnShareResultListener onShareResultListener) {
        this.onShareResultListener = onShareResultListener;
    }

    public ShareUtil.ShareModel getShareModel() {
        return shareModel;
    }

    public void setShareModel(ShareUtil.ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    @Override
    public void onClick(View v) {
        // The default is stored in the field, so later clicks reuse it until setShareModel
        // replaces it.
        if (null == shareModel)
            shareModel = ShareUtil.ShareModel.createAppShareModel();

        // Created on the first click and reused for every later share, whichever platform is
        // picked.
        if (null == mShareListener)
            mShareListener = new ShareListener();

        switch (v.getId()) {
            case R.id.share_moment:
                ShareUtil.shareWeChatMoment(shareModel, mShareListener);
                break;
            case R.id.share_qq:
                ShareUtil.shareQQ(shareModel, mShareListener);
                break;
            case R.id.share_qq_zone:
                ShareUtil.shareQQZone(shareModel, mShareListener);
                break;
            case R.id.share_sina:
                ShareUtil.shareWeibo(shareModel, mShareListener);
                break;
            case R.id.share_wechat:
                ShareUtil.shareWeChat(shareModel, mShareListener);
                break;
            default:
                break;
        }
    }

    /**
     * Reads onShareResultListener from the outer view when a callback arrives, so a listener set
     * after the click but before the result still hears about a success.
     */
    private class ShareListener implements SharePlatform.ShareActionCallback {

        @Override
        public void onShareActionSuccess(String platform, HashMap<String, String> errMap) {
            if (onShareResultListener != null) {
                onShareResultListener.onShareComplete(platform);
            }
            ToastUtils.show(R.string.share_completed);
            LogUtils.d("share success");
        }

        @Override
        public void onShareActionFail(String platform, int errcode, Throwable t) {
            ToastUtils.show(R.string.share_failed);
            LogUtils.d("share error=" + errcode);
            LogUtils.e(t);
        }

        @Override
        public void onShareActionCancel(String platform) {
            ToastUtils.show(R.string.share_canceled);
            LogUtils.d("share cancel");
        }
    }
}
