/*
 * Implements WeChat sharing and login on top of the WeChat open SDK. share builds a WXMediaMessage
 * from WechatShareParams on a worker thread and sends it; login sends a SendAuth request; both
 * store their transaction id with the caller's callback in mCallbackPair. WechatEventHandler
 * passes the SDK's intents to handleIntent, which leads to handleResp, where a response with a
 * matching transaction receives that callback. A successful login then exchanges the code for
 * tokens and user info over two HTTP requests. WechatPlatformCreator builds instances, and
 * WechatShareParams carries the content, with static factories per content type.
 */
package com.evneren.lib.share.wechat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.ShareNetUtil;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class WechatSharePlatform extends SharePlatform {

    /**
     * Registry key: WechatEventHandler looks the platform up by this name, and every callback
     * reports it as the platform name.
     */
    public static final String NAME                   = "WeChat";
    /**
     * Sub-platform names; getWechatSubScene maps each to an SDK scene constant.
     */
    public static final String SUB_PLATFORM_SESSION   = "WeChatSession";
    public static final String SUB_PLATFORM_TIMELINE  = "WeChatTimeLine";
    public static final String SUB_PLATFORM_FAVORITE  = "WeChatFavorite";
    /**
     * Keys under which login results are stored through addPlatformInfo, alongside the plain
     * "uid", "token" and user-info keys.
     */
    public static final String INFO_ACCESS_TOKEN      = "access_token";
    public static final String INFO_REFRESH_TOKEN     = "refresh_token";
    public static final String INFO_UNION_ID          = "unionid";
    /**
     * Templates filled with String.format: app id, secret and auth code for the token exchange;
     * access token and openid for the user-info call.
     */
    private static final String WECHAT_API_GET_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    private static final String WECHAT_API_GET_USER_INFO    = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
    /**
     * Edge size handed to ShareUtil.scaleAndCropCenterBitmap when building the message thumbnail.
     */
    private static final int THUMB_SIZE = 150;

    private String mAppId;
    private String mSecretKey;
    private String mScope;
    private IWXAPI mWxApi;
    /**
     * One pending request at a time: a transaction id paired with its callback. share and login
     * overwrite it, so when two requests overlap only the later one's response finds a callback;
     * handleResp and logout clear it.
     */
    private Pair<String, ShareActionCallback> mCallbackPair;

    /**
     * Private: instances come from WechatPlatformCreator.createPlatform.
     */
    private WechatSharePlatform(String appId, String secretKey, String scope) {
        this.mAppId = appId;
        this.mSecretKey = secretKey;
        this.mScope = scope;

        // Created and registered with the app id once per instance; every sendReq and handleIntent
        // goes through this object.
        mWxApi = WXAPIFactory.createWXAPI(ShareUtil.getContext(), mAppId, false);
        mWxApi.registerApp(mAppId);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void share(final ShareParams params, final ShareActionCallback callback) {
        // Wrapped once here; both the immediate failure below and the later result in handleResp
        // go through this wrapper.
        final ShareUtil.ShareActionCallbackMainThreadWrap callbackWarp = new ShareUtil.ShareActionCallbackMainThreadWrap(callback);
        // Building the message can download images with ShareNetUtil.syncDownload and decode
        // bitmaps, so it runs through ShareUtil.runOnWorkThread.
        ShareUtil.runOnWorkThread(new Runnable() {
            @Override
            public void run() {
                // Only WechatShareParams are handled; for any other params type the runnable does
                // nothing.
                if (params instanceof WechatShareParams) {
                    WechatShareParams wechatParams = (WechatShareParams) params;
                    WXMediaMessage msg = new WXMediaMessage();

                    // mime type: 0 自动, 1 文本, 2 图片, 3 链接
                    int mimeType = wechatParams.getMimeType();
                    // Content is tried in a fixed order: web page, then image, then text; with
                    // mime type 0 the first that has data wins. For example, auto mode with both a
                    // web URL and text set sends a web page and ignores the text.
                    if ((mimeType == 0 || mimeType == 3)
                            && !TextUtils.isEmpty(wechatParams.getWebUrl())) {
                        WXWebpageObject mediaObject = new WXWebpageObject();
                        mediaObject.webpageUrl = wechatParams.getWebUrl();
                        msg.mediaObject = mediaObject;
                    } else if ((mimeType == 0 || mimeType == 2)
                            && (wechatParams.getImageData() != null || wechatParams.getImageBitmap() != null || !TextUtils.isEmpty(wechatParams.getImageUrl()))) {
                        // Image source precedence: raw bytes, then a Bitmap converted to JPEG
                        // bytes, then the URL. Once this branch is entered, a failed download or
                        // missing file leaves mediaObject null and the share fails; text is not
                        // tried as a fallback even in auto mode.
                        WXImageObject mediaObject = new WXImageObject();
                        if (wechatParams.getImageData() != null) {
                            mediaObject.imageData = wechatParams.getImageData();
                            msg.mediaObject = mediaObject;
                        }else if (wechatParams.getImageBitmap() != null) {
                            mediaObject.imageData = ShareUtil.bmpToJpgByteArray(wechatParams.getImageBitmap());
                            msg.mediaObject = mediaObject;
                        }else if (wechatParams.getImageUrl() != null) {
                            // A string starting with "http" is downloaded synchronously on this
                            // worker thread; anything else is treated as a local file path and
                            // given to WeChat as a path rather than bytes.
                            if (wechatParams.getImageUrl().startsWith("http")) {
                                byte array[] = ShareNetUtil.syncDownload(wechatParams.getImageUrl());
                                if (array != null) {
                                    mediaObject.imageData = array;
                                    msg.mediaObject = mediaObject;
                                }
                            }else {
                                File file = new File(wechatParams.getImageUrl());
                                if (file.exists()) {
                                    mediaObject.imagePath = wechatParams.getImageUrl();
                                    msg.mediaObject = mediaObject;
                                }
                            }
                        }
                    } else if ((mimeType == 0 || mimeType == 1)
                            && !TextUtils.isEmpty(wechatParams.getText())) {
                        // Reached only when neither a web URL nor an image source applies; with
                        // mime type 1 any web URL or image that is set is ignored.
                        WXTextObject mediaObject = new WXTextObject();
                        mediaObject.text = wechatParams.getText();
                        msg.mediaObject = mediaObject;
                    }

                    // A null mediaObject means nothing matched the requested mime type, for
                    // example mime type 2 with only text set; that path reports failure below
                    // without contacting WeChat.
                    if (msg.mediaObject != null) {
                        msg.title = wechatParams.getTitle();
                        msg.description = wechatParams.getDesc();

                        // Thumbnail precedence: thumb bytes, thumb Bitmap, thumb drawable resource
                        // (0 means unset), then the main image in the same order as above. An http
                        // image URL is downloaded a second time here for the thumbnail.
                        Bitmap bmp = null;
                        if (wechatParams.getThumbData() != null) {
                            bmp = BitmapFactory.decodeByteArray(wechatParams.getThumbData(), 0, wechatParams.getThumbData().length);
                        }else if (wechatParams.getThumbBitmap() != null) {
                            bmp = wechatParams.getThumbBitmap();
                        }else if (wechatParams.getThumbRes() != 0) {
                            bmp = BitmapFactory.decodeResource(ShareUtil.getContext().getResources(), wechatParams.getThumbRes());
                        }else if (wechatParams.getImageData() != null) {
                            bmp = BitmapFactory.decodeByteArray(wechatParams.getImageData(), 0, wechatParams.getImageData().length);
                        }else if (wechatParams.getImageBitmap() != null) {
                            // The image Bitmap goes through JPEG bytes, giving a new Bitmap that
                            // may be recycled below instead of the caller's.
                            byte array[] = ShareUtil.bmpToJpgByteArray(wechatParams.getImageBitmap());
                            bmp = BitmapFactory.decodeByteArray(array, 0, array.length);
                        }else if (wechatParams.getImageUrl() != null) {
                            if (wechatParams.getImageUrl().startsWith("http")) {
                                byte array[] = ShareNetUtil.syncDownload(wechatParams.getImageUrl());
                                if (array != null) {
                                    bmp = BitmapFactory.decodeByteArray(array, 0, array.length);
                                }
                            }else {
                                File file = new File(wechatParams.getImageUrl());
                                if (file.exists()) {
                                    bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
                                }
                            }
                        }

                        // Decoding can give null after bad bytes, a missing file or a failed
                        // download; the message is then sent without thumbData.
                        if (bmp != null) {
                            Bitmap thumbBmp = ShareUtil.scaleAndCropCenterBitmap(bmp, THUMB_SIZE);
                            // Recycles only the intermediate bitmap: never the caller's thumb
                            // Bitmap, and not when scaling returned the same object, since
                            // thumbBmp is still needed.
                            if (bmp != wechatParams.getThumbBitmap() && bmp != thumbBmp) {
                                bmp.recycle();
                            }

                            // The flag is false exactly when thumbBmp is the caller's own thumb
                            // Bitmap, matching the ownership check above.
                            msg.thumbData = ShareUtil.bmpToPngByteArray(thumbBmp, thumbBmp != wechatParams.getThumbBitmap());
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = msg;
                        // The params' share id, a random UUID from the WechatShareParams
                        // constructor, becomes the SDK transaction that handleResp matches on.
                        req.transaction = params.getShareId();
                        // A null or unknown sub-platform yields scene -1, which is passed to the
                        // SDK unchanged.
                        req.scene = getWechatSubScene(wechatParams.getSubPlatformName());

                        // Stored before sendReq so the pair is in place when the response arrives.
                        mCallbackPair = new Pair<>(req.transaction, callbackWarp);
                        mWxApi.sendReq(req);

                    }else {
                        // Reported without touching mCallbackPair, so an earlier pending request
                        // keeps its callback.
                        callbackWarp.onShareActionFail(NAME, 4, new ShareException(4, 0));
                    }
                }
            }
        });
    }

    /**
     * Maps a sub-platform name to the SDK scene constant; for example "WeChatTimeLine" gives
     * WXSceneTimeline. Null is switched as "" because a switch on a null String throws
     * NullPointerException; it and any other name return -1.
     */
    private int getWechatSubScene(@WechatSubPlatformDef String platformName) {
        switch (platformName == null ? "" : platformName) {
            case SUB_PLATFORM_SESSION:
                return SendMessageToWX.Req.WXSceneSession;
            case SUB_PLATFORM_TIMELINE:
                return SendMessageToWX.Req.WXSceneTimeline;
            case SUB_PLATFORM_FAVORITE:
                return SendMessageToWX.Req.WXSceneFavorite;
            default:
                return -1;
        }
    }

    @Override
    public void login(ShareActionCallback callback) {
        SendAuth.Req req = new SendAuth.Req();
        // The random transaction also serves as the OAuth state value; handleResp routes by
        // transaction only and never compares the state.
        req.transaction = UUID.randomUUID().toString();
        // Scope comes from the creator, "snsapi_userinfo" by default.
        req.scope = mScope;
        req.state = req.transaction;
        mCallbackPair = new Pair<String, ShareActionCallback>(req.transaction, new ShareUtil.ShareActionCallbackMainThreadWrap(callback));
        mWxApi.sendReq(req);
    }

    @Override
    public void logout() {
        // Dropping the pending pair means a response still in flight after logout reaches no
        // callback.
        clearPlatformInfo();
        mCallbackPair = null;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @SuppressWarnings("ConstantConditions")
    void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        try {
            // Exceptions from the SDK while parsing the intent are logged here instead of reaching
            // the entry activity.
            mWxApi.handleIntent(intent, handler);
        } catch (Exception e) {
            ShareUtil.logE(e.getMessage(), e);
        }
    }

    boolean handleReq(BaseReq baseReq) {
        // Requests started from WeChat are accepted and ignored; WechatEventHandler does not read
        // the return value.
        return true;
    }

    boolean handleResp(final BaseResp resp) {
        ShareUtil.logD("transaction:" + resp.transaction + "\ntype:" + resp.getType()
                + "\nerrorCode:" + resp.errCode + "\nerrorMsg:" + resp.errStr + "\nopenId:" + resp.openId);

        ShareActionCallback callback = null;
        // The callback is taken and the pair cleared only when the transaction matches, so a stale
        // response cannot consume another request's callback. With no match, callback stays null
        // and every branch below skips notification.
        if (mCallbackPair != null && mCallbackPair.first != null && mCallbackPair.first.equals(resp.transaction)) {
            callback = mCallbackPair.second;
            mCallbackPair = null;
        }

        // Each SDK error code maps to a fail code, given both to the callback and as the
        // ShareException's first argument with the SDK errCode as its second; user cancel calls
        // onShareActionCancel instead.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:{
                if (callback != null) {
                    callback.onShareActionFail(NAME, 1, new ShareException(1, resp.errCode));
                }
            }break;
            case BaseResp.ErrCode.ERR_BAN:{
                if (callback != null) {
                    callback.onShareActionFail(NAME, 3, new ShareException(3, resp.errCode));
                }
            }break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:{
                if (callback != null) {
                    callback.onShareActionFail(NAME, 2, new ShareException(2, resp.errCode));
                }
            }break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:{
                if (callback != null) {
                    callback.onShareActionCancel(NAME);
                }
            }break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:{
                if (callback != null) {
                    callback.onShareActionFail(NAME, 0, new ShareException(0, resp.errCode));
                }
            }break;
            case BaseResp.ErrCode.ERR_OK:{
                // Login success: the response is a SendAuth.Resp carrying a one-time code. The two
                // HTTP requests below run even when no callback matched, so tokens and user info
                // are still stored through addPlatformInfo.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    final SendAuth.Resp realResp = (SendAuth.Resp) resp;
                    final ShareActionCallback finalCallback = callback;
                    String url = String.format(WECHAT_API_GET_ACCESS_TOKEN, mAppId, mSecretKey, realResp.code);
                    ShareNetUtil.requestNetString(url, "GET", new ShareUtil.DataCallback<String>() {
                        @Override
                        public void onDataSuccess(String data) {
                            try {
                                // org.json's optString returns "" for a missing key, so a body
                                // without these fields stores empty strings rather than throwing;
                                // only unparsable data reaches the catch.
                                JSONObject jo = new JSONObject(data);
                                String openId = jo.optString("openid");
                                String accessToken = jo.optString("access_token");
                                String refreshToken = jo.optString("refresh_token");

                                // Tokens are stored before the user-info request, so they persist
                                // even if that second request fails; "uid" and "token" repeat
                                // openid and access_token under generic keys.
                                addPlatformInfo("uid", openId);
                                addPlatformInfo("token", accessToken);
                                addPlatformInfo(INFO_ACCESS_TOKEN, accessToken);
                                addPlatformInfo(INFO_REFRESH_TOKEN, refreshToken);

                                // The user-info call uses the token just received, nesting the
                                // second callback inside the first.
                                String url = String.format(WECHAT_API_GET_USER_INFO, accessToken, openId);
                                ShareNetUtil.requestNetString(url, "GET", new ShareUtil.DataCallback<String>() {
                                    @Override
                                    public void onDataSuccess(String data) {
                                        try {
                                            JSONObject jo = new JSONObject(data);
                                            String uid = jo.optString("openid");
                                            String nickname = jo.optString("nickname");
                                            // optInt gives 0 when "sex" is absent; 1 maps to
                                            // "man", 2 to "women", and 0 or any other value to
                                            // "unknown".
                                            int sexI = jo.optInt("sex");
                                            String sex = (sexI == 1 ? "man" : (sexI == 2 ? "women" : "unknown"));
                                            String avatar = jo.optString("headimgurl");
                                            String country = jo.optString("country");
                                            String province = jo.optString("province");
                                            String city = jo.optString("city");
                                            String unionid = jo.optString("unionid");

                                            HashMap<String, String> infoMap = new HashMap<>();
                                            infoMap.put("uid", uid);
                                            infoMap.put("nickname", nickname);
                                            infoMap.put("sex", sex);
                                            infoMap.put("avatar", avatar);
                                            infoMap.put("country", country);
                                            infoMap.put("province", province);
                                            infoMap.put("city", city);
                                            infoMap.put(INFO_UNION_ID, unionid);
                                            // The raw response body is kept under "data_src"
                                            // alongside the parsed fields.
                                            infoMap.put("data_src", data);
                                            // The same map is stored and handed to the success
                                            // callback.
                                            addPlatformInfo(infoMap);

                                            if (finalCallback != null) {
                                                finalCallback.onShareActionSuccess(NAME, infoMap);
                                            }
                                        } catch (Exception e) {
                                            ShareUtil.logE(e.getMessage(), e);
                                            if (finalCallback != null) {
                                                finalCallback.onShareActionFail(NAME, 4, new ShareException(4, 0));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDataFail(int returnCode) {
                                        if (finalCallback != null) {
                                            finalCallback.onShareActionFail(NAME, 4, new ShareException(4, returnCode));
                                        }
                                    }

                                    @Override
                                    public void onDataCancel() {
                                        if (finalCallback != null) {
                                            finalCallback.onShareActionCancel(NAME);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                // Also catches exceptions thrown while starting the second
                                // request.
                                ShareUtil.logE(e.getMessage(), e);
                                if (finalCallback != null) {
                                    finalCallback.onShareActionFail(NAME, 4, new ShareException(4, 0));
                                }
                            }
                        }

                        @Override
                        public void onDataFail(int returnCode) {
                            if (finalCallback != null) {
                                finalCallback.onShareActionFail(NAME, 4, new ShareException(4, 0));
                            }
                        }

                        @Override
                        public void onDataCancel() {
                            if (finalCallback != null) {
                                finalCallback.onShareActionCancel(NAME);
                            }
                        }
                    });
                }else if (callback != null) {
                    // A successful non-login response, such as a sent message, returns no data, so
                    // the info map is null.
                    callback.onShareActionSuccess(NAME, null);
                }
            }break;
            default:{
                // Any other errCode is reported as failure 4 carrying that errCode.
                if (callback != null) {
                    callback.onShareActionFail(NAME, 4, new ShareException(4, resp.errCode));
                }
            }break;
        }
        // Always true; WechatEventHandler ignores it.
        return true;
    }

    /**
     * Source-retention lint constraint only; other strings still compile and getWechatSubScene
     * maps them to -1.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef( {
            SUB_PLATFORM_SESSION,
            SUB_PLATFORM_TIMELINE,
            SUB_PLATFORM_FAVORITE, }
    )
    public @interface WechatSubPlatformDef {
    }

    /**
     * Factory handed to the share framework; each createPlatform call builds a new
     * WechatSharePlatform with its own IWXAPI registration.
     */
    public static class WechatPlatformCreator implements PlatformCreator {

        private String mAppId;
        private String mSecretKey;
        private String mScope;

        public WechatPlatformCreator(String appId, String secretKey) {
            // Uses "snsapi_userinfo" as the default OAuth scope.
            this(appId, secretKey, "snsapi_userinfo");
        }

        public WechatPlatformCreator(String appId, String secretKey, String scope) {
            this.mAppId = appId;
            this.mSecretKey = secretKey;
            this.mScope = scope;
        }

        @Override
        public SharePlatform createPlatform() {
            return new WechatSharePlatform(mAppId, mSecretKey, mScope);
        }

        @Override
        public String getPlatformName() {
            return NAME;
        }
    }

    /**
     * Content for one share. The image and thumb fields are alternatives resolved by precedence in
     * share, so several may be set but only the first present is used.
     */
    public static class WechatShareParams extends ShareParams {

        private String mSubPlatformName;
        private String mTitle;
        private String mDesc;
        private byte[] mThumbData;
        private Bitmap mThumbBitmap;
        private int mThumbRes;
        private String mImageUrl;
        private Bitmap mImageBitmap;
        private byte[] mImageData;
        private String mWebUrl;
        private String mText;

        public WechatShareParams() {
            // Mime type 0: share picks web page, image or text from whatever is set.
            this(0);
        }

        public WechatShareParams(int mimeType) {
            // Each params object gets a fresh UUID as its share id, which share uses as the WeChat
            // transaction.
            super(UUID.randomUUID().toString(), mimeType);
        }

        public String getSubPlatformName() {
            return mSubPlatformName;
        }

        /**
         * Left unset, share sends scene -1.
         */
        public void setSubPlatformName(@WechatSubPlatformDef String subPlatformName) {
            this.mSubPlatformName = subPlatformName;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getDesc() {
            return mDesc;
        }

        public void setDesc(String desc) {
            this.mDesc = desc;
        }

        public int getThumbRes() {
            return mThumbRes;
        }

        /**
         * 0 means no resource, and share then moves on to the main image for the thumbnail.
         */
        public void setThumbRes(int thumbRes) {
            this.mThumbRes = thumbRes;
        }

        public Bitmap getThumbBitmap() {
            return mThumbBitmap;
        }

        public void setThumbBitmap(Bitmap thumbBitmap) {
            this.mThumbBitmap = thumbBitmap;
        }

        public byte[] getThumbData() {
            return mThumbData;
        }

        public void setThumbData(byte[] thumbData) {
            this.mThumbData = thumbData;
        }

        public String getText() {
            return mText;
        }

        public void setText(String text) {
            this.mText = text;
        }

        public byte[] getImageData() {
            return mImageData;
        }

        public void setImageData(byte[] imageData) {
            this.mImageData = imageData;
        }

        public Bitmap getImageBitmap() {
            return mImageBitmap;
        }

        public void setImageBitmap(Bitmap imageBitmap) {
            this.mImageBitmap = imageBitmap;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        /**
         * Either a string starting with "http", downloaded during share, or a local file path; any
         * other string is treated as a path.
         */
        public void setImageUrl(String imageUrl) {
            this.mImageUrl = imageUrl;
        }

        public String getWebUrl() {
            return mWebUrl;
        }

        /**
         * When non-empty under mime type 0 or 3, this takes priority over image and text.
         */
        public void setWebUrl(String webUrl) {
            this.mWebUrl = webUrl;
        }

        @Override
        public String getPlatformName() {
            return NAME;
        }

        public static WechatShareParams fromAuto(){
            return new WechatShareParams();
        }

        /**
         * Mime type 1, so share considers only the text and fails if it is empty.
         */
        public static WechatShareParams fromText(@WechatSubPlatformDef String subPlatformName, String text) {
            WechatShareParams params = new WechatShareParams(1);
            params.setSubPlatformName(subPlatformName);
            params.setText(text);
            return params;
        }

        /**
         * Mime type 2 with image bytes; if the thumb bytes are null, share builds the thumbnail
         * from the image itself.
         */
        public static WechatShareParams fromImage(@WechatSubPlatformDef String subPlatformName, String desc, byte[] thumbImageData, byte[] imageData) {
            WechatShareParams params = new WechatShareParams(2);
            params.setSubPlatformName(subPlatformName);
            params.setDesc(desc);
            params.setThumbData(thumbImageData);
            params.setImageData(imageData);
            return params;
        }

        /**
         * Same with an image URL or local path; a failed download or missing file makes the share
         * fail.
         */
        public static WechatShareParams fromImage(@WechatSubPlatformDef String subPlatformName, String desc, byte[] thumbImageData, String imageUrl) {
            WechatShareParams params = new WechatShareParams(2);
            params.setSubPlatformName(subPlatformName);
            params.setDesc(desc);
            params.setThumbData(thumbImageData);
            params.setImageUrl(imageUrl);
            return params;
        }

        /**
         * Mime type 3: share needs a non-empty webUrl or it fails.
         */
        public static WechatShareParams fromLink(@WechatSubPlatformDef String subPlatformName, String title, String desc, byte[] thumbImageData, String webUrl) {
            WechatShareParams params = new WechatShareParams(3);
            params.setSubPlatformName(subPlatformName);
            params.setTitle(title);
            params.setDesc(desc);
            params.setThumbData(thumbImageData);
            params.setWebUrl(webUrl);
            return params;
        }

        /**
         * Link share with a drawable thumbnail, used because this factory leaves thumb bytes and
         * Bitmap unset.
         */
        public static WechatShareParams fromLink(@WechatSubPlatformDef String subPlatformName, String title, String desc, @DrawableRes int thumbImageResId, String webUrl) {
            WechatShareParams params = new WechatShareParams(3);
            params.setSubPlatformName(subPlatformName);
            params.setTitle(title);
            params.setDesc(desc);
            params.setThumbRes(thumbImageResId);
            params.setWebUrl(webUrl);
            return params;
        }
    }
}
