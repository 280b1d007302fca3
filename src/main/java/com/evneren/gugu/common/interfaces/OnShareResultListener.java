/*
 * Reports how a share ended: complete or failed, with the platform name, or cancelled, with no
 * platform.
 */
package com.evneren.gugu.common.interfaces;

public interface OnShareResultListener {

    void onShareComplete(String platform);

    void onShareCancel();

    void onShareFail(String platform);

}
