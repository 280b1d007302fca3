/*
 * Abstract factory for one platform subtype: reports its type code, builds a non-null platform
 * from a Context, and updates an existing platform.
 */
package com.evneren.gugu.data.component.im.core.platform;

import android.content.Context;
import android.support.annotation.NonNull;

abstract public class AbsIMPlatformFactory<P extends IMPlatform> {
    abstract public int getIMPlatformType();

    @NonNull
    abstract public P createIMPlatform(Context context);

    abstract public void updateIMPlatform(Context context, P platform);
}
