/*
 * Connects the WeChat SDK's event callbacks to the WechatSharePlatform registered under its NAME,
 * and closes the hosting activity afterwards. The activity hands each intent in through
 * onAttachCreate or onAttachNewIntent. The platform's handleIntent gives the SDK this same handler
 * for its onReq and onResp calls, which forward to the platform and then finish the activity if it
 * is still alive. The platform is looked up again on every call rather than cached.
 */
package com.evneren.lib.share.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evneren.lib.share.Share;
import com.evneren.lib.share.SharePlatform;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

public class WechatEventHandler implements IWXAPIEventHandler {

    /**
     * Held weakly so this handler does not keep the activity reachable; get() may return null once
     * it is collected, which onReq and onResp check.
     */
    private WeakReference<Activity> mActivityRef;

    public WechatEventHandler(Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void onAttachCreate(@Nullable Bundle savedInstanceState, Intent intent) {
        // With no WeChat platform registered, the intent is dropped and handleIntent is never
        // called.
        WechatSharePlatform sharePlatform = getWechatSharePlatform();
        if (sharePlatform != null) {
            sharePlatform.handleIntent(intent, this);
        }
    }

    @Nullable
    private WechatSharePlatform getWechatSharePlatform() {
        SharePlatform sharePlatform = Share.getSharePlatform(WechatSharePlatform.NAME);
        // instanceof also rejects null, so a missing registration and a platform of another type
        // both give null.
        if (sharePlatform instanceof WechatSharePlatform) {
            return (WechatSharePlatform) sharePlatform;
        }
        return null;
    }

    public void onAttachNewIntent(Intent intent) {
        WechatSharePlatform sharePlatform = getWechatSharePlatform();
        if (sharePlatform != null) {
            sharePlatform.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        WechatSharePlatform sharePlatform = getWechatSharePlatform();
        if (sharePlatform != null) {
            sharePlatform.handleReq(req);
        }
        // Finishes whether or not a platform was found; the isFinishing check avoids calling
        // finish on an activity already closing.
        Activity activity = mActivityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Same order as onReq: forward the response to the platform first, then close the
        // activity.
        WechatSharePlatform sharePlatform = getWechatSharePlatform();
        if (sharePlatform != null) {
            sharePlatform.handleResp(resp);
        }
        Activity activity = mActivityRef.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
