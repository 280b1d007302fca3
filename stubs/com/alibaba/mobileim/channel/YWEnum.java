// Stand-in for the Alibaba YW (Baichuan) IM SDK: reaches no IM server; logins and sends fail through IWxCallback.onError.
package com.alibaba.mobileim.channel;

public final class YWEnum {
    private YWEnum() {}

    public enum ShowImageResolutionType { THUMNAIL_IMAGE, BIG_IMAGE }

    public enum SendImageResolutionType { BIG_IMAGE }
}
