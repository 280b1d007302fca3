/*
 * Covers a channel's award screens against the stub server. setUp seeds a logged-in chief editor,
 * a channel holding 100 gems and 50 coins, and two plain members; each test then opens
 * ChannelGrantAwardActivity in editor or author mode. Amounts are typed into the per-row dialog
 * that enter drives. Submitting leads to ChannelGrantAwardConfirmActivity, confirming leads to
 * ChannelGrantAwardCompleteActivity, and the saved channel_rewards row is then read back from the
 * store. Other tests cover the refusal of a second award in the same month, author mode listing
 * only authors of taken-in works, and the end of paging.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManLodeMoreView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.channel.home.ChannelGrantAwardActivity;
import com.evneren.gugu.module.channel.home.ChannelGrantAwardCompleteActivity;
import com.evneren.gugu.module.channel.home.ChannelGrantAwardConfirmActivity;
import com.evneren.gugu.modules.StartActivity;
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
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A channel's chief editor rewards two members from the channel's balance; a second award the same month is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelGrantAwardTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Example: 123456789012 microseconds gives phone 13756789012 and tail 9012.
     */
    private final String phone = String.format("137%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    private final String tail = phone.substring(7);
    /**
     * Set in setUp, where it embeds the whole phone.
     */
    private String channelId;
    /**
     * User ids of the two plain members, Inker first and Letterer second; the stored reward list
     * is checked in this order.
     */
    private final String[] members = new String[2];

    @Before
    public void setUp() throws Exception {
        // Grants every requested permission so no prompt blocks the later screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Lets app start-up finish, shown by the launch screen starting its next activity, before
        // the store is seeded.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Store access happens only under the server's monitor.
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Boss is the chief editor's nickname; openAward checks that it is left out of the
            // member list.
            u.put("nickname", "Boss" + tail);
            channelId = "award" + phone;
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"),
                    "title", "Award Harbor " + phone, "desc", "", "title_image", "", "tags", "", "gems", 100, "coins", 50));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
            String[] names = {"Inker" + tail, "Letterer" + tail};
            // The members are created with newUser alone, never registered with a phone, and join
            // with member_type 2.
            for (int i = 0; i < 2; i++) {
                Map<String, Object> m = server.getStore().newUser();
                m.put("nickname", names[i]);
                members[i] = (String) m.get("user_id");
                server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", members[i], "member_type", 2));
            }
        }
        Object[] login = new Object[1];
        // Logs in on an io thread. The slot takes the profile or the error, and the error becomes
        // the assertion message if the login fails.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void editorRewardsTwoMembersAndTheAwardIsStored() throws Exception {
        Activity award = openAward();
        // more than the channel holds is refused and leaves the row empty
        enter(award, "Inker" + tail, "500");
        assertEquals("频道余额不足", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is dismissed so the next call to enter starts with no dialog open.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("", money(award, "Inker" + tail).getText().toString());
        // An accepted amount closes its dialog, so the dialog that enter returns is no longer
        // showing.
        assertTrue(!enter(award, "Inker" + tail, "20").isShowing());
        enter(award, "Letterer" + tail, "30");
        assertEquals("20", money(award, "Inker" + tail).getText().toString());
        assertEquals("30", money(award, "Letterer" + tail).getText().toString());
        View submit = award.findViewById(R.id.btn_submit);
        // Submit must be enabled once both amounts are entered.
        assertTrue(submit.isEnabled());
        assertTrue(submit.performClick());
        // Two fixed rounds let the submit's work run before the started intents are drained.
        idle(2);
        // next skips any other activity started on the way to the confirm screen.
        Intent next = next(award, ChannelGrantAwardConfirmActivity.class);
        Activity confirm = Robolectric.buildActivity(ChannelGrantAwardConfirmActivity.class, next).setup().get();
        idle(2);
        // The confirm screen shows two rows, one for each member given an amount.
        assertEquals(2, ((RecyclerView) confirm.findViewById(R.id.rv_have_give)).getAdapter().getItemCount());
        assertTrue(confirm.findViewById(R.id.btn_submit).performClick());
        // The confirm screen finishing is the sign that the award was saved.
        assertTrue("award never saved", idleUntil(confirm::isFinishing));
        // the closing page lists the members given awards and their total
        Activity complete = Robolectric.buildActivity(ChannelGrantAwardCompleteActivity.class,
                next(confirm, ChannelGrantAwardCompleteActivity.class)).setup().get();
        RecyclerView given = complete.findViewById(R.id.rv_have_give);
        assertTrue("awarded members never shown", idleUntil(() -> find(given, "Inker" + tail) != null && find(given, "Letterer" + tail) != null));
        // The total is 20 plus 30, so the count text must contain 50.
        assertTrue(((TextView) complete.findViewById(R.id.tv_count)).getText().toString().contains("50"));
        synchronized (server) {
            // Exactly one reward row exists for this channel after one confirmed award.
            List<Map<String, Object>> saved = Call.where(server.getStore().list("channel_rewards"), "channel_id", channelId);
            assertEquals(1, saved.size());
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) saved.get(0).get("reward_list");
            assertEquals(2, list.size());
            // The entries follow the order of members: Inker, then Letterer.
            assertEquals(members[0], list.get(0).get("id"));
            // The literal 20 is boxed and compared with equals, so the stored value must be an
            // Integer, not a Long or a string.
            assertEquals(20, list.get(0).get("reward_value"));
            assertEquals(members[1], list.get(1).get("id"));
            assertEquals(30, list.get(1).get("reward_value"));
        }
    }

    @Test
    public void secondAwardInAMonthShowsWhoGaveTheFirst() throws Exception {
        synchronized (server) {
            // A type 1 award for the current month given by Letterer; the test expects any new
            // award this month to be reported as a repeat.
            server.getStore().list("channel_rewards").add(0, Call.map("channel_id", channelId, "type", 1,
                    "month", new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US).format(new java.util.Date()),
                    "rewarder", members[1], "reward_list", java.util.Collections.emptyList()));
        }
        Activity award = openAward();
        // Tapping an amount must now bring up a dialog that names who gave the first award.
        assertTrue(money(award, "Inker" + tail).performClick());
        // The wait checks that the latest dialog is showing and that its tv_content names
        // Letterer, the seeded rewarder.
        assertTrue("repetition dialog never shown", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString().contains("Letterer" + tail)));
        synchronized (server) {
            // Only the seeded row remains, so nothing new was stored.
            assertEquals(1, Call.where(server.getStore().list("channel_rewards"), "channel_id", channelId).size());
        }
    }

    @Test
    public void authorsOfTheWorksTakenInAreRewarded() throws Exception {
        // authors[i] pairs with names[i]; index 2 is the author whose work still waits.
        String[] authors = new String[4];
        synchronized (server) {
            String[] names = {"Penciler" + tail, "Colorist" + tail, "Waiting" + tail, "Scripter" + tail};
            for (int i = 0; i < 4; i++) {
                Map<String, Object> a = server.getStore().newUser();
                a.put("nickname", names[i]);
                authors[i] = (String) a.get("user_id");
                // the third one's work still waits for review
                server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", channelId, "obj_id", "aw" + i + phone,
                        "obj_type", "1", "user_id", authors[i], "status", i == 2 ? 1 : 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // In author mode the rows come from the authors of the channel's works, not from its
        // members.
        ChannelGrantAwardActivity.openAuthorForResult(from, channelId);
        Activity award = Robolectric.buildActivity(ChannelGrantAwardActivity.class, next(from, ChannelGrantAwardActivity.class)).setup().get();
        RecyclerView list = award.findViewById(R.id.recyclerView);
        assertTrue("authors never listed", idleUntil(() -> find(list, "Penciler" + tail) != null && find(list, "Colorist" + tail) != null));
        // The test expects Waiting to be absent because its work is not taken in, and Inker to be
        // absent because that member has no work.
        assertNull(find(list, "Waiting" + tail));
        assertNull(find(list, "Inker" + tail));
        enter(award, "Penciler" + tail, "15");
        enter(award, "Colorist" + tail, "25");
        assertTrue(award.findViewById(R.id.btn_submit).performClick());
        // peekNextStartedActivity only looks at the intent and leaves it for next to consume.
        assertTrue("confirm never opened", idleUntil(() -> shadowOf(award).peekNextStartedActivity() != null));
        Activity confirm = Robolectric.buildActivity(ChannelGrantAwardConfirmActivity.class, next(award, ChannelGrantAwardConfirmActivity.class)).setup().get();
        RecyclerView given = confirm.findViewById(R.id.rv_have_give);
        assertTrue("confirm never listed", idleUntil(() -> given.getAdapter() != null && given.getAdapter().getItemCount() == 2));
        // the author given nothing is listed apart
        assertTrue("author given nothing not shown", idleUntil(() -> find(confirm.findViewById(R.id.rv_not_give), "Scripter" + tail) != null));
        assertTrue(confirm.findViewById(R.id.btn_submit).performClick());
        assertTrue("award never saved", idleUntil(confirm::isFinishing));
        synchronized (server) {
            // Filtering by type 2 keeps this author award apart from any type 1 row.
            List<Map<String, Object>> saved = Call.where(Call.where(server.getStore().list("channel_rewards"), "channel_id", channelId), "type", 2);
            assertEquals(1, saved.size());
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> rewarded = (List<Map<String, Object>>) saved.get(0).get("reward_list");
            assertEquals(2, rewarded.size());
            // Entries are looked up by id, so their order does not matter here.
            assertEquals(15, Call.where(rewarded, "id", authors[0]).get(0).get("reward_value"));
            assertEquals(25, Call.where(rewarded, "id", authors[1]).get(0).get("reward_value"));
        }
    }

    @Test
    public void twentyAuthorsFillOnePageAndAnEmptyNextPageEndsLoadingMore() throws Exception {
        synchronized (server) {
            // Twenty taken-in works, each by a new author with a numbered nickname.
            for (int i = 0; i < 20; i++) {
                Map<String, Object> a = server.getStore().newUser();
                a.put("nickname", "Author" + i + "x" + tail);
                server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", channelId, "obj_id", "pg" + i + phone,
                        "obj_type", "1", "user_id", a.get("user_id"), "status", 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelGrantAwardActivity.openAuthorForResult(from, channelId);
        Activity award = Robolectric.buildActivity(ChannelGrantAwardActivity.class, next(from, ChannelGrantAwardActivity.class)).setup().get();
        RecyclerView list = award.findViewById(R.id.recyclerView);
        // Waiting for at least 20 items covers the first page without fixing the adapter's exact
        // count.
        assertTrue("authors never listed", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 20));
        ChuManRefreshLayout refresh = award.findViewById(R.id.refresh);
        View footer = null;
        // Picks the load-more footer from the refresh layout's children, where a later match
        // replaces an earlier one. The layout must hold such a child, or footer stays null.
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ChuManLodeMoreView) footer = refresh.getChildAt(i);
        }
        refresh.startLoadMore();
        // Starting load-more shows the footer at once, before any answer arrives.
        assertEquals(View.VISIBLE, footer.getVisibility());
        // the second page is empty: the footer goes and a further pull loads nothing more
        View shown = footer;
        assertTrue("load more never ended", idleUntil(() -> shown.getVisibility() == View.GONE));
        // A second pull after the empty page must leave the footer GONE.
        refresh.startLoadMore();
        assertEquals(View.GONE, footer.getVisibility());
    }

    /**
     * Opens the award screen in editor mode, waits for both members and checks that the chief
     * editor is absent from the list.
     */
    private Activity openAward() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelGrantAwardActivity.openEditorForResult(from, channelId);
        Activity award = Robolectric.buildActivity(ChannelGrantAwardActivity.class, next(from, ChannelGrantAwardActivity.class)).setup().get();
        RecyclerView list = award.findViewById(R.id.recyclerView);
        assertTrue("members never listed", idleUntil(() -> find(list, "Inker" + tail) != null && find(list, "Letterer" + tail) != null));
        assertTrue(find(list, "Boss" + tail) == null);
        return award;
    }

    /** Taps a member's amount, types it into the dialog and confirms; the dialog, or null. */
    private Dialog enter(Activity award, String name, String amount) throws Exception {
        // The dialog that existed before the tap is kept, so the wait below ends only on a newly
        // opened one.
        Dialog before = ShadowDialog.getLatestDialog();
        assertTrue(money(award, name).performClick());
        assertTrue("input dialog never shown", idleUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_money) != null));
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_money)).setText(amount);
        // tv_ok confirms the amount, and one idle round lets the answer take effect before
        // returning.
        assertTrue(d.findViewById(R.id.tv_ok).performClick());
        idle(1);
        return d;
    }

    /**
     * Finds a member's name in the list, climbs to its row item and returns that row's amount
     * field; the assertion fails if the name is not shown.
     */
    private static TextView money(Activity award, String name) {
        View v = find(award.findViewById(R.id.recyclerView), name);
        assertNotNull(name, v);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v.findViewById(R.id.tv_money);
    }

    /**
     * Drains up to eight started intents from the activity's shadow until one targets cls,
     * consuming other launches on the way. Example: with two intents queued, the first for another
     * screen, the second turn of the loop returns the match.
     */
    private Intent next(Activity from, Class<?> cls) {
        Intent next = null;
        for (int i = 0; i < 8 && (next == null || !cls.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(cls.getName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Searches depth-first for the first shown TextView with exactly this text, or returns null.
     */
    private static View find(View v, String text) {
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
     * Runs a fixed number of rounds, each running main-looper tasks due within 200 ms and then
     * sleeping 20 ms. Used for steps that have no condition to wait on.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Returns true as soon as the condition holds, or false after 20 seconds; its rounds match
     * those of idle.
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
