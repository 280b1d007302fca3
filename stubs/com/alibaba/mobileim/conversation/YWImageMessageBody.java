// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

public class YWImageMessageBody {
    private final String content;
    private final String preview;
    private final int width;
    private final int height;
    private final long fileSize;
    private final String mimeType;
    private Object extraData;

    public YWImageMessageBody(String content, String preview, int width, int height, long fileSize, String mimeType) {
        this.content = content;
        this.preview = preview;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.mimeType = mimeType;
    }

    public String getContent(YWEnum.ShowImageResolutionType type) {
        return type == YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE ? preview : content;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public long getFileSize() { return fileSize; }

    public String getMimeType() { return mimeType; }

    public Object getExtraData() { return extraData; }

    public void setExtraData(Object extraData) { this.extraData = extraData; }
}
