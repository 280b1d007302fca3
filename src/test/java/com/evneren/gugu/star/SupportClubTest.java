/*
 * Robolectric tests for a role's support club, run against a stub server whose store each test
 * seeds. setUp grants permissions and runs the start screen. It then seeds one role, a 5-vote pack
 * priced 66 and four fans with 5, 3, 2 and 1 bought votes (11 in all), plus a user with no gems,
 * and logs that user in. Tests open the club for the role and watch the count, ranking and button
 * texts. They drive the vote sheet, the purchase dialogs and the share dialog, then read the
 * user's rows back from the store under the server's lock. Helpers locate views by shown text and
 * poll with idleUntil, which advances the main looper between checks.
 */
package com.evneren.gugu.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Call.map;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.star.SupportClubActivity;
import com.evneren.gugu.module.star.dacall.MovieCallBottomDialog;
import com.evneren.gugu.module.star.dacall.MovieCallSvgaDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A role's support club: its supporters ranked, the daily free vote, and votes bought with gems. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SupportClubTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime gives each instance its own 11-digit number, "136" plus 8 digits; roleId and
     * groupId are unique the same way.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    private final String roleId = "R" + System.nanoTime();
    private final String groupId = "G" + roleId;
    /**
     * The registered user's record in the store; gems is read from it to check that a failed
     * purchase charged nothing.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Zero gems, so any purchase of the priced pack must fail.
            me.put("gems", 0);
            server.getStore().list("star_roles").add(map("role_id", roleId, "group_id", groupId, "role_name", "Aster " + roleId,
                    "title_img", "", "poster_img", "", "big_role_img", "", "call_img", "", "status", 1));
            server.getStore().list("role_vote_config").add(map("group_id", groupId, "vote_time", "all week", "limit_total", 10));
            server.getStore().list("vote_packs").add(map("id", "P" + roleId, "type", 1, "num", 5, "price", 66, "icon", ""));
            // The fans' counts sum to 11, the support total expected on open; names are matched by
            // index.
            int[] counts = {5, 3, 2, 1};
            String[] names = {"Ann", "Ben", "Cid", "Dot"};
            for (int i = 0; i < counts.length; i++) {
                Map<String, Object> fan = server.getStore().newUser();
                fan.put("nickname", names[i] + roleId);
                server.getStore().list("role_votes").add(map("role_id", roleId, "user_id", fan.get("user_id"), "num", counts[i],
                        "kind", "buy", "day", "2026-01-01"));
            }
        }
        // Holds the profile or the error; setUp waits only for the login to finish, whichever way
        // it ends.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void supportersAreRankedAndTheFreeVoteCounts() throws Exception {
        synchronized (server) {
            // the role's call effect, played over the page after a free vote
            server.getStore().files.put("call-" + roleId + ".svga", new byte[]{1, 2, 3});
            Call.where(server.getStore().list("star_roles"), "role_id", roleId).get(0).put("call_img", "call-" + roleId + ".svga");
        }
        SupportClubActivity club = open();
        // 5 + 3 + 2 + 1 = 11.
        assertTrue(idleUntil(() -> "11".equals(text(club, R.id.tv_support_count))));
        assertTrue(idleUntil(() -> shows(club.getWindow().getDecorView(), "Dot" + roleId)));
        // Fans rank by count: first has 5, third has 2.
        assertEquals("Ann" + roleId, text(club, R.id.tv_first_nickname));
        assertEquals("5", text(club, R.id.tv_first_support_count));
        assertEquals("Cid" + roleId, text(club, R.id.tv_third_nickname));
        // Before voting, the user holds no rank.
        assertEquals(club.getString(R.string.support_club_no_ranking), text(club, R.id.tv_ranking));

        // the day's free vote: counted at once, and the user now ranks
        Thread.sleep(1100);
        View support = club.findViewById(R.id.btn_do_support);
        assertTrue("support is off screen", Shown.inWindow(support));
        Shown.tap(support);
        // The free vote adds 1: 11 + 1 = 12.
        assertTrue(idleUntil(() -> "12".equals(text(club, R.id.tv_support_count))));
        // the effect ends by itself, and the sheet offers further votes
        assertTrue(idleUntil(() -> sheet(club) != null && ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof MovieCallSvgaDialog && d.isShowing())));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MovieCallSvgaDialog));
        // With 1 vote, the user ranks fifth, behind the four fans, including the fan who also has
        // 1.
        assertEquals("5", text(club, R.id.tv_ranking));
        assertEquals(club.getString(R.string.support_club_do_support_continue), text(club, R.id.btn_do_support));
        // Exactly one row is stored for the user, of kind free.
        assertEquals(1, myVotes().size());
        assertEquals("free", myVotes().get(0).get("kind"));
    }

    @Test
    public void aVoteBoughtWithoutGemsStaysUnpaid() throws Exception {
        synchronized (server) {
            // A free vote dated today in yyyy-MM-dd, so the day's free vote is already used and
            // the total opens at 12.
            server.getStore().list("role_votes").add(map("role_id", roleId, "user_id", me.get("user_id"), "num", 1,
                    "kind", "free", "day", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date())));
        }
        SupportClubActivity club = open();
        assertTrue(idleUntil(() -> "12".equals(text(club, R.id.tv_support_count))));
        Thread.sleep(1100);
        // the free vote is used: the button offers the vote sheet instead
        assertTrue(club.findViewById(R.id.btn_do_support).performClick());
        assertTrue(idleUntil(() -> sheet(club) != null && sheet(club).getView() != null
                && shows(sheet(club).getView(), "x66")));
        // The clickable pack row whose price label contains x66.
        View pack = row(sheet(club).getView(), "x66");
        // Kept so the wait below can tell the dialog the tap opens from any earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(pack.performClick());
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.textViewConfirm).performClick());
        // The confirm must lead to a further dialog carrying the message text the test waits for.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != confirm && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足")));
        // Idles three rounds with a condition that never holds, so any late request lands before
        // the counts are checked.
        idleUntil(() -> false, 3);
        // Still only the seeded free vote, 0 gems and a total of 12.
        assertEquals(1, myVotes().size());
        synchronized (server) {
            assertEquals(0, me.get("gems"));
        }
        assertEquals("12", text(club, R.id.tv_support_count));
    }

    @Test
    public void aSharedVoteCountsOncePerDay() throws Exception {
        synchronized (server) {
            // Share pack: type 0, one vote, price 0.
            server.getStore().list("vote_packs").add(map("id", "S" + roleId, "type", 0, "num", 1, "price", 0, "icon", ""));
            server.getStore().list("role_votes").add(map("role_id", roleId, "user_id", me.get("user_id"), "num", 1,
                    "kind", "free", "day", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date())));
        }
        SupportClubActivity club = open();
        assertTrue(idleUntil(() -> "12".equals(text(club, R.id.tv_support_count))));
        Thread.sleep(1100);
        assertTrue(club.findViewById(R.id.btn_do_support).performClick());
        // The share item's text ends in x0 before any share.
        assertTrue(idleUntil(() -> sheet(club) != null && sheet(club).getView() != null && shared(club).endsWith("x0")));
        // the share item: once the share goes through (the share SDK's own answer), the day's share vote counts
        assertTrue(idleUntil(() -> row(sheet(club).getView(), "已拉") != null));
        share(row(sheet(club).getView(), "已拉"));
        // A successful share lifts it to x1 and stores one vote of kind share.
        assertTrue(idleUntil(() -> shared(club).endsWith("x1")));
        assertEquals(1, Call.where(myVotes(), "kind", "share").size());
        // a second share the same day finds the item used and sends no vote
        share(row(sheet(club).getView(), "已拉"));
        // Five idle rounds give a second, unwanted vote time to arrive before the count is
        // checked.
        idleUntil(() -> false, 5);
        assertEquals(1, Call.where(myVotes(), "kind", "share").size());
        assertTrue(shared(club).endsWith("x1"));
    }

    @Test
    public void pullingTheListDownShowsNewVotesAndStops() throws Exception {
        SupportClubActivity club = open();
        assertTrue(idleUntil(() -> "11".equals(text(club, R.id.tv_support_count))));
        synchronized (server) {
            // Added after the screen loaded, so only a reload can show it: 11 + 4 = 15.
            server.getStore().list("role_votes").add(map("role_id", roleId, "user_id", server.getStore().newUser().get("user_id"),
                    "num", 4, "kind", "buy", "day", "2026-01-01"));
        }
        ChuManRefreshLayout pull = club.findViewById(R.id.refresh_layout);
        // Starts a refresh in code rather than by a drag gesture.
        pull.startRefresh();
        assertTrue(idleUntil(() -> "15".equals(text(club, R.id.tv_support_count))));
        assertTrue("the refresh never ends", idleUntil(() -> !pull.isRefreshing()));
    }

    /** The share item's count of shared votes, as the server gives it. */
    private static String shared(SupportClubActivity club) {
        View v = find(sheet(club).getView(), "已拉");
        // Empty when the item isn't shown, so endsWith checks fail and polling goes on.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** Taps the share item and answers its share dialog as the share SDK does on success. */
    private static void share(View item) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(item.performClick());
        // Waits for a new ShareDialog, then calls its success callback directly in place of a real
        // share.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog() != before));
        ((ShareDialog) ShadowDialog.getLatestDialog()).onShareActionSuccess("Wechat", new java.util.HashMap<>());
    }

    private SupportClubActivity open() {
        // The club reads the role under extra_id, the same key the ranking's click puts in.
        Intent intent = new Intent(app, SupportClubActivity.class).putExtra("extra_id", roleId);
        return Robolectric.buildActivity(SupportClubActivity.class, intent).setup().get();
    }

    private static MovieCallBottomDialog sheet(SupportClubActivity club) {
        // The sheet is found by its class-name tag; the result is null until the sheet is shown.
        Fragment f = club.getSupportFragmentManager().findFragmentByTag(MovieCallBottomDialog.class.getName());
        return (MovieCallBottomDialog) f;
    }

    private List<Map<String, Object>> myVotes() {
        synchronized (server) {
            // Filters role_votes by this role, then by the logged-in user, under the server's
            // lock.
            return Call.where(Call.where(server.getStore().list("role_votes"), "role_id", roleId), "user_id", me.get("user_id"));
        }
    }

    private static String text(SupportClubActivity a, int id) {
        View v = a.getWindow().getDecorView().findViewById(id);
        // Null when the view is missing or is no TextView, so the callers compare with the literal
        // first, as in "11".equals(...).
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    /** The innermost control that takes a tap and shows the text (the sheet's own count above the list shows it too). */
    private static View row(View root, String text) {
        // Children are searched before the view itself, so the deepest clickable view wins over a
        // clickable ancestor that holds the same text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View r = row(((ViewGroup) root).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return root.hasOnClickListeners() && find(root, text) != null ? root : null;
    }

    private static View find(View v, String text) {
        // Depth-first, parent before children; the first shown TextView whose text contains the
        // substring, or null.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(View root, String text) {
        // False for a null root as well as for no match.
        return root != null && find(root, text) != null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 20 s of wall time. Each round advances the main looper by 200 ms and sleeps 20 ms
        // for background threads; it returns false on timeout.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Bounded by rounds instead of time; with a never-true condition it simply idles rounds × 200
     * ms of looper time.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
