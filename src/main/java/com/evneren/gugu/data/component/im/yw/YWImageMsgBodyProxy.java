/*
 * Presents an SDK image message body through the app's AbsMessageImageBody type, reading width,
 * height, size, MIME type and URLs from the wrapped body on each call. The full-size URL is the
 * body's BIG_IMAGE content and the preview URL is its THUMNAIL_IMAGE content; no local preview
 * file is kept. setExt writes the string into the body's extra data, where getExt reads it back
 * through toString.
 */
package com.evneren.gugu.data.component.im.yw;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.evneren.gugu.data.component.im.core.message.AbsMessageImageBody;

import java.io.File;

public class YWImageMsgBodyProxy extends AbsMessageImageBody {
    private YWImageMessageBody ywImageMessageBody;

    /**
     * Only the reference is stored, so later changes to the same body show through the getters.
     */
    public YWImageMsgBodyProxy(@NonNull YWImageMessageBody ywImageMessageBody) {
        this.ywImageMessageBody = ywImageMessageBody;
    }


    @Override
    public int getWidth() {
        return ywImageMessageBody.getWidth();
    }
    @Override
    public void setWidth(int width) {
    }

    @Override
    public int getHeight() {
        return ywImageMessageBody.getHeight();
    }
    @Override
    public void setHeight(int height) {
    }

    @Override
    public long getSize() {
        return ywImageMessageBody.getFileSize();
    }
    @Override
    public void setSize(long size) {}

    @Override
    public String getNetUrl() {
        return ywImageMessageBody.getContent(YWEnum.ShowImageResolutionType.BIG_IMAGE);
    }
    @Override
    public void setNetUrl(String netUrl) {
    }

    @Override
    public String getMineType() {
        return ywImageMessageBody.getMimeType();
    }
    @Override
    public void setMineType(String mineType) {
    }

    @Override
    public String getPreviewUrl() {
        return ywImageMessageBody.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE);
    }
    @Override
    public void setPreviewUrl(String previewUrl) {
    }

    @Override
    public File getPreviewImage() {
        return null;
    }
    @Override
    public void setPreviewImage(File previewImage) {
    }

    @Override
    public String getExt() {
        // Calls toString on the wrapped body's extra data, or returns null when the body carries
        // no extra data.
        Object extraData = ywImageMessageBody.getExtraData();
        return extraData == null ? null : extraData.toString();
    }
    @Override
    public void setExt(String ext) {
        ywImageMessageBody.setExtraData(ext);
    }
}
