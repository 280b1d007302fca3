/*
 * When a highlight guide is shown, stores its key through HighLightSettings; a null or empty key
 * is skipped, because TextUtils.isEmpty treats both as empty.
 */
package com.evneren.gugu.modules.highlight.interfaces;

import android.text.TextUtils;

import com.evneren.gugu.modules.highlight.HighLight;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;

public class HighLightShowCallback implements HighLightInterface.OnShowCallback {
    private HighLight highLight;

    public HighLightShowCallback(HighLight highLight) {
        this.highLight = highLight;
    }

    @Override
    public void onShow() {
        if (!TextUtils.isEmpty(highLight.getHighLightKey())) {
            HighLightSettings.setHighLightKey(highLight.getHighLightKey());
        }
    }
}
