// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

public final class YWMessageChannel {
    private YWMessageChannel() {}

    public static YWMessage createTextMessage(String content) {
        return new YWMessage(content, null);
    }

    public static YWMessage createImageMessage(String path, String thumbPath, int width, int height, int size,
                                               String format, YWEnum.SendImageResolutionType type) {
        return new YWMessage(path, null);
    }

    public static YWMessage createAudioMessage(String path, int duration, int size, String format) {
        return new YWMessage(path, null);
    }
}
