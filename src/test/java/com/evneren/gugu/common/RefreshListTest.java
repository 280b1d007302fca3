/*
 * Drives the idea-message list screen against the stub server and checks its paging. Before each
 * test a new user is registered and logged in. Messages are then written straight into the
 * server's store, and the screen is opened the way a caller opens it. The tests pump the main
 * looper with idleUntil until the RecyclerView and the RefreshListFragment's counts show each
 * page. Store access is wrapped in synchronized(server) because app requests run on background
 * schedulers while the test writes.
 */
package com.evneren.gugu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.weibo.ideas.IdeaMessageActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A refresh list (the message list): the first page, then the next one when scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RefreshListTest {
    /**
     * The stub back end shared by the hosted application; its store holds the users and the
     * idea_messages list the screen reads.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A phone number for this run: "136" plus the low eight digits of nanoTime, zero-padded. For
     * example, nanoTime 1234567890123 gives 13667890123, so each test instance registers its own
     * number in the shared store.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void logIn() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The test goes on only after StartActivity has started its next screen, so its start-up
        // work has run before the login.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // A one-slot array lets the lambdas record the outcome. Either the profile or the error
        // fills it, so the wait also ends when login fails.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The outcome's text is the assertion message, so a refused login reports the server's
        // error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void secondPageLoadsAtTheEndOfTheFirst() throws Exception {
        // 35 messages fill one page of 30 plus 5. seed inserts each at the head, so message 35
        // comes first.
        seed(35);
        RecyclerView list = open();
        // Both the count and the top row are polled, because the adapter can report rows before
        // they are laid out.
        assertTrue("first page", idleUntil(() -> fragment(list).getRealDataCount() == 30 && "message 35".equals(title(list, 0))));

        // 30 rows and the load-more row; scrolled to the end, the next page comes
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 31));
        // Scrolling far past the end brings the load-more row into view, which asks for the next
        // page.
        list.scrollBy(0, 100_000);
        // 35 real rows plus the load-more row, which is still present, make 36 items.
        assertTrue("second page", idleUntil(() -> fragment(list).getRealDataCount() == 35 && list.getAdapter().getItemCount() == 36));
        // the page after it is empty: the load-more row goes and nothing is added
        list.scrollBy(0, 100_000);
        // An empty third page removes the load-more row, leaving only the 35 real rows.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 35));
        assertEquals(35, fragment(list).getRealDataCount());
        // Message 1 was inserted first, so it ends last, at position 34.
        list.scrollToPosition(34);
        assertTrue(idleUntil(() -> "message 1".equals(title(list, 34))));
    }

    /** No messages: the list shows its empty placeholder (state 2, not loading 0 or failed 1) and nothing more. */
    @Test
    public void noMessagesShowTheEmptyPlaceholder() throws Exception {
        RecyclerView list = open();
        // The user was created fresh and nothing was seeded, so the first load returns no
        // messages.
        assertTrue(idleUntil(() -> placeholderState(list) == 2));
        // The placeholder is the adapter's single item but does not count as data.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(0, fragment(list).getRealDataCount());
    }

    /** The state of the list's only row when it is the placeholder, else -1. */
    private static int placeholderState(RecyclerView list) {
        List<Object> rows = fragment(list).getListData();
        if (rows.size() != 1 || !(rows.get(0) instanceof RefreshListFragment.EmptyData)) return -1;
        try {
            // The state field is read by reflection with setAccessible. A missing field fails the
            // test as an AssertionError.
            java.lang.reflect.Field state = RefreshListFragment.EmptyData.class.getDeclaredField("state");
            state.setAccessible(true);
            return state.getInt(rows.get(0));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Adds count messages for the logged-in user to the store's idea_messages list. Each one is
     * inserted at index 0, so for count 3 the list reads 3, 2, 1. Ids embed the phone, which keeps
     * them unique across tests that share the store.
     */
    private void seed(int count) {
        synchronized (server) {
            List<Map<String, Object>> messages = server.getStore().list("idea_messages");
            for (int i = 1; i <= count; i++) {
                messages.add(0, Call.map("message_id", "msg-" + phone + "-" + i, "user_id", SettingsManagement.getUserId(),
                        "title", "message " + i, "content", "someone liked your post", "mtime", "1 min", "status", 1,
                        "content_target_id", "", "content_target_type", 0, "avatar", "", "avatar_type", 1));
            }
        }
    }

    /** The message list, opened as the square's message tab opens it. */
    private RecyclerView open() throws Exception {
        // A bare activity serves as the caller, so the intent built by IdeaMessageActivity.open
        // can be checked and then launched.
        android.app.Activity square = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        IdeaMessageActivity.open(square);
        Intent intent = shadowOf(square).getNextStartedActivity();
        assertEquals(IdeaMessageActivity.class.getName(), intent.getComponent().getClassName());
        IdeaMessageActivity screen = Robolectric.buildActivity(IdeaMessageActivity.class, intent).setup().get();
        // Two rounds of looper time let the fragment attach before the list is looked up. The
        // condition is false, so the result is ignored.
        idleUntil(() -> false, 2);
        return screen.findViewById(R.id.recycler_view);
    }

    private static RefreshListFragment fragment(RecyclerView list) {
        // The list's context is the hosting IdeaMessageActivity, and the fragment sits in its
        // fl_container.
        IdeaMessageActivity screen = (IdeaMessageActivity) list.getContext();
        return (RefreshListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The title shown at the position, or null while no message row is laid out there. */
    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        TextView title = holder == null ? null : holder.itemView.findViewById(R.id.tv_title);
        return title == null ? null : title.getText().toString();
    }

    /**
     * Polls done between steps that advance the main looper by 200 ms of virtual time and sleep 20
     * ms of real time, for up to 20 seconds of wall clock. The real sleep gives io threads time to
     * post their results. It returns the condition's last value so callers can assert on it.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * The same polling, but capped at a number of rounds. With a condition of false it simply runs
     * rounds × 200 ms of looper time.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
