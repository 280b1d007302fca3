/*
 * Adapts OnResultCallback for cover resources: onResult is final and hands each result straight to
 * onUseResource, so subclasses implement that plus a separate onBuyStatusChanged hook instead of
 * onResult.
 */
package com.evneren.gugu.module.cover.menu.listeners;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;

public abstract class OnUseCoverResourceListener implements OnResultCallback<CoverResourceInfo> {
    @Override
    public final void onResult(CoverResourceInfo result) {
        onUseResource(result);
    }

    public abstract void onUseResource(@NonNull CoverResourceInfo resource);

    public abstract void onBuyStatusChanged();
}
