/*
 * Builds a shareable image for a medal. A caller-supplied view is filled with the medal's text and
 * three downloaded pictures (medal, avatar, QR code), drawn into a bitmap, and scaled to 750 px
 * wide on a background thread. The result is saved to a cached file and reported to a callback on
 * the main thread. The constructor starts the background thread, and create lays out the view and
 * starts the three downloads. Each finished download, whether cached, successful or failed, bumps
 * mProcessCount; at three the view is drawn and handed to the worker, which saves it, posts the
 * result, and quits its looper. If the final file already exists, create quits the thread and
 * reports success at once.
 */
package com.evneren.gugu.modules.achievement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.modules.user.domain.Medal;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * An instance serves a single create call, because the worker looper is quit once the image has
 * been produced or found.
 */
@Deprecated
public class ShareBitmapCreator {

    private static final String TAG = "ShareBitmapCreator";
    private static final String BUNDLE_TARGET_PATH = "BUNDLE_TARGET_PATH";
    private static final String BUNDLE_TARGET_WIDTH = "BUNDLE_TARGET_WIDTH";
    private static final String BUNDLE_TARGET_HEIGHT = "BUNDLE_TARGET_HEIGHT";
    private static final int WHAT_PROCESS_SUCCESS = 101;
    private static final int WHAT_PROCESS_FAILED = 102;
    private final String mQRcodeUrl;
    private final Medal mMedal;
    /**
     * Cached file names are derived from the medal id or from the MD5 of a URL. Repeated creations
     * for the same medal therefore reuse downloads and the final image.
     */
    private final File mShareImage;
    private final File mMedalImage;
    private final File mAvatarImage;
    private final File mQRcodeImage;
    /**
     * Counts finished downloads, including ones already on disk and ones that failed. Drawing
     * starts when it reaches 3.
     */
    private int mProcessCount;
    private View mShareView;
    private CreateCallback mCreateCallback;
    /**
     * Volatile because these handlers and the looper are created on the caller's thread and used
     * from both the main and worker threads.
     */
    private volatile ThreadHandler mThreadHandler;
    private volatile MainHandler mMainHandler;
    private volatile Looper mProcessThreadLooper;
    public ShareBitmapCreator(@NonNull Medal medal, @NonNull String QRcodeUrl) {
        mMedal = medal;
        mQRcodeUrl = QRcodeUrl;
        File parent = FileUtil.getAppImageDir();
        mShareImage = FileUtil.getFile(parent, genShareImageName(medal));
        mMedalImage = FileUtil.getFile(parent, genMedalImageName(medal));
        mAvatarImage = FileUtil.getFile(parent, genAvatarImageName(medal));
        mQRcodeImage = FileUtil.getFile(parent, genQRcodeImageName(mQRcodeUrl));

        ProcessThread processThread = new ProcessThread();
        processThread.start();
        // getLooper waits until the started thread has prepared its looper, so start must come
        // first.
        mProcessThreadLooper = processThread.getLooper();
        mThreadHandler = new ThreadHandler(mProcessThreadLooper);
        mMainHandler = new MainHandler(Looper.getMainLooper());
    }

    private String genShareImageName(Medal medal) {
        // Depends only on the medal id, e.g. id 7 gives "SHARE_7_FINAL.png". A different QR URL
        // for the same medal still finds this file and reuses it.
        return "SHARE_" + medal.getMedal_id() + "_FINAL.png";
    }

    private String genQRcodeImageName(String url) {
        // Hashing keeps the name to hex characters whatever the URL contains.
        return "QRCODE_" + md5(url) + "_SHARE.png";
    }

    private String genAvatarImageName(Medal medal) {
        return "AVATAR_" + md5(medal.getAvatar()) + "_SHARE.jpg";
    }

    private String genMedalImageName(Medal medal) {
        return "MEDAL_" + medal.getMedal_id() + "_SHARE.jpg";
    }

    /**
     * Deleting all four cached files makes the next create download everything again and redraw.
     */
    public void clear() {
        Log.d(TAG, "clear() called");
        mMedalImage.delete();
        mAvatarImage.delete();
        mQRcodeImage.delete();
        mShareImage.delete();
    }

