/*
 * Obtains and caches the upload token for Qiniu storage, and builds image urls with Qiniu
 * processing parameters. initKey starts one token request at a time. A failed request is retried
 * through checkError until three attempts have been made, and the outcome goes to the single
 * IQiniuApiKeyCallback. The token is cached with its fetch time, and getKey drops it after five
 * minutes, so callers then see null and must call initKey again. All token state is read and
 * written under one lock shared with the request callbacks.
 */
package com.evneren.gugu.common.utils.qiniu;

import android.app.Activity;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class QiniuApi extends AbsApi {

    /**
     * Total attempts per initKey, counting the first request.
     */
    private static final int GET_KEY_TIMES = 3;
    /**
     * Five minutes, or 300000 ms, after which getKey treats the cached token as absent.
     */
    private static final long KEY_EXPIRY = 5 * 60 * 1000L;
    private static final String KEY_ACTION_UPLOAD = "upload";
    private static final String KEY_TOKEN = "auth_token";
    private static final String QINIU_GRANT_TOKEN = "?m=Api&c=App&a=qiniu_grant_token";
    private static final String QINIU_DELETE_FILE = "?m=Api&c=App&a=qiniu_delete_file";
    private static final int DEFAULT_QUALITY = 70;

    /**
     * Read once, when the class is initialized.
     */
    public static String QINIU_SERVER_URL = Config.getQiniuServerUrl();

    private IQiniuApiKeyCallback qiniuApiKeyCallback;
    private final Object lock = new Object();
    private long mLastInitDate;
    private String mCurrentKey;
    private Request keyRequest;
    /**
     * True from initKey until the request chain ends in success or final failure; it blocks
     * overlapping requests and resets.
     */
    private boolean isRequestingKey = false;
    /**
     * Failed attempts in the current chain, reset to 0 by initKey and on success.
     */
    private int mGetKeyTimes = 0;

    public QiniuApi(Activity activity) {
        super(activity);
    }

    @Deprecated
    public static String getQiniuServerURL() {
        return Config.getQiniuServerUrl();
    }

    /**
     * A server-relative image key completed with the qiniu server host; full urls stay as they are.
     */
    public static String fixImgUrl(String url) {
        return QiniuUtil.fixQiniuServerUrl(url);
    }

    /**
     * Crop url (imageView2 mode 1) for a view of afterWidth x afterHeight pixels.
     */
    public static String getImagePressUrl(String url, int afterWidth, int afterHeight) {
        return getImagePressUrl(url, afterWidth, afterHeight, DEFAULT_QUALITY);
    }

    public static String getImagePressUrl(String url, int afterWidth, int afterHeight, int quality) {
        return pressUrl(url, 1, afterWidth, afterHeight, quality);
    }

    /**
     * Scale url (imageView2 mode 2): fits within afterWidth x afterHeight pixels, not cropped.
     */
    public static String getImagePressUrl2(String url, int afterWidth, int afterHeight, int quality) {
        return pressUrl(url, 2, afterWidth, afterHeight, quality);
    }

    // Pixel sizes are sent as twice their dp value, e.g. 300 px at density 3.0 is sent as 200.
    private static String pressUrl(String url, int mode, int afterWidth, int afterHeight, int quality) {
        int realW = ScreenUtil.pxToDp(afterWidth);
        int realH = ScreenUtil.pxToDp(afterHeight);
        // Example: with realW 100, realH 50, mode 1 and quality 70, this appends
        // ?imageView2/1/w/200/h/100/q/70 to the url.
        return url + "?imageView2/" + mode + "/w/" + realW * 2 + "/h/" + realH * 2 + "/q/" + quality;
    }

    public static Uri getBlurImageUrl(String url, int width, int height) {
        return QiniuUtil.getBlurImageUrl(url, ScreenUtil.pxToDp(width), ScreenUtil.pxToDp(height));
    }

    public static String newQiniuComicJsonPath(String fileName) {
        return QiniuUtil.newQiniuComicJsonPath(fileName);
    }

    public static String newQiniuComicTitlePath(String fileName) {
        return QiniuUtil.newQiniuComicTitlePath(fileName);
    }

    public static String newQiniuCharacterJsonPath(String fileName) {
        return QiniuUtil.newQiniuCharacterJsonPath(fileName);
    }

    public static String newQiniuCharacterTitlePath(String fileName) {
        return QiniuUtil.newQiniuCharacterTitlePath(fileName);
    }
    
    public String getKey() {
        synchronized (lock) {
            // mLastInitDate starts at 0, so before the first successful fetch this always clears
            // the key and returns null.
            if (System.currentTimeMillis() - mLastInitDate > KEY_EXPIRY) {
                mCurrentKey = null;
            }
            return mCurrentKey;
        }
    }

    public void setInitKeyCallback(IQiniuApiKeyCallback callback) {
        qiniuApiKeyCallback = callback;
    }

    public void reset() {
        synchronized (lock) {
            // During a request the key was already cleared by initKey, and a new token is on the
            // way.
            if (!isRequestingKey) {
                mCurrentKey = null;
            }
        }
    }

    public void initKey() {
        synchronized (lock) {
            if (!isRequestingKey) {
                isRequestingKey = true;
                mCurrentKey = null;
                mGetKeyTimes = 0;
                // Called under the lock, so the in-flight flag and the counter are set before any
                // callback can run.
                sendInitKeyRequest();
            } else {
                CreateUtils.trace(this, "init qiniu upload token, ignore more init request");
            }
        }
    }

    private void sendInitKeyRequest() {
        // The request and its callback are built once and resent on every attempt.
        if (keyRequest == null) {
            keyRequest = Request.build(QINIU_GRANT_TOKEN)
                    .setMethod(1)
                    .addBodyParams("action", KEY_ACTION_UPLOAD)
                    .setRequestCallback(new RequestCallback(getActivity()) {

                        @Override
                        protected boolean isHandleErrorCode() {
                            synchronized (lock) {
                                // True only while the third attempt is in flight, the last one
                                // before checkError gives up.
                                return mGetKeyTimes == 2;
                            }
                        }

                        @Override
                        protected void onSuccess(ApiResult apiResult) {
                            if (apiResult.getData() != null && apiResult.getData().isJsonObject()) {
                                synchronized (lock) {
                                    JsonObject data = apiResult.getData().getAsJsonObject();
                                    mCurrentKey = data.get(KEY_TOKEN).getAsString();
                                    mLastInitDate = System.currentTimeMillis();
                                    mGetKeyTimes = 0;
                                    // The callback runs under the lock and before isRequestingKey
                                    // is cleared, so an initKey made from inside it is ignored.
                                    if (qiniuApiKeyCallback != null) {
                                        qiniuApiKeyCallback.onGetKeySuccess(mCurrentKey);
                                    }
                                    isRequestingKey = false;
                                }
                            } else {
                                // A response without an object payload counts as a failed attempt.
                                checkError();
                            }
                        }

                        @Override
                        protected void onFail(Exception exception, String error) {
                            checkError();
                        }
                    });
        }
        keyRequest.sendRequest();
    }

    private void checkError() {
        synchronized (lock) {
            // Trace: the first two failures leave the counter at 1 and then 2, each resending; the
            // third failure makes it 3 and reports onGetKeyFail.
            mGetKeyTimes++;
            if (mGetKeyTimes < GET_KEY_TIMES) {
                sendInitKeyRequest();
            } else if (mGetKeyTimes == GET_KEY_TIMES) {
                if (qiniuApiKeyCallback != null) {
                    qiniuApiKeyCallback.onGetKeyFail();
                }
                isRequestingKey = false;
            }
        }
    }

    public void deleteFile(String fileKey, StatusCallback statusCallback) {
        CreateUtils.trace(this, "deleteFile() key " + fileKey);
        // Posts the file key to the delete endpoint; the outcome goes only to statusCallback.
        Request.build(QINIU_DELETE_FILE).setMethod(1).addBodyParams("key", fileKey).sendRequest(statusCallback);
    }
}
