/*
 * Describes one trimmed short video and where its files live. The constructor derives the
 * cover-image path and the video path from the uuid through QiniuUtil. The local getters resolve
 * those same relative paths against FileUtil's server directory. Callers fill in the public
 * metadata fields (mime type, length, size, rotation) afterwards. Being Serializable, an instance
 * can be passed whole as an Intent extra.
 */
package com.evneren.gugu.module.school.shortvideo.trim;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;

import java.io.File;
import java.io.Serializable;

public class ShortVideoInfo implements Serializable {
    private static final long serialVersionUID = -4769895717088598944L;
    private final String titleImage;

    @NonNull
    private final String videoPath;

    public String mimeType;

    /**
     * 视频时长，单位秒
     */
    public int length;

    /**
     * 视频源宽度
     */
    public int width;

    /**
     * 视频源高度
     */
    public int height;

    /**
     * 视频源旋转角度
     */
    public int rotation;

    /**
     * Both paths are final and fixed here, so every local path or file getter on one instance
     * points at the same pair of files.
     */
    public ShortVideoInfo(@NonNull String uuid) {
        titleImage = QiniuUtil.newQiniuSchoolVideoTitleImgPath(QiniuUtil.newSchoolVideoTitleImgFileName(uuid));
        videoPath = QiniuUtil.newQiniuSchoolVideoPath(QiniuUtil.newSchoolVideoFileName(uuid));
    }

    public String getLocalTitleImagePath() {
        return FileUtil.getFilePath(FileUtil.getServerDir(), titleImage);
    }

    public String getLocalVideoPath() {
        return FileUtil.getFilePath(FileUtil.getServerDir(), videoPath);
    }

    public File getLocalTitleImageFile() {
        return FileUtil.getFile(FileUtil.getServerDir(), titleImage);
    }

    public File getLocalVideoFile() {
        return FileUtil.getFile(FileUtil.getServerDir(), this.videoPath);
    }

    @NonNull
    public String getTitleImage() {
        return titleImage;
    }

    @NonNull
    public String getVideoPath() {
        return videoPath;
    }
}
