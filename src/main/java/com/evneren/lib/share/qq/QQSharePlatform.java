/*
 * Connects the shared login and share API to QQ and Qzone through the Tencent SDK, turning SDK
 * listener results into ShareActionCallback events. Both login and share start with a public call
 * that stores a main-thread-wrapped callback (and, for share, the params) and then launches
 * ShareActivity with an extra_type flag. The Activity overloads login(Activity) and
 * share(Activity), together with onActivityResult, take that activity, drive the SDK and hand it
 * to listeners as a weak reference that closeActivity finishes when the flow ends. The fields
 * mLoginCallback, mShareCallback and mQQShareParams are the shared state; every path that reports
 * an outcome sets the callback it used to null, so a request reports at most once. QQShareParams
 * carries the title, description, link, image list and sub-platform, and its mime type decides
 * which SDK call is used.
 */
package com.evneren.lib.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.lib.share.Share;
import com.evneren.lib.share.ShareActivity;
import com.evneren.lib.share.ShareException;
import com.evneren.lib.share.ShareNetUtil;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.ShareUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Instances come only from QQSharePlatformCreator, because the constructor is private.
 */
public class QQSharePlatform extends SharePlatform {
    public static final String NAME = "QQ";
    public static final String SUB_PLATFORM_QZONE = "Qzone";
    public static final String SUB_PLATFORM_QSESSION = "QSession";

    /**
     * App id and scope are copied from the creator; the scope is passed to every SDK login.
     */
    private String mAppId;
    private String mScope;
    /**
     * Built once per platform instance; it holds the session, access token and openid that later
     * calls read back.
     */
    private Tencent mTencent;

    /**
     * Pending login callback, stored wrapped for the main thread; it is cleared after success,
     * failure or cancel, and by logout.
     */
    private ShareActionCallback mLoginCallback;

    /**
     * Params waiting for share(Activity), which takes them and sets this field to null before any
     * work starts.
     */
    private QQShareParams mQQShareParams;
    private ShareActionCallback mShareCallback;

    private QQSharePlatform(String appId, String scope) {
        mAppId = appId;
        mScope = scope;
        // The SDK instance is bound to the library's application context and not to any activity,
        // so it lives as long as this platform.
        mTencent = Tencent.createInstance(mAppId, ShareUtil.getContext());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // 11101: login request; 10103 / 10104: share to QQ / Qzone request
        if (requestCode == 11101) {
            // The activity is passed weakly so the listener does not keep it alive while the SDK
            // result is handled.
            final WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
            // The login result is routed to a fresh login listener, which on success goes on to
            // fetch the user profile.
            Tencent.onActivityResultData(requestCode, resultCode, data, newLoginListener(activityWeakRef));
        } else if (requestCode == 10104 ||
                requestCode == 10103){
            // The result of a request code handled here is routed to the same share listener that
            // share(Activity) uses. Any other request code is ignored.
            Tencent.onActivityResultData(requestCode, resultCode, data, newShareListener(new WeakReference<>(activity)));
        }
    }

    /**
     * Supplies the platform name and builds the platform lazily with the stored app id and scope.
     */
    public static class QQSharePlatformCreator implements PlatformCreator {
        private String mAppId;
        private String mScope;

        public QQSharePlatformCreator(String appId) {
            mAppId = appId;
            // With only an app id, the scope defaults to "get_simple_userinfo".
            mScope = "get_simple_userinfo";
        }

        public QQSharePlatformCreator(String appId, String scope) {
            mAppId = appId;
            mScope = scope;
        }

        @Override
        public String getPlatformName() {
            return NAME;
        }

