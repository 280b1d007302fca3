/*
 * Returns the distribution channel read through Walle from the running application, caching it
 * after the first call and using "chuman" when the read value is null or empty.
 */
package com.evneren.gugu.common.utils;

import android.text.TextUtils;

import com.evneren.lib.core.app.AppUtils;
import com.meituan.android.walle.WalleChannelReader;

public class ChannelUtil {
    private static String mChannel;

    public static String getCurrentChannel() {
        if (mChannel == null) {
            final String channel = WalleChannelReader.getChannel(AppUtils.getApplication());
            mChannel = TextUtils.isEmpty(channel) ? "chuman" : channel;
        }
        return mChannel;
    }

}
