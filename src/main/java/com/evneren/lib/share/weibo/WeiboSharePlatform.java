/*
 * Sina Weibo sharing and login for the share library. share and login store a callback wrapped in
 * ShareUtil.ShareActionCallbackMainThreadWrap, and share also stores its params, on this instance.
 * Both then start ShareActivity, using extra_type to pick the flow. The public methods
 * shareWeiboMessage, onShare* and onAuth* complete those pending requests. Each result path fires
 * the pending callback and then nulls it, so one request is reported at most once. onAuthSuccess
 * saves the token data as platform info and then fetches the user profile before it reports login
 * success.
 */
package com.evneren.lib.share.weibo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.evneren.lib.share.ShareActivity;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.ShareNetUtil;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.share.WbShareHandler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 新浪微博分享平台
 */
public class WeiboSharePlatform extends SharePlatform {
    /**
     * Platform name returned by this class, its params class and its creator, so all three match.
     */
    public static final String NAME = "weibo";

    /**
     * Keys used both in the stored platform info and in the login result map.
     */
    public static final String INFO_REFRESH_TOKEN = "refresh_token";
    public static final String INFO_LOCATION = "location";

    /**
     * Template for the profile request: the first %s takes the access token and the second takes
     * the uid.
     */
    private static final String API_GET_USER_INFO = "https://api.weibo.com/2/users/show.json?access_token=%s&uid=%s";

    private String mAppKey;
    private String mRedirectUrl;
    private String mScope;

    /**
     * Passed as the second argument to WbShareHandler.shareMessage; mOnlyWebAuth below is only
     * read and written through its accessors here.
     */
    private boolean mOnlyClientAuth; // 仅限客户端授权登录
    private boolean mOnlyWebAuth; // 仅限Web授权登录

    /**
     * Pending request state; each field is cleared once its result is delivered or on logout.
     */
    private ShareActionCallback mLoginCallback;
    private ShareActionCallback mShareCallback;
    private WeiboShareParams mWeiboShareParams;

    /**
     * Private, so instances come from WeiboPlatformCreator; each construction registers the app
     * key, redirect URL and scope with WbSdk using ShareUtil's context.
     */
    private WeiboSharePlatform(String appKey, String url, String scope) {
        mAppKey = appKey;
        mRedirectUrl = url;
        mScope = scope;
        WbSdk.install(ShareUtil.getContext(), new AuthInfo(ShareUtil.getContext(), mAppKey, mRedirectUrl, mScope));
    }

    /**
     * 微博分享
     *
     * @param p        分享参数
     * @param callback 分享回调
     */
    @Override
    public void share(ShareParams p, ShareActionCallback callback) {
        // Params of any other type are ignored, and the callback is never called.
        if (p instanceof WeiboShareParams) {
            mWeiboShareParams = (WeiboShareParams) p;
            mShareCallback = new ShareUtil.ShareActionCallbackMainThreadWrap(callback);
            Intent intent = new Intent(ShareUtil.getContext(), ShareActivity.class);
            // Android requires NEW_TASK when an activity is started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 3 requests the share flow; login uses 2.
            intent.putExtra("extra_type", 3);
            ShareUtil.getContext().startActivity(intent);
        }
    }