        @Override
        public SharePlatform createPlatform() {
            return new QQSharePlatform(mAppId, mScope);
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public void login(ShareActionCallback shareActionCallback) {
        // Any earlier pending login callback is replaced without being notified.
        mLoginCallback = new ShareUtil.ShareActionCallbackMainThreadWrap(shareActionCallback);
        Intent intent = new Intent(ShareUtil.getContext(), ShareActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag 1 here sets login apart from share, which starts the same activity with
        // extra_type 0.
        intent.putExtra("extra_type", 1);
        // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, added above.
        ShareUtil.getContext().startActivity(intent);
    }

    /**
     * Second half of login, called with a live activity. When the SDK already holds a valid
     * session the login UI is skipped and the profile is fetched at once.
     */
    public void login(final Activity activity){
        final WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
        if (mTencent.isSessionValid()){
            getUserInfo(activityWeakRef);
        } else {
            mTencent.login(activity, mScope, newLoginListener(activityWeakRef));
        }
    }

    private IUiListener newLoginListener(final WeakReference<Activity> activityWeakRef) {
        return new IUiListener(){
            @Override
            public void onComplete(Object o) {
                // The raw response is logged before parsing; it is assumed to be non-null here.
                ShareUtil.logD(o.toString());
                // ret starts at -1, so a response that is not a JSONObject always ends in the
                // failure branch below.
                int ret = -1;
                String retMsg = null;
                String access_token = null;
                String expires_in = null;
                String openid = null;
                try {
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        // optInt and optString return 0 and "" for missing keys, so an absent
                        // "ret" counts as success and absent strings count as empty.
                        ret = jsonObject.optInt("ret");
                        retMsg = jsonObject.optString("msg");
                        access_token = jsonObject.optString("access_token");
                        expires_in = jsonObject.optString("expires_in");
                        openid = jsonObject.optString("openid");
                    }
                } catch (Exception e) {
                    ShareUtil.logE(e.getMessage(), e);
                }
                // All three credentials must be non-empty; for example ret 0 with an empty openid
                // still fails with ret 0 in the ShareException.
                if(ret == 0 && !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openid)){
                    // The token and openid are stored in the SDK first so that getUserInfo can
                    // build its request from mTencent.getQQToken().
                    mTencent.setAccessToken(access_token,expires_in);
                    mTencent.setOpenId(openid);
                    // The same credentials are also recorded as platform info under "uid", "token"
                    // and "expires".
                    addPlatformInfo("uid", openid);
                    addPlatformInfo("token", access_token);
                    addPlatformInfo("expires", expires_in);
                    // On success the activity stays open; getUserInfo finishes it once the profile
                    // request ends.
                    getUserInfo(activityWeakRef);
                } else {
                    closeActivity(activityWeakRef);
                    if (mLoginCallback != null){
                        // On failure the message and ret come from the response, with -1 as the
                        // code; for a non-JSON response retMsg is null and ret stays -1.
                        mLoginCallback.onShareActionFail(getPlatformName(), -1, new ShareException(retMsg, -1, ret));
                        mLoginCallback = null;
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                // An SDK error finishes the activity before the callback is told, and passes on
                // the UiError message and code.
                closeActivity(activityWeakRef);
                ShareUtil.logE(e.errorDetail);
                if (mLoginCallback != null){
                    mLoginCallback.onShareActionFail(getPlatformName(), -1, new ShareException(e.errorMessage, -1, e.errorCode));
                    mLoginCallback = null;
                }
            }

            @Override
            public void onCancel() {
                closeActivity(activityWeakRef);
                // cancelLogin reports cancel and clears the callback, the same path an outside
                // cancel takes.
                cancelLogin();
            }
        };
    }

    /**
     * Fetches the profile with the current token and finishes the login flow: each listener branch
     * reports to mLoginCallback, clears it and finishes the activity.
     */
    private void getUserInfo(final WeakReference<Activity> activityRef){
        UserInfo qqUserInfo = new UserInfo(ShareUtil.getContext(), mTencent.getQQToken());
        qqUserInfo.getUserInfo(new IUiListener(){

            @Override
            public void onComplete(Object o) {
                ShareUtil.logD(o.toString());
                // Unlike the login listener, ret starts at 0 here, so a non-JSON response counts
                // as success and reports a map whose fields are null.
                int ret = 0;
                String msg = null;
                String nickName = null;
                String avatar = null;
                String gender = null;
                String province = null;
                String city = null;
                String birth = null;
                try {
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        ret = jsonObject.optInt("ret");
                        msg = jsonObject.optString("msg");
                        nickName = jsonObject.optString("nickname");
                        gender = jsonObject.optString("gender");
                        province = jsonObject.optString("province");
                        city = jsonObject.optString("city");
                        birth = jsonObject.optString("year");
                        // The avatar is read from the "figureurl_qq_2" key.
                        avatar = jsonObject.optString("figureurl_qq_2");
                    }
                } catch (Exception e) {
                    ShareUtil.logE(e.getMessage(), e);
                }
                if (ret == 0){
                    HashMap<String, String> info = new HashMap<>();
                    info.put("nickname", nickName);
                    info.put("avatar", avatar);
                    // The gender text is mapped to the values this library uses: one value gives
                    // "man", another gives "women", and anything else, including "" for a missing
                    // key, gives "unknown".
                    info.put("sex", "男".equals(gender) ? "man" : ("女".equals(gender) ? "women" : "unknown"));
                    info.put("province", province);
                    info.put("city", city);
                    info.put("birthday", birth);
                    // The full raw response is kept under "data_src" so callers can read fields
                    // not mapped here.
                    info.put("data_src", o.toString());
                    addPlatformInfo(info);
                    // The callback's map also carries the openid and access token read back from
                    // the SDK, which on the valid-session path were never parsed from a login
                    // response.
                    info.put("uid", mTencent.getOpenId());
                    info.put("token", mTencent.getAccessToken());
                    if (mLoginCallback != null){
                        mLoginCallback.onShareActionSuccess(getPlatformName(), info);
                    }
                } else {
                    if (mLoginCallback != null){
                        mLoginCallback.onShareActionFail(getPlatformName(), -1, new ShareException(msg, -1, ret));
                    }
                }
                // Cleared after either branch so that a later listener event cannot report this
                // login twice.
                mLoginCallback = null;
                closeActivity(activityRef);
            }

            @Override
            public void onError(UiError uiError) {
                closeActivity(activityRef);
                ShareUtil.logE(uiError.errorDetail);
                if (mLoginCallback != null){
                    mLoginCallback.onShareActionFail(getPlatformName(), -1, new ShareException(uiError.errorMessage, -1, uiError.errorCode));
                    mLoginCallback = null;
                }
            }

            @Override
            public void onCancel() {
                closeActivity(activityRef);
                cancelLogin();
            }
        });
    }

    /**
     * Reports cancel only if a login is still pending, so repeated calls or calls after completion
     * do nothing.
     */
    public void cancelLogin() {
        if (mLoginCallback != null){
            mLoginCallback.onShareActionCancel(getPlatformName());
            mLoginCallback = null;
        }
    }

    @Override
    public void logout() {
        // The SDK session is ended before stored info is cleared. Pending callbacks are dropped
        // without being told of cancel or failure.
        mTencent.logout(ShareUtil.getContext());
        clearPlatformInfo();
        mShareCallback = null;
        mLoginCallback = null;
        mQQShareParams = null;
    }

    @Override
    public void share(ShareParams shareParams, ShareActionCallback shareActionCallback) {
        // Params of any other type are ignored: no callback is stored and no activity starts.
        if (shareParams instanceof QQShareParams){
            mQQShareParams = (QQShareParams) shareParams;
            mShareCallback = new ShareUtil.ShareActionCallbackMainThreadWrap(shareActionCallback);
            Intent intent = new Intent(ShareUtil.getContext(), ShareActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_type", 0);
            ShareUtil.getContext().startActivity(intent);
        }
    }

    /**
     * Second half of share, called with a live activity. Images are prepared on a worker thread,
     * and the SDK call is then made on the main thread.
     */
    public void share(Activity activity){
        if (mQQShareParams != null) {
            final WeakReference<Activity> activityWeakRef = new WeakReference<>(activity);
            // The params are copied to a local and the field is cleared, so a second call before
            // this one finishes takes the cancel branch at the end.
            final QQShareParams qqShareParams = this.mQQShareParams;
            mQQShareParams = null;

            ShareUtil.runOnWorkThread(new Runnable() {
                @Override
                public void run() {
                    if (qqShareParams.getImagePathList() != null && qqShareParams.getImagePathList().size() > 0) {
                        ArrayList<String> temp = new ArrayList<>();
                        for (String path : qqShareParams.getImagePathList()){
                            if (path == null) continue;
                            if (path.startsWith("http")){
                                String suffix = ShareUtil.getHttpFileUrlSuffix(path);
                                // The cache file name is the MD5 of the URL plus its suffix, so
                                // the same URL always maps to the same file in the external cache
                                // directory.
                                File destFile = new File(ShareUtil.getContext().getExternalCacheDir(), ShareUtil.md5(path) + suffix);
                                // The download blocks, which is why this loop runs on a worker
                                // thread; the path is added whatever the download returns.
                                ShareNetUtil.syncDownloadToFile(path, destFile);
                                temp.add(destFile.getAbsolutePath());
                            } else {
                                File f = new File(path);
                                if (f.exists()){
                                    temp.add(f.getAbsolutePath());
                                }
                            }
                        }
                        // The list is replaced on the params object, so the branches below see
                        // only the prepared paths.
                        qqShareParams.setImagePathList(temp);
                    }
                    ShareUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = activityWeakRef.get();
                            // If the activity is already gone, nothing is shared and
                            // mShareCallback is left pending.
                            if (activity == null) return;
                            Bundle params = new Bundle();
                            if (SUB_PLATFORM_QSESSION.equals(qqShareParams.getSubPlatform())) {
                                params.putString("appName", Share.getAppName());
                                // Link share is chosen for mime type 0 or 3 with a non-empty link;
                                // for example fromDefault with a link takes this branch even if it
                                // has images.
                                if ((qqShareParams.getMimeType() == 0 ||
                                        qqShareParams.getMimeType() == 3)
                                        && !TextUtils.isEmpty(qqShareParams.getLink())) {
                                    params.putInt("req_type", 1);
                                    // An empty title falls back to the app name; the summary is
                                    // passed as given.
                                    params.putString("title", !TextUtils.isEmpty(qqShareParams.getTitle()) ? qqShareParams.getTitle() : Share.getAppName());
                                    params.putString("summary", qqShareParams.getDesc());
                                    params.putString("targetUrl", qqShareParams.getLink());
                                    if (qqShareParams.getImagePathList() != null && qqShareParams.getImagePathList().size() > 0) {
                                        // Only the first prepared image is sent to the QQ session,
                                        // under the "imageUrl" key.
                                        params.putString("imageUrl", qqShareParams.getImagePathList().get(0));
                                    }
                                    mTencent.shareToQQ(activity, params, newShareListener(activityWeakRef));
                                } else if ((qqShareParams.getMimeType() == 0 ||
                                        qqShareParams.getMimeType() == 2)
                                        && qqShareParams.getImagePathList() != null && qqShareParams.getImagePathList().size() > 0
                                        && qqShareParams.getImagePathList().get(0) != null) {
                                    // Image share needs mime type 0 or 2 and a first image; a mime
                                    // type 0 params with no link but with an image ends up here.
                                    params.putInt("req_type", 5);
                                    params.putString("title", qqShareParams.getTitle());
                                    params.putString("summary", qqShareParams.getDesc());
                                    params.putString("imageLocalUrl", qqShareParams.getImagePathList().get(0));
                                    mTencent.shareToQQ(activity, params, newShareListener(activityWeakRef));
                                } else {
                                    if (mShareCallback != null) {
                                        // Reached for fromText params sent to QSession (mime type
                                        // 1), or when no branch has the fields it needs.
                                        mShareCallback.onShareActionFail(getPlatformName(), 0, new ShareException(0, 0));
                                        mShareCallback = null;
                                    }
                                    closeActivity(activityWeakRef);
                                }
                            } else if (SUB_PLATFORM_QZONE.equals(qqShareParams.getSubPlatform())) {
                                if ((qqShareParams.getMimeType() == 0 ||
                                        qqShareParams.getMimeType() == 3)
                                        && !TextUtils.isEmpty(qqShareParams.getLink())) {
                                    params.putInt("req_type", 1);
                                    // For Qzone both the title and the summary fall back to the
                                    // app name when empty.
                                    params.putString("title", TextUtils.isEmpty(qqShareParams.getTitle()) ? Share.getAppName() : qqShareParams.getTitle());
                                    params.putString("summary", TextUtils.isEmpty(qqShareParams.getDesc()) ? Share.getAppName() : qqShareParams.getDesc());
                                    params.putString("targetUrl", qqShareParams.getLink());
                                    if (qqShareParams.getImagePathList() != null) {
                                        // Qzone gets the whole prepared image list, not just the
                                        // first entry.
                                        params.putStringArrayList("imageUrl", qqShareParams.getImagePathList());
                                    }
                                    mTencent.shareToQzone(activity, params, newShareListener(activityWeakRef));
                                } else if ((qqShareParams.getMimeType() == 0 ||
                                        qqShareParams.getMimeType() == 1 ||
                                        qqShareParams.getMimeType() == 2)) {
                                    params.putInt("req_type", 3);
                                    params.putString("title", qqShareParams.getTitle());
                                    params.putString("summary", qqShareParams.getDesc());
                                    if (qqShareParams.getImagePathList() != null) {
                                        params.putStringArrayList("imageUrl", qqShareParams.getImagePathList());
                                    }
                                    mTencent.publishToQzone(activity, params, newShareListener(activityWeakRef));
                                } else {
                                    if (mShareCallback != null) {
                                        // This failure uses code 4 for both the callback and the
                                        // ShareException, unlike the code 0 used for QSession.
                                        mShareCallback.onShareActionFail(getPlatformName(), 4, new ShareException(4, 0));
                                        mShareCallback = null;
                                    }
                                    closeActivity(activityWeakRef);
                                }
                            } else {
                                // A sub-platform that is null or neither constant fails with code
                                // 0.
                                if (mShareCallback != null) {
                                    mShareCallback.onShareActionFail(getPlatformName(), 0, new ShareException(0, 0));
                                    mShareCallback = null;
                                }
                                closeActivity(activityWeakRef);
                            }
                        }
                    });
                }
            });
        } else {
            // No pending params: the activity is finished at once and any pending share callback
            // gets a cancel.
            if (activity != null && !activity.isFinishing()){
                activity.finish();
            }
            cancelShare();
        }
    }

