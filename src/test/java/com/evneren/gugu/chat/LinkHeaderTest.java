/*
 * Logs in a freshly seeded user under Robolectric and checks the header of the home screen's link
 * tab. The store gets a club with the user as a member, a new honour for that club and one
 * notification for the user. The test reads the header's counters, taps each entry and identifies
 * the started screen from the recorded intents. After the user's membership is removed, it
 * switches tabs away and back to see the club entry change. The helpers poll the main looper for a
 * fixed number of rounds.
 */
package com.evneren.gugu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.module.club.NoJoinClubActivity;
import com.evneren.gugu.module.friend.friend_message_setting.FriendMessageSettingActivity;
import com.evneren.gugu.module.lottery.LotteryActivity;
import com.evneren.gugu.modules.another.message.TrendMessageListActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.im.add_friend.ChatAddFriendActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The link tab's header: the unread trend messages, the user's club with its unread messages, and the entries it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LinkHeaderTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The header counts what the store holds unread; its entries open the trend messages, finding friends, the lottery
     * (its dot goes), the settings and the club's own page, whose messages show the new honour; outside any club the
     * club entry offers joining one.
     */
    @Test
    public void headerCountsWhatIsUnreadAndOpensItsScreens() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // nanoTime / 1000 modulo 100,000,000, zero-padded after "135"; for example,
        // 123456789012345 gives 123456789012, then 56789012, and so "13556789012".
        String phone = String.format("135%08d", System.nanoTime() / 1000 % 100_000_000L);
        Map<String, Object> me;
        // The club's name embeds the phone, so the header's text only matches this run's club.
        String clubId, club = "Link Club " + phone;
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> kit = server.getStore().newUser();
            clubId = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", club, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
            // An honour marked has_new whose group_name is used below to build the expected honour
            // text.
            server.getStore().list("club_honors").add(Call.map("club_id", clubId, "type", 2, "sp_type", 1, "group_id", "g" + clubId,
                    "group_name", "Star tale " + clubId, "content", "serial of the week", "has_new", 1));
            // as Blog/add_comment tells a blog's author
            server.getStore().list("notifications").add(0, Call.map("id", "n" + phone, "user_id", me.get("user_id"), "type", 10,
                    "sender_id", kit.get("user_id"), "nickname", "kit", "avatar", "", "title", "kit", "content", "nice " + phone,
                    "relation_id", "", "data", "", "created", "2030-01-01 10:00", "status", 1));
        }
        // The login runs on an io thread, and either the profile or the failure is left in the
        // one-slot array.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Five rounds with a condition that never holds give the home screen about a second of
        // virtual time to settle before the tab is tapped; the result is ignored.
        idleUntil(() -> false, 5);
        Shown.tap(home.findViewById(R.id.tab_link));
        TextView name = home.findViewById(R.id.tv_club_name), clubUnread = home.findViewById(R.id.tv_club_unread);
        TextView messages = home.findViewById(R.id.tv_message_unread);
        // The header counts as loaded once the club name matches and is visible in the window.
        assertTrue("header not loaded", idleUntil(() -> club.contentEquals(name.getText()) && Shown.inWindow(name)));
        // Each counter is expected to read 1 and be visible for the seeded data.
        assertTrue("1".contentEquals(clubUnread.getText()) && Shown.inWindow(clubUnread));
        assertTrue("1".contentEquals(messages.getText()) && Shown.inWindow(messages));
        // The lottery dot is shown at first; after the lottery is opened, it is expected gone.
        assertTrue(Shown.inWindow(home.findViewById(R.id.v_lottery_dot)));

        assertEquals(TrendMessageListActivity.class, opened(home, R.id.fl_message));
        assertEquals(ChatAddFriendActivity.class, opened(home, R.id.fl_find_friend));
        assertEquals(FriendMessageSettingActivity.class, opened(home, R.id.iv_setting));
        assertEquals(LotteryActivity.class, opened(home, R.id.fl_lottery));
        // Opening the lottery should leave a game_house_visits row for this user on the server.
        assertTrue("visit not reported", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(server.getStore().list("game_house_visits"), "user_id", me.get("user_id")).isEmpty();
            }
        }));

        // the club's own page, and its messages with the new honour
        Shown.tap(home.findViewById(R.id.ll_club));
        // next skips started intents of other classes until it finds the club page.
        Activity page = Robolectric.buildActivity(ComicClubMainActivity.class, next(home, ComicClubMainActivity.class)).setup().get();
        assertTrue(idleUntil(() -> club.contentEquals(((TextView) page.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(Shown.inWindow(page.findViewById(R.id.iv_msg)));
        Shown.tap(page.findViewById(R.id.iv_msg));
        Activity msgs = Robolectric.buildActivity(ComicClubMsgActivity.class, next(page, ComicClubMsgActivity.class)).setup().get();
        String honour = app.getString(R.string.format_book, "Star tale " + clubId);
        assertTrue("no honour", idleUntil(() -> find(msgs.getWindow().getDecorView(), honour) != null
                && Shown.inWindow(find(msgs.getWindow().getDecorView(), honour))));

        // out of the club: back on the tab, its entry offers to join one
        synchronized (server) {
            // Removes all of this user's membership rows; the header sees the change only after
            // the tab is entered again.
            server.getStore().list("club_members").removeAll(Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id")));
        }
        // Leaving the tab and returning makes the header load again.
        Shown.tap(home.findViewById(R.id.tab_home));
        Shown.tap(home.findViewById(R.id.tab_link));
        assertTrue("dot still shown", idleUntil(() -> !home.findViewById(R.id.v_lottery_dot).isShown()
                && app.getString(R.string.link_join_comic_club).contentEquals(name.getText())));
        assertEquals(NoJoinClubActivity.class, opened(home, R.id.ll_club));
    }

    /** Taps the header's entry with a finger and answers the screen it started. */
    private Class<?> opened(HomeActivity home, int id) throws Exception {
        View entry = home.findViewById(id);
        assertTrue(Shown.inWindow(entry));
        Shown.tap(entry);
        // null accepts whichever screen was started first.
        Intent started = next(home, null);
        return Class.forName(started.getComponent().getClassName());
    }

    /**
     * Checks up to ten started intents, taking the activity's queue before the application's.
     * Non-matching ones are discarded, and the search stops at the first empty poll, throwing
     * AssertionError that names the expected class.
     */
    private Intent next(Activity from, Class<? extends Activity> expected) {
        for (int i = 0; i < 10; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) break;
            if (expected == null || expected.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("not started: " + expected);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the given string exactly; returns
     * the first match or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return idleUntil(done, 100);
    }

    /**
     * Each round advances the main looper by 200 ms of virtual time and sleeps 20 ms. The default
     * 100 rounds cover about 20 s of virtual time, and a final check counts a condition met during
     * the last round.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
