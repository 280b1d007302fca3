package com.evneren.gugu.modules.cloud.widget;

import android.content.Context;

/**
 * Empty row of the cloud shop list; the same view as the cloud package's empty item.
 */
public class CloudMainListEmptyItem extends com.evneren.gugu.cloud.item.CloudMainListEmptyItem {

    public CloudMainListEmptyItem(Context context) {
        super(context);
    }
}
