// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.wechat.favorite;

import cn.sharesdk.framework.Platform;

public class WechatFavorite extends Platform {
    public static final String NAME = "WechatFavorite";

    @Override
    public String getName() { return NAME; }

    public static class ShareParams extends Platform.ShareParams {
    }
}
