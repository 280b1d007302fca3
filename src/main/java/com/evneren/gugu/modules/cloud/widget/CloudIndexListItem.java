package com.evneren.gugu.modules.cloud.widget;

import android.content.Context;

/**
 * Index row of the cloud shop; the same view as the cloud package's index item.
 */
public class CloudIndexListItem extends com.evneren.gugu.cloud.item.CloudIndexListItem {

    public CloudIndexListItem(Context context) {
        super(context);
    }
}
