/*
 * Tests of the older callback-style API path. UserprofileApi, given the application and a Heard
 * delegate, asks the stub back end for the profile of the user behind SettingsManagement's token.
 * Heard records which callback fired and the parsed profile; each test starts the call, awaits an
 * outcome, then checks it. A seeded session yields success with the user's id and nickname, while
 * a token with no session yields the service-error callback and no profile.
 */
package com.evneren.gugu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.start.HostedApplication;
import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.UUID;

import stubserver.Store;

import static com.evneren.gugu.common.api.RequestLayerTest.await;

/** The old API classes (API._callApi through the xUtils HttpUtils) against the stub back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class OldApiTest {

    /** What the delegate of UserprofileApi (the start and profile screens' profile call) hears. */
    static class Heard implements UserprofileApi.IUserProfileCallback {
        /**
         * Set only by the success callback, so it stays null on either error.
         */
        JsonElement profile;
        /**
         * Null until any callback fires, which is the condition await polls.
         */
        String outcome;

        public void onUserProfileSuccess(JsonElement dataElement) {
            profile = dataElement;
            outcome = "success";
        }

        public void onUserProfileNetworkError(HttpException exception, String msg) {
            outcome = "network";
        }

        public void onUserProfileServiceError() {
            outcome = "service";
        }
    }

    @Test
    public void profileOfTheSessionUserReachesTheDelegateParsed() throws Exception {
        // A random UUID token, mapped below to the new user's id in the store's sessions.
        String token = UUID.randomUUID().toString();
        Map<String, Object> user;
        synchronized (HostedApplication.server()) {
            Store store = HostedApplication.server().getStore();
            user = store.newUser();
            user.put("nickname", "oldapi");
            store.sessions.put(token, (String) user.get("user_id"));
        }
        // Puts the seeded token in SettingsManagement before the call starts.
        SettingsManagement.setUserToken(token);
        Heard heard = new Heard();

        // getUserProfile is given null; the result arrives only through heard's callbacks.
        new UserprofileApi(RuntimeEnvironment.getApplication(), heard).getUserProfile(null);
        await(() -> heard.outcome != null);

        assertEquals("success", heard.outcome);
        assertEquals(user.get("user_id"), heard.profile.getAsJsonObject().get("user_id").getAsString());
        assertEquals("oldapi", heard.profile.getAsJsonObject().get("nickname").getAsString());
    }

    @Test
    public void errorAnswerReachesTheDelegatesServiceError() throws Exception {
        // a token the stub holds no session for: the answer is error_306 (not logged in)
        SettingsManagement.setUserToken(UUID.randomUUID().toString());
        Heard heard = new Heard();

        new UserprofileApi(RuntimeEnvironment.getApplication(), heard).getUserProfile(null);
        await(() -> heard.outcome != null);

        assertEquals("service", heard.outcome);
        // The profile stays null because only the service-error callback ran.
        assertNull(heard.profile);
    }
}
