/*
 * Checks the joined card on another user's home tab and the list it opens, against the stub
 * server's store. The first test seeds a club and a channel holding the member's post in each,
 * reads the card's tags, then follows the card into the list and checks its data and rows. The
 * second logs a viewer in and follows and unfollows the member's club and channel from the list,
 * then reopens it to see the stored state. Activities are built from the intents the app starts,
 * and each wait pumps the main looper through idleUntil so background results are posted back.
 */
package com.evneren.gugu.another;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.home.UserJoinItem;
import com.evneren.gugu.module.comic.another.userjoin.UserJoinListActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.another.home.AnotherHomeFragment;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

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

/**
 * Another user's home tab: the card of what they joined (with their post) opens the full list of their clubs and
 * channels, where the viewer follows and unfollows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AnotherJoinedTest {
    /**
     * One server object is shared through the application class; store edits and reads hold its
     * monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theJoinedCardOpensTheirClubsAndChannels() throws Exception {
        // Grants every permission the manifest requests, so no runtime prompt holds up the start
        // flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // A six-digit clock suffix keeps titles unique in the shared store, so text lookups cannot
        // hit another test's rows; nanoTime 123456789012 gives 789012.
        String tag = String.valueOf(System.nanoTime() % 1000000), member;
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            // newUser returns the new record; its user_id is read as a String.
            member = (String) u.get("user_id");
            String club = server.getStore().newId(), channel = server.getStore().newId();
            // The club lists the member as member_type_id 3 and the channel as member_type 1; the
            // labels asserted below show which post each of these values is shown as.
            server.getStore().list("clubs").add(0, Call.map("club_id", club, "name", "Inkwell " + tag, "logo_url", ""));
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", member, "member_type_id", 3));
            server.getStore().list("channels").add(0, Call.map("channel_id", channel, "user_id", member, "title", "Nightowl " + tag, "title_image", ""));
            server.getStore().list("channel_members").add(Call.map("channel_id", channel, "user_id", member, "member_type", 1));
        }

        // open starts the page from the application context, and next takes its intent off the
        // application's start queue.
        AnotherNewActivity.open(app, member);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, next(AnotherNewActivity.class)).setup().get();
        ViewPager pager = page.findViewById(R.id.view_pager);
        // The pager has an adapter only once the user page has loaded.
        assertTrue("page not loaded", idleUntil(() -> pager.getAdapter() != null));
        // the home tab, the first, shown on the page
        Fragment home = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        assertTrue(home instanceof AnotherHomeFragment);
        // iv_more is the card's more button; its presence shows the joined card has been built.
        assertTrue("joined card never shown", idleUntil(() -> home.getView() != null && home.getView().findViewById(R.id.iv_more) != null));
        // each tag names the place and the member's post there
        assertTrue(idleUntil(() -> find(home.getView(), "Inkwell " + tag + " | 普通成员") != null
                && find(home.getView(), "Nightowl " + tag + " | 主编") != null));

        // Clicking more is expected to start the joined list for this member.
        assertTrue(home.getView().findViewById(R.id.iv_more).performClick());
        Intent intent = next(UserJoinListActivity.class);
        // visible() attaches the window so the RecyclerView lays out rows for the text checks at
        // the end.
        Activity list = Robolectric.buildActivity(UserJoinListActivity.class, intent).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Exactly two items, since the fresh member joined only this club and channel.
        assertTrue("joined never listed", idleUntil(() -> rows.getAdapter().getItemCount() == 2));
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) rows.getAdapter();
        // The club is expected first and the channel second in the adapter's data.
        UserJoinItem club = (UserJoinItem) adapter.getItemData(0), channel = (UserJoinItem) adapter.getItemData(1);
        assertEquals("Inkwell " + tag, club.title);
        assertEquals(UserJoinItem.TYPE_CLUB, club.type);
        assertEquals("Nightowl " + tag, channel.title);
        assertEquals(UserJoinItem.TYPE_CHANNEL, channel.type);
        // identity holds the post label alone; the card showed it after the title, joined with " |
        // ".
        assertEquals("普通成员", club.identity);
        assertEquals("主编", channel.identity);
        // The data is listed first; this waits for the laid-out rows to show both titles.
        assertTrue(idleUntil(() -> find(rows, "Inkwell " + tag) != null && find(rows, "Nightowl " + tag) != null));
    }

    @Test
    public void theirClubAndChannelAreFollowedAndUnfollowedFromTheList() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until start-up has launched a following activity before logging in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The tag keeps titles unique; the phone is 136 followed by eight clock digits.
        String tag = String.valueOf(System.nanoTime() % 1000000), phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        String member, club, channel;
        synchronized (server) {
            // The registered account is the viewer who logs in below; the member is another new
            // user with member_type_id 2 in the club and member_type 2 in the channel.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            member = (String) server.getStore().newUser().get("user_id");
            club = server.getStore().newId();
            channel = server.getStore().newId();
            server.getStore().list("clubs").add(0, Call.map("club_id", club, "name", "Quill " + tag, "logo_url", ""));
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", member, "member_type_id", 2));
            server.getStore().list("channels").add(0, Call.map("channel_id", channel, "user_id", member, "title", "Lantern " + tag, "title_image", ""));
            server.getStore().list("channel_members").add(Call.map("channel_id", channel, "user_id", member, "member_type", 2));
        }
        // A one-slot array lets the lambdas hand back either the profile or the error from the io
        // thread.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The viewer's id as the app stored it at login; follow rows in the store are matched
        // against it.
        String me = SettingsManagement.getUserId();

        RecyclerView rows = openList(member);
        assertTrue("joined never listed", idleUntil(() -> find(rows, "Quill " + tag) != null && find(rows, "Lantern " + tag) != null));
        // Each row's tv_message shows the member's post in that place.
        assertEquals("管理员", ((TextView) row(rows, "Quill " + tag).findViewById(R.id.tv_message)).getText().toString());
        assertEquals("编辑", ((TextView) row(rows, "Lantern " + tag).findViewById(R.id.tv_message)).getText().toString());

        // The first tap follows the club; the wait needs both the follow row in the store and the
        // button text switched to has_follow.
        assertTrue(row(rows, "Quill " + tag).findViewById(R.id.tv_follow).performClick());
        assertTrue("club never followed", idleUntil(() -> followed("club_follows", "club_id", club, me)
                && app.getString(R.string.has_follow).contentEquals(((TextView) row(rows, "Quill " + tag).findViewById(R.id.tv_follow)).getText())));
        assertTrue(row(rows, "Lantern " + tag).findViewById(R.id.tv_follow).performClick());
        // Only the store is checked for the channel; its button text is checked after the reload.
        assertTrue("channel never followed", idleUntil(() -> followed("channel_follows", "channel_id", channel, me)));
        // A second tap on the same button unfollows: the row leaves the store and the text returns
        // to follow.
        assertTrue(row(rows, "Quill " + tag).findViewById(R.id.tv_follow).performClick());
        assertTrue("club never unfollowed", idleUntil(() -> !followed("club_follows", "club_id", club, me)
                && app.getString(R.string.follow).contentEquals(((TextView) row(rows, "Quill " + tag).findViewById(R.id.tv_follow)).getText())));

        // the list opened again shows what the viewer follows
        RecyclerView again = openList(member);
        assertTrue(idleUntil(() -> find(again, "Lantern " + tag) != null && find(again, "Quill " + tag) != null));
        // The reloaded rows take their follow state from the server: the channel stays followed,
        // the club does not.
        assertEquals(app.getString(R.string.has_follow), ((TextView) row(again, "Lantern " + tag).findViewById(R.id.tv_follow)).getText().toString());
        assertEquals(app.getString(R.string.follow), ((TextView) row(again, "Quill " + tag).findViewById(R.id.tv_follow)).getText().toString());
    }

    private RecyclerView openList(String userId) throws Exception {
        // A plain activity plays the caller; the intent is taken from its own queue rather than
        // the application's, and anything else there fails the check.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        UserJoinListActivity.open(new ContextProxy(from), userId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(UserJoinListActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so rows are laid out for the text lookups.
        return Robolectric.buildActivity(UserJoinListActivity.class, intent).setup().visible().get().findViewById(R.id.recycler_view);
    }

    /**
     * True when the named store list has a row whose key matches the id and whose user_id is the
     * given user; read under the lock, as the server may edit the list meanwhile.
     */
    private boolean followed(String list, String key, String id, String user) {
        synchronized (server) {
            return !Call.where(Call.where(server.getStore().list(list), key, id), "user_id", user).isEmpty();
        }
    }

    /** The list's row that shows the text. */
    private static View row(RecyclerView rows, String text) {
        // The text must already be shown, as callers wait for it first; the walk then climbs to
        // the RecyclerView's direct child that holds it.
        View v = find(rows, text);
        while (v.getParent() != rows) v = (View) v.getParent();
        return v;
    }

    /** The next started activity of the class, skipping others (the queue is shared). */
    private static Intent next(Class<?> type) throws InterruptedException {
        // A one-slot array carries the match out of the lambda.
        Intent[] found = new Intent[1];
        assertTrue(type.getSimpleName() + " never started", idleUntil(() -> {
            Intent i;
            // Each poll drains the application's queue, so intents for other classes started
            // meanwhile are consumed here.
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    private static View find(View v, String text) {
        // Depth-first, children in order, returning the first TextView whose text equals the
        // string exactly.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks before each step, then advances the looper 200 ms and sleeps 20 ms; gives up
        // after 20 s of wall time and returns false.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
