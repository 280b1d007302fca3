/*
 * Exercises the older channel search against the stub server. Before each test a fresh user is
 * registered and logged in, and three channels are seeded: two whose titles hold the keyword and
 * one whose title does not. Each test opens the search screen through its own `open` entry point
 * and waits for the first, unfiltered listing. It then types a keyword and polls the rendered
 * views until the expected rows or the empty state appear. Every wait advances the paused main
 * looper in small steps, with short real sleeps so that background subscriptions and the server
 * can answer.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelSearchActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The older channel search: the channels whose title holds the keyword, each opening its channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelSearchLegacyTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits from the format: for a microsecond count ending in 12345678 this gives
     * 13612345678, so seeded ids and titles differ from run to run.
     */
    private final String phone = String.format("136%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * substring(5) keeps the last six digits, so 13612345678 gives the keyword Kelp345678.
     */
    private final String word = "Kelp" + phone.substring(5);

    @Before
    public void setUp() throws Exception {
        // Every permission the manifest requests is granted up front, so no screen stops to ask
        // for one.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the start screen has launched some other activity before the user is seeded
        // and logged in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The store is mutated only while holding the server's monitor, the same lock every store
        // access in these tests takes.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Only the first two titles contain the keyword; the third must never show up in a
            // keyword result.
            String[][] channels = {{"ka" + phone, word + " Reef"}, {"kb" + phone, word + " Tide"}, {"kc" + phone, "Plain Shore " + phone}};
            for (String[] ch : channels) {
                // Inserted at index 0, so these channels sit ahead of anything earlier tests left
                // in the shared list.
                server.getStore().list("channels").add(0, Call.map("channel_id", ch[0], "user_id", "owner" + phone,
                        "title", ch[1], "desc", "", "title_image", "", "tags", "", "allow_join", 1));
            }
        }
        // A one-element array, because the lambdas may only capture effectively final locals; it
        // ends up holding either the profile or the failure, whichever arrives.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the login result, so when login fails the assertion shows the throwable.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void keywordListsItsChannelsAndARowOpensItsChannel() throws Exception {
        Activity search = open();
        View root = search.getWindow().getDecorView();
        RecyclerView list = search.findViewById(R.id.rv_content);
        // Holds only when exactly two rows are listed, both keyword titles are on screen and the
        // plain title is not.
        assertTrue("channels never listed", search(search, word, () -> list.getAdapter().getItemCount() == 2
                && find(root, "Plain Shore " + phone) == null && find(root, word + " Reef") != null && find(root, word + " Tide") != null));

        View row = find(root, word + " Tide");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        Intent next = shadowOf(search).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChannelReadMainActivity.class.getName(), next.getComponent().getClassName());
        // The tapped Tide row must hand its own id, kb plus the phone, to the reading screen.
        assertEquals("kb" + phone, next.getStringExtra("channel_id"));
    }

    @Test
    public void keywordWithoutChannelsShowsTheEmptyState() throws Exception {
        Activity search = open();
        View loading = search.findViewById(R.id.loading_layout);
        RecyclerView list = search.findViewById(R.id.rv_content);
        // The empty state is the loading layout made visible while the adapter holds no rows.
        assertTrue("no empty state", search(search, "Nothing" + word, () -> loading.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == 0
                && find(search.getWindow().getDecorView(), word + " Reef") == null));
    }

    @Test
    public void keywordWithAnAmpersandListsOnlyTheChannelHoldingIt() throws Exception {
        synchronized (server) {
            // Added only for this test, at the front of the list; the Reef and Tide titles do not
            // contain " & Pepper", so exactly one row should match.
            server.getStore().list("channels").add(0, Call.map("channel_id", "kd" + phone, "user_id", "owner" + phone,
                    "title", word + " & Pepper", "desc", "", "title_image", "", "tags", "", "allow_join", 1));
        }
        Activity search = open();
        View root = search.getWindow().getDecorView();
        RecyclerView list = search.findViewById(R.id.rv_content);
        assertTrue("channel never listed alone", search(search, word + " & Pepper", () -> list.getAdapter().getItemCount() == 1
                && find(root, word + " & Pepper") != null));
    }

    /**
     * Searches the word until the result shows: a tap while the list's request is busy (the first
     * page's load-more, say) sends nothing.
     */
    private static boolean search(Activity search, String word, BooleanSupplier shown) throws InterruptedException {
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        // One overall 20-second deadline; the do-while taps search at least once and taps again
        // after each 2-second round that ends without the result.
        long end = System.currentTimeMillis() + 20_000;
        do {
            assertTrue(search.findViewById(R.id.btn_search).performClick());
            long round = System.currentTimeMillis() + 2000;
            while (!shown.getAsBoolean() && System.currentTimeMillis() < round) {
                // Each step advances the looper clock by 200 ms and sleeps 50 ms of real time,
                // letting work on other threads finish.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
            }
        } while (!shown.getAsBoolean() && System.currentTimeMillis() < end);
        return shown.getAsBoolean();
    }

    private Activity open() throws Exception {
        // A bare activity serves only as the caller whose started intent is captured and replayed.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSearchActivity.open(from);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Activity search = Robolectric.buildActivity(ChannelSearchActivity.class, next).setup().get();
        // the first search, with the empty field, lists every channel
        RecyclerView list = search.findViewById(R.id.rv_content);
        // Waits for that first empty-field search to return at least one row, so a later keyword
        // tap does not race it.
        assertTrue("first search never answered", idleUntil(() -> list.getAdapter().getItemCount() > 0));
        return search;
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first text view whose text equals the argument
        // exactly and that is shown, meaning it and all its ancestors are visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Returns as soon as the condition holds, otherwise after 20 seconds of real time with one
     * last check of the condition.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }
}
