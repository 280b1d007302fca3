// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    @Override
    public String getName() { return NAME; }

    public static class ShareParams extends Platform.ShareParams {
    }
}
