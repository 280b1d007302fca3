package com.evneren.gugu.modules.im.ease.utils.permissions;

/**
 * What to do once requested permissions are granted, or when one of them is denied.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