    /**
     * Clears params as well as the callback, so a share(Activity) that runs after this finds
     * nothing to share.
     */
    public void cancelShare() {
        mQQShareParams = null;
        if (mShareCallback != null){
            mShareCallback.onShareActionCancel(getPlatformName());
            mShareCallback = null;
        }
    }

    /**
     * All three outcomes report to mShareCallback at most once and then finish the activity;
     * success reports a null result map.
     */
    private IUiListener newShareListener(final WeakReference<Activity> activityWeakRef) {
        return new IUiListener() {

            @Override
            public void onComplete(Object response) {
                if (mShareCallback != null){
                    mShareCallback.onShareActionSuccess(getPlatformName(), null);
                    mShareCallback = null;
                }
                closeActivity(activityWeakRef);
            }

            @Override
            public void onError(UiError e) {
                if (mShareCallback != null){
                    mShareCallback.onShareActionFail(getPlatformName(), -1, new ShareException(e.errorMessage, -1, e.errorCode));
                    mShareCallback = null;
                }
                closeActivity(activityWeakRef);
            }

            @Override
            public void onCancel() {
                if (mShareCallback != null){
                    mShareCallback.onShareActionCancel(getPlatformName());
                    mShareCallback = null;
                }
                closeActivity(activityWeakRef);
            }

        };
    }

