/*
 * Robolectric tests that drive the plan pages against the in-process stub server from
 * HostedApplication, from both the reader side and the club side. setUp seeds the store with a
 * club, a plan, two linked comics and one unlinked comic of a new user, then logs that user in.
 * Each test opens a page with openPlan or openPlanInside and clicks or touches views, then polls
 * with idleUntil until the screen or the store shows the expected change. The fields workId,
 * myComic and meId carry the seeded ids from setUp into the tests. Every store access is made
 * while holding the server's lock.
 */
package com.evneren.gugu.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.plan.widget.PlanItemView;
import com.evneren.gugu.modules.serials.view.ComicSerialsSortBarView;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * A plan's comics tab: outside its club the comics in order and the order turned; inside, its comics
 * admin adds one of his comics that no plan holds yet, takes one out and drags them into a new order
 * (each once the comics list shows its admin row: the rights arrive with it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanComicsTest {
    /**
     * One stub server shared by the whole process, so every read or write of its store below locks
     * on this object first.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id of the seeded plan, given to the pages as a parsed int and used as work_id in the store
     * queries.
     */
    private String workId;
    /**
     * Comic written by the test user that no work_comics row links to any plan, so it is the one
     * the add tests expect to find.
     */
    private String myComic;
    /**
     * The registered user's id as taken from the store map, kept as Object because the store
     * queries compare it unchanged.
     */
    private Object meId;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests so the screens started below pass their
        // permission checks.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen through its lifecycle, then waits up to 30 s for it to start the
        // next activity.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "136" followed by the last eight digits of nanoTime, zero-padded: nanoTime 1234567890123
        // gives 67890123 and the phone 13667890123, so each run registers under a fresh number.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "drawer" + me.get("user_id"));
            String clubId = server.getStore().newId();
            // follow_num 3 is the starting follower count that
            // readerFollowsThePlansClubAndUnfollowsIt expects in the header.
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Reef club " + clubId, "level", 2, "follow_num", 3));
            workId = server.getStore().newId();
            server.getStore().list("club_works").add(Call.map("work_id", workId, "club_id", clubId, "name", "Reef lights " + workId,
                    "desc", "Divers under the reef", "title_image", "", "video_url", "", "comment_num", 0, "status", 0,
                    "comment_num_new", "0", "work_status", 1));
            myComic = server.getStore().newId();
            // Written by the test user but not linked in work_comics, so it stays out of the
            // plan's list until an add test links it.
            server.getStore().list("comics").add(Call.map("id", myComic, "title", "Dive three", "author_id", me.get("user_id"),
                    "title_image", "", "comment_num", 0, "status", 1));
            meId = me.get("user_id");
            String[] titles = {"Dive one", "Dive two"};
            // Links "Dive one" with sort 1 and "Dive two" with sort 2, and gives them comment
            // counts 2 and 3.
            for (int i = 0; i < titles.length; i++) {
                String comicId = server.getStore().newId();
                server.getStore().list("comics").add(Call.map("id", comicId, "title", titles[i], "author_id", me.get("user_id"),
                        "title_image", "", "comment_num", i + 2, "status", 1));
                server.getStore().list("work_comics").add(Call.map("work_id", workId, "comic_id", comicId, "sort", i + 1));
            }
        }
        // A one-slot array because the lambdas cannot assign a local; it receives either the
        // profile or the error, so a non-null slot means the login finished either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // Uses the login outcome as the failure message, so a rejected login reports its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void comicsTabListsThePlansComicsAndTurnsTheirOrder() throws Exception {
        Activity screen = openPlan(workId);
        assertTrue("no plan header", idleUntil(() -> shows(screen, "Divers under the reef")));
        // as in PlanCharacterTest: the info can come before the pager's pages exist; pull down once
        ChuManRefreshLayout pull = screen.findViewById(R.id.swipe_refresh);
        pull.startRefresh();
        // The count label the page should show for the two seeded comics.
        String count = String.format(app.getString(R.string.plan_list_comic_num), 2);
        assertTrue("no comics", idleUntil(() -> shows(screen, count) && shows(screen, "Dive one") && shows(screen, "Dive two")));
        // newest first at the start
        assertTrue(texts(screen).indexOf("Dive two") < texts(screen).indexOf("Dive one"));

        // a tap while the list is still asking again is dropped by its request (busy), as on a phone
        assertTrue(idleUntil(() -> !pull.isRefreshing()));
        // Always runs all ten rounds, about 2 s of main-looper time, and ignores the result; it
        // only lets pending work settle before the tap.
        idleUntil(() -> false, 10);
        View bar = screen.findViewById(R.id.sort_bar_layout);
        // Tapping the sort text turns the order, so "Dive one" (sort 1) must end up above "Dive
        // two".
        assertTrue(((ComicSerialsSortBarView) bar).getSortTextView().performClick());
        assertTrue("order not turned", idleUntil(() -> texts(screen).indexOf("Dive one") >= 0
                && texts(screen).indexOf("Dive one") < texts(screen).indexOf("Dive two")));
    }

    @Test
    public void readerFollowsThePlansClubAndUnfollowsIt() throws Exception {
        Activity screen = openPlan(workId);
        TextView follow = screen.findViewById(R.id.btn_follow);
        TextView followers = screen.findViewById(R.id.follow_num);
        // Waits for the title, the follower count and the follow label together, since they can
        // arrive in separate updates.
        assertTrue("no plan header", idleUntil(() -> ("Reef lights " + workId).contentEquals(((TextView) screen.findViewById(R.id.text_title)).getText())
                && "3人关注".contentEquals(followers.getText()) && app.getString(R.string.follow).contentEquals(follow.getText())));
        Object clubId;
        synchronized (server) {
            // The club id is read from the plan's club_works row so the follow rows can be looked
            // up by it.
            clubId = Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).get("club_id");
        }
        assertTrue(((TextView) screen.findViewById(R.id.club_name)).getText().toString().startsWith("Reef club "));

        assertTrue(follow.performClick());
        assertTrue("never followed", idleUntil(() -> app.getString(R.string.has_follow).contentEquals(follow.getText())));
        // The follower count goes from the seeded 3 to 4 and is checked right after the label
        // changes, without further polling.
        assertEquals("4人关注", followers.getText().toString());
        synchronized (server) {
            // Following writes exactly one club_follows row for this club and user.
            assertEquals(1, Call.where(Call.where(server.getStore().list("club_follows"), "club_id", clubId), "user_id", meId).size());
        }
        assertTrue(follow.performClick());
        assertTrue("never unfollowed", idleUntil(() -> app.getString(R.string.follow).contentEquals(follow.getText())));
        assertEquals("3人关注", followers.getText().toString());
        synchronized (server) {
            assertTrue(Call.where(Call.where(server.getStore().list("club_follows"), "club_id", clubId), "user_id", meId).isEmpty());
        }
    }

    @Test
    public void planWithoutComicsShowsTheEmptyRow() throws Exception {
        synchronized (server) {
            // Removes every link of this plan, so the list should show a count of 0 and the empty
            // row.
            server.getStore().list("work_comics").removeAll(Call.where(server.getStore().list("work_comics"), "work_id", workId));
        }
        Activity screen = openPlan(workId);
        assertTrue("no plan header", idleUntil(() -> shows(screen, "Divers under the reef")));
        ((ChuManRefreshLayout) screen.findViewById(R.id.swipe_refresh)).startRefresh();
        String count = String.format(app.getString(R.string.plan_list_comic_num), 0);
        String empty = app.getString(R.string.gugu_datanull_bottom_text);
        assertTrue("no empty row", idleUntil(() -> shows(screen, count) && shows(screen, empty)));
    }

    @Test
    public void adminAddsOneOfHisUsableComicsToThePlan() throws Exception {
        synchronized (server) {
            // Makes the test user an admin of this plan, using the same 4 that openPlanInside
            // passes to open and that onGetIsAdminStr is given below.
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 4, "user_id", meId));
        }
        Activity plan = openPlanInside();
        // The tools row's button opens the screen that lists the user's usable comics.
        assertTrue(plan.findViewById(R.id.recruitmentPlanItemView).findViewById(R.id.textViewBtn).performClick());
        Intent intent = started(BackTitleBarContainerActivity.class);
        // Robolectric only records started intents, so the screen is built by hand from the
        // recorded intent.
        Activity usable = Robolectric.buildActivity(BackTitleBarContainerActivity.class, intent).setup().get();
        assertTrue("no usable comics", idleUntil(() -> shows(usable, "Dive three")));
        // "Dive one" is already in the plan, so it must not be offered.
        assertFalse(shows(usable, "Dive one"));
        View row = find(usable.getWindow().getDecorView(), "Dive three");
        while (!(row instanceof PlanItemView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        // The usable-comics screen finishes itself once the add has gone through.
        assertTrue("not added", idleUntil(usable::isFinishing));
        synchronized (server) {
            // Exactly one link for this comic, so the add did not write duplicates.
            assertEquals(1, Call.where(Call.where(server.getStore().list("work_comics"), "work_id", workId), "comic_id", myComic).size());
        }
        String count = String.format(app.getString(R.string.plan_list_comic_num), 3);
        // The plan page that is still open refreshes its list to three comics, including the new
        // one.
        assertTrue("plan's list not refreshed", idleUntil(() -> shows(plan, count) && shows(plan, "Dive three")));
    }

    @Test
    public void aUsableComicsSubmitButtonAddsItToThePlan() throws Exception {
        synchronized (server) {
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 4, "user_id", meId));
        }
        Activity plan = openPlanInside();
        assertTrue(plan.findViewById(R.id.recruitmentPlanItemView).findViewById(R.id.textViewBtn).performClick());
        Activity usable = Robolectric.buildActivity(BackTitleBarContainerActivity.class, started(BackTitleBarContainerActivity.class)).setup().get();
        assertTrue("no usable comics", idleUntil(() -> shows(usable, "Dive three")));
        View row = find(usable.getWindow().getDecorView(), "Dive three");
        while (!(row instanceof PlanItemView)) row = (View) row.getParent();
        // Same flow as the row tap above, but through the row's own contribute button.
        assertTrue(row.findViewById(R.id.textViewContribute).performClick());
        assertTrue("not added", idleUntil(usable::isFinishing));
        synchronized (server) {
            assertEquals(1, Call.where(Call.where(server.getStore().list("work_comics"), "work_id", workId), "comic_id", myComic).size());
        }
    }

    @Test
    public void whoIsNoComicAdminCannotAddComics() throws Exception {
        Activity plan = openPlanInside();
        assertTrue(plan.findViewById(R.id.recruitmentPlanItemView).findViewById(R.id.textViewBtn).performClick());
        // The expected refusal text comes from the item's own method with the same 4, so the test
        // does not depend on the wording.
        String refused = ComicProjectUserManageItem.onGetIsAdminStr(4);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Drains every recorded start and checks that none of them is the usable-comics screen.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(BackTitleBarContainerActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    @Test
    public void adminTakesTheChosenComicOutOfThePlan() throws Exception {
        synchronized (server) {
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 4, "user_id", meId));
        }
        Activity plan = openPlanInside();
        ComicSerialsSortBarView bar = plan.findViewById(R.id.sort_bar_layout);
        // The delete text first switches the list into select mode.
        assertTrue(bar.getDeleteTextView().performClick());
        // the rows show their check boxes
        View row = rowShowing(plan, "Dive one");
        assertTrue(row.performClick());
        String delete = app.getString(R.string.btndel);
        // Once a row is checked, the label becomes the delete string, and a second tap submits the
        // removal.
        assertTrue(idleUntil(() -> delete.contentEquals(((ComicSerialsSortBarView) plan.findViewById(R.id.sort_bar_layout)).getDeleteTextView().getText())));
        assertTrue(((ComicSerialsSortBarView) plan.findViewById(R.id.sort_bar_layout)).getDeleteTextView().performClick());
        // The plan's links drop from two to one in the store.
        assertTrue("not taken out", idleUntil(() -> held().size() == 1));
        assertTrue(idleUntil(() -> !shows(plan, "Dive one")));
        assertTrue(shows(plan, "Dive two"));
    }

    @Test
    public void adminDragsTheFirstComicBelowTheSecond() throws Exception {
        synchronized (server) {
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 4, "user_id", meId));
        }
        Activity plan = openPlanInside();
        assertTrue(((ComicSerialsSortBarView) plan.findViewById(R.id.sort_bar_layout)).getSortTextView().performClick());
        // Tapping the sort text inside the club opens a separate drag screen instead of turning
        // the order in place.
        Activity drag = Robolectric.buildActivity(BackTitleBarContainerActivity.class, started(BackTitleBarContainerActivity.class)).setup().get();
        assertTrue("no comics", idleUntil(() -> shows(drag, "Dive one") && shows(drag, "Dive two")));
        assertTrue(texts(drag).indexOf("Dive one") < texts(drag).indexOf("Dive two"));
        TextView action = ((BackTitleBarContainerActivity) drag).getViewHandler().getTvTitleAction();
        // The title action switches the screen into edit mode, and its label becomes the confirm
        // text that the later tap uses to save.
        assertTrue(click(action));
        assertEquals(app.getString(R.string.gugu_ada_btn_ok), action.getText().toString());
        // the rows show their drag handles
        View first = rowShowing(drag, "Dive one");
        // The row's parent is taken as the list, so the touch events below are sent in the list's
        // coordinates.
        RecyclerView list = (RecyclerView) first.getParent();
        // The centre of the first row, where the drag starts.
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // one stroke, with no pause: held at the list's edge the helper keeps scrolling until the finger lifts
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 0.12 row heights, 20 ms apart: with a 100 px row starting at centre 50,
            // the finger ends at 170, past the second row's centre at 150, so the rows swap.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * first.getHeight() * 0.12f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.2f, 0));
        assertTrue("not moved", idleUntil(() -> texts(drag).indexOf("Dive two") >= 0 && texts(drag).indexOf("Dive two") < texts(drag).indexOf("Dive one")));
        // Waits past the one-second tap guard before confirming.
        Thread.sleep(1100);
        assertTrue(click(action));
        assertTrue("order not saved", idleUntil(drag::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> held = new ArrayList<>(held());
            // Orders the stored links by their sort value, read as Integer, so the titles list
            // follows the saved order.
            held.sort((a, b) -> (Integer) a.get("sort") - (Integer) b.get("sort"));
            List<String> titles = new ArrayList<>();
            // Maps each link's comic_id to that comic's title.
            for (Map<String, Object> h : held) titles.add((String) Call.where(server.getStore().list("comics"), "id", h.get("comic_id")).get(0).get("title"));
            assertEquals(java.util.Arrays.asList("Dive two", "Dive one"), titles);
        }
    }

    /** The club's own plan page on its comics tab, as a plan message of the club opens it. */
    private Activity openPlanInside() throws Exception {
        // A plain activity serves as the launcher so the intent that open starts can be read from
        // its shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectActivity.open(from, Integer.parseInt(workId), 4);
        // Takes the intent that open recorded and checks it targets the club's plan page.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectActivity.class.getName(), intent.getComponent().getClassName());
        // The plan page is built from that intent.
        Activity plan = Robolectric.buildActivity(ComicProjectActivity.class, intent).setup().get();
        // The count the comics tab shows for the two seeded comics.
        String count = String.format(app.getString(R.string.plan_list_comic_num), 2);
        // the comics list's own admin row (the plays tab has one too) comes with the admin list, which sets
        // the rights a tap on the tools row checks
        assertTrue("no rights", idleUntil(() -> shows(plan, count) && shows(plan, "Dive one") && rightsArrived(plan)));
        Thread.sleep(1100); // a tap within a second of the last (an earlier test's too) is ignored (TPUtil.isFastClick)
        return plan;
    }

    private Intent started(Class<?> type) throws InterruptedException {
        // Holder the polling lambda can fill with the matching intent.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains recorded starts until one targets the wanted class; starts of other classes
            // are consumed and lost.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // Fails the test when no such start shows up within the 30 s of idleUntil.
        if (found[0] == null) throw new AssertionError("not started: " + type.getName());
        return found[0];
    }

    /** The row of the comic once it shows its check box (or drag handle). */
    private static View rowShowing(Activity a, String title) throws InterruptedException {
        // Holder the polling lambda refills on every round, because the rows can be rebound
        // between rounds.
        View[] row = new View[1];
        assertTrue("no check box on " + title, idleUntil(() -> {
            row[0] = find(a.getWindow().getDecorView(), title);
            while (row[0] != null && !(row[0] instanceof PlanItemView)) row[0] = (View) row[0].getParent();
            // Ready only when the row's check box is on screen, which is how select mode and drag
            // mode show on a row.
            return row[0] != null && row[0].findViewById(R.id.checkBox).isShown();
        }));
        return row[0];
    }

    private List<Map<String, Object>> held() {
        synchronized (server) {
            // Filtered under the server lock; callers get the rows of this plan only.
            return Call.where(server.getStore().list("work_comics"), "work_id", workId);
        }
    }

    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        // False when no clickable view is found or the click has no listener.
        return found != null && found.performClick();
    }

    /** The comics list shows its admin row, bound to the admin list (its admins, or the empty add button). */
    private static boolean rightsArrived(Activity plan) {
        // Starts from the sort bar and climbs to the RecyclerView that holds it.
        View bar = plan.findViewById(R.id.sort_bar_layout);
        View list = bar;
        while (list != null && !(list instanceof RecyclerView)) list = list.getParent() instanceof View ? (View) list.getParent() : null;
        // Skips a round while the list is laying out, when its children are not settled.
        if (list == null || ((RecyclerView) list).isComputingLayout()) return false;
        for (int i = 0; i < ((RecyclerView) list).getChildCount(); i++) {
            View row = ((RecyclerView) list).getChildAt(i);
            // Only the first admin row among the list's children is checked, and its result
            // decides.
            if (row instanceof ComicProjectUserManageItem) {
                // Bound once either the admin avatars or the empty add button is on screen.
                return row.findViewById(R.id.user_layout).isShown() || row.findViewById(R.id.user_with_null).isShown();
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first shown TextView whose text contains the given text as a
     * substring.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The plan page on its comics tab, as a club's recruit post opens it. */
    private Activity openPlan(String id) {
        // Plain launcher activity, as in openPlanInside, but opening the reader's page.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectReadActivity.open(from, Integer.parseInt(id), 4);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectReadActivity.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent, since Robolectric does not launch it.
        return Robolectric.buildActivity(ComicProjectReadActivity.class, intent).setup().get();
    }

    /**
     * Texts of the shown TextViews in depth-first child order, so comparing index positions
     * compares their order in the view tree.
     */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static boolean shows(Activity a, String text) {
        for (String t : texts(a)) {
            // Substring match, so a label that contains the text also counts.
            if (t.contains(text)) return true;
        }
        return false;
    }

    /**
     * Polls for up to 30 s of wall time. Each round advances the main looper by 200 ms and sleeps
     * 50 ms so that work on background threads can finish.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // One last check after the deadline, so a condition that became true during the final
        // round still passes.
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Bounded variant: at most the given number of rounds, and false without a final check.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return false;
    }
}
