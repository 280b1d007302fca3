/*
 * Calls the push SDK's intent service callbacks directly and checks the push manager's state, the
 * stored bind alias and the notifications posted. setUp stops push, sets user id 4242 and creates
 * a fresh service, so each test starts from a stopped manager. The first test enables push before
 * the client id arrives and expects it online under the alias user4242. The second skips enabling
 * and expects no alias. Notifications are read from the NotificationManager shadow, and each is
 * reduced to its text.
 */
package com.evneren.gugu.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evneren.gugu.component.push.GuguPushManager;
import com.evneren.gugu.component.push.getui.GetuiIntentService;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.start.HostedApplication;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Push: the SDK's intent service hands the client id and payloads to the app, which posts notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The system notification manager, whose shadow keeps every notification the app posts during
     * the test.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private GetuiIntentService service;

    @Before
    public void setUp() {
        // Push is stopped first so that being online depends only on what each test does next.
        GuguPushManager.stop();
        // The alias asserted later is "user" followed by this id, here user4242.
        SettingsManagement.setUserId("4242");
        service = Robolectric.buildService(GetuiIntentService.class).create().get();
    }

    /** Push started as the welcome screen does; the client id takes it online under the user's alias; two messages, two notifications. */
    @Test
    public void clientIdTakesPushOnlineAndMessagesBecomeNotifications() {
        // Enabling push before the client id arrives is what lets onReceiveClientId take it online
        // and bind the alias.
        GuguPushManager.setEnablePush(true);
        service.onReceiveClientId(app, "cid-1");
        assertTrue(GuguPushManager.isOnline());
        assertEquals("user4242", SettingsManagement.global().getString("PUSH_BIND_ALIAS"));

        // Message types 5 and 6 each post one notification whose text is built from the nickname;
        // the expected texts follow.
        receive("{\"messageType\":\"5\",\"nickname\":\"Ann\"}");
        receive("{\"messageType\":\"6\",\"nickname\":\"Bob\"}");

        List<String> texts = texts();
        assertEquals(List.of("Ann关注了你", "Bob评论了你的漫画"), texts);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Each posted notification carries a content intent, so tapping it opens something.
            assertNotNull(n.contentIntent);
        }
    }

    /** Without push started the client id does not take it online; empty payloads and log-in messages post nothing. */
    @Test
    public void offlineAndEmptyOrLoginMessagesPostNothing() {
        service.onReceiveClientId(app, "cid-2");
        assertFalse(GuguPushManager.isOnline());
        // Without push enabled no alias is bound, and the stored value reads as an empty string.
        assertEquals("", SettingsManagement.global().getString("PUSH_BIND_ALIAS"));

        // An empty body and a null body are both ignored, as is message type 3 below; nothing is
        // posted for any of the three.
        service.onReceiveMessageData(app, new GTTransmitMessage(new byte[0]));
        service.onReceiveMessageData(app, new GTTransmitMessage(null));
        receive("{\"messageType\":\"3\",\"nickname\":\"Ann\"}");
        assertTrue(texts().isEmpty());
    }

    private void receive(String payload) {
        // Wraps a JSON payload as UTF-8 bytes, as the SDK delivers it.
        service.onReceiveMessageData(app, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
    }

    private List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Reads EXTRA_TEXT of each posted notification. String.valueOf turns a missing text into
        // "null", so a notification without text still shows in the list.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }
}