    public void create(View view, CreateCallback createCallback) {
        this.mShareView = view;
        mCreateCallback = createCallback;
        mProcessCount = 0;

        // Binds whatever images are already on disk, plus the text, so the measurement below
        // reflects real content.
        setViewData(mShareView);

        // Width is fixed at 375 dp, and height is left unspecified so the content decides it.
        view.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtil.dpToPx(375),
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        if (!mShareImage.exists()) {
            download(QiniuApi.fixImgUrl(mMedal.getImage()), mMedalImage);
            download(QiniuApi.fixImgUrl(mMedal.getAvatar()), mAvatarImage);
            download(QiniuApi.fixImgUrl(mQRcodeUrl), mQRcodeImage);
        } else {
            // Nothing needs drawing, so the worker thread is quit and the callback runs
            // synchronously inside create.
            stopThread();
            if (mCreateCallback != null) {
                Log.d(TAG, "shared image exist.");
                mCreateCallback.onSuccess(mShareImage);
            }
        }
    }

    private void download(String url, final File file) {
        Log.d(TAG, "download() called with: " + "url = [" + url + "], file = [" + file + "]");
        // A cached file counts as done immediately. If all three are cached, drawing is scheduled
        // before create returns.
        if (file.exists()) {
            mProcessCount += 1;
            tryToGenBitmap();
            return ;
        }

        FileUtil.downloadFile(url, file.getAbsolutePath(), new com.evneren.gugu.common.api.core.downloader.Callback() {
            @Override
            public void onSuccess(Result result) {
                Log.d(TAG, "downloadFile.onSuccess: " + result.target.getAbsolutePath());
                mProcessCount++;
                tryToGenBitmap();
            }

            @Override
            public void onFailed(Exception exception) {
                mProcessCount++;
                tryToGenBitmap();
            }
        });
    }

