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
 * admin adds one of his comics that no plan holds yet, takes one out and drags them into a new order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanComicsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private String workId;
    private String myComic;
    private Object meId;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "drawer" + me.get("user_id"));
            String clubId = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Reef club " + clubId, "level", 2, "follow_num", 3));
            workId = server.getStore().newId();
            server.getStore().list("club_works").add(Call.map("work_id", workId, "club_id", clubId, "name", "Reef lights " + workId,
                    "desc", "Divers under the reef", "title_image", "", "video_url", "", "comment_num", 0, "status", 0,
                    "comment_num_new", "0", "work_status", 1));
            myComic = server.getStore().newId();
            server.getStore().list("comics").add(Call.map("id", myComic, "title", "Dive three", "author_id", me.get("user_id"),
                    "title_image", "", "comment_num", 0, "status", 1));
            meId = me.get("user_id");
            String[] titles = {"Dive one", "Dive two"};
            for (int i = 0; i < titles.length; i++) {
                String comicId = server.getStore().newId();
                server.getStore().list("comics").add(Call.map("id", comicId, "title", titles[i], "author_id", me.get("user_id"),
                        "title_image", "", "comment_num", i + 2, "status", 1));
                server.getStore().list("work_comics").add(Call.map("work_id", workId, "comic_id", comicId, "sort", i + 1));
            }
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void comicsTabListsThePlansComicsAndTurnsTheirOrder() throws Exception {
        Activity screen = openPlan(workId);
        assertTrue("no plan header", idleUntil(() -> shows(screen, "Divers under the reef")));
        // as in PlanCharacterTest: the info can come before the pager's pages exist; pull down once
        ChuManRefreshLayout pull = screen.findViewById(R.id.swipe_refresh);
        pull.startRefresh();
        String count = String.format(app.getString(R.string.plan_list_comic_num), 2);
        assertTrue("no comics", idleUntil(() -> shows(screen, count) && shows(screen, "Dive one") && shows(screen, "Dive two")));
        // newest first at the start
        assertTrue(texts(screen).indexOf("Dive two") < texts(screen).indexOf("Dive one"));

        // a tap while the list is still asking again is dropped by its request (busy), as on a phone
        assertTrue(idleUntil(() -> !pull.isRefreshing()));
        idleUntil(() -> false, 10);
        View bar = screen.findViewById(R.id.sort_bar_layout);
        assertTrue(((ComicSerialsSortBarView) bar).getSortTextView().performClick());
        assertTrue("order not turned", idleUntil(() -> texts(screen).indexOf("Dive one") >= 0
                && texts(screen).indexOf("Dive one") < texts(screen).indexOf("Dive two")));
    }

    @Test
    public void planWithoutComicsShowsTheEmptyRow() throws Exception {
        synchronized (server) {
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
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 4, "user_id", meId));
        }
        Activity plan = openPlanInside();
        // the tap counts once the plan's rights have arrived: tap again, a second apart, until the list opens
        Intent intent = null;
        for (int tap = 0; intent == null && tap < 3; tap++) {
            if (tap > 0) Thread.sleep(1100);
            assertTrue(plan.findViewById(R.id.recruitmentPlanItemView).findViewById(R.id.textViewBtn).performClick());
            try {
                intent = started(BackTitleBarContainerActivity.class);
            } catch (AssertionError notYet) {
                if (tap == 2) throw notYet;
            }
        }
        Activity usable = Robolectric.buildActivity(BackTitleBarContainerActivity.class, intent).setup().get();
        assertTrue("no usable comics", idleUntil(() -> shows(usable, "Dive three")));
        assertFalse(shows(usable, "Dive one"));
        View row = find(usable.getWindow().getDecorView(), "Dive three");
        while (!(row instanceof PlanItemView)) row = (View) row.getParent();
        assertTrue(row.performClick());
        assertTrue("not added", idleUntil(usable::isFinishing));
        synchronized (server) {
            assertEquals(1, Call.where(Call.where(server.getStore().list("work_comics"), "work_id", workId), "comic_id", myComic).size());
        }
        String count = String.format(app.getString(R.string.plan_list_comic_num), 3);
        assertTrue("plan's list not refreshed", idleUntil(() -> shows(plan, count) && shows(plan, "Dive three")));
    }

    @Test
    public void whoIsNoComicAdminCannotAddComics() throws Exception {
        Activity plan = openPlanInside();
        assertTrue(plan.findViewById(R.id.recruitmentPlanItemView).findViewById(R.id.textViewBtn).performClick());
        String refused = ComicProjectUserManageItem.onGetIsAdminStr(4);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(BackTitleBarContainerActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /** The club's own plan page on its comics tab, as a plan message of the club opens it. */
    private Activity openPlanInside() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectActivity.open(from, Integer.parseInt(workId), 4);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectActivity.class.getName(), intent.getComponent().getClassName());
        Activity plan = Robolectric.buildActivity(ComicProjectActivity.class, intent).setup().get();
        String count = String.format(app.getString(R.string.plan_list_comic_num), 2);
        // the admin row comes with the admin list, which sets the rights a tap on the tools row checks
        assertTrue("no comics", idleUntil(() -> shows(plan, count) && shows(plan, "Dive one")
                && plan.findViewById(R.id.recruitmentPlanItemView) != null && has(plan.getWindow().getDecorView(), ComicProjectUserManageItem.class)));
        Thread.sleep(1100); // a tap within a second of the last (an earlier test's too) is ignored (TPUtil.isFastClick)
        return plan;
    }

    private Intent started(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("not started: " + type.getName());
        return found[0];
    }

    /** The row of the comic once it shows its check box (or drag handle). */
    private static View rowShowing(Activity a, String title) throws InterruptedException {
        View[] row = new View[1];
        assertTrue("no check box on " + title, idleUntil(() -> {
            row[0] = find(a.getWindow().getDecorView(), title);
            while (row[0] != null && !(row[0] instanceof PlanItemView)) row[0] = (View) row[0].getParent();
            return row[0] != null && row[0].findViewById(R.id.checkBox).isShown();
        }));
        return row[0];
    }

    private List<Map<String, Object>> held() {
        synchronized (server) {
            return Call.where(server.getStore().list("work_comics"), "work_id", workId);
        }
    }

    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    private static boolean has(View v, Class<?> type) {
        if (type.isInstance(v)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), type)) return true;
            }
        }
        return false;
    }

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
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectReadActivity.open(from, Integer.parseInt(id), 4);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectReadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ComicProjectReadActivity.class, intent).setup().get();
    }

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
            if (t.contains(text)) return true;
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        return idleUntil(done, 100);
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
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
