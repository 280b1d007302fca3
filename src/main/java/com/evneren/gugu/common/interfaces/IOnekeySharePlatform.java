/*
 * Listener called when sharing completes, receiving a ShareSDK Platform.
 */
package com.evneren.gugu.common.interfaces;

import cn.sharesdk.framework.Platform;

public interface IOnekeySharePlatform {

    void onShareComplete(Platform platform);
}
