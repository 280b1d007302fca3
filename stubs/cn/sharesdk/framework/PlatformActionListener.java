// Stand-in for ShareSDK (cn.sharesdk): reaches no sign-in/share service; authorize/share end in onError, clients are never valid.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