    /**
     * 分享微博消息
     *
     * @param handler 分享Handler
     */
    public void shareWeiboMessage(final WbShareHandler handler) {
        // A weak reference lets the worker thread avoid holding the handler; if it has been
        // collected by send time, the share fails with code 2.
        final WeakReference<WbShareHandler> shareHandlerWeakReference = new WeakReference<>(handler);
        // Snapshots the params and clears the field so they are used once; a second call without a
        // new share() falls to the code 4 failure below.
        final WeiboShareParams weiboShareParams = mWeiboShareParams;
        if (weiboShareParams != null) {
            mWeiboShareParams = null;
            ShareUtil.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                    if (!TextUtils.isEmpty(weiboShareParams.getText())
                            || !TextUtils.isEmpty(weiboShareParams.getWebUrl())) {
                        TextObject textObject = new TextObject();
                        textObject.title = weiboShareParams.getTitle();
                        String content = "";
                        if (weiboShareParams.getText() != null) {
                            content += weiboShareParams.getText();
                        }
                        if (weiboShareParams.getWebUrl() != null) {
                            content += weiboShareParams.getWebUrl();
                        }
                        textObject.text = content;
                        textObject.actionUrl = weiboShareParams.getWebUrl();
                        weiboMessage.textObject = textObject;
                    }
                    if (weiboShareParams.getImageUrlList() != null && weiboShareParams.getImageUrlList().size() > 0) {
                        // Single-image path: used for exactly one image, or for several when the
                        // installed client lacks multi-image support, and then only element 0 is
                        // sent.
                        if (weiboShareParams.getImageUrlList().size() == 1 || (weiboShareParams.getImageUrlList().size() > 1 && !WbSdk.supportMultiImage(ShareUtil.getContext()))) {
                            ImageObject imageObject = new ImageObject();
                            String imageUrl = weiboShareParams.getImageUrlList().get(0);
                            // The "http" prefix also matches https URLs; the download is
                            // synchronous, which is why this runs on a worker thread.
                            if (imageUrl != null && imageUrl.startsWith("http")) { // 网络图片
                                imageObject.imageData = ShareNetUtil.syncDownload(imageUrl);
                                weiboMessage.imageObject = imageObject;
                            } else if (imageUrl != null) { // 本地图片
                                File imageFile = new File(imageUrl);
                                if (imageFile.exists()) {
                                    Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                                    imageObject.setImageObject(bitmap);
                                    weiboMessage.imageObject = imageObject;
                                }
                            }
                        } else if (weiboShareParams.getImageUrlList().size() > 1 && WbSdk.supportMultiImage(ShareUtil.getContext())) {
                            MultiImageObject multiImageObject = new MultiImageObject();
                            ArrayList<Uri> uriList = new ArrayList<>();
                            for (String imageUrl : weiboShareParams.getImageUrlList()) {
                                if (imageUrl != null) {
                                    if (imageUrl.startsWith("http")) { // 网络图片
                                        // 下载图片
                                        String suffix = ShareUtil.getHttpFileUrlSuffix(imageUrl);
                                        // The cache file name is the URL's md5 plus its suffix, so
                                        // the same URL always maps to the same file.
                                        File imageFile = new File(ShareUtil.getContext().getExternalCacheDir(), ShareUtil.md5(imageUrl) + suffix);
                                        ShareNetUtil.syncDownloadToFile(imageUrl, imageFile);
                                        uriList.add(Uri.fromFile(imageFile));
                                    } else {
                                        File imageFile = new File(imageUrl);
                                        if (imageFile.exists()) {
                                            uriList.add(Uri.fromFile(imageFile));
                                        }
                                    }
                                }
                            }
                            // If no image survived, multiImageObject stays unset and only text (if
                            // any) is shared.
                            if (uriList.size() > 0) {
                                multiImageObject.imageList = uriList;
                                weiboMessage.multiImageObject = multiImageObject;
                            }

                        }

                    }

                    // The handler is checked only after all downloads finish, since these can take
                    // long enough for it to be released.
                    WbShareHandler handlerRef = shareHandlerWeakReference.get();
                    if (handlerRef != null) {
                        handlerRef.shareMessage(weiboMessage, isOnlyClientAuth());
                    } else if (mShareCallback != null) {
                        mShareCallback.onShareActionFail(getPlatformName(), 2, new ShareException(2, 0));
                        mShareCallback = null;
                    }
                }
            });
        } else if (mShareCallback != null) {
            // Called without pending params: reports code 4 if a share callback is still waiting.
            mShareCallback.onShareActionFail(getPlatformName(), 4, new ShareException(4, 0));
            mShareCallback = null;
        }
    }

    /**
     * 分享成功
     */
    public void onShareSuccess() {
        // Called with the share outcome; like the two methods below, it notifies the pending
        // callback and then clears it.
        if (mShareCallback != null) {
            mShareCallback.onShareActionSuccess(getPlatformName(), null);
            mShareCallback = null;
        }
    }

    /**
     * 分享失败
     */
    public void onShareFail() {
        if (mShareCallback != null) {
            // This failure carries only the generic code -1, with no detail from the SDK.
            mShareCallback.onShareActionFail(getPlatformName(), -1, new ShareException(-1, 0));
            mShareCallback = null;
        }
    }

    /**
     * 分享取消
     */
    public void onShareCancel() {
        if (mShareCallback != null) {
            mShareCallback.onShareActionCancel(getPlatformName());
            mShareCallback = null;
        }
    }

    /**
     * 新浪微博登录
     *
     * @param callback 登录回调
     */
    @Override
    public void login(ShareActionCallback callback) {
        // A new login call replaces any earlier pending login callback without notifying it.
        mLoginCallback = new ShareUtil.ShareActionCallbackMainThreadWrap(callback);
        Intent intent = new Intent(ShareUtil.getContext(), ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_type", 2);
        ShareUtil.getContext().startActivity(intent);
    }

    /**
     * 登录成功回调
     *
     * @param oauth2AccessToken 授权Token
     */
    public void onAuthSuccess(Oauth2AccessToken oauth2AccessToken) {
        // Token data is stored before the profile request, so it stays in platform info even if
        // that request fails.
        addPlatformInfo("uid", oauth2AccessToken.getUid());
        addPlatformInfo("token", oauth2AccessToken.getToken());
        addPlatformInfo(INFO_REFRESH_TOKEN, oauth2AccessToken.getRefreshToken());
        addPlatformInfo("expires", String.valueOf(oauth2AccessToken.getExpiresTime()));
        // 获取个人信息
        String url = String.format(API_GET_USER_INFO, oauth2AccessToken.getToken(), oauth2AccessToken.getUid());
        // Login is reported only from these network callbacks, so success waits for the profile
        // response.
        ShareNetUtil.requestNetString(url, "GET", new ShareUtil.DataCallback<String>() {
            @Override
            public void onDataSuccess(String data) {
                HashMap<String, String> callbackInfo = new HashMap<>();
                callbackInfo.put("data_src", data);
                // A parse error is logged and swallowed, and the map still holds data_src plus any
                // fields set before the error.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    callbackInfo.put("uid", jsonObject.optString("id"));
                    callbackInfo.put("nickname", jsonObject.optString("name"));
                    callbackInfo.put("avatar", jsonObject.optString("profile_image_url"));
                    callbackInfo.put("province", jsonObject.optString("province"));
                    callbackInfo.put("city", jsonObject.optString("city"));
                    callbackInfo.put(INFO_LOCATION, jsonObject.optString("location"));
                    String sex = jsonObject.optString("gender");
                    // Gender "m" maps to "man" and "f" maps to "women"; any other value, including
                    // a missing one, maps to "unknown".
                    if ("m".equals(sex)) {
                        callbackInfo.put("sex", "man");
                    } else if ("f".equals(sex)) {
                        callbackInfo.put("sex", "women");
                    } else {
                        callbackInfo.put("sex", "unknown");
                    }

                } catch (Exception e) {
                    ShareUtil.logE(e.getMessage(), e);
                }
                // Profile fields are merged into platform info first, and then the stored token
                // fields are copied into the map so the callback gets both.
                addPlatformInfo(callbackInfo);
                callbackInfo.put("token", getPlatformInfo("token"));
                callbackInfo.put(INFO_REFRESH_TOKEN, getPlatformInfo(INFO_REFRESH_TOKEN));
                callbackInfo.put("expires", getPlatformInfo("expires"));
                if (mLoginCallback != null) {
                    mLoginCallback.onShareActionSuccess(getPlatformName(), callbackInfo);
                    mLoginCallback = null;
                }
            }

            @Override
            public void onDataFail(int code) {
                if (mLoginCallback != null) {
                    // The network failure code goes into the ShareException; the token info saved
                    // above is kept.
                    mLoginCallback.onShareActionFail(getPlatformName(), -1, new ShareException(-1, code));
                    mLoginCallback = null;
                }
            }

            @Override
            public void onDataCancel() {
                if (mLoginCallback != null) {
                    mLoginCallback.onShareActionCancel(getPlatformName());
                    mLoginCallback = null;
                }
            }
        });

    }

    /**
     * 登录取消回调
     */
    public void onAuthCancel() {
        if (mLoginCallback != null) {
            mLoginCallback.onShareActionCancel(getPlatformName());
            mLoginCallback = null;
        }
    }

    /**
     * 登录错误回调
     *
     * @param errorMessage 错误信息
     */
    public void onAuthFail(WbConnectErrorMessage errorMessage) {
        if (mLoginCallback != null) {
            // Wraps the SDK's error message text in the ShareException with code -1.
            mLoginCallback.onShareActionFail(getPlatformName(), -1, new ShareException(errorMessage.getErrorMessage(), -1, 0));
            mLoginCallback = null;
        }
    }

    @Override
    public void logout() {
        // Pending login and share callbacks are dropped without being notified.
        clearPlatformInfo();
        mLoginCallback = null;
        mShareCallback = null;
        mWeiboShareParams = null;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    public boolean isOnlyClientAuth() {
        return mOnlyClientAuth;
    }

    public void setOnlyClientAuth(boolean onlyClientAuth) {
        mOnlyClientAuth = onlyClientAuth;
    }

    public boolean isOnlyWebAuth() {
        return mOnlyWebAuth;
    }

    public void setOnlyWebAuth(boolean onlyWebAuth) {
        mOnlyWebAuth = onlyWebAuth;
    }

    public static class WeiboShareParams extends ShareParams {
        private String mTitle;
        private String mText;
        private String mWebUrl;
        /*
         * 支持本地路径和网络图片路径
         * 当WbSdk.supportMultiImage(ShareUtil.getContext())返回false时，只选择第0张图片发送
         * 大于1张：发送的是文本 + 多图
         * 等于1张：发送的是文本 + 单图
         */
        private ArrayList<String> mImageUrlList;

        /**
         * Each params object gets a new random UUID string as its first super argument.
         */
        public WeiboShareParams() {
            super(UUID.randomUUID().toString(), 0);
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            mText = text;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        public void setWebUrl(String webUrl) {
            mWebUrl = webUrl;
        }

        /**
         * Returns the stored list reference, so changing it after share() also changes what
         * shareWeiboMessage reads.
         */
        public ArrayList<String> getImageUrlList() {
            return mImageUrlList;
        }

        public void setImageUrlList(ArrayList<String> imageUrlList) {
            mImageUrlList = imageUrlList;
        }

        @Override
        public String getPlatformName() {
            return NAME;
        }
    }

    /**
     * Holds the configuration and builds the platform, running WbSdk.install, only when
     * createPlatform is called.
     */
    public static class WeiboPlatformCreator implements PlatformCreator {
        private String mAppKey;
        private String mRedirectUrl;
        private String mScope;

        public WeiboPlatformCreator(String appKey, String redirectUrl) {
            // Defaults the scope to "statuses_to_me_read" when none is given.
            this(appKey, redirectUrl, "statuses_to_me_read");
        }

        public WeiboPlatformCreator(String appKey, String redirectUrl, String scope) {
            mAppKey = appKey;
            mRedirectUrl = redirectUrl;
            mScope = scope;
        }

        @Override
        public SharePlatform createPlatform() {
            // Every call builds a new platform instance, and each one registers with WbSdk again.
            return new WeiboSharePlatform(mAppKey, mRedirectUrl, mScope);
        }

        @Override
        public String getPlatformName() {
            return NAME;
        }
    }

}