    private void tryToGenBitmap() {
        // Equality means only the third completion triggers drawing.
        if (mProcessCount == 3) {
            Log.d(TAG, "tryToGenBitmap: load view and bind data..");
            // Binding again picks up the files that have just been downloaded. The view isn't
            // re-measured, so the bitmap uses the size from create.
            setViewData(mShareView);
            mShareView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int width = mShareView.getMeasuredWidth();
                    int height = mShareView.getMeasuredHeight();
                    Bitmap bitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mShareView.draw(canvas);

                    // The bitmap travels in obj, and the target path and size go in the bundle, so
                    // the worker's ThreadHandler can scale and save it.
                    Message message = mThreadHandler.obtainMessage();
                    message.obj = bitmap;

                    Bundle data = new Bundle();
                    data.putString(BUNDLE_TARGET_PATH, mShareImage.getAbsolutePath());
                    data.putInt(BUNDLE_TARGET_WIDTH, width);
                    data.putInt(BUNDLE_TARGET_HEIGHT, height);

                    message.setData(data);

                    mThreadHandler.sendMessage(message);
                }
            }, 500);
        }
    }

    private void setViewData(View view) {
        ImageView medalImage = (ImageView) view.findViewById(R.id.imageViewMedalIcon);
        ImageView userIcon = (ImageView) view.findViewById(R.id.imageViewUserIcon);
        ImageView qrcode = (ImageView) view.findViewById(R.id.qrcode);
        TextView mNickName = (TextView) view.findViewById(R.id.textViewName);
        TextView mMedalDesc = (TextView) view.findViewById(R.id.textViewContent);

        if (mMedalImage.exists()) {
            // Each picture is decoded downsampled toward its on-screen size in dp, instead of at
            // full resolution.
            medalImage.setImageBitmap(decodeBitmapFromFile(mMedalImage, ScreenUtil.dpToPx(210), ScreenUtil.dpToPx(179)));
        }
        if (mAvatarImage.exists()) {
            userIcon.setImageBitmap(decodeBitmapFromFile(mAvatarImage, ScreenUtil.dpToPx(50), ScreenUtil.dpToPx(50)));
        }
        if (mQRcodeImage.exists()) {
            qrcode.setImageBitmap(decodeBitmapFromFile(mQRcodeImage, ScreenUtil.dpToPx(90), ScreenUtil.dpToPx(90)));
        }
        mNickName.setText(mMedal.getNickname());
        // The medal content is parsed as HTML before display.
        mMedalDesc.setText(Html.fromHtml(mMedal.getContent()));
    }

    @WorkerThread
    private void processBitmap(File file, Bitmap bitmap, int width, int height) {
        Log.d(TAG, "processBitmap() called with: " + "target = [" + file + "], bitmap = [" + bitmap + "], width = [" + width + "], height = [" + height + "]");
        int targetWidth = 750;
        // The height keeps the drawn aspect ratio: a 1000×1500 drawing becomes 750 × 1.5 = 1125 px
        // tall.
        int newHeight = (int)(targetWidth * ((height * 1.0f) / width));
        Bitmap target = Bitmap.createScaledBitmap(bitmap, targetWidth, newHeight, false);

        // The save result decides which message the main handler gets: success carrying the file,
        // or an empty failure message.
        boolean result = FileUtil.saveBitmapToFileSilent(target, ".jpg", file);
        if (result) {
            Message successMessage = mMainHandler.obtainMessage();
            successMessage.what = WHAT_PROCESS_SUCCESS;
            successMessage.obj = file;
            mMainHandler.sendMessage(successMessage);
        } else {
            mMainHandler.sendEmptyMessage(WHAT_PROCESS_FAILED);
        }
    }

    private String md5(String string) {
        String md5String;
        try {
            // getBytes uses the platform default charset. If MD5 is unavailable, the decimal
            // hashCode string is used instead.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            md5String = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            md5String = String.valueOf(string.hashCode());
        }
        return md5String;
    }

    private String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aByte : bytes) {
            // Masking with 0xff turns a signed byte into 0–255, e.g. -1 becomes "ff". Single-digit
            // values get a leading zero, so each byte yields two characters.
            String hex = Integer.toHexString(aByte & 0xff);
            if (hex.length() == 1) {
                stringBuilder.append('0');
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString();
    }

    @MainThread
    private void notifyFailed() {
        Log.d(TAG, "notifyFailed() called");
        if (mCreateCallback != null) {
            mCreateCallback.onFailed();
        }
    }

    @MainThread
    private void notifySuccess(File file) {
        Log.d(TAG, "notifySuccess() called with: " + "target = [" + file + "]");
        if (mCreateCallback != null) {
            mCreateCallback.onSuccess(file);
        }
    }

    private void stopThread() {
        // Once quit, the worker looper delivers no further messages to mThreadHandler.
        mProcessThreadLooper.quit();
    }

    public interface CreateCallback {
        void onSuccess(File share);

        void onFailed();
    }

    private Bitmap decodeBitmapFromFile(File file, int reqWidth, int reqHeight) {
        // The first decode reads only the dimensions, which are used to choose a sample size. The
        // second decode then loads the pixels at that reduced scale.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // The image is kept at full scale when it already fits. Example: a 1000×800 image with a
        // 210×179 request doubles to 4 in the loop, then to 8 after it, and decodes to about
        // 125×100.
        int inSampleSizeStartWith1 = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSizeStartWith1) > reqHeight
                    && (halfWidth / inSampleSizeStartWith1) > reqWidth) {
                inSampleSizeStartWith1 *= 2;
            }

            inSampleSizeStartWith1 *= 2;
        }

        return inSampleSizeStartWith1;
    }

    private final class ProcessThread extends HandlerThread {

        ProcessThread() {
            // This name identifies the worker thread that scales and saves the bitmap.
            super("Bitmap-Process-Thread");
        }
    }

    private final class ThreadHandler extends Handler {
        ThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String path = bundle.getString(BUNDLE_TARGET_PATH);
            int width = bundle.getInt(BUNDLE_TARGET_WIDTH);
            int height = bundle.getInt(BUNDLE_TARGET_HEIGHT);
            // Runs on the worker thread. Quitting afterwards ends the thread after this single
            // image.
            processBitmap(new File(path), (Bitmap) msg.obj, width, height);

            stopThread();
        }
    }

    private final class MainHandler extends Handler {

        MainHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper, so the callback is invoked on the main thread. Other
            // message codes are ignored.
            if (msg.what == WHAT_PROCESS_SUCCESS) {
                notifySuccess((File) msg.obj);
            } else if (msg.what == WHAT_PROCESS_FAILED) {
                notifyFailed();
            }
        }
    }
}
