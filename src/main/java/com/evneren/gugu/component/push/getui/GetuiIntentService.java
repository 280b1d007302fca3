/*
 * Receives the push SDK's callbacks, after GetuiPushSdk.start registers it. Client ids and
 * non-empty payloads go to PushMessageProcessor. The other callbacks only log or do nothing.
 */
package com.evneren.gugu.component.push.getui;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.evneren.gugu.component.push.PushMessageProcessor;
import com.evneren.lib.core.common.LogUtils;

public class GetuiIntentService extends GTIntentService {
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        LogUtils.d("onReceiveClientId -> clientId：" + clientId);
        // A null client id is logged and dropped, so PushMessageProcessor only ever gets a real
        // id.
        if (clientId == null) {
            return;
        }
        PushMessageProcessor.onReceiveClientId(context, clientId);
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        LogUtils.d("onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        LogUtils.d("onReceiveMessageData -> msg = " + msg);
        if (msg == null) {
            return;
        }
        byte[] payload = msg.getPayload();
        String data = null;
        if (payload == null) {
            LogUtils.e("receiver payload = null");
        } else {
            // Decodes the bytes with the platform default charset.
            data = new String(payload);
            // An empty string gets the same error log as a missing payload and is not forwarded. A
            // non-empty string such as "{}" is passed on as it is.
            if (TextUtils.isEmpty(data)) {
                LogUtils.e("receiver payload = null");
            } else {
                LogUtils.d("Got 获取透传（payload）数据: " + data);
                PushMessageProcessor.onReceiveMessageData(context, data);
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtils.d("onReceiveOnlineState -> online：" + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        LogUtils.d("onReceiveCommandResult -> cmdMessage.action：" + cmdMessage.getAction());
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
