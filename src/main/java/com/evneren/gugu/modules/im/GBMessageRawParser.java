/*
 * Recognises live-room payloads in raw room messages. When the raw JSON has a "live" key, it
 * builds a live body carrying the version, the uuid, the raw text and the parsed extra data, sets
 * that body on the message and returns true.
 */
package com.evneren.gugu.modules.im;

import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.gobelieve.GBMessageService;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageLiveBody;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.lib.core.common.LogUtils;

import org.json.JSONObject;

public class GBMessageRawParser implements GBMessageService.MessageRawParser {
    @Override
    public boolean parseMessageRaw(GBMessage message, String raw) {
        // Non-room messages and empty raw text return false without parsing.
        if (message.getChatType() == ContactType.ROOM && !TextUtils.isEmpty(raw)) {
            try {
                JSONObject jsonObject = new JSONObject(raw);
                if (jsonObject.has("live")) {
                    String version = jsonObject.optString("version");
                    String uuid = jsonObject.optString("uuid");
                    GBMessageLiveBody liveBody = new GBMessageLiveBody();
                    liveBody.setVersion(version);
                    liveBody.setUuid(uuid);
                    liveBody.setRaw(raw);
                    liveBody.setExtData(LiveMessageParser.parseLiveMessage(jsonObject));
                    message.setBody(liveBody);
                    return true;
                }
            } catch (Exception e) {
                // Malformed JSON or a failed live parse is logged and falls through to false,
                // leaving the body unset.
                LogUtils.e(e);
            }
        }
        return false;
    }
}
