/*
 * Robolectric tests that drive a plan's comment screen and the plan page's discussion tab against
 * an in-process stub server. setUp grants permissions and runs the start screen. It registers a
 * fresh user, seeds one plan and one comment by someone else, logs in, and waits for the login's
 * follow-up data. Each test starts a screen through its static open method, captures the intent
 * that call records, and builds the target activity from it. idleUntil then pumps the main looper
 * while background work answers, and every read or write of the stub store holds the server's
 * monitor.
 */
package com.evneren.gugu.plan;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectUserManageActivity;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserListItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.plan.activity.PlanCommentActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Rows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A plan's comment screen (as a plan page or a message opens it): its board, its comments and posting one; the plan page's discussion tab and its promoters. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class PlanCommentTest {
    /**
     * Stub server shared through HostedApplication; its store keeps named lists of maps that the
     * tests seed and later inspect.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the plan seeded in setUp. openPlan parses it with Integer.parseInt, so it must be
     * decimal text within int range.
     */
    private String workId;
    /**
     * The logged-in user's record as the store returned it; tests compare its user_id with stored
     * rows.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no screen stops at a permission check.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Running the start screen lets the app's startup work finish before anything else; setUp
        // waits until it has started its next activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A unique phone number: "133" plus the last eight digits of nanoTime, zero-padded. For
        // example, nanoTime 123456789012 gives 56789012 and "13356789012". Registrations across
        // tests therefore don't reuse a number.
        String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "planner" + me.get("user_id"));
            workId = server.getStore().newId();
            // The plan row: its topic_title and topic_content are the board text the tests look
            // for, and comment_num matches the single comment seeded below. Its club id, "club"
            // plus workId, is the one later tests attach clubs and members to.
            server.getStore().list("club_works").add(Call.map("work_id", workId, "club_id", "club" + workId, "name", "Lighthouse keeper",
                    "title_image", "", "comment_num", 1, "status", 0, "comment_num_new", "0", "work_status", 1,
                    "topic_title", "Chapter two by Friday", "topic_content", "Inks first, then tones."));
            // A second user writes the seeded comment, so the list starts with one comment that is
            // not the logged-in user's.
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "inker" + other.get("user_id"));
            server.getStore().list("work_comments").add(Call.map("comment_id", server.getStore().newId(), "work_id", workId,
                    "user_id", other.get("user_id"), "nickname", other.get("nickname"), "avatar", "", "message", "the storm page needs rain",
                    "img_list", new java.util.ArrayList<>(), "reply_to", "", "reply_to_user", "", "like_num", 0,
                    "create_time", "2026-01-01 10:00:00", "created", "2026-01-01 10:00:00"));
        }
        // A one-element array lets the lambdas store the outcome; it holds the profile or the
        // Throwable and stays null until either arrives.
        Object[] login = new Object[1];
        // Subscribing on the io scheduler keeps the main looper free for idleUntil to pump while
        // the login request runs.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message shows whatever login[0] holds, such as the error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void commentPostedFromThePlanScreenShowsInItsList() throws Exception {
        Activity screen = openComments();
        assertTrue("no board", idleUntil(() -> shows(screen, "Chapter two by Friday")));
        assertTrue("no comments", idleUntil(() -> shows(screen, "the storm page needs rain")));

        // The IntentForResult is kept so the same intent can be handed back as the input screen's
        // result later.
        ShadowActivity.IntentForResult started = openInput(screen);
        Activity input = buildInput(started.intent);
        ((EditText) input.findViewById(R.id.et_content)).setText("tones on the last page please");
        // a tap the screen lets pass sends the comment; tap again only while nothing has reached the server
        long end = System.currentTimeMillis() + 20_000;
        // Each round taps send, then pumps the looper for up to three seconds until the input
        // screen finishes or the store holds a second comment. The whole loop is bounded at 20
        // seconds. A new tap happens only while the store still has one comment, so a stored
        // comment is never sent twice.
        do {
            assertTrue(click(((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView()));
            long round = System.currentTimeMillis() + 3000;
            while (!input.isFinishing() && comments().size() < 2 && System.currentTimeMillis() < round) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
            // Waiting 600 ms keeps the next tap outside the half-second window in which the send
            // button ignores taps.
            if (comments().size() < 2) Thread.sleep(600);
        } while (!input.isFinishing() && comments().size() < 2 && System.currentTimeMillis() < end);
        assertTrue("not posted", idleUntil(input::isFinishing));
        // The input screen must finish with RESULT_OK, the code the comment screen receives below.
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        List<Map<String, Object>> stored = comments();
        assertEquals(2, stored.size());
        // The new comment is expected first in the stored list, ahead of the seeded one.
        assertEquals("tones on the last page please", stored.get(0).get("message"));
        assertEquals(me.get("user_id"), stored.get(0).get("user_id"));

        // Delivers the input screen's result to the comment screen, which must then show the new
        // comment next to the old one.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue("comment not in the list", idleUntil(() -> shows(screen, "tones on the last page please")
                && shows(screen, "the storm page needs rain")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the text is measured, so a long board wraps onto many lines
    public void aLongBoardIsShownAtMost500dpHigh() throws Exception {
        // The board text grows to 201 sentences, far longer than 500 dp of wrapped lines.
        StringBuilder content = new StringBuilder("Inks first.");
        for (int i = 0; i < 200; i++) content.append(" Then tones on page ").append(i).append('.');
        synchronized (server) {
            // Call.where filters the plan rows by work_id. The put changes the stored map itself,
            // so the screen's fetch returns the long content.
            Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).put("topic_content", content.toString());
        }
        Activity screen = openComments();
        // Waiting for the last sentence ensures the whole text has been set before the height is
        // measured.
        assertTrue("no board", idleUntil(() -> shows(screen, "Then tones on page 199.")));
        assertTrue("no comments", idleUntil(() -> shows(screen, "the storm page needs rain")));
        View board = screen.findViewById(R.id.billboard);
        // The height must be positive, so the board was laid out, and at most 500 dp in pixels.
        // For example, at density 2.0 the cap is 1000 px.
        assertTrue("board " + board.getHeight() + " px high", board.getHeight() > 0
                && board.getHeight() <= Math.round(500 * app.getResources().getDisplayMetrics().density));
    }

    @Test
    public void emptyCommentIsRefusedAndTheScreenStays() throws Exception {
        Activity screen = openComments();
        assertTrue(idleUntil(() -> shows(screen, "the storm page needs rain")));
        Activity input = buildInput(openInput(screen).intent);
        ((EditText) input.findViewById(R.id.et_content)).setText("   ");
        assertTrue(click(((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView()));
        String refused = app.getString(R.string.global_err_not_less_than, 5);
        // String.valueOf turns a missing toast into "null", which never equals the expected text.
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(input.isFinishing());
        // The store still holds only the seeded comment, so nothing was sent.
        assertEquals(1, comments().size());
    }

    @Test
    public void discussionTabsMoreCellListsEveryPromoterWithTheirClubPostButNoTicks() throws Exception {
        // The first and last promoters' nicknames are kept to check both ends of the manage list.
        String first = null, ninth = null;
        synchronized (server) {
            server.getStore().list("clubs").add(Call.map("club_id", "club" + workId, "name", "Harbour club " + workId, "level", 1, "follow_num", 0));
            // Nine club members are added: the first has member_type_id 1 and the rest 3. Each is
            // also a block 5 admin of the plan.
            for (int i = 0; i < 9; i++) {
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", "promoter" + i + "-" + u.get("user_id"));
                server.getStore().list("club_members").add(Call.map("club_id", "club" + workId, "user_id", u.get("user_id"),
                        "member_type_id", i == 0 ? 1 : 3));
                server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 5, "user_id", u.get("user_id")));
                if (i == 0) first = (String) u.get("nickname");
                ninth = (String) u.get("nickname");
            }
        }
        Activity screen = openPlan();
        // the discussion tab shows the plan's board and its comment under the promoters
        View[] more = new View[1];
        // The found cell is stored in the array so it can be used after the wait. cell returns
        // only shown views.
        assertTrue("no more cell", idleUntil(() -> (more[0] = cell(screen.getWindow().getDecorView(), R.id.user_more)) != null));
        assertTrue(more[0].performClick());
        // Tapping the more cell starts the manage screen for a result; its intent is read here and
        // used below.
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // under the promoters the discussion tab shows the plan's board and its comment
        View discussion = more[0];
        while (!(discussion instanceof ComicProjectUserManageItem)) discussion = (View) discussion.getParent();
        while (!(discussion instanceof RecyclerView)) discussion = (View) discussion.getParent();
        // The loops above climb from the more cell to its manage item, then to the RecyclerView
        // holding the whole tab.
        RecyclerView tab = (RecyclerView) discussion;
        assertTrue(shows(screen, "Chapter two by Friday"));
        // Waits until Rows.scrolledTo finds the seeded comment in the tab's list.
        assertTrue("no comment", idleUntil(() -> Rows.scrolledTo(tab, "the storm page needs rain") != null));
        assertEquals(ComicProjectUserManageActivity.class.getName(), intent.getComponent().getClassName());
        Activity manage = Robolectric.buildActivity(ComicProjectUserManageActivity.class, intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        // Exactly nine rows, one per seeded promoter.
        assertTrue("no promoters", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 9));
        assertTrue(shows(manage, "宣传人员"));
        // Effectively final copies for the lambdas, since first and ninth were reassigned in the
        // loop.
        String president = first, last = ninth;
        assertTrue(idleUntil(() -> Rows.scrolledTo(list, president) != null));
        View row = Rows.scrolledTo(list, president);
        while (!(row instanceof ComicProjectUserListItem)) row = (View) row.getParent();
        // The first promoter's row shows the president post string, matching that member's
        // member_type_id of 1.
        assertEquals(app.getString(R.string.comic_club_member_post_president), ((TextView) row.findViewById(R.id.super_user_club_name)).getText().toString());
        assertFalse(row.findViewById(R.id.checkBox).isShown());
        // Reaching the ninth nickname shows the list holds every promoter.
        assertTrue(idleUntil(() -> Rows.scrolledTo(list, last) != null));
        // only the club's president ticks admins: neither the tick-all box nor the confirm button is there
        assertFalse(manage.findViewById(R.id.checkBox).isShown());
        assertFalse(((TextActionTitleBar) manage.findViewById(R.id.titleBar)).getTextActionView().isShown());
    }

    @Test
    public void presidentTicksAllMembersAsPromotersAndTheDiscussionTabShowsThem() throws Exception {
        // a and b are plain members (type 3), the logged-in user is type 1, and only a is a
        // promoter at the start.
        Map<String, Object> a, b;
        synchronized (server) {
            server.getStore().list("clubs").add(Call.map("club_id", "club" + workId, "name", "Harbour club " + workId, "level", 1, "follow_num", 0));
            a = server.getStore().newUser();
            a.put("nickname", "crier a" + a.get("user_id"));
            b = server.getStore().newUser();
            b.put("nickname", "crier b" + b.get("user_id"));
            for (Object[] m : new Object[][] {{me, 1}, {a, 3}, {b, 3}}) {
                server.getStore().list("club_members").add(Call.map("club_id", "club" + workId,
                        "user_id", ((Map<?, ?>) m[0]).get("user_id"), "member_type_id", m[1]));
            }
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 5, "user_id", a.get("user_id")));
        }
        // Sets the app's stored club post to 1, the same value the logged-in user holds in
        // club_members.
        Settings.setComicClubPost(1);
        Activity screen = openPlan();
        View[] add = new View[1];
        // The add cell appears in the discussion tab's admin grid.
        assertTrue("no add cell", idleUntil(() -> (add[0] = cell(screen.getWindow().getDecorView(), R.id.user_add)) != null));
        RecyclerView grid = gridOf(add[0]);
        assertEquals(2, grid.getAdapter().getItemCount()); // the add cell and the one promoter
        assertTrue(add[0].performClick());
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ComicProjectUserManageActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity manage = Robolectric.buildActivity(ComicProjectUserManageActivity.class, started.intent).setup().get();
        RecyclerView list = manage.findViewById(R.id.recycler_view);
        // Three rows, one for each club member.
        assertTrue("no members", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3));
        assertTrue(manage.findViewById(R.id.checkBox).isShown());
        // The tick-all box is tapped, then the title bar's confirm action.
        assertTrue(manage.findViewById(R.id.checkBox).performClick());
        assertTrue(click(((TextActionTitleBar) manage.findViewById(R.id.titleBar)).getTextActionView()));
        assertTrue("not saved", idleUntil(manage::isFinishing));
        synchronized (server) {
            // Keeps only this plan's block 5 admins. All three members must be there once each, so
            // a is not added twice.
            List<Map<String, Object>> admins = Call.where(Call.where(server.getStore().list("work_block_admins"), "work_id", workId), "block_id", 5);
            assertEquals(3, admins.size());
            for (Map<String, Object> u : java.util.Arrays.asList(me, a, b)) assertEquals(1, Call.where(admins, "user_id", u.get("user_id")).size());
        }
        // Hands the manage screen's own result code and intent back to the plan page.
        shadowOf(screen).receiveResult(started.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertTrue("tab not refreshed", idleUntil(() -> {
            View cell = cell(screen.getWindow().getDecorView(), R.id.user_add);
            // Four cells: the add cell plus three promoters.
            return cell != null && gridOf(cell).getAdapter().getItemCount() == 4;
        }));
    }

    /**
     * Climbs from a member cell to its manage item and returns that item's grid of member cells.
     */
    private static RecyclerView gridOf(View cell) {
        View v = cell;
        while (!(v instanceof ComicProjectUserManageItem)) v = (View) v.getParent();
        return v.findViewById(R.id.recycler_view);
    }

    /** The club's own plan page on its discussion tab. */
    private Activity openPlan() {
        // A bare activity serves as launcher; under Robolectric the started intent is recorded on
        // its shadow instead of being run.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Block id 5 matches the block_id of the seeded work_block_admins rows.
        ComicProjectActivity.open(from, Integer.parseInt(workId), 5);
        Intent plan = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectActivity.class.getName(), plan.getComponent().getClassName());
        return Robolectric.buildActivity(ComicProjectActivity.class, plan).setup().get();
    }

    /** The comment screen of a plan, opened as the plan's page opens it (from outside the club). */
    private Activity openComments() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the plan from outside the club with request code 110, so the intent is read from
        // the for-result queue below.
        PlanCommentActivity.open(from, workId, PlanCommentActivity.LOCATION_OUT, 110);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PlanCommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlanCommentActivity.class, intent).setup().get();
    }

    /** Taps the comment bar; returns what it started. */
    private static ShadowActivity.IntentForResult openInput(Activity screen) {
        // Tapping the comment bar must start AddBlogActivity for a result.
        assertTrue(screen.findViewById(R.id.relativeLayoutComment).performClick());
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(AddBlogActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static Activity buildInput(Intent intent) throws Exception {
        // Builds the input screen from the captured intent, then waits for it to be ready for a
        // tap.
        Activity input = Robolectric.buildActivity(AddBlogActivity.class, intent).setup().get();
        // the screen's own check has answered: its loading view is gone and the send button listens
        assertTrue(idleUntil(() -> input.findViewById(R.id.sl_content).isShown() && !input.findViewById(R.id.clw_loading).isShown()));
        Thread.sleep(600); // the send button ignores taps within half a second of the last one
        return input;
    }

    /**
     * Reads the store again on each call, so it reflects comments posted since the last check.
     */
    private List<Map<String, Object>> comments() {
        synchronized (server) {
            return Call.where(server.getStore().list("work_comments"), "work_id", workId);
        }
    }

    /**
     * Climbs from the found view to its first clickable ancestor, since the action view may sit
     * inside a clickable parent; returns performClick's answer.
     */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    /** The shown view of that id in a member cell of a plan's admin grid. */
    private static View cell(View v, int id) {
        // Depth-first search that looks for the id only inside ComicProjectUserItem cells and
        // returns the first shown match in child order.
        if (v instanceof ComicProjectUserItem) return v.findViewById(id) != null && v.findViewById(id).isShown() ? v.findViewById(id) : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = cell(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * True when any shown TextView on the screen contains the text as a substring.
     */
    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String text) {
        // isShown requires the view and every ancestor to be visible, so hidden rows don't count.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Checks the condition first. Otherwise it advances the main looper by 200 ms and sleeps 20 ms
     * so background threads can run. After 20 seconds of real time it returns false, which fails
     * the caller's assertTrue.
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
