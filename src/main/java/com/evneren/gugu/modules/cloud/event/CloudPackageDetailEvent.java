/*
 * EventBus message holding the id of a cloud package whose detail dialog the shop fragment opens.
 */
package com.evneren.gugu.modules.cloud.event;

public class CloudPackageDetailEvent {
	public CloudPackageDetailEvent(int packageID) {
		this.packageID = packageID;
	}

	public int packageID;
}
