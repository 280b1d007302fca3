/*
 * Checks the add-friend search screen against the stub server. Each test registers and logs in a
 * fresh user, opens the search activity from a blank host, types into the search box and clicks
 * the search text. Results and history entries are located by walking the view tree for visible,
 * non-editable texts. Every wait runs through idleUntil, which pumps the main looper until the
 * check holds or 20 seconds pass.
 */
package com.evneren.gugu.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.search.friend.ChatSearchFriendActivity;
import com.evneren.gugu.module.search.friend.ChatSearchFriendFragment;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The chat's friend search, as the add-friend screen opens it: users by nickname, and the word kept in history. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class ChatFriendSearchTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-run word, such as "Orbit123456", so nicknames seeded earlier in the same store do not
     * match.
     */
    private final String key = "Orbit" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void nicknameFindsTheUsersAndIsKeptInHistory() throws Exception {
        logIn();
        synchronized (server) {
            // Two nicknames contain the word and one does not; only the first two may appear.
            server.getStore().newUser().put("nickname", key + " blue");
            server.getStore().newUser().put("nickname", key + " red");
            server.getStore().newUser().put("nickname", "Comet green");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSearchFriendActivity.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ChatSearchFriendActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(ChatSearchFriendActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(key);
        search.findViewById(R.id.tv_search).performClick();
        // Both matches must show before the non-match is checked, so its absence is not just a
        // slow reply.
        assertTrue("no users found", idleUntil(() -> find(search, key + " blue") != null && find(search, key + " red") != null));
        assertNull(find(search, "Comet green"));

        // clearing the box goes back to the history, which now holds the word
        search.findViewById(R.id.iv_clear).performClick();
        // The clear icon goes back to the history, where the entry is the bare word; find skips
        // the EditText, so this match is the history entry.
        assertTrue("the word was not kept", idleUntil(() -> find(search, key) != null));
        // The results are now hidden, and find ignores views that are not shown.
        assertNull(find(search, key + " blue"));
    }

    @Test
    public void anEmptyWordIsRefusedDespiteTheHintAndAnUnknownNameFindsNobody() throws Exception {
        logIn();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatSearchFriendActivity.open(from);
        FragmentActivity search = (FragmentActivity) Robolectric.buildActivity(ChatSearchFriendActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        EditText box = search.findViewById(R.id.et_search);
        // The box shows a hint from the string resource, but a hint does not count as a word.
        assertEquals(app.getString(R.string.chat_search_friend_hit), String.valueOf(box.getHint()));
        search.findViewById(R.id.tv_search).performClick();
        // An empty box raises this toast, and no results fragment is added.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof ChatSearchFriendFragment);
        }

        // A word that no nickname contains brings up the shared empty-state text.
        box.setText(key + " nobody");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue("no empty result shown", idleUntil(() -> find(search, app.getString(R.string.global_empty)) != null));
    }

    private void logIn() {
        // Adding 100000000 to the remainder keeps nine digits after "133"; a remainder of 4567
        // gives 133100004567.
        String phone = "133" + (System.nanoTime() % 100000000L + 100000000L);
        synchronized (server) {
            Map<String, Object> user = server.getStore().newUser();
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Either callback ends the wait; the assertion below fails if the login did not succeed.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // EditText is excluded so the search box, which may hold the same word, never counts;
        // isShown skips hidden views.
        if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Advances the main looper 200 ms so replies posted by background work run, then
            // sleeps 50 ms of real time for those threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag rather than dropping it, and the loop keeps polling.
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline, so a condition met during the final step is still
        // reported.
        return done.getAsBoolean();
    }
}
