/*
 * Drives a channel's daily-recommendation screens end to end under Robolectric, against an
 * in-process stub server. setUp seeds the server's store under its lock with a new user who owns a
 * channel needing two picks, one column and three works, and then logs that user in. Each test
 * reaches ChannelRecActivity from the channel page through openRec and acts by clicking views.
 * Each test then reads the store back under the same lock. The view helpers search the live view
 * tree by text, and idleUntil alternates advancing the main looper with short real sleeps so
 * background requests can finish.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.channel.home.ChannelAllRecMemberActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.channel.ChannelRecActivity;
import com.evneren.gugu.modules.channel.ChannelRecHistoryActivity;
import com.evneren.gugu.modules.channel.ChannelRecWorksActivity;
import com.evneren.gugu.modules.channel.dialog.EditIntroductionDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The channel's daily recommendation ("每日荐稿"): its chief editor picks works of the channel and submits them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w480dp-h1600dp")
public class ChannelRecommendTest {
    /**
     * One stub server comes from HostedApplication, and every read or write of its store in this
     * class happens inside synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("132%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * phone has 11 characters, so tail is a space plus its last six digits: for phone 13212345678
     * it is " 345678". Titles carry this suffix so text searches match only the rows this run
     * seeded.
     */
    private final String tail = " " + phone.substring(5);
    /**
     * The channel id is unique to this run as well, for example rc13212345678.
     */
    private final String channelId = "rc" + phone;

    @Before
    public void setUp() throws Exception {
        // getPackageInfo with GET_PERMISSIONS lists every permission the app requests, and all of
        // them are granted up front so screens that check permissions find them granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // StartActivity is set up and the code waits until it has started its next activity before
        // anything is seeded.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register turns a new user into an account with this phone and password. Its user_id
            // ties the channel and the membership row to the account that logs in below.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // The channel is inserted at index 0, so it heads the channels list. recommend_num 2
            // is the number of picks the screen asks for: openRec waits for two slots, and a
            // single pick is refused with that 2 in its message.
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"), "title", "Pick Harbor" + tail,
                    "desc", "", "title_image", "", "tags", "", "recommend_num", 2));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
            String col = server.getStore().newId();
            server.getStore().list("channel_columns").add(Call.map("column_id", col, "channel_id", channelId, "name", "Shelf", "type", 1, "is_public", 1));
            // Three works go into the one public column. Each obj_id is the name without spaces
            // plus the phone, e.g. OwlNight13212345678, and the assertions rebuild it the same
            // way.
            for (String name : new String[]{"Owl Night", "Fern Gate", "Cold Mill"}) {
                server.getStore().list("channel_contents").add(Call.map("column_id", col, "obj_id", name.replace(" ", "") + phone, "obj_type", 1,
                        "obj_name", name + tail, "obj_img", "", "obj_time", "2026-12-01", "show", 0));
            }
        }
        // A one-slot array lets the lambdas on the io thread hand back either the profile or the
        // error, and idleUntil polls it from the test thread.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The stored result is the assertion message, so a failed login reports its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Two picks fill both slots. Confirm then stores one day whose obj_ids keep the pick order,
     * Owl Night before Cold Mill, and each pick's words are kept in channel_recommends.
     */
    @Test
    public void chiefPicksTwoWorksAndSubmitsThem() throws Exception {
        ActivityController<ChannelRecActivity> rec = openRec();
        pick(rec, "Owl Night" + tail, "moonlit");
        pick(rec, "Cold Mill" + tail, "frosty");
        RecyclerView slots = rec.get().findViewById(R.id.rv_rec_list);
        assertTrue("picks not shown", idleUntil(() -> findContaining(slots, "Owl Night" + tail) != null && findContaining(slots, "Cold Mill" + tail) != null));
        // Over a second of real time passes before this tap, as before every slot or confirm tap
        // in this class.
        Thread.sleep(1100);
        assertTrue(rec.get().findViewById(R.id.tv_rec_confirm).performClick());
        // The screen finishing is taken as the sign that the submission went through, and only
        // then is the store read.
        assertTrue("not submitted", idleUntil(() -> rec.get().isFinishing()));
        synchronized (server) {
            List<Map<String, Object>> days = Call.where(server.getStore().list("channel_rec_days"), "channel_id", channelId);
            assertEquals(1, days.size());
            // This is the toString of the stored list, e.g. [OwlNight13212345678,
            // ColdMill13212345678].
            assertEquals("[OwlNight" + phone + ", ColdMill" + phone + "]", days.get(0).get("obj_ids").toString());
            assertEquals("moonlit", Call.where(server.getStore().list("channel_recommends"), "obj_id", "OwlNight" + phone).get(0).get("desc"));
        }
    }

    /**
     * One pick for a channel that needs two: the tap leaves the screen open, shows the not-enough
     * toast formatted with 2, and stores no day.
     */
    @Test
    public void tooFewPicksAreNotSubmitted() throws Exception {
        ActivityController<ChannelRecActivity> rec = openRec();
        pick(rec, "Fern Gate" + tail, "green");
        RecyclerView slots = rec.get().findViewById(R.id.rv_rec_list);
        assertTrue("pick not shown", idleUntil(() -> findContaining(slots, "Fern Gate" + tail) != null));
        Thread.sleep(1100);
        assertTrue(rec.get().findViewById(R.id.tv_rec_confirm).performClick());
        // The toast is read straight after the click, with no idling, so it must be raised within
        // the click handling itself.
        assertEquals(app.getString(R.string.channel_submit_not_enough, 2), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(rec.get().isFinishing());
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("channel_rec_days"), "channel_id", channelId).isEmpty());
        }
    }

    /**
     * Two seeded days are each inserted at index 0, so 2026-11-21 ends up ahead of 2026-11-20 in
     * the store. The history must show each day header followed by its works, newest day first.
     */
    @Test
    public void historyListsTheSubmittedDaysNewestFirst() throws Exception {
        synchronized (server) {
            server.getStore().list("channel_rec_days").add(0, Call.map("channel_id", channelId, "day", "2026-11-20", "user_id", "",
                    "obj_ids", java.util.Arrays.asList("ColdMill" + phone)));
            server.getStore().list("channel_rec_days").add(0, Call.map("channel_id", channelId, "day", "2026-11-21", "user_id", "",
                    "obj_ids", java.util.Arrays.asList("OwlNight" + phone, "FernGate" + phone)));
        }
        ActivityController<ChannelRecActivity> rec = openRec();
        // The title bar's action text may not hold the listener itself, so the loop climbs to the
        // first ancestor that does and clicks that.
        View action = ((OldBackTitleBar) rec.get().findViewById(R.id.titleBar)).getActionTextView();
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        assertTrue(action.performClick());
        Intent next = shadowOf(rec.get()).getNextStartedActivity();
        assertEquals(ChannelRecHistoryActivity.class.getName(), next.getComponent().getClassName());
        // The history screen is built from the very intent the rec screen started, so it receives
        // the same extras.
        Activity history = Robolectric.buildActivity(ChannelRecHistoryActivity.class, next).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_list);
        assertTrue("history never listed", idleUntil(() -> findContaining(list, "Cold Mill" + tail) != null));
        List<String> shown = new java.util.ArrayList<>();
        // Walks the attached rows in screen order. A day header row has tv_rec_time, a work row
        // has tv_title, and any other row is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView day = list.getChildAt(i).findViewById(R.id.tv_rec_time);
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (day == null && title == null) continue;
            // A work title is cut after its last "|" and one more character, so "X | Owl Night
            // 345678" yields "Owl Night 345678".
            shown.add(day != null ? day.getText().toString() : title.getText().toString().substring(title.getText().toString().lastIndexOf("|") + 2));
        }
        assertEquals("[2026-11-21, Owl Night" + tail + ", Fern Gate" + tail + ", 2026-11-20, Cold Mill" + tail + "]", shown.toString());
    }

    /**
     * Quill, one of two members of type 2, is named as a recommender through the all-members
     * screen. The store then flags Quill with is_recommend 1 and leaves Brush at 0.
     */
    @Test
    public void chiefNamesAMemberWhoRecommends() throws Exception {
        String quill, brush;
        synchronized (server) {
            Map<String, Object> q = server.getStore().newUser(), b = server.getStore().newUser();
            q.put("nickname", "Quill" + tail);
            b.put("nickname", "Brush" + tail);
            quill = (String) q.get("user_id");
            brush = (String) b.get("user_id");
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", quill, "member_type", 2));
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", brush, "member_type", 2));
        }
        ActivityController<ChannelRecActivity> rec = openRec();
        // the recommenders' row: the chief editor alone, then the tile that opens every member
        RecyclerView recommenders = rec.get().findViewById(R.id.rv_rec_er_list);
        assertTrue("recommenders never shown", idleUntil(() -> recommenders.getChildCount() == 2));
        assertTrue(recommenders.getChildAt(1).findViewById(R.id.iv_icon).performClick());
        Intent next = shadowOf(rec.get()).getNextStartedActivity();
        assertEquals(ChannelAllRecMemberActivity.class.getName(), next.getComponent().getClassName());
        Activity all = Robolectric.buildActivity(ChannelAllRecMemberActivity.class, next).setup().get();
        RecyclerView members = all.findViewById(R.id.rv_list);
        assertTrue("members never listed", idleUntil(() -> find(members, "Quill" + tail) != null && find(members, "Brush" + tail) != null));

        // Climbs from Quill's name up to the list's direct child, the whole row, so iv_btn is
        // taken from Quill's row and not from another member's.
        View row = find(members, "Quill" + tail);
        while (row.getParent() != members) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.iv_btn).performClick());
        // Saving goes through the title bar action, found by the same climb as in the history
        // test. The screen finishing marks the save as done.
        View action = ((OldBackTitleBar) all.findViewById(R.id.titleBar)).getActionTextView();
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        assertTrue(action.performClick());
        assertTrue("recommenders never saved", idleUntil(all::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> in = Call.where(server.getStore().list("channel_members"), "channel_id", channelId);
            // The nested where calls filter by user and then by flag. The flag is compared as an
            // Integer, so one row of Quill's must hold the number 1 and one of Brush's the number
            // 0.
            assertEquals(1, Call.where(Call.where(in, "user_id", quill), "is_recommend", 1).size());
            assertEquals(1, Call.where(Call.where(in, "user_id", brush), "is_recommend", 0).size());
        }
    }

    /**
     * Opens the words dialog on the works screen and recreates that activity. Afterwards no
     * EditIntroductionDialog fragment may remain, and the screen must not be finishing.
     */
    @Test
    public void theWordsDialogRebuiltByARotationClosesAndTheWorksStay() throws Exception {
        ActivityController<ChannelRecActivity> rec = openRec();
        // Slot 0's empty view is taken at once, since openRec has already waited for both slots to
        // be laid out.
        View empty = ((RecyclerView) rec.get().findViewById(R.id.rv_rec_list)).getChildAt(0).findViewById(R.id.rv_empty);
        Thread.sleep(1100);
        assertTrue(empty.performClick());
        Intent next = shadowOf(rec.get()).getNextStartedActivity();
        // The rec screen is paused and stopped while the works screen is in front, the same
        // lifecycle pick uses.
        rec.pause().stop();
        ActivityController<ChannelRecWorksActivity> works = Robolectric.buildActivity(ChannelRecWorksActivity.class, next).setup();
        RecyclerView list = works.get().findViewById(R.id.rv_list);
        assertTrue("works never listed", idleUntil(() -> findContaining(list, "Owl Night" + tail) != null));
        View row = findContaining(list, "Owl Night" + tail);
        while (row.getId() != R.id.rv_works) row = (View) row.getParent();
        assertTrue(row.performClick());
        assertTrue("no words dialog", idleUntil(() -> dialog(works.get()) != null));
        // the device turns with the dialog open: the screen is built anew, without the dialog
        works.recreate();
        // One 200 ms idle lets the recreated activity settle before its fragments are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        for (Fragment f : works.get().getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof EditIntroductionDialog);
        }
        assertFalse(works.get().isFinishing());
    }

    /** The channel page, then its "每日荐稿" task. */
    private ActivityController<ChannelRecActivity> openRec() throws Exception {
        // A bare Activity acts as the caller, so the intent ChannelMainActivity.open starts can be
        // captured from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        // The loading layout turning GONE marks the channel page as loaded.
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        RecyclerView page = main.findViewById(R.id.recycler_view);
        // The task tiles sit in the first item of the page's list, and the text must match
        // exactly.
        View task = find(page.findViewHolderForAdapterPosition(0).itemView, "每日荐稿");
        assertNotNull("no 每日荐稿 task", task);
        while (!(task.getParent() instanceof RecyclerView)) task = (View) task.getParent();
        // The climb above stops at the direct child of a RecyclerView, the tile that takes the
        // click.
        assertTrue(task.performClick());
        Intent next = null;
        // The channel page may start other activities first, so up to five started intents are
        // read until one targets ChannelRecActivity.
        for (int i = 0; i < 5 && (next == null || !ChannelRecActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        ActivityController<ChannelRecActivity> rec = Robolectric.buildActivity(ChannelRecActivity.class, next).setup();
        RecyclerView slots = rec.get().findViewById(R.id.rv_rec_list);
        // Waits for two slots, both in the adapter and laid out as children, matching
        // recommend_num 2, before any test taps one.
        assertTrue("slots never shown", idleUntil(() -> slots.getAdapter() != null && slots.getAdapter().getItemCount() == 2 && slots.getChildCount() == 2));
        return rec;
    }

    /** Taps an empty slot, picks the named work with the words, and comes back. */
    private void pick(ActivityController<ChannelRecActivity> rec, String name, String words) throws Exception {
        RecyclerView slots = rec.get().findViewById(R.id.rv_rec_list);
        View empty = null;
        // Takes the first slot in screen order whose rv_empty is still visible, so a second pick
        // lands in the slot the first one left empty.
        for (int i = 0; i < slots.getChildCount() && empty == null; i++) {
            View e = slots.getChildAt(i).findViewById(R.id.rv_empty);
            if (e.getVisibility() == View.VISIBLE) empty = e;
        }
        assertNotNull("no empty slot", empty);
        Thread.sleep(1100);
        assertTrue(empty.performClick());
        Intent next = shadowOf(rec.get()).getNextStartedActivity();
        assertEquals(ChannelRecWorksActivity.class.getName(), next.getComponent().getClassName());
        // The rec screen goes to the background while the works screen is open, and comes back at
        // the end through restart, start and resume.
        rec.pause().stop();
        FragmentActivity works = Robolectric.buildActivity(ChannelRecWorksActivity.class, next).setup().get();
        RecyclerView list = works.findViewById(R.id.rv_list);
        assertTrue("works never listed", idleUntil(() -> findContaining(list, name) != null));
        View row = findContaining(list, name);
        while (row.getId() != R.id.rv_works) row = (View) row.getParent();
        assertTrue(row.performClick());
        assertTrue("no words dialog", idleUntil(() -> dialog(works) != null));
        View d = dialog(works).getView();
        ((EditText) d.findViewById(R.id.et_content)).setText(words);
        assertTrue(d.findViewById(R.id.tv_ok).performClick());
        // The words go into et_content and tv_ok confirms them. The works screen finishing shows
        // the pick was accepted.
        assertTrue("pick not kept", idleUntil(works::isFinishing));
        // The rec screen returns to the foreground, and the callers then wait there for the pick
        // to appear.
        rec.restart().start().resume();
    }

    /**
     * Returns the first EditIntroductionDialog among the activity's fragments whose view exists,
     * or null. A dialog that has not yet created its view does not count.
     */
    private static EditIntroductionDialog dialog(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditIntroductionDialog && f.getView() != null) return (EditIntroductionDialog) f;
        }
        return null;
    }

    /**
     * Depth-first search for the first shown TextView whose text contains the string. isShown also
     * requires every ancestor to be visible, so text in hidden views never matches.
     */
    private static View findContaining(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findContaining(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Works like findContaining, but the whole text must equal the string.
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
     * Polls the condition for up to 20 s of real time. Each round advances the main looper by 200
     * ms of simulated time and sleeps 20 ms so work on other threads can run. It returns true at
     * the first success and false on timeout; a request answered during the third round passes on
     * the fourth check.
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