    /**
     * Does nothing when the reference or activity is null or the activity is already finishing, so
     * listeners can call it more than once.
     */
    private static void closeActivity(WeakReference<Activity> activityRef) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Mime types used by this class: 0 from the no-arg constructor, 1 from fromText, 2 from
     * fromImage and 3 from fromDefault; share(Activity) chooses its SDK call from this value and
     * from the sub-platform.
     */
    public static class QQShareParams extends ShareParams{
        private String title;
        private String desc;
        private String link;
        private ArrayList<String> imagePathList;
        private String subPlatform;

        public QQShareParams() {
            this(0);
        }

        public QQShareParams(int mimeType) {
            // Each params object gets a new random UUID string as the first ShareParams argument.
            super(UUID.randomUUID().toString(), mimeType);
        }

        @Override
        public String getPlatformName() {
            return NAME;
        }

        public String getSubPlatform() {
            // Expected to be SUB_PLATFORM_QZONE or SUB_PLATFORM_QSESSION; share(Activity) fails
            // any other value.
            return subPlatform;
        }

        public void setSubPlatform(String subPlatform) {
            this.subPlatform = subPlatform;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public ArrayList<String> getImagePathList() {
            return imagePathList;
        }

        /**
         * share(Activity) replaces this list with local paths, so after sharing it no longer holds
         * the caller's list.
         */
        public void setImagePathList(ArrayList<String> imagePathList) {
            this.imagePathList = imagePathList;
        }

        public static QQShareParams fromText(String subPlatform, String title, String desc){
            // Mime type 1 with no link or images; only the Qzone publish branch accepts it.
            QQShareParams qqShareParams = new QQShareParams(1);
            qqShareParams.setSubPlatform(subPlatform);
            qqShareParams.setTitle(title);
            qqShareParams.setDesc(desc);
            return qqShareParams;
        }

        public static QQShareParams fromImage(String subPlatform, String title, String desc, String imagePath){
            ArrayList<String> temp = new ArrayList<>();
            // Wraps the single path in a list, so a null path becomes a one-element list that
            // share(Activity) later drops.
            temp.add(imagePath);
            return fromImage(subPlatform, title, desc, temp);
        }

        /**
         * The list is stored as given.
         */
        public static QQShareParams fromImage(String subPlatform, String title, String desc, ArrayList<String> imagePathList){
            QQShareParams qqShareParams = new QQShareParams(2);
            qqShareParams.setSubPlatform(subPlatform);
            qqShareParams.setTitle(title);
            qqShareParams.setDesc(desc);
            qqShareParams.setImagePathList(imagePathList);
            return qqShareParams;
        }

        public static QQShareParams fromDefault(String subPlatform, String title, String desc, String link, String imagePath){
            ArrayList<String> temp = new ArrayList<>();
            temp.add(imagePath);
            return fromDefault(subPlatform, title, desc, link, temp);
        }

        public static QQShareParams fromDefault(String subPlatform, String title, String desc, String link, ArrayList<String> imagePathList){
            // Mime type 3 needs a non-empty link to share; without one only the failure branches
            // are left.
            QQShareParams qqShareParams = new QQShareParams(3);
            qqShareParams.setSubPlatform(subPlatform);
            qqShareParams.setTitle(title);
            qqShareParams.setDesc(desc);
            qqShareParams.setLink(link);
            qqShareParams.setImagePathList(imagePathList);
            return qqShareParams;
        }
    }

    /**
     * Kept only at source level and declares no members of its own.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface QQSubPlatformDef{

    }
}
