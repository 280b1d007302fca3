/*
 * Drives the app under Robolectric against an in-process stub server to check group invitations
 * end to end. setUp grants the requested permissions and starts the app. It then seeds the store
 * under the server's lock with a registered user who belongs to one club, three friends of that
 * user, and a second club where the third friend is already a member, and logs in. Each test opens
 * the group's settings, follows the add cell to the invitation screen and checks what the store
 * holds afterwards. The helpers find views by shown text, climb to clickable ancestors, and poll
 * the main looper until a condition holds or twenty seconds pass.
 */
package com.evneren.gugu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.im.contact.apply.InviteToGroupActivity;
import com.evneren.gugu.modules.im.contact.applydetail.GroupInviteActivity;
import com.evneren.gugu.modules.im.group.ChatGroupSettingActivity;
import com.evneren.gugu.modules.im.message.ChatGreetListActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Inviting friends to my club's group from its settings, and a friend joining through the invitation among her greetings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class InviteToGroupTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "132" plus eight zero-padded digits of nanoTime modulo 100,000,000; for example,
     * 123456789012 gives 56789012 and so "13256789012", so each run registers a number unlikely to
     * be taken already.
     */
    private final String phone = String.format("132%08d", System.nanoTime() % 100_000_000L);
    /**
     * Users as the store returns them; their "user_id" entries link friends, members and greets.
     */
    private Map<String, Object> me, ann, bob, cat;
    /**
     * Set by newClub; friend nicknames end with it, so text lookups only match rows made for this
     * club.
     */
    private String club;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so screens that check permissions find
        // them granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Startup is taken as done once StartActivity has launched its next screen.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The store is only touched while holding the server's monitor, the same lock every later
        // read takes.
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            club = newClub("Inviting ");
            member(club, me, 1);
            ann = friend("ann");
            bob = friend("bob");
            cat = friend("cat");
            // cat is already a member (type 3) of another club, and the first test expects her to
            // be left out of the invitation list.
            member(newClub("Elsewhere "), cat, 3);
        }
        // Logging in after seeding lets the login's answers reflect the seeded club and friends.
        logIn(phone);
    }

    @Test
    public void friendsAreInvitedAndOneJoins() throws Exception {
        Activity invite = openInvite();
        // Waits for the list header with a count of 2 (ann and bob), then checks cat has no row.
        assertTrue(idleUntil(() -> "未加入群聊的作者 (2)".equals(text(invite, R.id.time_indicator))));
        assertNull(find(invite, "cat" + club));
        assertTrue(row(invite, "ann" + club).performClick());
        assertTrue(row(invite, "bob" + club).performClick());
        // The title bar action sends the invitations; the screen finishing is the sign they were
        // sent.
        assertTrue(action(invite).performClick());
        assertTrue(idleUntil(invite::isFinishing));
        String greet;
        synchronized (server) {
            // One greet row per invited friend is expected; ann's greet_id is kept to compare with
            // the id her detail screen receives.
            List<Map<String, Object>> invited = Call.where(server.getStore().list("greets"), "group_id", club);
            assertEquals(2, invited.size());
            greet = String.valueOf(Call.where(invited, "to_id", ann.get("user_id")).get(0).get("greet_id"));
        }

        // ann finds the invitation among her greetings, opens it and joins
        synchronized (server) {
            // Registers ann under the same number with "131" in place of "132", e.g. "13256789012"
            // becomes "13156789012", and with the same password.
            server.getStore().register(ann, "131" + phone.substring(3), "pass1234");
        }
        logIn("131" + phone.substring(3));
        // A bare activity only captures the intent that ChatGreetListActivity.open starts;
        // openInvite uses the same pattern.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChatGreetListActivity.open(from);
        Activity greets = Robolectric.buildActivity(ChatGreetListActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The expected row text is the app's invitation string formatted with the club's full
        // name, which newClub built as prefix plus id.
        String invitation = app.getString(R.string.somebody_invite_as_member, "Inviting " + club);
        assertTrue(idleUntil(() -> find(greets, invitation) != null));
        assertTrue(row(greets, invitation).performClick());
        Intent opened = shadowOf(greets).getNextStartedActivity();
        assertEquals(GroupInviteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(greet, opened.getStringExtra("EXTRA_APPLY_ID"));
        Activity detail = Robolectric.buildActivity(GroupInviteActivity.class, opened).setup().get();
        assertTrue(idleUntil(() -> ("Inviting " + club).equals(text(detail, R.id.nick_name))));
        // Only the inviting user is a member before ann joins.
        assertEquals("1", text(detail, R.id.group_num));
        assertTrue(detail.findViewById(R.id.join_in_group).performClick());
        // The join is checked in the store first, then the detail screen must start ChatActivity;
        // both are polled because they follow the server's answers.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("club_members"), "club_id", club), "user_id", ann.get("user_id")).isEmpty();
            }
        }));
        assertTrue(idleUntil(() -> {
            Intent chat = shadowOf(detail).getNextStartedActivity();
            return chat != null && ChatActivity.class.getName().equals(chat.getComponent().getClassName());
        }));
    }

    @Test
    public void nothingChosenSendsNoInvitation() throws Exception {
        Activity invite = openInvite();
        assertTrue(idleUntil(() -> find(invite, "ann" + club) != null));
        assertTrue(action(invite).performClick());
        // Clicking the action with nothing selected must raise this toast and leave no greet rows
        // for the club.
        assertEquals("未选择邀请对象", String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("greets"), "group_id", club).isEmpty());
        }
    }

    /** The settings of my club's group, and from its add cell the invitation screen. */
    private Activity openInvite() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 7; the last argument 1 matches the member type given to the inviting user
        // in setUp.
        ChatGroupSettingActivity.openForResult(new ContextProxy(from), 7, club, 1);
        Activity settings = Robolectric.buildActivity(ChatGroupSettingActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView strip = settings.findViewById(R.id.rv_members);
        // The member strip is expected to hold two children, and the second one holds the add
        // cell.
        assertTrue(idleUntil(() -> strip.getChildCount() == 2));
        assertTrue(strip.getChildAt(1).findViewById(R.id.user_add).performClick());
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(InviteToGroupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InviteToGroupActivity.class, intent).setup().get();
    }

    /**
     * Starts from the title bar's text view and climbs parents until it reaches the view that
     * carries the click listener.
     */
    private static View action(Activity invite) {
        View v = ((TextActionTitleBar) invite.findViewById(R.id.title_bar)).getTextActionView();
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Climbs from the matched text to the item view directly under the RecyclerView, the view
     * whose click selects or opens that row.
     */
    private static View row(Activity a, String name) {
        View v = find(a, name);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Friendship is stored in both directions, one row per side.
     */
    private Map<String, Object> friend(String name) {
        Map<String, Object> u = server.getStore().newUser();
        u.put("nickname", name + club);
        server.getStore().list("friends").add(Call.map("user_id", me.get("user_id"), "friend_id", u.get("user_id")));
        server.getStore().list("friends").add(Call.map("user_id", u.get("user_id"), "friend_id", me.get("user_id")));
        return u;
    }

    /**
     * The club's name is the given prefix followed by its id, so "Inviting " + club is the name
     * the screens should show.
     */
    private String newClub(String name) {
        String id = server.getStore().newId();
        server.getStore().list("clubs").add(Call.map("club_id", id, "name", name + id, "descp", "",
                "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
        return id;
    }

    /**
     * The post is stored as member_type_id.
     */
    private void member(String clubId, Map<String, Object> u, int post) {
        server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", u.get("user_id"),
                "member_type_id", post, "join_time", "", "sign_day", "", "sign_award", "0"));
    }

    /**
     * The login runs on an io thread and leaves either the profile or the failure in the one-slot
     * array; the failure, if any, becomes the assertion message.
     */
    private void logIn(String number) throws Exception {
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(number, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order for a shown TextView whose text equals the given string
     * exactly; returns the first match or null.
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

    /**
     * Each round advances the main looper by 200 ms of virtual time and sleeps 20 ms of real time
     * so io threads can deliver. It gives up after 20 s of wall clock and returns false, which the
     * callers' assertTrue then reports.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
