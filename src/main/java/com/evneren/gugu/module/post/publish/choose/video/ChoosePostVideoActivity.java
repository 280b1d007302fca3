/*
 * Lets the user pick a local video, or record a new one with the camera, for a post, and hands the
 * chosen video back to the caller as an activity result. Callers start it with open and read the
 * outcome through handleChooseOnResult using the shared request code. The grid shows a camera cell
 * first, then the videos the presenter loads. Tapping a video, or coming back from a recording,
 * goes through useVideo. It enforces the duration and size limits, asks for confirmation, builds a
 * cover thumbnail and upload paths off the main thread, and then finishes with the video info.
 */
package com.evneren.gugu.module.post.publish.choose.video;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.FileResolver;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.component.photo.CameraAdapterItem;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.module.post.publish.dialog.ChooseVideoConfirmDialog;
import com.evneren.gugu.module.post.publish.dialog.PublishTipsDialog;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.IOUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.security.EncryptUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ChoosePostVideoActivity extends RvMvpActivity<ChoosePostVideoPresenter, LocalVideoInfo> {
    private static final String EXTRA_MIN_DURATION = "EXTRA_MIN_DURATION";
    private static final String EXTRA_MAX_DURATION = "EXTRA_MAX_DURATION";
    private static final String EXTRA_MAX_FILE_SIZE = "EXTRA_MAX_FILE_SIZE";
    /**
     * Request code shared by open and handleChooseOnResult; it differs from the two internal
     * request codes below, so the results can be told apart.
     */
    private static final int REQUEST_CODE = 47010;
    private static final String EXTRA_VIDEO_OUTPUT_PATH = "EXTRA_VIDEO_OUTPUT_PATH";
    private static final String EXTRA_VIDEO_INFO = "EXTRA_VIDEO_INFO";
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingWidget;

    /**
     * Duration limits are in whole seconds, matching the duration computed in getVideoInfo; these
     * defaults hold unless the launching intent supplies its own values.
     */
    private int minDuration = 2;
    private int maxDuration = 2 * 60;
    /**
     * Overridden from the intent in onCreate and compared against the file size in useVideo.
     */
    private int maxFileSize = 20 * 1024 * 1024;

    private static final int REQUEST_PERMISSION_CAMERA = 47011;
    private static final int REQUEST_CAPTURE_VIDEO = 47012;
    /**
     * Resolved once when the activity object is built; getOutputVideoFile also uses it to rebuild
     * a path from a display name.
     */
    private final File videoDir = FileUtil.getPublicCameraDir();
    /**
     * Target file of the pending recording; set by openCamera, restored from saved state, and used
     * as the first guess in getOutputVideoFile.
     */
    private File videoFile;

    /**
     * The limits travel as extras, and the activity starts under REQUEST_CODE, so the caller must
     * route its result through handleChooseOnResult.
     */
    public static void open(@NonNull ContextProxy proxy, int minDuration, int maxDuration, int maxFileSize) {
        Intent intent = new Intent(proxy.getContext(), ChoosePostVideoActivity.class);
        intent.putExtra(EXTRA_MIN_DURATION, minDuration);
        intent.putExtra(EXTRA_MAX_DURATION, maxDuration);
        intent.putExtra(EXTRA_MAX_FILE_SIZE, maxFileSize);
        proxy.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns false for any other request code, so the caller can try other handlers. For this
     * code it returns true and calls the callback once: with the chosen info on RESULT_OK when the
     * extra is present, and with null otherwise, such as when the user backs out.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<LocalVideoInfo> callback) {
        if (requestCode != REQUEST_CODE) return false;
        if (resultCode == RESULT_OK && data.hasExtra(EXTRA_VIDEO_INFO)) {
            callback.onResult(data.<LocalVideoInfo>getParcelableExtra(EXTRA_VIDEO_INFO));
        } else {
            callback.onResult(null);
        }
        return true;
    }

    @NonNull
    @Override
    protected ChoosePostVideoPresenter createPresenter() {
        return new ChoosePostVideoPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_post_choose_video);
        final Intent intent = getIntent();
        // The early return skips all view setup when there is no launching intent.
        if (intent == null){
            finish();
            return;
        }

        // Each extra falls back to the field's current default when it is absent.
        minDuration = intent.getIntExtra(EXTRA_MIN_DURATION,minDuration);
        maxDuration = intent.getIntExtra(EXTRA_MAX_DURATION,maxDuration);
        maxFileSize = intent.getIntExtra(EXTRA_MAX_FILE_SIZE,maxFileSize);

        refreshLayout =  findViewById(R.id.refreshLayout);
        recyclerView =  findViewById(R.id.recyclerView);
        loadingWidget =  findViewById(R.id.loading_layout);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(false, 2, 2));

        // The camera item's click goes through the permission check first, while a tap on a video
        // goes straight to useVideo and its limit checks.
        List<AdapterItem> items = Arrays.asList(
                new CameraAdapterItem().itemClick((view, data) -> openCameraAndCheckPremission()),
                new VideoAdapter().itemClick((data, position) -> useVideo(data))
        );
        bindRefreshLayout(refreshLayout, recyclerView, loadingWidget, items);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture target path in case the activity is recreated while the camera app is
        // in front; an empty string marks that none was set, and onRestoreInstanceState skips it.
        outState.putString(EXTRA_VIDEO_OUTPUT_PATH, videoFile != null ? videoFile.getAbsolutePath() : "");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String outputVideoPath = null;
        if (savedInstanceState != null) {
            outputVideoPath = savedInstanceState.getString(EXTRA_VIDEO_OUTPUT_PATH);
        }
        if (!TextUtils.isEmpty(outputVideoPath)) {
            videoFile = new File(outputVideoPath);
        }
    }

    @Override
    public void resetData(List<LocalVideoInfo> data) {
        // Clearing first means a refresh never duplicates videos or the placeholder.
        getAdapter().getContents().clear();
        // first cell is the camera entry
        getAdapter().getContents().add("Camera");
        getAdapter().getContents().addAll(data);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showRefreshNoData() {
        // With no videos found, the grid still keeps the camera placeholder, so the user can still
        // record a new one.
        getAdapter().getContents().clear();
        getAdapter().getContents().add("Camera");
        getAdapter().notifyDataSetChanged();
    }

    private void openCameraAndCheckPremission() {
        // Without the camera permission, the request is made and the flow resumes in
        // onRequestPermissionsResult under REQUEST_PERMISSION_CAMERA.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
        } else {
            openCamera();
        }
    }

    private void openCamera() {
        // Stops with a toast when the public camera directory is unavailable, before any target
        // file is chosen.
        if (FileUtil.getPublicCameraDir() == null) {
            ToastUtils.show(R.string.error_external_storage_missing);
            return;
        }
        // A millisecond timestamp in the name gives each recording its own file; the field is set
        // before launching, so the result handler can fall back to it.
        videoFile = new File(videoDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        // A false return means no capture could be started, and only a toast follows.
        if (!IntentUtil.openCaptureVideo(getContextProxy(), videoFile, maxDuration, REQUEST_CAPTURE_VIDEO)) {
            ToastUtils.show("打开相机失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE_VIDEO:
                // The list is refreshed for every capture result, even a cancelled one, so a new
                // recording shows up in the grid.
                getPresenter().refresh();
                // This local shadows the field and is resolved from the returned intent; a
                // recording whose metadata cannot be read is dropped without a message.
                File videoFile = getOutputVideoFile(data);
                if (FileUtils.exists(videoFile)) {
                    LocalVideoInfo videoInfo = getVideoInfo(videoFile);
                    if(videoInfo != null) {
                        useVideo(videoInfo);
                    }
                    break;
                }
                break;
        }
    }

    /**
     * The checks run in order and stop at the first one that fails: shorter than minDuration,
     * longer than maxDuration, then file size. Only a video that passes all three reaches the
     * confirm dialog. With the default range of 2 to 120 seconds, a 1 second clip shows the
     * too-short tip. A 130 second clip shows the too-long tip, whose text gives 120 / 60 = 2
     * minutes.
     */
    private void useVideo(@NonNull final LocalVideoInfo info) {
        if (info.duration < minDuration) {
            new PublishTipsDialog(ChoosePostVideoActivity.this, ResourcesUtils.getString(R.string.publish_post_toast_choose_video_less_than_x_sec, minDuration)).show();
            return;
        }
        if (info.duration > maxDuration) {
            new PublishTipsDialog(ChoosePostVideoActivity.this, ResourcesUtils.getString(R.string.publish_post_toast_choose_video_too_long, maxDuration / 60)).show();
            return;
        }
        if (info.size > maxFileSize * 1024) {
            new PublishTipsDialog(ChoosePostVideoActivity.this, ResourcesUtils.getString(R.string.publish_post_toast_choose_video_too_big, maxFileSize / 1024)).show();
        } else {
            ChooseVideoConfirmDialog.show(ChoosePostVideoActivity.this, info, (dialog, which) -> {
                // On confirm, the per-file work in map runs on an io thread after observeOn. The
                // loading dialog is shown on subscribe and hidden in doFinally, whether the work
                // succeeds, fails or ends when the activity is destroyed.
                Observable.just(info)
                        .observeOn(Schedulers.io())
                        .map(item -> {
                            // The md5 result for the video file is the base name for both the
                            // cached cover jpg and the two upload paths, so one video maps to the
                            // same names each time.
                            String filenameNoExtension = EncryptUtils.md5(info.videoFile);
                            Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(info.videoFile.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            File thumbFile = new File(FileUtil.getTempCacheDir(), filenameNoExtension + ".jpg");
                            FileUtil.saveBitmapToFile(videoThumbnail, ".jpg", thumbFile);
                            info.coverImageFile = thumbFile;
                            info.coverImageQiniuPath = QiniuUtil.newQiniuPostVideoTitlePath(QiniuUtil.newPostVideoTitleFileName(filenameNoExtension));
                            info.videoQiniuPath = QiniuUtil.newQiniuPostVideoPath(QiniuUtil.newPostVideoFileName(filenameNoExtension));
                            return info;
                        })
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> showLoadingDialog(null, false, false))
                        .doFinally(this::dismissLoadingDialog)
                        .subscribe(ret -> {
                            // The info object mutated in map is what is returned; the cast picks
                            // the Parcelable putExtra overload, which matches getParcelableExtra
                            // in handleChooseOnResult.
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_VIDEO_INFO, (Parcelable) info));
                            finish();
                        }, e -> {
                            // On failure the activity stays open with a toast, so the user can
                            // pick again.
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            });
        }
    }

    @Nullable
    private File getOutputVideoFile(@Nullable Intent data) {
        // Resolution order: start from the pending videoFile, replaced by the path of a file Uri,
        // then FileResolver, then a content query. Each later step runs only if the current
        // candidate does not exist. Without an intent or a Uri, it returns null at once.
        if(data == null) return null;
        Uri uri = data.getData();
        if (uri == null) return null;
        File outFile = videoFile;
        if ("file".equalsIgnoreCase(uri.getScheme()) && !TextUtils.isEmpty(uri.getPath())) {
            outFile = new File(uri.getPath());
        }

        // Resolver errors are logged and swallowed, so the content query below still gets a
        // chance.
        if(!FileUtils.exists(outFile)){
            try{
                outFile = FileResolver.getFile(ChoosePostVideoActivity.this, uri);
            }catch (Exception e){
                LogUtils.e(e);
            }
        }
        if(!FileUtils.exists(outFile)) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, null, null, null, null);
                // Only the first row of the query is read.
                if(cursor != null && cursor.moveToNext()){
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex gives -1 when the column is absent, so DISPLAY_NAME is the
                    // fallback, taken as a file name inside videoDir.
                    if(index >= 0) {
                        String dataPath = cursor.getString(index);
                        outFile = new File(dataPath);
                    } else {
                        index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                        if(index >= 0) {
                            String displayName = cursor.getString(index);
                            outFile = new File(videoDir, displayName);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e);
            } finally {
                // Closing in finally releases the cursor on both success and failure.
                IOUtils.close(cursor);
            }
        }
        if(FileUtils.exists(outFile)){
            // A found file is announced to the media scanner so that it enters the media store.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(outFile)));
            return outFile;
        }

        return null;
    }

    @Nullable
    private LocalVideoInfo getVideoInfo(@NonNull File videoFile){
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getAbsolutePath());

            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String width =retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = "0";
            // The rotation key is read only from API 17 on; older devices keep "0".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            }
            LocalVideoInfo info = new LocalVideoInfo();
            info.videoFile = videoFile;
            info.mimeType = mimeType;
            // milliseconds to whole seconds
            info.duration = (int)Math.floor(TypeParseUtil.parseLong(duration) * 0.001);
            info.size = FileUtils.size(videoFile);
            info.rotation = TypeParseUtil.parseInt(rotation, 0);
            // 0 and -1 are passed as defaults for rotation, width and height when the metadata
            // string cannot be parsed.
            info.width = TypeParseUtil.parseInt(width, -1);
            info.height = TypeParseUtil.parseInt(height, -1);
            info.name = videoFile.getName();
            return info;
        } catch (Exception e){
            LogUtils.e(e);
        } finally {
            try {
                if (retriever != null) {
                    retriever.release();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, and nothing is shown.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                // Only the first entry is checked, since exactly one permission is requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                } else {
                    ToastUtils.show("权限被禁止，无法打开相机");
                }
                break;
        }
    }
}
