/*
 * Prepares a local video record for upload. From one random id it assigns remote names for the
 * cover and the video, then grabs three evenly spaced frames, scales them to fit a 640-pixel box
 * and writes them as a looping GIF to the local cover file. Decoding and encoding both run
 * synchronously on the calling thread.
 */
package com.evneren.gugu.module.school.shortvideo.trim;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.evneren.gugu.common.utils.gif.AnimatedGifEncoder;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FixVideoInfoUtil {

    private static final int MAX_GIF_SIZE = 640;
    private static final int GIF_FRAME_COUNT = 3;
    
    public static void fixVideoInfo(LocalVideoInfo videoInfo) {
        String uuid = SecureUtil.getRandomInt();

        // title img
        String imageFileName = QiniuUtil.newSchoolVideoTitleImgFileName(uuid);
        videoInfo.coverImageQiniuPath = QiniuUtil.newQiniuSchoolVideoTitleImgPath(imageFileName);
        // The local cover file sits under the server dir at the same relative path as its remote
        // path, and the GIF below is written there.
        videoInfo.coverImageFile = FileUtil.getFile(FileUtil.getServerDir(), videoInfo.coverImageQiniuPath);

        // video
        String videoFileName = QiniuUtil.newSchoolVideoFileName(uuid);
        videoInfo.videoQiniuPath = QiniuUtil.newQiniuSchoolVideoPath(videoFileName);
        
        final List<Bitmap> bitmaps = new ArrayList<>();

        long startGetBitmap = System.currentTimeMillis();
        // duration is treated as seconds and converted to ms, then split in three. For example, 9
        // s gives 3000 ms, so frames come from 0, 3 and 6 s and never from the very end.
        long interval = (videoInfo.duration * 1000L) / GIF_FRAME_COUNT;
        // Rotations of 90 and 270 both give 90, so the stored width and height are swapped. For
        // example, 1920x1080 at 0 gives 640x360 and at 90 gives 360x640; a square source stays
        // 640x640.
        int realRotation = videoInfo.rotation % 180;
        int newWidth = MAX_GIF_SIZE;
        int newHeight = MAX_GIF_SIZE;
        if (realRotation == 0) {
            if (videoInfo.width > videoInfo.height) {
                newHeight = (int) ((videoInfo.height / (float)videoInfo.width) * MAX_GIF_SIZE);
            } else {
                newWidth = (int) ((videoInfo.width / (float)videoInfo.height) * MAX_GIF_SIZE);
            }
        } else {
            if (videoInfo.width > videoInfo.height) {
                newWidth = (int) ((videoInfo.height / (float)videoInfo.width) * MAX_GIF_SIZE);
            } else {
                newHeight = (int) ((videoInfo.width / (float)videoInfo.height) * MAX_GIF_SIZE);
            }
        }
        
        MediaMetadataRetriever videoRetriever = new MediaMetadataRetriever();
        // If the file cannot be opened, the error is logged and no frames are read, so the GIF is
        // still written but with no frames.
        boolean setDataSource = true;
        try {
            videoRetriever.setDataSource(videoInfo.videoFile.getAbsolutePath());
        } catch (Exception e) {
            LogUtils.e(e);
            setDataSource = false;
        }
        if (setDataSource) {
            Bitmap bitmap = null;
            for (int i = 0; i < GIF_FRAME_COUNT; i++) {
                // interval is in ms and getFrameAtTime takes microseconds, hence the extra factor
                // of 1000.
                long timeUs = (i * interval) * 1000;
                try {
                    bitmap = videoRetriever.getFrameAtTime(timeUs);
                    if (bitmap != null) {
                        if (newWidth != bitmap.getWidth() || newHeight != bitmap.getHeight()) {
                            // extractThumbnail centre-crops to the target size, so a frame whose
                            // aspect differs from the box loses edges rather than being stretched.
                            bitmap = ThumbnailUtils.extractThumbnail(bitmap, newWidth, newHeight);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
        try {
            videoRetriever.release();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        LogUtils.d("get bitmaps success, size:" + bitmaps.size() + "  duration:" + (System.currentTimeMillis() - startGetBitmap));

        long startEncoderGif = System.currentTimeMillis();
        AnimatedGifEncoder gifEncoder = new AnimatedGifEncoder();
        gifEncoder.start(FileUtil.getFilePath(FileUtil.getServerDir(), videoInfo.coverImageQiniuPath));
        // Repeat 0 loops forever at 300 ms per frame, so three frames cycle every 0.9 s.
        gifEncoder.setRepeat(0);
        gifEncoder.setDelay(300);
        for (Bitmap bitmap : bitmaps) {
            gifEncoder.addFrame(bitmap);
        }
        gifEncoder.finish();
        LogUtils.d("encoder gif success. duration:" + (System.currentTimeMillis() - startEncoderGif));
    }
    
}
