/*
 * Uploads a local file under a key once an upload token is at hand. upload uses the token QiniuApi
 * already holds; without one it parks the job in mWaiting and asks QiniuApi for a token. The
 * onGetKeySuccess callback then sends each parked job with the new token, while onQiniuApiError
 * and onQiniuKeyFatal report each parked job as failed. getInstance builds the single instance
 * from the context saved by initialize if that ran first, otherwise from the calling activity.
 */
package com.evneren.gugu.utils.qiniu;

import android.app.Activity;
import android.content.Context;

import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.api.qiniu.QiniuApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Uploads files to the media server under a key, with an upload token fetched through
 * {@link QiniuApi}. Uploads asked for before a token is there wait for it.
 */
public class QiniuManager implements QiniuApi.IQiniuApiCallback {

    public interface IQiniuDelegate {
        void onUploadSuccess(String key);

        void onUploadFailure(String key);
    }

    private static QiniuManager sInstance;
    private static Context sContext;

    private final QiniuApi mQiniuApi;
    private final UploadManager mUploadManager = FileUploadManager.uploadManager();
    /**
     * Parked uploads, each an array of file path, key and delegate in that order, guarded by the
     * instance lock.
     */
    private final List<Object[]> mWaiting = new ArrayList<Object[]>();

    private QiniuManager(Context context) {
        mQiniuApi = new QiniuApi(context);
        mQiniuApi.setDelegate(this);
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * The first call fixes the context; activities passed in on later calls are not used.
     */
    public static synchronized QiniuManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new QiniuManager(sContext != null ? sContext : activity);
        }
        return sInstance;
    }

    /** Drops the current token; the next upload fetches a fresh one. */
    public void resetKey() {
        mQiniuApi.reset();
    }

    public synchronized void upload(String filePath, String key, IQiniuDelegate delegate) {
        String token = mQiniuApi.getKey();
        // A null or empty token parks the job and requests one with this upload's key; the job
        // goes out from onGetKeySuccess.
        if (token == null || token.length() == 0) {
            mWaiting.add(new Object[]{filePath, key, delegate});
            mQiniuApi.initKey(key);
        } else {
            put(filePath, key, token, delegate);
        }
    }

    private void put(String filePath, final String key, String token, final IQiniuDelegate delegate) {
        // Runs after the transfer; the trace is written even with a null delegate, and a missing
        // or non-OK response counts as failure.
        mUploadManager.put(filePath, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                CreateUtils.trace(QiniuManager.this, "upload complete " + key + " " + info);
                if (delegate == null) {
                    return;
                }
                if (info != null && info.isOK()) {
                    delegate.onUploadSuccess(key);
                } else {
                    delegate.onUploadFailure(key);
                }
            }
        }, null);
    }

    public void deleteFile(String key, RequestCallBack<String> callBack) {
        mQiniuApi.deleteFile(key, callBack);
    }

    @Override
    public synchronized void onGetKeySuccess() {
        String token = mQiniuApi.getKey();
        // Works on a copy and clears the list first, so each parked job is sent once with the
        // token just fetched.
        List<Object[]> waiting = new ArrayList<Object[]>(mWaiting);
        mWaiting.clear();
        for (Object[] job : waiting) {
            put((String) job[0], (String) job[1], token, (IQiniuDelegate) job[2]);
        }
    }

    @Override
    public void onDeleteFileSuccess() {
    }

    @Override
    public synchronized void onQiniuApiError() {
        failWaiting();
    }

    @Override
    public synchronized void onQiniuKeyFatal() {
        failWaiting();
    }

    /**
     * Both error callbacks call this with the instance lock held; jobs without a delegate are
     * dropped without a report.
     */
    private void failWaiting() {
        List<Object[]> waiting = new ArrayList<Object[]>(mWaiting);
        mWaiting.clear();
        for (Object[] job : waiting) {
            if (job[2] != null) {
                ((IQiniuDelegate) job[2]).onUploadFailure((String) job[1]);
            }
        }
    }
}
