/*
 * Drives a channel's member screens under Robolectric against an in-process stub server. setUp
 * seeds the server's store with a chief editor, their channel and two pending applications, then
 * logs the chief in through the app's own repository. Each test opens screens through their static
 * open methods and rebuilds the recorded Intent as a Robolectric activity. It taps views found by
 * their visible text, then checks both the screen and the store's rows. Every store read or write
 * holds the server's monitor, since the login, for one, runs on an io scheduler thread, and the
 * main looper is pumped by idleUntil and idle instead of waiting on callbacks.
 */
package com.evneren.gugu.channel;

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
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.channel.ChannelTransferActivity;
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

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A channel's members: its chief editor answers two applications, then sees the new editor listed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelMembersTest {
    /**
     * One server and store shared through the application; the names and ids below carry parts of
     * a per-run phone number so lookups by name or channel id match only this run's rows.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The microsecond count modulo 100000000 gives at most eight digits and %08d pads them, e.g.
     * 123456789012 µs gives 56789012 and the phone "13856789012", always eleven digits.
     */
    private final String phone = String.format("138%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The last four digits ("9012" in the example above), appended to every nickname so find() by
     * text can only match this run's users.
     */
    private final String tail = phone.substring(7);
    /**
     * Set in setUp to "mem" plus the phone; every store query and every open call below uses it.
     */
    private String channelId;
    /**
     * User ids of the two seeded applicants: index 0 is the "Inker" user, index 1 the "Penciler"
     * user, in that order throughout the tests.
     */
    private final String[] applicants = new String[2];

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so no permission check stops the
        // screens opened below.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Launches the start screen and waits until it has started a next activity before the
        // store is seeded and the login begins.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registered with the phone and password that loginByPhone uses below, so the
            // logged-in user is the channel's owner.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "Chief" + tail);
            channelId = "mem" + phone;
            server.getStore().list("channels").add(0, Call.map("channel_id", channelId, "user_id", u.get("user_id"),
                    "title", "Member Harbor " + phone, "desc", "", "title_image", "", "tags", ""));
            // member_type 1 marks the chief editor; the hand-over test expects the old chief to
            // end up as type 2, the editors' type.
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
            String[] names = {"Inker" + tail, "Penciler" + tail};
            for (int i = 0; i < 2; i++) {
                Map<String, Object> a = server.getStore().newUser();
                a.put("nickname", names[i]);
                applicants[i] = (String) a.get("user_id");
                // Status "1", kept as a string, is an unanswered application: its row shows the
                // agree and refuse buttons; the third test sets "3" to get a refused one.
                server.getStore().list("channel_member_applies").add(0, Call.map("apply_id", server.getStore().newId(),
                        "channel_id", channelId, "user_id", applicants[i], "content", "let me draw " + i, "status", "1"));
            }
        }
        // A one-slot holder filled by either the profile or the error, so the wait below ends on a
        // failed login too and the next assert prints whichever arrived.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void chiefHandsTheChannelOverToAnEditor() throws Exception {
        // Read before anything changes, while the logged-in user is still the chief seeded in
        // setUp.
        String chief = SettingsManagement.getUserId();
        synchronized (server) {
            // Both applicants join as editors (type 2) so the transfer screen has candidates to
            // list.
            for (String a : applicants) server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", a, "member_type", 2));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelTransferActivity.open(from, channelId);
        // The plain activity only records the Intent that open() starts; building the transfer
        // screen from that Intent keeps whatever extras open() set.
        Activity transfer = Robolectric.buildActivity(ChannelTransferActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View root = transfer.getWindow().getDecorView();
        assertTrue("members never listed", idleUntil(() -> find(root, "Penciler" + tail) != null));
        // The text view itself has no listener; climbing to the RecyclerView's direct child
        // reaches the row that takes the click.
        View row = find(root, "Penciler" + tail);
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        // The confirm button is found by its text in the latest dialog and climbed to the nearest
        // ancestor that has a click listener.
        View confirm = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        while (!confirm.hasOnClickListeners()) confirm = (View) confirm.getParent();
        assertTrue(confirm.performClick());
        // Polls the store until the channel's owner id is the Penciler's, proving the hand-over
        // request reached the server.
        assertTrue("channel never handed over", idleUntil(() -> {
            synchronized (server) {
                return applicants[1].equals(Call.where(server.getStore().list("channels"), "channel_id", channelId).get(0).get("user_id"));
            }
        }));
        synchronized (server) {
            List<Map<String, Object>> members = Call.where(server.getStore().list("channel_members"), "channel_id", channelId);
            // After the hand-over the Penciler is chief (1) while the old chief and the Inker are
            // both editors (2).
            assertEquals(1, Call.where(members, "user_id", applicants[1]).get(0).get("member_type"));
            assertEquals(2, Call.where(members, "user_id", chief).get(0).get("member_type"));
            assertEquals(2, Call.where(members, "user_id", applicants[0]).get(0).get("member_type"));
        }
        // the new chief's channel page opens
        assertTrue(idleUntil(() -> {
            // getNextStartedActivity removes the Intent it returns, so each poll looks at the next
            // started screen and unrelated ones are passed over.
            Intent next = shadowOf(transfer).getNextStartedActivity();
            return next != null && ChannelMainActivity.class.getName().equals(next.getComponent().getClassName());
        }));
    }

    @Test
    public void acceptedApplicantBecomesAnEditorAndRefusedOneDoesNot() throws Exception {
        Activity manage = openManage();
        // The chief's name appearing means the member page has loaded, before the tab is switched.
        assertTrue("members never listed", idleUntil(() -> find(manage.getWindow().getDecorView(), "Chief" + tail) != null));
        ViewPager tabs = manage.findViewById(R.id.viewpager);
        // Index 1 is the applications page; applyPage is null until that page's rows exist, hence
        // the null check before each find.
        tabs.setCurrentItem(1);
        assertTrue("applications never listed", idleUntil(() -> applyPage(tabs) != null
                && find(applyPage(tabs), "Inker" + tail) != null && find(applyPage(tabs), "Penciler" + tail) != null));
        View root = applyPage(tabs);

        // the refusal first: an acceptance reloads the member list, whose answer may reload this list too
        Thread.sleep(1100); // a tap within a second of the last is ignored (TPUtil.isFastClick)
        // Refusing the Penciler first; the result text in the same row then reads the refused
        // string.
        assertTrue(row(find(root, "Penciler" + tail)).findViewById(R.id.iv_refuse).performClick());
        assertTrue(idleUntil(() -> manage.getString(R.string.comic_club_has_refused).contentEquals(
                ((TextView) row(find(root, "Penciler" + tail)).findViewById(R.id.tv_result)).getText())));
        Thread.sleep(1100); // a tap within a second of the last is ignored (TPUtil.isFastClick)
        assertTrue(row(find(root, "Inker" + tail)).findViewById(R.id.iv_agree).performClick());
        assertTrue(idleUntil(() -> manage.getString(R.string.have_confirm).contentEquals(
                ((TextView) row(find(root, "Inker" + tail)).findViewById(R.id.tv_result)).getText())));
        // Once answered, the refused row hides its agree button as well.
        assertEquals(View.GONE, row(find(root, "Penciler" + tail)).findViewById(R.id.iv_agree).getVisibility());

        synchronized (server) {
            List<Map<String, Object>> members = Call.where(server.getStore().list("channel_members"), "channel_id", channelId);
            // Only the chief and the accepted Inker are members: the acceptance appended a row
            // after the chief's from setUp, so index 1 is the Inker, as an editor (2).
            assertEquals(2, members.size());
            assertEquals(applicants[0], members.get(1).get("user_id"));
            assertEquals(2, members.get(1).get("member_type"));
        }
        // the member list, opened again, holds the chief editor (tagged) and the new editor
        Activity again = openManage();
        ViewPager pages = again.findViewById(R.id.viewpager);
        assertTrue("new editor not listed", idleUntil(() -> memberPage(pages) != null && find(memberPage(pages), "Inker" + tail) != null));
        View root2 = memberPage(pages);
        // Only the chief's row shows the tv_sign tag; the new editor's is hidden, and the refused
        // Penciler is not listed at all.
        assertTrue(row(find(root2, "Chief" + tail)).findViewById(R.id.tv_sign).isShown());
        assertEquals(View.GONE, row(find(root2, "Inker" + tail)).findViewById(R.id.tv_sign).getVisibility());
        assertNull(find(root2, "Penciler" + tail));
    }

    @Test
    public void answeredApplicationShowsItsResultWithoutButtons() throws Exception {
        synchronized (server) {
            // Marks the Penciler's application refused before the screen loads, so that row
            // arrives already answered while the Inker's stays open.
            Call.where(server.getStore().list("channel_member_applies"), "user_id", applicants[1]).get(0).put("status", "3");
        }
        Activity manage = openManage();
        ViewPager tabs = manage.findViewById(R.id.viewpager);
        tabs.setCurrentItem(1);
        assertTrue("applications never listed", idleUntil(() -> applyPage(tabs) != null && find(applyPage(tabs), "Penciler" + tail) != null));
        View root = applyPage(tabs);
        View answered = row(find(root, "Penciler" + tail));
        assertEquals(manage.getString(R.string.comic_club_has_refused), ((TextView) answered.findViewById(R.id.tv_result)).getText().toString());
        assertEquals(View.GONE, answered.findViewById(R.id.iv_refuse).getVisibility());
        assertTrue(row(find(root, "Inker" + tail)).findViewById(R.id.iv_agree).isShown());
    }

    @Test
    public void editorLeavesTheChannelFromTheManageScreen() throws Exception {
        // Swaps the "138" prefix for "131" and keeps the same eight digits, e.g. "13156789012", so
        // the second account is unique too.
        String editorPhone = "131" + phone.substring(3);
        Object editor;
        synchronized (server) {
            Map<String, Object> e = server.getStore().register(server.getStore().newUser(), editorPhone, "pass1234");
            e.put("nickname", "Colorist" + tail);
            editor = e.get("user_id");
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", editor, "member_type", 2));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(editorPhone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // The wait also needs the stored user id to be the editor's, since setUp had logged the
        // chief in.
        assertTrue(idleUntil(() -> login[0] != null && String.valueOf(editor).equals(SettingsManagement.getUserId())));
        Activity manage = openManage();
        View quit = find(manage.getWindow().getDecorView(), manage.getString(R.string.lottery_quit));
        assertNotNull("no quit action", quit);
        while (!quit.hasOnClickListeners()) quit = (View) quit.getParent();
        // The one-second tap guard applies here as well, so the wait precedes the quit tap.
        Thread.sleep(1100);
        assertTrue(quit.performClick());
        assertTrue("no confirm dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // tv_right_btn is the dialog's confirm side; confirming makes the manage screen finish.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick());
        assertTrue("manage screen stays", idleUntil(manage::isFinishing));
        synchronized (server) {
            // The editor's member row is gone and only the chief's remains.
            assertTrue(Call.where(Call.where(server.getStore().list("channel_members"), "channel_id", channelId), "user_id", editor).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("channel_members"), "channel_id", channelId).size());
        }
    }

    @Test
    public void chiefsQuitOffersToHandTheChannelOverAndKeepsTheChief() throws Exception {
        Activity manage = openManage();
        // The member count label: the btnedit text followed by the full-width parenthesised count,
        // here 1 since only the chief is a member.
        String members = manage.getString(R.string.btnedit) + "（1）";
        assertTrue("member count never shown", idleUntil(() -> find(manage.getWindow().getDecorView(), members) != null));
        View quit = find(manage.getWindow().getDecorView(), manage.getString(R.string.lottery_quit));
        while (!quit.hasOnClickListeners()) quit = (View) quit.getParent();
        Thread.sleep(1100);
        assertTrue(quit.performClick());
        assertTrue("no hand-over dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // For the chief, confirming leads to the transfer screen instead of leaving.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick());
        Intent next = null;
        // Pulls at most five started Intents from the application, stopping at the first that
        // opens the transfer screen.
        for (int i = 0; i < 5 && (next == null || !ChannelTransferActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("hand-over screen not opened", next);
        // The transfer screen gets this channel's id under its CHANNEL_ID extra.
        assertEquals(channelId, next.getStringExtra(ChannelTransferActivity.CHANNEL_ID));
        synchronized (server) {
            // The chief's membership row is still there; quitting did not remove it.
            assertEquals(1, Call.where(server.getStore().list("channel_members"), "channel_id", channelId).size());
        }
    }

    @Test
    public void channelPageCountsTheApplicationsAndWorksThatWait() throws Exception {
        synchronized (server) {
            // Two manuscripts with statuses 1 and 2; the review task's badge below reads "1", so
            // only one of them is counted.
            server.getStore().list("channel_manuscripts").add(Call.map("channel_id", channelId, "obj_id", "wm" + phone, "obj_type", "1", "status", 1));
            server.getStore().list("channel_manuscripts").add(Call.map("channel_id", channelId, "obj_id", "dm" + phone, "obj_type", "1", "status", 2));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        View head = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        // "2" is the two unanswered applications seeded in setUp, shown on the manage task's red
        // dot.
        assertEquals("2", ((TextView) row(find(head, "编辑管理")).findViewById(R.id.red_dot)).getText().toString());
        assertEquals("1", ((TextView) row(find(head, "审稿/邀稿")).findViewById(R.id.red_dot)).getText().toString());
        // The third task's dot stays hidden with nothing seeded for it.
        assertEquals(View.GONE, row(find(head, "排首页")).findViewById(R.id.red_dot).getVisibility());
    }

    @Test
    public void chiefReadsAnEditorsContributionAndRemovesThem() throws Exception {
        synchronized (server) {
            for (String a : applicants) server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", a, "member_type", 2));
            List<Map<String, Object>> ms = server.getStore().list("channel_manuscripts");
            // Three manuscripts, two reviewed by the Inker and one by the Penciler, so the Inker's
            // review count reads "2".
            for (int i = 0; i < 3; i++) {
                ms.add(Call.map("channel_id", channelId, "obj_id", "cm" + i + phone, "obj_type", "1", "status", 2,
                        "reviewer", i < 2 ? applicants[0] : applicants[1]));
            }
            // Two invitations by the Inker with statuses 1 and 2; the invite count below reads
            // "1", so one of them counts.
            for (int i = 0; i < 2; i++) {
                server.getStore().list("channel_invites").add(Call.map("log_id", server.getStore().newId(), "channel_id", channelId,
                        "obj_id", "ci" + i + phone, "inviter", applicants[0], "status", i == 0 ? 1 : 2));
            }
            // one pick of a submitted day, one of a day not submitted
            server.getStore().list("channel_recommends").add(Call.map("channel_id", channelId, "day", "2026-11-02", "user_id", applicants[0], "obj_id", "ci0" + phone));
            server.getStore().list("channel_recommends").add(Call.map("channel_id", channelId, "day", "2026-11-03", "user_id", applicants[0], "obj_id", "ci1" + phone));
            // Only the pick whose day has a rec_days row counts, giving the recommend value of "1"
            // checked below.
            server.getStore().list("channel_rec_days").add(Call.map("channel_id", channelId, "day", "2026-11-02", "user_id", applicants[0], "obj_ids", "ci0" + phone));
        }
        Activity manage = openManage();
        ViewPager pages = manage.findViewById(R.id.viewpager);
        assertTrue("members never listed", idleUntil(() -> memberPage(pages) != null && find(memberPage(pages), "Inker" + tail) != null));
        // Tapping an editor's row opens the contribution screen, checked by the started Intent's
        // class.
        assertTrue(row(find(memberPage(pages), "Inker" + tail)).performClick());
        Intent next = shadowOf(manage).getNextStartedActivity();
        assertEquals(ChannelEditorContributeActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(ChannelEditorContributeActivity.class, next).setup().get();
        assertTrue("contribution never shown", idleUntil(() -> ("Inker" + tail).contentEquals(((TextView) page.findViewById(R.id.tv_name)).getText())));
        assertEquals("2", ((TextView) page.findViewById(R.id.tv_review_value)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_invite_value)).getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.tv_recommend_value)).getText().toString());

        // the chief editor removes the editor from the page's action
        View remove = find(page.findViewById(R.id.titleBar), page.getString(R.string.comic_club_member_detail_remove_dialog_right));
        // The remove action is looked up by text only inside the title bar, then climbed to the
        // ancestor with the listener.
        assertNotNull("no remove action", remove);
        while (!remove.hasOnClickListeners()) remove = (View) remove.getParent();
        assertTrue(Shown.inWindow(remove));
        Shown.tap(remove);
        assertTrue("no confirm dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_btn).performClick());
        // The screen finishes after the removal; only the Inker leaves, the Penciler stays an
        // editor.
        assertTrue("page stays", idleUntil(page::isFinishing));
        synchronized (server) {
            assertTrue(Call.where(Call.where(server.getStore().list("channel_members"), "channel_id", channelId), "user_id", applicants[0]).isEmpty());
            assertEquals(1, Call.where(Call.where(server.getStore().list("channel_members"), "channel_id", channelId), "user_id", applicants[1]).size());
        }
    }

    /** The channel page, then its "编辑管理" task. */
    private Activity openManage() throws Exception {
        // Opens the channel page the same way as the tests do, waits for its loading view to hide,
        // then taps the manage task in the list's first item.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        RecyclerView page = main.findViewById(R.id.recycler_view);
        View task = row(find(page.findViewHolderForAdapterPosition(0).itemView, "编辑管理"));
        assertTrue(task.performClick());
        Intent next = null;
        // Takes up to five started Intents from the channel page, stopping at the first for the
        // container activity that hosts the manage screen.
        for (int i = 0; i < 5 && (next == null || !BackTitleBarContainerActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull(next);
        // The container gets the channel id under the plain "channelId" key.
        assertEquals(channelId, next.getStringExtra("channelId"));
        Activity manage = Robolectric.buildActivity(BackTitleBarContainerActivity.class, next).setup().get();
        // Two pumping rounds, 400 ms of looper time, let the manage screen's pages start their
        // first requests before callers poll.
        idle(2);
        return manage;
    }

    /** The page of the manage screen that lists the members (the one listing the chief editor). */
    private View memberPage(ViewPager pages) {
        // The ViewPager's children are its created pages; before the members load none holds the
        // chief's name and the result is null.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (find(pages.getChildAt(i), "Chief" + tail) != null) return pages.getChildAt(i);
        }
        return null;
    }

    /** The page of the manage screen that lists the applications. */
    private static View applyPage(ViewPager pages) {
        // Picks the first page with an agree button, which exists only once at least one
        // application row is bound; otherwise null.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).findViewById(R.id.iv_agree) != null) return pages.getChildAt(i);
        }
        return null;
    }

    /** The list row holding a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // v must sit somewhere inside a RecyclerView; the returned view is the list's direct
        // child, the row.
        return v;
    }

    /**
     * Depth-first search in child order for a shown TextView whose text equals the given string
     * exactly; returns the first match or null.
     */
    private static View find(View v, String text) {
        // contentEquals compares against any CharSequence, including styled text, and isShown
        // skips views that are hidden or inside a hidden parent.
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
     * Each round advances the main looper's clock 200 ms, running the tasks due, then sleeps 20 ms
     * of real time so background threads can post results.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Polls the condition with the same rounds as idle for up to 20 seconds of real time,
     * returning true as soon as it holds.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met during the final round still
        // counts.
        return done.getAsBoolean();
    }
}
