/*
 * Uploads local files to Qiniu storage one at a time from a queue keyed by remote path, and
 * reports through an uploadsComplete event once the queue drains. upload adds an entry and can
 * start the queue. next hands one entry to QiniuManager with this controller as delegate, and each
 * success or failure callback removes that entry and calls next again. initialize must run before
 * anything is queued, since it creates the queue, and destroy drops the queue.
 */
package com.evneren.gugu.create.controllers;

import android.app.Activity;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.api.comics.ComicDeleteComicApi;
import com.evneren.gugu.create.events.UploadEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.qiniu.QiniuManager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UploadController extends BaseController implements QiniuManager.IQiniuDelegate {

    private QiniuManager mQiniuManager;

    private QiniuModel mUploadModel;

    /**
     * ConcurrentHashMap keyed by remote path, so queueing the same remote path again replaces its
     * pending entry. Its iterators are weakly consistent, so entries can be added or removed while
     * mIterator walks it.
     */
    private Map<String, QiniuModel> mUploadQueue;
    private Iterator<Map.Entry<String, QiniuModel>> mIterator;
    /**
     * Set while a pass through the queue runs, so startQueue does not begin a second pass; it is
     * cleared only in onComplete.
     */
    private boolean mIsUploading = false;

    public Boolean isUploading() {
        return mIsUploading;
    }

    @Override
    public void destroy() {
        mIterator = null;
        if (mQiniuManager != null) {
            mQiniuManager = null;
        }
        if (mUploadQueue != null) {
            mUploadQueue.clear();
        }
        mUploadQueue = null;
        super.destroy();
    }

    @Override
    public void initialize() {
        super.initialize();
        try {
            mQiniuManager = QiniuManager.getInstance(getActivity());
            mQiniuManager.resetKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mUploadQueue = new ConcurrentHashMap<String, QiniuModel>();
    }

    @Override
    public void onUploadSuccess(String key) {
        trace("onUploadSuccess() " + key);
        // Removes the entry last returned by next(); IllegalStateException is ignored when the
        // iterator has no current entry to remove.
        try {
            if (mIterator != null) mIterator.remove();
        } catch (IllegalStateException e) {
        }
        next();
    }

    @Override
    public void onUploadFailure(String key) {
        trace("onUploadFailure() " + key);
        // Failed uploads are removed too, so they are dropped rather than retried.
        try {
            if (mIterator != null) mIterator.remove();
        } catch (IllegalStateException e) {
        }
        next();
    }

    @Override
    public void resume(Activity pActivity) {
        // Takes the new activity and refreshes the key, first obtaining the QiniuManager if
        // initialize could not.
        _activity = pActivity;
        if(mQiniuManager!=null){
            mQiniuManager.resetKey();
        }else{
            try {
                mQiniuManager = QiniuManager.getInstance(getActivity());
                mQiniuManager.resetKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerQueue() {
        // With nothing queued, the completion event is sent at once, so callers still receive
        // uploadsComplete.
        if (mUploadQueue.size() == 0) {
            onComplete();
        } else {
            CreateUtils.trace(this, "triggerQueue() mUploadQueue.size() != 0");
            startQueue();
        }
    }

    public void onComplete() {
        mIsUploading = false;
        UploadEvent event = new UploadEvent("uploadsComplete", getModel(), this);
        dispatchEvent(event);
    }

    public UploadController(Activity pActivity) {
        super(pActivity);
    }

    private class QiniuModel {
        private String nativePath, oldFullPath, fullPath;

        @Override
        public String toString() {
            return "QiniuModel{" +
                    "nativePath='" + nativePath + '\'' +
                    ", oldFullPath='" + oldFullPath + '\'' +
                    ", fullPath='" + fullPath + '\'' +
                    '}';
        }
    }

    public void deleteOldFile() {
        // Acts on mUploadModel, the entry most recently handed to processUpload, so an upload must
        // have started first. With a null old path, as from the two-argument upload, nothing is
        // deleted.
        if (mQiniuManager != null && mUploadModel.oldFullPath != null) {
            trace("processUpload() delete " + mUploadModel.oldFullPath);
            mQiniuManager.deleteFile(mUploadModel.oldFullPath, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> pResponseInfo) {
                    trace("processUpload() delete success " + mUploadModel.oldFullPath);
                }

                @Override
                public void onFailure(HttpException pE, String pAttributes) {
                    trace("processUpload() delete failed " + pAttributes);
                }
            });
        }
    }

    public void upload(String pOldQiniuPath, String pNewLocalPath, String pNewQiniuPAth) {
        upload(pOldQiniuPath, pNewLocalPath, pNewQiniuPAth, true);
    }

    public void upload(String pOldQiniuPath, String pNewLocalPath, String pNewQiniuPAth, Boolean startImmediately) {
        QiniuModel uploadModel = new QiniuModel();
        uploadModel.oldFullPath = pOldQiniuPath;
        uploadModel.nativePath = pNewLocalPath;
        uploadModel.fullPath = pNewQiniuPAth;
        // With startImmediately false, the entry waits until triggerQueue or a later immediate
        // upload starts the queue.
        mUploadQueue.put(pNewQiniuPAth, uploadModel);

        if (startImmediately) {
            CreateUtils.trace(this, "upload()");
            startQueue();
        }
    }

    public void upload(String pNewLocalPath, String pNewQiniuPAth) {
        upload(null, pNewLocalPath, pNewQiniuPAth);
    }

    private void processUpload(QiniuModel pUploadModel) {
        // mUploadModel is kept for deleteOldFile; the result arrives through onUploadSuccess or
        // onUploadFailure.
        mUploadModel = pUploadModel;
        mQiniuManager.upload(pUploadModel.nativePath, pUploadModel.fullPath, this);
    }

    private void startQueue() {
        CreateUtils.trace(this, "startQueue() mUploadQueue = " + mUploadQueue.entrySet().toString());
        if (mUploadQueue.size() > 0 && !mIsUploading) {
            mIterator = mUploadQueue.entrySet().iterator();
            if (mIterator.hasNext()) {
                mIsUploading = true;
                next();
            }
        }
    }

    protected void next() {
        // An iterator does not see entries queued after it passed them, so a new one picks those up.
        if (mIterator != null && !mIterator.hasNext()) mIterator = mUploadQueue.entrySet().iterator();
        // Example: with A and B queued, A uploads, its callback removes it, and B follows. After B
        // is removed, the fresh iterator over the empty map has no next entry, so onComplete
        // fires.
        if (mIterator != null && mIterator.hasNext()) {
            Map.Entry<String, QiniuModel> entry = mIterator.next();
            processUpload(entry.getValue());
        } else {
            onComplete();
        }
    }

    public void deleteFile(final String key) {
        mQiniuManager.deleteFile(key, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> pResponseInfo) {
                trace("deleteFile() delete success " + key);
            }

            @Override
            public void onFailure(HttpException pE, String pAttributes) {
                trace("deleteFile() delete failed " + pAttributes);
            }
        });
    }

    public void deleteComic(int pComicId) {
        // The comic id is sent as a string, with no callback.
        new ComicDeleteComicApi(getActivity()).delComic(String.valueOf(pComicId), null);
    }
}
