/*
 * Drives the app's channel-submission screens end to end against an in-process stub server. Each
 * test logs in a fresh user who owns one serial, opens a submit screen, taps channel rows, and
 * checks both the button labels and the manuscript rows the server stored. setUp seeds three
 * channels that differ only in allow_pos and need_audit, plus one follow, and the fields below
 * keep those channels for the tests. The helpers find views by their visible text. idleUntil polls
 * while advancing the main looper, so Rx work on io threads can post its results back.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.channel.follow.ChannelFollowActivity;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.common.widget.SearchTabView;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelSearchOutActivity;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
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

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** An author puts a serial forward to channels from the serial's "submit to a channel" screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w480dp-h1600dp")
public class ChannelContributeTest {
    /**
     * Stub server the hosted application talks to; every read or write of its store below is done
     * while holding its monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A phone number unique per run: 136 plus the last eight digits of nanoTime, zero-padded. For
     * example, nanoTime 123456789012345 gives 13689012345. It also makes the channel titles and
     * the group id unique, so lookups by title or id stay apart from rows other tests put in the
     * store.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * Group id of the serial the user owns; manuscripts for it are looked up by this value as
     * obj_id.
     */
    private final String groupId = "ctg" + phone;
    /**
     * The three seeded channels: reviewed takes works after review, open takes them at once, and
     * shut takes none; the user follows only reviewed.
     */
    private Map<String, Object> reviewed, open, shut;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no runtime permission prompt gets in
        // the way of the screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the launcher activity and waits until it has started its next screen before the
        // store is seeded and the user logs in.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registers a fresh user under the phone; the returned map carries the user_id used as
            // the serial's author and as the follower below.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            server.getStore().list("comic_groups").add(Call.map("group_id", groupId, "title", "Tide Serial", "author_id", u.get("user_id")));
            // Each channel is inserted at the head of the store's channel list, so after these
            // three calls the list starts with reviewed, then open, then shut.
            shut = channel("Shut Ink " + phone, 0, 0);
            open = channel("Open Ink " + phone, 1, 0);
            reviewed = channel("Review Ink " + phone, 1, 1);
            // Only the reviewed channel is followed, which is what puts it under the followed
            // caption in the first test.
            server.getStore().list("channel_follows").add(Call.map("channel_id", reviewed.get("channel_id"), "user_id", u.get("user_id")));
        }
        // One-slot holder that the Rx callbacks write from an io thread; either the profile or the
        // error ends the wait below.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The assert message is the profile or the error, so a failed login shows why.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void submittedSerialWaitsOrIsTakenInByChannelRule() throws Exception {
        // openScreen has already waited for the shut channel's row, so the list is populated here.
        Activity screen = openScreen();
        RecyclerView list = screen.findViewById(R.id.rv_content);
        // the followed channel heads the list, under its caption
        assertNotNull(find(list, "我关注的频道"));
        // A channel with allow_pos 0 shows a disabled button with the not-accepting label.
        assertEquals("暂不接受投稿", button(list, shut).getText().toString());
        assertFalse(button(list, shut).isEnabled());

        // Once the server answers, the need_audit channel switches to the pending-review label,
        // while the open channel switches to the included label.
        assertTrue(button(list, reviewed).performClick());
        assertTrue("not waiting for review", idleUntil(() -> "待审核".contentEquals(button(list, reviewed).getText())));
        assertTrue(button(list, open).performClick());
        String included = screen.getString(R.string.submit_channel_Included);
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(button(list, open).getText())));
        // After the submissions the screen has set RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        synchronized (server) {
            // Each tap stored one manuscript keyed by the serial's group id. The status follows
            // the channel's need_audit: 1 for the reviewed channel and 2 for the open one.
            List<Map<String, Object>> mine = Call.where(server.getStore().list("channel_manuscripts"), "obj_id", groupId);
            assertEquals(2, mine.size());
            assertEquals(1, Call.where(mine, "channel_id", reviewed.get("channel_id")).get(0).get("status"));
            assertEquals(2, Call.where(mine, "channel_id", open.get("channel_id")).get(0).get("status"));
        }
    }

    @Test
    public void keywordSearchListsOnlyItsChannelsSubmitsAndIsKeptInTheHistory() throws Exception {
        Activity screen = openScreen();
        RecyclerView list = screen.findViewById(R.id.rv_content);
        RecyclerView history = screen.findViewById(R.id.rv_history);
        // The search field sits inside the SearchTabView at the top of the screen.
        android.widget.EditText field = ((SearchTabView) screen.findViewById(R.id.top)).getEtSearch();
        String keyword = "Open Ink " + phone;
        field.setText(keyword);
        // Fires the same editor action the keyboard's search key would send.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword search replaces the default list. Only matching channels appear, the followed
        // caption is gone, and so is the shut channel, whose title shares the phone suffix but not
        // the prefix.
        assertTrue("search never listed", idleUntil(() -> find(list, (String) open.get("title")) != null
                && find(list, (String) shut.get("title")) == null && find(list, "我关注的频道") == null));
        // The reviewed channel does not match the keyword either, so it is absent even though it
        // is followed.
        assertNull(find(list, (String) reviewed.get("title")));
        assertTrue(button(list, open).performClick());
        String included = screen.getString(R.string.submit_channel_Included);
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(button(list, open).getText())));

        // the keyword is offered again from the history, and a tap on it searches once more
        assertTrue(field.performClick());
        assertTrue("history lacks the keyword", idleUntil(() -> history.isShown() && find(history, keyword) != null));
        // row climbs from the matched text view to the whole history row, which is what gets the
        // click.
        assertTrue(row(find(history, keyword)).performClick());
        // A search from history hides the history again and relists the open channel, still
        // showing it as included.
        assertTrue("history search never listed", idleUntil(() -> !history.isShown() && find(list, (String) open.get("title")) != null
                && included.contentEquals(button(list, open).getText())));
        synchronized (server) {
            // The open channel's manuscript for this serial still has status 2.
            assertEquals(2, Call.where(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", groupId), "channel_id", open.get("channel_id")).get(0).get("status"));
        }
    }

    @Test
    public void channelThatStoppedTakingWorksRefusesTheSubmission() throws Exception {
        Activity screen = openScreen();
        RecyclerView list = screen.findViewById(R.id.rv_content);
        synchronized (server) {
            // Closes the open channel in the store after the screen has listed it, so the row
            // still offers submit but the server refuses.
            open.put("allow_pos", 0);
        }
        assertTrue(button(list, open).performClick());
        // The refusal reaches the user as this toast.
        assertTrue("no refusal shown", idleUntil(() -> "the channel takes no works".equals(ShadowToast.getTextOfLatestToast())));
        // After the refusal the button falls back to the plain submit label.
        assertEquals(screen.getString(R.string.magazine_submit), button(list, open).getText().toString());
        synchronized (server) {
            // No manuscript was stored for the serial.
            assertTrue(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", groupId).isEmpty());
        }
    }

    @Test
    public void oldSerialPageSubmitButtonListsChannelsAfterTheOfficialOneAndSubmits() throws Exception {
        synchronized (server) {
            // Gives the seeded serial the name, user_id and can_apply fields that the old serial
            // page is tested with.
            Map<String, Object> g = Call.where(server.getStore().list("comic_groups"), "group_id", groupId).get(0);
            g.put("name", "Tide Serial");
            g.put("user_id", g.get("author_id"));
            g.put("can_apply", 1);
            // The official channel has the fixed id 1, and the store may already hold it, so it is
            // added only when absent and stays unique.
            if (Call.where(server.getStore().list("channels"), "channel_id", "1").isEmpty()) {
                server.getStore().list("channels").add(Call.map("channel_id", "1", "user_id", "0", "title", "官方任务", "desc", "",
                        "title_image", "", "tags", "", "allow_pos", 1, "need_audit", 1, "day_quota", 1000));
            }
        }
        // the old serial page in edit mode: its submit button opens the old channel search
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // edit only starts an intent on from; the next line builds the serial page from that
        // intent.
        ComicSerialsActivity.edit(from, groupId);
        Activity page = Robolectric.buildActivity(ComicSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The page has loaded once its title bar shows the serial's name.
        assertTrue("serial never loaded", idleUntil(() -> "Tide Serial".contentEquals(((TextView) page.findViewById(R.id.fake_title_bar).findViewById(R.id.title)).getText())));
        assertTrue(page.findViewById(R.id.tv_post_serials).performClick());
        Intent next = shadowOf(page).getNextStartedActivity();
        // The submit button on the old page leads to the old search screen, not to the new
        // submission screen.
        assertEquals(ChannelSearchOutActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ChannelSearchOutActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_content);
        assertTrue("channels never listed", idleUntil(() -> find(list, (String) open.get("title")) != null));
        // the official channel heads the list, with the count of channels the work may still go to
        assertEquals("官方任务", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertTrue(screen.findViewById(R.id.tv_count).isShown());

        assertTrue(button(list, reviewed).performClick());
        // On this screen the pending label is the magazine_checking string rather than the literal
        // the new screen shows.
        String checking = screen.getString(R.string.magazine_checking);
        assertTrue("not waiting for review", idleUntil(() -> checking.contentEquals(button(list, reviewed).getText())));
        assertTrue(button(list, open).performClick());
        String included = screen.getString(R.string.submit_channel_Included);
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(button(list, open).getText())));
        synchronized (server) {
            // Same store outcome as on the new screen: two manuscripts, with status 1 where review
            // is needed and 2 where it is not.
            List<Map<String, Object>> mine = Call.where(server.getStore().list("channel_manuscripts"), "obj_id", groupId);
            assertEquals(2, mine.size());
            assertEquals(1, Call.where(mine, "channel_id", reviewed.get("channel_id")).get(0).get("status"));
            assertEquals(2, Call.where(mine, "channel_id", open.get("channel_id")).get(0).get("status"));
        }
    }

    @Test
    public void oldSearchPageCountsEachChannelThatTakesTheSerialIn() throws Exception {
        Map<String, Object> second;
        int max = 0;
        synchronized (server) {
            Map<String, Object> g = Call.where(server.getStore().list("comic_groups"), "group_id", groupId).get(0);
            g.put("name", "Tide Serial");
            g.put("user_id", g.get("author_id"));
            g.put("can_apply", 1);
            if (Call.where(server.getStore().list("channels"), "channel_id", "1").isEmpty()) {
                server.getStore().list("channels").add(Call.map("channel_id", "1", "user_id", "0", "title", "官方任务", "desc", "",
                        "title_image", "", "tags", "", "allow_pos", 1, "need_audit", 1, "day_quota", 1000));
            }
            // A fourth open channel, so that two inclusions can be counted.
            second = channel("Wide Ink " + phone, 1, 0);
            // the serial is in no channel yet, so it may still go to every channel that takes works
            for (Map<String, Object> ch : server.getStore().list("channels")) {
                if ("1".equals(String.valueOf(ch.get("allow_pos")))) max++;
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(from, groupId);
        Activity page = Robolectric.buildActivity(ComicSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("serial never loaded", idleUntil(() -> "Tide Serial".contentEquals(((TextView) page.findViewById(R.id.fake_title_bar).findViewById(R.id.title)).getText())));
        assertTrue(page.findViewById(R.id.tv_post_serials).performClick());
        Activity screen = Robolectric.buildActivity(ChannelSearchOutActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_content);
        TextView count = screen.findViewById(R.id.tv_count);
        assertTrue("channels never listed", idleUntil(() -> find(list, (String) second.get("title")) != null && find(list, (String) open.get("title")) != null));
        // Before any submission the count reads max of max. The string resource is HTML, so both
        // sides are compared as plain text.
        assertEquals(Html.fromHtml(screen.getString(R.string.search_channel_count, max, max)).toString(), count.getText().toString());

        String included = screen.getString(R.string.submit_channel_Included);
        assertTrue(button(list, open).performClick());
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(button(list, open).getText())));
        assertTrue(button(list, second).performClick());
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(button(list, second).getText())));
        // Each inclusion takes one off the remaining count, so with max 4 it now reads 2 of 4.
        assertEquals(Html.fromHtml(screen.getString(R.string.search_channel_count, max - 2, max)).toString(), count.getText().toString());
    }

    @Test
    public void seeAllOpensTheFollowedChannelsAndSubmitsFromThere() throws Exception {
        synchronized (server) {
            // Reads the user id back from the follow that setUp made, then has the same user
            // follow the open channel too.
            Object me = Call.where(server.getStore().list("channel_follows"), "channel_id", reviewed.get("channel_id")).get(0).get("user_id");
            server.getStore().list("channel_follows").add(Call.map("channel_id", open.get("channel_id"), "user_id", me));
        }
        Activity screen = openScreen();
        // find requires the view to be shown, so this is the visible see-all link in the followed
        // section.
        assertTrue(find(screen.findViewById(R.id.rv_content), "查看全部").performClick());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChannelFollowActivity.class.getName(), next.getComponent().getClassName());
        Activity all = Robolectric.buildActivity(ChannelFollowActivity.class, next).setup().get();
        // The followed-channel list on ChannelFollowActivity uses this id.
        RecyclerView list = all.findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertTrue("followed channels never listed", idleUntil(() -> find(list, (String) open.get("title")) != null
                && find(list, (String) reviewed.get("title")) != null));
        // The shut channel is not followed, so it is absent here.
        assertNull(find(list, (String) shut.get("title")));

        assertTrue(button(list, open).performClick());
        String included = all.getString(R.string.submit_channel_Included);
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(button(list, open).getText())));
        synchronized (server) {
            // The submission from the followed screen is stored with status 2, as on the other
            // screens.
            assertEquals(2, Call.where(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", groupId), "channel_id", open.get("channel_id")).get(0).get("status"));
        }
    }

    /**
     * Builds a channel map with a fresh store id and owner "0" and puts it at the head of the
     * channels list; allowPos and needAudit are stored as given, 0 or 1 here. Callers hold the
     * server lock.
     */
    private Map<String, Object> channel(String title, int allowPos, int needAudit) {
        Map<String, Object> ch = Call.map("channel_id", server.getStore().newId(), "user_id", "0", "title", title, "desc", "",
                "title_image", "", "tags", "", "allow_pos", allowPos, "need_audit", needAudit);
        server.getStore().list("channels").add(0, ch);
        return ch;
    }

    private Activity openScreen() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the submission screen for this serial from a bare activity, then builds that
        // screen from the started intent.
        ChannelSubmissionSearchActivity.open(from, groupId, 1);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ChannelSubmissionSearchActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ChannelSubmissionSearchActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_content);
        // The shut channel's title showing is the sign that the initial list has loaded.
        assertTrue("channels never listed", idleUntil(() -> find(list, (String) shut.get("title")) != null));
        return screen;
    }

    /** The put-forward button of the first row that shows the channel. */
    private static TextView button(RecyclerView list, Map<String, Object> ch) {
        // Climbs from the title view until its parent is the list itself, which makes it the row.
        // If the title is absent, the loop throws a NullPointerException rather than failing an
        // assert.
        View v = find(list, (String) ch.get("title"));
        while (v.getParent() != list) v = (View) v.getParent();
        return v.findViewById(R.id.btn);
    }

    /** The list row holding a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // The loop stops at any RecyclerView parent, so this works for the history list as well as
        // rv_content.
        return v;
    }

    /**
     * Depth-first search in child order for the first shown TextView whose text equals text;
     * hidden views are skipped, and null means there is none.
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
     * Polls done until it holds or 20 seconds of wall time pass, checking before each round. Each
     * round advances the main looper by 200 ms of virtual time and sleeps 20 ms of real time so
     * io-thread work can post back. It returns false on timeout, which callers turn into a failed
     * assert with a message.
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
