// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public final class ShareSDK {
    private static final HashMap<String, Platform> PLATFORMS = new HashMap<>();
    private static final HashMap<String, HashMap<String, Object>> DEV_INFO = new HashMap<>();

    private ShareSDK() {}

    /**
     * Does nothing here, unlike ShareSDK, which initializes itself before platforms are used.
     */
    public static void initSDK(Context context) {
    }

    public static void initSDK(Context context, String appKey) {
    }

    public static void stopSDK(Context context) {
    }

    /**
     * Both timeouts are ignored.
     */
    public static void setConnTimeout(int millis) {
    }

    public static void setReadTimeout(int millis) {
    }

    /**
     * Stored but never read here; ShareSDK uses these values to configure the named platform.
     */
    public static void setPlatformDevInfo(String name, HashMap<String, Object> info) {
        DEV_INFO.put(name, info);
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    /** One platform object per name, as the SDK hands out; null for an unknown name. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) platform = new Wechat();
            else if (WechatMoments.NAME.equals(name)) platform = new WechatMoments();
            else if (WechatFavorite.NAME.equals(name)) platform = new WechatFavorite();
            else if (QQ.NAME.equals(name)) platform = new QQ();
            else if (QZone.NAME.equals(name)) platform = new QZone();
            else if (SinaWeibo.NAME.equals(name)) platform = new SinaWeibo();
            else return null;
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
