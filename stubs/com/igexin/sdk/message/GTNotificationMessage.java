// Stand-in for the Getui push SDK (com.igexin.sdk): delivers what the back end's push server sends (see PushManager).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
