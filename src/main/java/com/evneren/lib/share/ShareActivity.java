/*
 * Hosts the QQ and Weibo login and share flows, which need an Activity to launch their SDK screens
 * and receive results. The EXTRA_TYPE extra selects the flow. handleIntent first makes sure
 * external storage write permission is granted, then shows an optional loading UI and starts the
 * flow on the platform found through Share. Results come back through onActivityResult, which
 * routes QQ request codes to the QQ platform and everything else to the Weibo handlers kept in
 * fields. Weibo callbacks report to the platform, clear those fields and finish; a back press or
 * denied permission cancels the pending action.
 */
package com.evneren.lib.share;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.widget.TextView;

import com.evneren.lib.share.qq.QQSharePlatform;
import com.evneren.lib.share.weibo.WeiboSharePlatform;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class ShareActivity extends Activity {
    /**
     * Request code used to match the storage permission result.
     */
    private static final int REQUEST_CODE_PERMISSION = 3456;

    /**
     * Intent extra key whose value is one of the TYPE_ constants.
     */
    public static final String EXTRA_TYPE = "extra_type";
    public static final int TYPE_QQ_SHARE = 0;
    public static final int TYPE_QQ_AUTH = 1;
    public static final int TYPE_WEIBO_AUTH = 2;
    public static final int TYPE_WEIBO_SHARE = 3;

    /**
     * Kept in fields because the Weibo SDK result arrives later, in onActivityResult; the inner
     * callbacks null them after each outcome.
     */
    private SsoHandler mWbSsoHandler;
    private WbAuthListener mWbAuthListener;
    private WbShareHandler mWbShareHandler;
    private WbShareCallback mWbShareCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so cancelAction and the permission retry read the new type
        // rather than the one the activity started with.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Tells the platform about the cancellation before super.onBackPressed finishes the
        // activity.
        cancelAction();
        super.onBackPressed();
    }

    private void cancelAction() {
        // -1 matches no type, so nothing is cancelled when the extra is absent.
        int type = getIntent().getIntExtra(EXTRA_TYPE, -1);
        if (type == TYPE_QQ_SHARE || type == TYPE_QQ_AUTH) {
            // The names "QQ" and "weibo" must match the names the platforms are registered under
            // in Share.
            SharePlatform sharePlatform = Share.getSharePlatform("QQ");
            if (sharePlatform instanceof QQSharePlatform) {
                QQSharePlatform qqSharePlatform = (QQSharePlatform) sharePlatform;
                if (type == TYPE_QQ_AUTH) {
                    qqSharePlatform.cancelLogin();
                } else {
                    qqSharePlatform.cancelShare();
                }
            }
        } else if (type == TYPE_WEIBO_AUTH || type == TYPE_WEIBO_SHARE) {
            SharePlatform sharePlatform = Share.getSharePlatform("weibo");
            if (sharePlatform instanceof WeiboSharePlatform) {
                WeiboSharePlatform weiboSharePlatform = (WeiboSharePlatform) sharePlatform;
                if (type == TYPE_WEIBO_AUTH) {
                    weiboSharePlatform.onAuthCancel();
                } else {
                    weiboSharePlatform.onShareCancel();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK request codes
        if (requestCode == 11101 || requestCode == 10103 || requestCode == 10104) {
            // These codes are forwarded to the QQ platform; any other code is offered to the Weibo
            // handlers.
            SharePlatform sharePlatform = Share.getSharePlatform("QQ");
            if (sharePlatform instanceof QQSharePlatform) {
                ((QQSharePlatform) sharePlatform).onActivityResult(this, requestCode,
                        resultCode, data);
            }
        } else {
            // A pending auth takes precedence; the share handler is used only when no SSO handler
            // exists and a share callback is set.
            if (mWbSsoHandler != null) {
                mWbSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            } else if (mWbShareHandler != null && mWbShareCallback != null) {
                mWbShareHandler.doResultIntent(data, mWbShareCallback);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults (an interrupted request) or a denial cancels the action and closes
        // the activity. On a grant, the intent is handled again from the start.
        if (requestCode == REQUEST_CODE_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            handleIntent(getIntent());
        } else {
            cancelAction();
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        // Checked on every call, so a flow starts only once permission is held; handleIntent is
        // re-entered from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
            return;
        }
        // Any value other than the four types matches no case, so no flow is started.
        final int type = intent.getIntExtra(EXTRA_TYPE, -1);
        switch (type) {
            case TYPE_QQ_AUTH: {
                SharePlatform sharePlatform = Share.getSharePlatform("QQ");
                if (sharePlatform instanceof QQSharePlatform) {
                    // The loading UI is set before the flow starts, so it is visible while the QQ
                    // SDK works.
                    setUI(sharePlatform.getShareLoadingParams());
                    ((QQSharePlatform) sharePlatform).login(this);
                }
                break;
            }
            case TYPE_QQ_SHARE: {
                SharePlatform sharePlatform = Share.getSharePlatform("QQ");
                if (sharePlatform instanceof QQSharePlatform) {
                    setUI(sharePlatform.getShareLoadingParams());
                    ((QQSharePlatform) sharePlatform).share(this);
                }
                break;
            }
            case TYPE_WEIBO_AUTH: {
                SharePlatform sharePlatform = Share.getSharePlatform("weibo");
                if (sharePlatform instanceof WeiboSharePlatform) {
                    setUI(sharePlatform.getShareLoadingParams());
                    WeiboSharePlatform weiboSharePlatform = (WeiboSharePlatform) sharePlatform;
                    // The handler and listener are reused if already present, e.g. when a new
                    // intent arrives while an auth is pending.
                    if (mWbSsoHandler == null) {
                        mWbSsoHandler = new SsoHandler(this);
                    }
                    if (mWbAuthListener == null) {
                        mWbAuthListener = new WeiboAuthListener(weiboSharePlatform);
                    }
                    // Chooses client-only, web-only, or SDK-chosen authorization according to the
                    // platform's settings.
                    if (weiboSharePlatform.isOnlyClientAuth()) {
                        mWbSsoHandler.authorizeClientSso(mWbAuthListener);
                    } else if (weiboSharePlatform.isOnlyWebAuth()) {
                        mWbSsoHandler.authorizeWeb(mWbAuthListener);
                    } else {
                        mWbSsoHandler.authorize(mWbAuthListener);
                    }
                }
                break;
            }
            case TYPE_WEIBO_SHARE: {
                SharePlatform sharePlatform = Share.getSharePlatform("weibo");
                if (sharePlatform instanceof WeiboSharePlatform) {
                    setUI(sharePlatform.getShareLoadingParams());
                    WeiboSharePlatform weiboSharePlatform = (WeiboSharePlatform) sharePlatform;
                    // The handler is created and registered once and kept until a share outcome
                    // clears it.
                    if (mWbShareHandler == null) {
                        mWbShareHandler = new WbShareHandler(this);
                        mWbShareHandler.registerApp();
                    }
                    // A fresh callback is made for each share, bound to the current platform
                    // instance.
                    mWbShareCallback = new WeiboShareCallback(weiboSharePlatform);
                    weiboSharePlatform.shareWeiboMessage(mWbShareHandler);
                }
                break;
            }
        }
    }

    private void setUI(SharePlatform.ShareLoadingParams params) {
        // Without loading params, or with loading turned off, no content view is set at all.
        if (params == null || !params.isShowLoading()) {
            return;
        }
        // 0 means no custom layout, so the built-in share_activity layout is used with optional
        // tweaks.
        if (params.getLayoutRes() == 0) {
            setContentView(R.layout.share_activity);
            if (params.getLoadingColorRes() != 0) {
                final ContentLoadingProgressBar progressBar = (ContentLoadingProgressBar) findViewById(R.id.clpb_loading);
                // MULTIPLY tints the spinner's indeterminate drawable with the given color
                // resource.
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, params.getLoadingColorRes()), PorterDuff.Mode.MULTIPLY);
            }
            final TextView textView = (TextView) findViewById(R.id.tv_loading);
            // getLoadingMsgColor is treated as a color resource id; 0 keeps the layout's own text
            // color.
            if (params.getLoadingMsgColor() != 0) {
                textView.setTextColor(ContextCompat.getColor(this, params.getLoadingMsgColor()));
            }
            if (params.getLoadingMsg() != null) {
                textView.setText(params.getLoadingMsg());
            }
        } else {
            // A custom layout is shown as is; the color and message params are not applied to it.
            setContentView(params.getLayoutRes());
        }
    }

    /**
     * Each outcome reports to the platform, drops the share handler and callback so later results
     * are not routed to them, and closes the activity.
     */
    private class WeiboShareCallback implements WbShareCallback {
        private WeiboSharePlatform mWbSharePlatform;

        WeiboShareCallback(WeiboSharePlatform weiboSharePlatform) {
            mWbSharePlatform = weiboSharePlatform;
        }

        @Override
        public void onWbShareSuccess() {
            mWbSharePlatform.onShareSuccess();
            mWbShareHandler = null;
            mWbShareCallback = null;
            finish();
        }

        @Override
        public void onWbShareCancel() {
            mWbSharePlatform.onShareCancel();
            mWbShareHandler = null;
            mWbShareCallback = null;
            finish();
        }

        @Override
        public void onWbShareFail() {
            mWbSharePlatform.onShareFail();
            mWbShareHandler = null;
            mWbShareCallback = null;
            finish();
        }
    }

    /**
     * Same pattern for authorization: report the outcome, drop the SSO handler and listener, then
     * finish.
     */
    private class WeiboAuthListener implements WbAuthListener {
        private WeiboSharePlatform mWbSharePlatform;

        WeiboAuthListener(WeiboSharePlatform weiboSharePlatform) {
            mWbSharePlatform = weiboSharePlatform;
        }

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            mWbSharePlatform.onAuthSuccess(token);
            mWbSsoHandler = null;
            mWbAuthListener = null;
            finish();
        }

        @Override
        public void cancel() {
            mWbSharePlatform.onAuthCancel();
            mWbSsoHandler = null;
            mWbAuthListener = null;
            finish();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            mWbSharePlatform.onAuthFail(errorMessage);
            mWbSsoHandler = null;
            mWbAuthListener = null;
            finish();
        }
    }
}
