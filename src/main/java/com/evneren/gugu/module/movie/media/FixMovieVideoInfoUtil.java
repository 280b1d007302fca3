/*
 * Prepares a chosen local video for upload: from one random token it derives remote storage paths
 * for a cover image and the video, writes them and a local cover file into the given info, and
 * saves a frame from the video as a JPEG cover. The paths are set before any decoding, so they are
 * filled in even when the video cannot be opened or no frame is saved.
 */
package com.evneren.gugu.module.movie.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.lib.core.common.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FixMovieVideoInfoUtil {
    private static final int FRAME_COUNT = 1;
    private static final int MAX_SIZE = 640;

    public static void fixVideoInfo(LocalVideoInfo info) {
        String token = SecureUtil.getRandomInt();
        // getName 图片文件名
        String getName = QiniuUtil.newMovieVideoTitleFileName(token);
        // name 图片文件名，在七牛上存储
        String name = QiniuUtil.newQiniuMovieVideoTitlePath(getName);
        info.coverImageQiniuPath = name;
        info.coverImageFile = FileUtil.getFile(FileUtil.getServerDir(), name);

        String videoGetName = QiniuUtil.newMovieVideoFileName(token);
        String videoName = QiniuUtil.newQiniuMovieVideoPath(videoGetName);
        info.videoQiniuPath = videoName;
        List<Bitmap> bitmaps = new ArrayList<>();
        // Gap between sampled frames in milliseconds, as duration is in seconds; with FRAME_COUNT
        // of 1 the loop only runs for i = 0, so the one frame is taken at time 0.
        long time = info.duration * 1000L / FRAME_COUNT;
        int width = 640;
        int height = 640;
        // The target size keeps the aspect ratio with the longer side at 640, and a rotation of 90
        // or 270 swaps the stored sides; for example 1920x1080 gives 640x360 at rotation 0 and
        // 360x640 at rotation 90.
        switch (info.rotation % 180) {
            case 0:
                if (info.width > info.height) {
                    height = (int) ((float) info.height / info.width * 640);
                } else {
                    width = (int) ((float) info.width / info.height * 640);
                }
                break;
            default:
                if (info.width <= info.height) {
                    height = (int) ((float) info.width / info.height * 640);
                } else {
                    width = (int) ((float) info.height / info.width * 640);
                }
                break;
        }
        Bitmap frameBitmap;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean isOpen = true;
        try {
            retriever.setDataSource(info.videoFile.getAbsolutePath());
        } catch (Exception ex) {
            LogUtils.e(ex);
            isOpen = false;
        }
        // If setDataSource failed, no frame is read and no cover file is written.
        if (isOpen) {
            for (int i = 0; i < FRAME_COUNT; i++) {
                frameBitmap = null;
                long c = i * time;
                try {
                    // c is in milliseconds, so it is scaled to microseconds, the unit
                    // getFrameAtTime takes.
                    frameBitmap = retriever.getFrameAtTime(c * 1000);
                    if (frameBitmap != null) {
                        if (width != frameBitmap.getWidth() || height != frameBitmap.getHeight()) {
                            frameBitmap = ThumbnailUtils.extractThumbnail(frameBitmap, width, height);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.e(ex);
                }
                if (frameBitmap != null) {
                    bitmaps.add(frameBitmap);
                }
            }
        }
        // The retriever is released even when opening failed; errors here are only logged.
        try {
            retriever.release();
        } catch (Exception ex) {
            LogUtils.e(ex);
        }
        for (Bitmap bitmap : bitmaps) {
            try {
                FileUtil.saveBitmapToFile(bitmap, ".jpg", FileUtil.newFile(FileUtil.getFilePath(FileUtil.getServerDir(), name)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
