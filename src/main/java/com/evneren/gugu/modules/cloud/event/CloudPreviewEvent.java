/*
 * EventBus message pairing a package with one of its resources, both handed to the shop's preview
 * dialog; the constructor takes the package first, then the resource.
 */
package com.evneren.gugu.modules.cloud.event;

import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.json2model.cloud.ResList;

public class CloudPreviewEvent {
    public ResList resList;
    public PackageList packageList;

    public CloudPreviewEvent(PackageList packageList, ResList resList) {
        this.packageList = packageList;
        this.resList = resList;
    }
}
