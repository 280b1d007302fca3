package com.evneren.gugu.modules.im.ease.utils.permissions;

public class PermissionsManager {
}
