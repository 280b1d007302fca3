/*
 * Checks the comic match screens end to end: the match page with its entries, joining with one of
 * the user's serials, voting, the awards of a finished match, the list of matches, the paged join
 * list, and how an unreadable match reply is reported. Setup creates a match with an id unique to
 * the instance, a rival with one entered serial, and two serials of the user's, one with a chapter
 * and one without, in the shared stub server. The user then logs in for real through the account
 * repository. Tests open screens from the intents their callers start, find views by their text,
 * tap the nearest clickable ancestor, and idle the main looper until a condition holds.
 */
package com.evneren.gugu.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.match.MatchInfoApi;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.match.ComicMatchDetailActivity;
import com.evneren.gugu.modules.match.ComicMatchMoreActivity;
import com.evneren.gugu.modules.match.JoinMatchActivity;
import com.evneren.gugu.modules.match.domain.MatchInfo;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A comic match: its page with the entries, joining it with one of the user's serials, voting, its awards, and the list of matches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MatchTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An id from 1000 upward; serial ids are derived from it as matchId * 10 + 1 to + 3, e.g. 1234
     * gives 12341 for the rival and 12342, 12343 for the user.
     */
    private final int matchId = (int) (System.nanoTime() % 1_000_000) + 1000;
    /**
     * The user's server record, kept so the award test can read the coins paid into it.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen first and waits until it starts its next activity, before any user
        // is logged in.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // 133 followed by eight zero-padded digits, e.g. a remainder of 42 gives 13300000042.
        String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            // register returns the stored user map, so later changes to coins are seen through me.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "artist" + me.get("user_id"));
            Map<String, Object> rival = server.getStore().newUser();
            rival.put("nickname", "rival" + rival.get("user_id"));
            // the newest match, first in the list (the server keeps one list for every test of this process)
            server.getStore().list("matches").add(0, Call.map("match_id", matchId, "status", 1, "match_name", "Winter cup " + matchId,
                    "desc", "Draw the winter", "banner", "", "time_diff", 86400));
            server.getStore().list("comic_groups").add(Call.map("group_id", String.valueOf(matchId * 10 + 1), "title", "Rival tale", "cover", "",
                    "author_id", rival.get("user_id")));
            server.getStore().list("comics").add(Call.map("id", "c" + (matchId * 10 + 1), "title", "Chapter 1", "author_id", rival.get("user_id"),
                    "group_id", String.valueOf(matchId * 10 + 1)));
            // Only the rival's serial is entered, with 3 votes; the user's serials are candidates
            // for joining.
            server.getStore().list("match_groups").add(Call.map("match_id", matchId, "group_id", String.valueOf(matchId * 10 + 1), "vote", 3));
            server.getStore().list("comic_groups").add(Call.map("group_id", String.valueOf(matchId * 10 + 2), "title", "Moon diary", "cover", "",
                    "author_id", me.get("user_id")));
            server.getStore().list("comics").add(Call.map("id", "c" + (matchId * 10 + 2), "title", "Chapter 1", "author_id", me.get("user_id"),
                    "group_id", String.valueOf(matchId * 10 + 2)));
            // Empty notes has no comic chapter, which is what disqualifies it from joining.
            server.getStore().list("comic_groups").add(Call.map("group_id", String.valueOf(matchId * 10 + 3), "title", "Empty notes", "cover", "",
                    "author_id", me.get("user_id")));
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler; the profile or the failure is kept so the next assertion
        // can show the failure as its message.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void userJoinsTheMatchWithAQualifiedSerialAndItIsListed() throws Exception {
        Activity detail = openDetail();
        assertTrue(idleUntil(() -> shown(detail.getWindow().getDecorView(), "Rival tale")));
        View join = detail.findViewById(R.id.join_match);
        // The join button gets its tag once the match info has loaded, and clicking before that
        // would not start the join screen.
        assertTrue(idleUntil(() -> join.getTag() != null));
        join.performClick();
        Intent joinIntent = started(detail, JoinMatchActivity.class);
        assertTrue(joinIntent != null);
        Activity joining = Robolectric.buildActivity(JoinMatchActivity.class, joinIntent).setup().get();
        assertTrue(idleUntil(() -> shown(joining.getWindow().getDecorView(), "Moon diary")
                && shown(joining.getWindow().getDecorView(), "Empty notes")));

        // a serial with no chapter does not qualify: no confirmation, nothing joined
        Dialog before = ShadowDialog.getLatestDialog();
        tap(find(joining.getWindow().getDecorView(), "Empty notes"));
        idle(5);
        // Passes when no new dialog appeared or the latest one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());
        synchronized (server) {
            // Still only the rival's entry, so the unqualified serial was not sent to the server.
            assertEquals(1, Call.where(server.getStore().list("match_groups"), "match_id", matchId).size());
        }

        tap(find(joining.getWindow().getDecorView(), "Moon diary"));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()));
        // Confirms the join in the dialog; the join screen then finishes itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(idleUntil(joining::isFinishing));
        synchronized (server) {
            // The user's Moon diary is now the second entry of the match.
            assertEquals(2, Call.where(server.getStore().list("match_groups"), "match_id", matchId).size());
        }

        Activity again = openDetail();
        assertTrue(idleUntil(() -> shown(again.getWindow().getDecorView(), "Moon diary")
                && shown(again.getWindow().getDecorView(), "Rival tale")));
    }

    @Test
    public void userVotesOnceForAnotherWorkWhileTheMatchVotes() throws Exception {
        synchronized (server) {
            // Status 2 puts the match in its voting phase.
            Call.where(server.getStore().list("matches"), "match_id", matchId).get(0).put("status", 2);
        }
        Activity detail = openDetail();
        assertTrue(idleUntil(() -> shown(detail.getWindow().getDecorView(), "Match button vote")));
        View vote = find(detail.getWindow().getDecorView(), "Match button vote");
        tap(vote);
        // The rival's seeded 3 votes become 4 on screen, and the button changes to its voted
        // label.
        assertTrue(idleUntil(() -> shown(detail.getWindow().getDecorView(), "4")
                && shown(detail.getWindow().getDecorView(), "Match button voted")));
        assertEquals(4, votes());
        tap(vote); // a second vote for the same work is refused
        idle(5);
        // The server still holds 4, so the repeated tap added no vote.
        assertEquals(4, votes());

        Activity again = openDetail();
        assertTrue(idleUntil(() -> shown(again.getWindow().getDecorView(), "Match button voted")
                && shown(again.getWindow().getDecorView(), "4")));
    }

    @Test
    public void winnerOfAFinishedMatchTakesTheGoldAward() throws Exception {
        synchronized (server) {
            // Status 3 marks the match finished, with one gold place paying 500 coins, one silver
            // paying 200 and one copper paying 100.
            Call.where(server.getStore().list("matches"), "match_id", matchId).get(0).putAll(Call.map("status", 3,
                    "gold_coin", 500, "gold_num", 1, "silver_coin", 200, "silver_num", 1, "copper_coin", 100, "copper_num", 1));
            // The user's serial is entered with 7 votes against the rival's 3.
            server.getStore().list("match_groups").add(Call.map("match_id", matchId, "group_id", String.valueOf(matchId * 10 + 2), "vote", 7));
        }
        Activity detail = openDetail();
        View root = detail.getWindow().getDecorView();
        // Reads the page's matchState field directly, so the reward tab is used only after the
        // status-3 reply is applied.
        assertTrue(idleUntil(() -> ((ComicMatchDetailActivity) detail).matchState == 3 && shown(root, "Match tab reward")));
        tap(find(root, "Match tab reward"));
        // the serial with more votes ranks first, though the rival's entry came first
        assertTrue(idleUntil(() -> shown(root, "1. Moon diary") && shown(root, "Match award button finish")));
        tap(find(root, "Match award button finish"));
        assertTrue(idleUntil(() -> shown(root, "Match award button receive")));
        // After the award is taken, the receive button is shown but disabled.
        assertFalse(find(root, "Match award button receive").isEnabled());
        synchronized (server) {
            // The user's balance equals the gold award of 500, the prize for ranking first.
            assertEquals(500, Call.num(me.get("coins")));
        }
    }

    @Test
    public void moreMatchesListsTheMatchWithItsEntries() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicMatchMoreActivity.open(from);
        Activity more = Robolectric.buildActivity(ComicMatchMoreActivity.class, started(from, ComicMatchMoreActivity.class)).setup().get();
        // The row shows 1 entry, the rival's serial, the only one joined to this match.
        assertTrue(idleUntil(() -> "1".equals(entries(more, "Winter cup " + matchId))));
    }

    @Test
    public void theCountdownOfAMatchMoreThanADayAwayShowsItsDays() throws Exception {
        synchronized (server) {
            // 90061 seconds is 86400 + 3600 + 60 + 1, one day, one hour, one minute and one
            // second, so the day and hour fields both read 01.
            Call.where(server.getStore().list("matches"), "match_id", matchId).get(0).put("time_diff", 90061);
        }
        Activity detail = openDetail();
        TextView day = detail.findViewById(R.id.timeDown_day);
        assertTrue(idleUntil(() -> "01".contentEquals(day.getText())));
        assertEquals("01", String.valueOf(((TextView) detail.findViewById(R.id.timeDown_hour)).getText()));
    }

    @Test
    public void joinListShowsItsFirstPageAgainWhenPulledDownAfterLoadingMore() throws Exception {
        synchronized (server) {
            // 99 more serials of the user's: with Moon diary and Empty notes a full page of 100, then one
            for (int k = 1; k <= 99; k++) {
                // Serial ids come from matchId * 1000 + k, so the 99 sketches plus the two serials
                // from setup make 101.
                server.getStore().list("comic_groups").add(Call.map("group_id", String.valueOf(matchId * 1000 + k), "title", "Sketch " + k,
                        "cover", "", "author_id", me.get("user_id")));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        JoinMatchActivity.open(from, "Winter cup", matchId);
        JoinMatchActivity joining = Robolectric.buildActivity(JoinMatchActivity.class, started(from, JoinMatchActivity.class)).setup().get();
        com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView list = joining.findViewById(R.id.recyclerView);
        // The first page holds 100 serials, so one is left for the next page.
        assertTrue(idleUntil(() -> list.getRecyclerView().getAdapter().getItemCount() == 100));
        // the next page, as the list asks for it when scrolled near its end
        joining.onLoadMoreItems();
        assertTrue(idleUntil(() -> list.getRecyclerView().getAdapter().getItemCount() == 101));

        // Pulling down reloads the first page and replaces the list, so the count drops back from
        // 101 to 100.
        list.startRefresh();
        assertTrue(idleUntil(() -> list.getRecyclerView().getAdapter().getItemCount() == 100));
    }

    @Test
    public void aMatchReplyThatCannotBeReadIsReportedAsAServiceError() throws Exception {
        synchronized (server) {
            // A text where a numeric status is expected makes the reply unreadable.
            Call.where(server.getStore().list("matches"), "match_id", matchId).get(0).put("status", "voting");
        }
        List<String> heard = new ArrayList<>();
        new MatchInfoApi(Robolectric.buildActivity(Activity.class).setup().get()).matchInfo(matchId, new MatchInfoApi.IMatchInfoApiCallBack() {
            @Override
            public void onMatchInfoApiSucceed(MatchInfo matchInfo) {
                heard.add("succeed");
            }

            @Override
            public void onMatchInfoApiNetworkError() {
                heard.add("network error");
            }

            @Override
            public void onMatchInfoApiServiceError() {
                heard.add("service error");
            }
        });
        assertTrue(idleUntil(() -> !heard.isEmpty()));
        // Exactly one callback, the service error, and neither success nor network error.
        assertEquals(List.of("service error"), heard);
    }

    /** The entry count that the list's row of the match shows, or null while the row is not shown. */
    private static String entries(Activity more, String match) {
        View v = find(more.getWindow().getDecorView(), match);
        while (v != null && v.findViewById(R.id.num) == null) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v == null ? null : String.valueOf(((TextView) v.findViewById(R.id.num)).getText());
    }

    /** The votes of the rival's work, as the server holds them. */
    private int votes() {
        synchronized (server) {
            // The rival's serial has a single match_groups record, whose vote count is returned.
            return Call.num(Call.where(server.getStore().list("match_groups"), "group_id", String.valueOf(matchId * 10 + 1)).get(0).get("vote"));
        }
    }

    /** The match page as a match banner opens it. */
    private Activity openDetail() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open() only starts an intent; the page is built from the intent the caller recorded.
        ComicMatchDetailActivity.open(from, "Winter cup", matchId);
        return Robolectric.buildActivity(ComicMatchDetailActivity.class, started(from, ComicMatchDetailActivity.class)).setup().get();
    }

    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertTrue("nothing to tap", v != null);
        v.performClick();
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    private static View find(View v, String text) {
        if (v == null) return null;
        // contentEquals compares the whole text, so a view showing 14 does not match 4.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first in child order, returning the first match found.
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // A condition that never holds makes this idle for the given rounds, each moving the
        // looper 200 ms and sleeping 20 ms; 5 rounds move it 1 second.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // At the deadline returns false with no further check of the condition.
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Consumes the caller's started-activity queue, so intents passed over here cannot be read
        // again.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }
}
