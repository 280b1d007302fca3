// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.conversation;

public class YWAudioMessageBody {
    private final String content;
    private final long playTime;
    private final long fileSize;
    private Object extraData;
    private YWMessageType.ReadState hasRead = YWMessageType.ReadState.init;

    public YWAudioMessageBody(String content, long playTime, long fileSize) {
        this.content = content;
        this.playTime = playTime;
        this.fileSize = fileSize;
    }

    public String getContent() { return content; }

    public long getPlayTime() { return playTime; }

    public long getFileSize() { return fileSize; }

    public Object getExtraData() { return extraData; }

    public void setExtraData(Object extraData) { this.extraData = extraData; }

    public YWMessageType.ReadState getHasRead() { return hasRead; }

    public void setHasRead(YWMessageType.ReadState hasRead) { this.hasRead = hasRead; }
}
