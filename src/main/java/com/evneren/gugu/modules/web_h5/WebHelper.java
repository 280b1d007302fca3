/*
 * Opens a URL in GuguWebActivity with a fixed color resource and an optional event id, which the
 * two-argument overload passes as null.
 */
package com.evneren.gugu.modules.web_h5;

import com.evneren.gugu.R;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;

public class WebHelper {

    public static void openDreamIsland(ContextProxy contextProxy, String url) {
        GuguWebActivity.open(contextProxy, url, ResourcesUtils.getColor(R.color.color_212641), null);
    }

    public static void openDreamIsland(ContextProxy contextProxy, String url, String eventId) {
        GuguWebActivity.open(contextProxy, url, ResourcesUtils.getColor(R.color.color_212641), eventId);
    }
}
