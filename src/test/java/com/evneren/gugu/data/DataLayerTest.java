package com.evneren.gugu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.evneren.gugu.data.center.SettingConstant;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.creation.QCharacterPartBean;
import com.evneren.gugu.data.repository.QiniuRepository;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.data.repository.UserRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.core.common.PreferenceUtils;
import com.evneren.lib.core.exception.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import stubserver.Call;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DataLayerTest {

    /** Subscribes as the screens do and lets the main looper run until the call ends. */
    private static List<Object> await(Observable<?> call) throws InterruptedException {
        final List<Object> out = new ArrayList<>();
        final boolean[] done = {false};
        call.subscribe(out::add, e -> {
            out.add(e);
            done[0] = true;
        }, () -> done[0] = true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("call did not end", done[0]);
        return out;
    }

    @Test
    public void userRepositoryAnswersWhatTheBackEndHoldsAndFailsWithItsCode() throws Exception {
        StubServer server = HostedApplication.server();
        String phone = "13900" + (System.nanoTime() % 1000000);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pw123456");
        }
        UserRepository users = RepositoryProvider.providerUser();
        assertEquals(true, await(users.checkPhone(phone)).get(0));
        assertEquals(false, await(users.checkPhone(phone + "1")).get(0));
        // a failed reply reaches the caller as an ApiException carrying the server's error key
        Object failure = await(users.checkPhone("")).get(0);
        assertTrue(String.valueOf(failure), failure instanceof ApiException);
        assertEquals("error_888", ((ApiException) failure).getCode());
    }

    /** The plain Q-DIY character of a girl, asked for after a boy's, is the girl's own. */
    @Test
    public void plainQCharacterOfEachSexIsItsOwn() throws Exception {
        StubServer server = HostedApplication.server();
        synchronized (server) {
            server.getStore().list("q_parts").add(Call.map("res_id", "9101", "category_id", 1, "base", 1, "sex", 1, "name", "Boy"));
            server.getStore().list("q_parts").add(Call.map("res_id", "9102", "category_id", 1, "base", 1, "sex", 0, "name", "Girl"));
        }
        // as QCharacterData asks: no parts yet, the sex ("1" male, "0" female), local resources
        List<String> boy = resIds(await(RepositoryProvider.providerCreationRepository().getQDIYBaseList("", "1", true)));
        List<String> girl = resIds(await(RepositoryProvider.providerCreationRepository().getQDIYBaseList("", "0", true)));
        assertTrue(boy.toString(), boy.contains("9101") && !boy.contains("9102"));
        assertTrue(girl.toString(), girl.contains("9102") && !girl.contains("9101"));
    }

    @SuppressWarnings("unchecked")
    private static List<String> resIds(List<Object> answer) {
        List<String> ids = new ArrayList<>();
        for (QCharacterPartBean part : (List<QCharacterPartBean>) answer.get(0)) {
            ids.add(part.res_id);
        }
        return ids;
    }

    /** A caller that asks for an upload token again from the handler of a failed ask gets an answer too. */
    @Test
    public void uploadTokenAskedAgainAfterAFailureIsFetchedAgain() throws Exception {
        QiniuRepository qiniu = RepositoryProvider.providerQiniu();
        // no session is open (an earlier test's log-in may land late): the back end refuses the token, both times
        StubServer server = HostedApplication.server();
        synchronized (server) {
            server.getStore().sessions.clear();
        }
        Function<Throwable, Observable<String>> askAgain = e -> qiniu.getToken();
        Object failure = await(qiniu.getToken().onErrorResumeNext(askAgain)).get(0);
        assertTrue(String.valueOf(failure), failure instanceof ApiException);
        assertEquals("error_306", ((ApiException) failure).getCode());
    }

    /**
     * The global settings store (SettingsManagement.global(): a PreferenceUtils over the app's
     * preferences with the old version's file as backup) writes through to the preferences, and a
     * user id kept by the old version is found and moved over on first read.
     */
    @Test
    public void globalSettingsPersistAndTakeOverTheOldVersionsUserId() {
        Application app = RuntimeEnvironment.getApplication();
        String name = SettingsManagement.global().getName();
        String backupName = SettingsManagement.global().getBackupName();
        SharedPreferences main = app.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences old = app.getSharedPreferences(backupName, Context.MODE_PRIVATE);
        PreferenceUtils settings = new PreferenceUtils(name, backupName);

        assertTrue(settings.put(SettingConstant.KEY_UNIQUE_IDENTIFIER, "tok-1"));
        assertEquals("tok-1", main.getString(SettingConstant.KEY_UNIQUE_IDENTIFIER, null));

        old.edit().putString("UserId", "4242").commit();
        assertEquals("4242", settings.getString(SettingConstant.KEY_USER_ID, "", "UserId"));
        assertEquals("4242", main.getString(SettingConstant.KEY_USER_ID, null));
        assertFalse(old.contains("UserId"));
    }
}
