/*
 * Drives a club's plan page on its script tab end to end under Robolectric, against the stub
 * server the hosted application uses. setUp grants the app's permissions, runs the start screen,
 * seeds the store with a writer, a second writer, a club, one plan and three chapters, then logs
 * the first writer in. Each test opens the page with openPlanInside and reaches a chapter through
 * openChapter, reveal and find. It then acts on the edit or read screen and checks both the store
 * and the reloaded list. Every store read or write here holds the server's monitor. idleUntil
 * advances the main looper in 200 ms steps until a condition holds.
 */
package com.evneren.gugu.plan;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectPlaysEditActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectPlaysReadActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comic_project.adapter.ComicProjectPlaysAdapter;
import com.evneren.gugu.modules.comic_project.item.ComicProjectPlaysDescItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectPlaysListItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectPlaysListTitleItem;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * A plan's script tab inside its club: the writer opens one of his two chapters from its unfolded
 * row, rewrites or deletes it; an admin of the script adds a chapter from the contents row; another
 * writer's chapter opens to read, and the club's president deletes it there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanPlaysTest {
    /**
     * The in-process server the app's requests reach; its store is the data every test seeds and
     * then checks.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The logged-in writer's user record; its user_id ties seeded chapters, admin rows and
     * membership rows to the account.
     */
    private Map<String, Object> me;
    private String clubId;
    /**
     * Id of the seeded plan, kept as text in the store but parsed with Integer.parseInt when a
     * page is opened, so it must be numeric text.
     */
    private String workId;
    /**
     * Chapter ids: harbour and storm belong to the logged-in writer, guest to the other writer.
     */
    private String harbour;
    private String storm;
    private String guest;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no runtime prompt stands between a
        // screen and its content.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Running the start screen until it launches its next activity lets app startup finish
        // before any login request is made.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // A fresh 11-digit phone per run: 137 plus the last eight digits of nanoTime, zero-padded;
        // nanoTime 12345678901 gives 13745678901.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Nicknames carry the user id so writers stay distinct across runs that share one
            // store.
            me.put("nickname", "quill" + me.get("user_id"));
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "ink" + other.get("user_id"));
            clubId = server.getStore().newId();
            // The club the plan belongs to; its id is reused below for the plan row and, in one
            // test, as the stored club id.
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Pier club " + clubId, "level", 2, "follow_num", 1));
            workId = server.getStore().newId();
            // The one plan every test opens; its desc is the summary text that summaryRow looks
            // for.
            server.getStore().list("club_works").add(Call.map("work_id", workId, "club_id", clubId, "name", "Pier tales " + workId,
                    "desc", "Gulls over the pier", "title_image", "", "video_url", "", "comment_num", 0, "status", 0,
                    "comment_num_new", "0", "work_status", 1));
            // Seeded in this order; harbour's title is what openPlanInside waits for as the sign
            // that chapters arrived.
            harbour = chapter(me, "Harbour at dawn", "Boats come home.");
            storm = chapter(me, "Storm night", "The pier shakes.");
            guest = chapter(other, "Fog morning", "Nobody sees the lighthouse.");
        }
        // A one-slot array lets the lambdas publish either the profile or the failure, and the
        // assertion below prints whichever came.
        Object[] login = new Object[1];
        // subscribeOn(io) runs the request off the main looper, which idleUntil keeps pumping
        // while waiting.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void writerRewritesOneOfHisChaptersAndThePlanShowsIt() throws Exception {
        Activity plan = openPlanInside();
        Activity editor = openChapter(plan, "Storm night", "The pier shakes.", ComicProjectPlaysEditActivity.class);
        assertEquals("Storm night", ((TextView) editor.findViewById(R.id.title)).getText().toString());
        assertEquals("The pier shakes.", ((EditText) editor.findViewById(R.id.edit_desc)).getText().toString());
        assertTrue(((TextActionTitleBar) editor.findViewById(R.id.titleBar)).getTextActionView().isShown());

        ((TextView) editor.findViewById(R.id.title)).setText("Storm at midnight");
        ((EditText) editor.findViewById(R.id.edit_desc)).setText("The pier shakes and a mast breaks.");
        // Taken before the save so that returnTo can tell when the list has been rebuilt with a
        // new adapter.
        Object before = adapter(plan);
        assertTrue(editor.findViewById(R.id.btn_sure).performClick());
        // The editor finishes only after its save succeeds, so finishing marks the server's
        // acceptance.
        assertTrue("not saved", idleUntil(editor::isFinishing));
        Map<String, Object> saved = stored(storm);
        assertEquals("Storm at midnight", saved.get("title"));
        assertEquals("The pier shakes and a mast breaks.", saved.get("content"));
        // The other chapter of the same writer must keep its title, showing the save touched only
        // the edited id.
        assertEquals("Harbour at dawn", stored(harbour).get("title"));

        returnTo(plan, before);
        assertTrue("list not refreshed", idleUntil(() -> shows(plan, "Storm at midnight") && shows(plan, "Harbour at dawn")));
        // After the reload the old title must be gone, not shown beside the new one.
        assertFalse(shows(plan, "Storm night"));
    }

    @Test
    public void chapterWithoutTitleIsRefusedAndTheEditorStays() throws Exception {
        Activity plan = openPlanInside();
        Activity editor = openChapter(plan, "Harbour at dawn", "Boats come home.", ComicProjectPlaysEditActivity.class);
        ((TextView) editor.findViewById(R.id.title)).setText("  ");
        // Clears earlier toasts so that one from a previous test cannot satisfy the wait below.
        ShadowToast.reset();
        assertTrue(editor.findViewById(R.id.btn_sure).performClick());
        assertTrue("no refusal", idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertFalse(editor.isFinishing());
        assertEquals("Harbour at dawn", stored(harbour).get("title"));
    }

    @Test
    public void writerDeletesOneChapterAndKeepsTheOther() throws Exception {
        Activity plan = openPlanInside();
        Activity editor = openChapter(plan, "Harbour at dawn", "Boats come home.", ComicProjectPlaysEditActivity.class);
        Object before = adapter(plan);
        // The title bar's action view may not itself be clickable; click climbs to the nearest
        // clickable ancestor.
        assertTrue(click(((TextActionTitleBar) editor.findViewById(R.id.titleBar)).getTextActionView()));
        confirm();
        assertTrue("not deleted", idleUntil(editor::isFinishing));
        synchronized (server) {
            // The chapter row is removed from the store, not just hidden.
            assertTrue(Call.where(server.getStore().list("work_chapters"), "chapter_id", harbour).isEmpty());
        }
        returnTo(plan, before);
        assertTrue("list not refreshed", idleUntil(() -> !shows(plan, "Harbour at dawn") && shows(plan, "Storm night")));
    }

    @Test
    public void scriptAdminAddsAChapterFromTheContentsRow() throws Exception {
        synchronized (server) {
            // Makes the user an admin of the plan's block 2, the same 2 passed when opening the
            // plan page; without this row the add button is refused.
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 2, "user_id", me.get("user_id")));
        }
        Activity plan = openPlanInside();
        assertTrue(contentsRow(plan).findViewById(R.id.add).performClick());
        // The add button opens the editor for a result; the started intent is replayed into a real
        // editor activity.
        Activity editor = Robolectric.buildActivity(ComicProjectPlaysEditActivity.class, started(plan, ComicProjectPlaysEditActivity.class)).setup().get();
        // a new chapter has nothing to delete
        assertFalse(((TextActionTitleBar) editor.findViewById(R.id.titleBar)).getTextActionView().isShown());
        ((TextView) editor.findViewById(R.id.title)).setText("Gull feathers");
        ((EditText) editor.findViewById(R.id.edit_desc)).setText("A gull steals a sandwich.");
        Object before = adapter(plan);
        assertTrue(editor.findViewById(R.id.btn_sure).performClick());
        assertTrue("not saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            // Filters by plan and then by title, so chapters of other plans or other runs in the
            // shared store cannot match.
            List<Map<String, Object>> added = Call.where(Call.where(server.getStore().list("work_chapters"), "work_id", workId), "title", "Gull feathers");
            assertEquals(1, added.size());
            // The new chapter is credited to the logged-in user.
            assertEquals(me.get("user_id"), added.get(0).get("user_id"));
        }
        returnTo(plan, before);
        // reveal scrolls the list until the new title shows, failing after the 20-second wait.
        assertTrue(reveal(plan, "Gull feathers").isShown());
    }

    @Test
    public void scriptAdminRewritesThePlansSummary() throws Exception {
        synchronized (server) {
            server.getStore().list("work_block_admins").add(Call.map("work_id", workId, "block_id", 2, "user_id", me.get("user_id")));
        }
        Activity plan = openPlanInside();
        View summary = summaryRow(plan, "Gulls over the pier");
        // Admin rights arrive asynchronously, so the edit button is waited for rather than checked
        // at once.
        assertTrue("no summary edit", idleUntil(() -> summary.findViewById(R.id.btn_edit).isShown()));
        assertTrue(summary.findViewById(R.id.btn_edit).performClick());
        Activity editor = Robolectric.buildActivity(EditTitleAndIntroActivity.class, started(plan, EditTitleAndIntroActivity.class)).setup().get();
        assertEquals("Gulls over the pier", ((EditText) editor.findViewById(R.id.editIntro)).getText().toString());
        ((EditText) editor.findViewById(R.id.editIntro)).setText("Gulls and terns over the pier ");
        Object before = adapter(plan);
        assertTrue(click(((TextActionTitleBar) editor.findViewById(R.id.title_bar)).getTextActionView()));
        assertTrue("not saved", idleUntil(editor::isFinishing));
        synchronized (server) {
            // The description was typed with a trailing space; the stored value has none, so the
            // save trims it.
            assertEquals("Gulls and terns over the pier", Call.where(server.getStore().list("club_works"), "work_id", workId).get(0).get("desc"));
        }
        returnTo(plan, before);
        assertTrue("summary not refreshed", idleUntil(() -> shows(plan, "Gulls and terns over the pier")));
    }

    @Test
    public void whoIsNoScriptAdminCannotAddAChapter() throws Exception {
        Activity plan = openPlanInside();
        assertEquals(View.GONE, summaryRow(plan, "Gulls over the pier").findViewById(R.id.btn_edit).getVisibility());
        assertTrue(contentsRow(plan).findViewById(R.id.add).performClick());
        String refused = ComicProjectUserManageItem.onGetIsAdminStr(2);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Drains every intent the plan page started; none may be the chapter editor.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(plan).getNextStartedActivityForResult()) != null; ) {
            assertFalse(ComicProjectPlaysEditActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        }
    }

    @Test
    public void anotherWritersChapterOpensToReadAndTheClubPresidentDeletesIt() throws Exception {
        synchronized (server) {
            // Membership with member_type_id 1, which together with the settings below lets the
            // user delete another writer's chapter.
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"), "member_type_id", 1));
        }
        // as the club's pages leave them for its president
        SettingsManagement.setComicClubId(clubId);
        Settings.setComicClubPost(1);
        Activity plan = openPlanInside();
        // Another writer's chapter opens in the read screen rather than the editor.
        Activity reader = openChapter(plan, "Fog morning", "Nobody sees the lighthouse.", ComicProjectPlaysReadActivity.class);
        assertEquals("Fog morning", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        assertEquals("Nobody sees the lighthouse.", ((TextView) reader.findViewById(R.id.edit_desc)).getText().toString());
        // The read screen shows the content as plain text; no editable field is used.
        assertFalse(reader.findViewById(R.id.edit_desc) instanceof EditText);

        assertTrue(click(((TextActionTitleBar) reader.findViewById(R.id.titleBar)).getTextActionView()));
        confirm();
        assertTrue("not deleted", idleUntil(reader::isFinishing));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("work_chapters"), "chapter_id", guest).isEmpty());
        }
    }

    @Test
    public void outsiderReadsTheScriptOnThePlansReadPageWithoutAddingOrAuthors() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectReadActivity.open(from, Integer.parseInt(workId), 2);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectReadActivity.class.getName(), intent.getComponent().getClassName());
        // The page is also made visible, since the checks below depend on views reporting
        // themselves shown.
        Activity plan = Robolectric.buildActivity(ComicProjectReadActivity.class, intent).setup().visible().get();
        assertTrue("no plan header", idleUntil(() -> shows(plan, "Gulls over the pier")));
        // as in PlanComicsTest: the info can come before the pager's pages exist; pull down once
        ChuManRefreshLayout pull = plan.findViewById(R.id.swipe_refresh);
        pull.startRefresh();
        assertTrue(idleUntil(() -> !pull.isRefreshing()));
        assertTrue("no chapters", idleUntil(() -> contentsRow(plan) != null && shows(plan, "Harbour at dawn") && shows(plan, "Fog morning")));
        // On the read page the contents row's add button is hidden.
        assertEquals(View.GONE, contentsRow(plan).findViewById(R.id.add).getVisibility());
        // Waits out the same one-second tap guard that openPlanInside waits for, before the first
        // tap here.
        Thread.sleep(1100);
        View row = reveal(plan, "Fog morning");
        while (!(row instanceof ComicProjectPlaysListTitleItem)) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.more_layout).performClick());
        View item = reveal(plan, "Nobody sees the lighthouse.");
        while (!(item instanceof ComicProjectPlaysListItem)) item = (View) item.getParent();
        // The chapter row on this page hides its author.
        assertEquals(View.GONE, item.findViewById(R.id.author).getVisibility());
        assertTrue(item.performClick());
        Activity reader = Robolectric.buildActivity(ComicProjectPlaysReadActivity.class, started(plan, ComicProjectPlaysReadActivity.class)).setup().get();
        assertEquals("Fog morning", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        assertEquals("Nobody sees the lighthouse.", ((TextView) reader.findViewById(R.id.edit_desc)).getText().toString());
    }

    @Test
    public void memberReadsAnotherWritersChapterWithoutDelete() throws Exception {
        Activity plan = openPlanInside();
        Activity reader = openChapter(plan, "Fog morning", "Nobody sees the lighthouse.", ComicProjectPlaysReadActivity.class);
        assertEquals("Fog morning", ((TextView) reader.findViewById(R.id.title)).getText().toString());
        assertFalse(((TextActionTitleBar) reader.findViewById(R.id.titleBar)).getTextActionView().isShown());
    }

    @Test
    public void aSecondPageOfChaptersThatFailedOnceLoadsOnTheNextScroll() throws Exception {
        synchronized (server) {
            // Twenty more chapters on the same plan, so that Tide 20 lies beyond the first page
            // the list loads.
            for (int i = 1; i <= 20; i++) chapter(me, "Tide " + i, "Water at mark " + i + ".");
        }
        // Reads the server's registered handler for the chapter list by reflection so the wrapper
        // below can delegate to it and the finally block can put it back.
        java.lang.reflect.Field actions = StubServer.class.getDeclaredField("actions");
        actions.setAccessible(true);
        String key = "Work/get_chapter_list";
        StubServer.Action chapters = ((Map<String, StubServer.Action>) actions.get(server)).get(key);
        int[] failed = new int[1];
        server.on(key, c -> {
            // Only the first page-2 request throws: failed[0]++ == 0 is true once, while the
            // counter keeps counting later page-2 requests for the check below; c.num defaults the
            // page to 1.
            if (c.num("page", 1) == 2 && failed[0]++ == 0) throw new Call.Fail("error_1902", "chapters are busy");
            return chapters.run(c);
        });
        try {
            Activity plan = openPlanInside();
            RecyclerView list = scriptList(plan.getWindow().getDecorView());
            // a person scrolls to the end, and when the next page does not come, up a little and down again
            assertTrue("the second page never loaded", idleUntil(() -> {
                // Each poll nudges the list 100 px up and 2000 px down, which is how a person
                // retries a missing next page.
                if (shows(plan, "Tide 20")) return true;
                list.scrollBy(0, -100);
                list.scrollBy(0, 2000);
                return false;
            }));
            // At least two page-2 requests prove the retry came from a new request, not a late
            // answer to the failed one.
            assertTrue("the second page was not asked for twice", failed[0] >= 2);
        } finally {
            // Restores the original handler, since the server is shared across tests.
            server.on(key, chapters);
        }
    }

    /**
     * Appends one chapter row for the plan; callers hold the server's monitor, and the returned id
     * is what tests look rows up by.
     */
    private String chapter(Map<String, Object> writer, String title, String content) {
        String id = server.getStore().newId();
        server.getStore().list("work_chapters").add(Call.map("chapter_id", id, "work_id", workId, "user_id", writer.get("user_id"),
                "title", title, "title_image", "", "content", content));
        return id;
    }

    /**
     * The stored chapter row; get(0) throws if the chapter has been deleted.
     */
    private Map<String, Object> stored(String chapterId) {
        synchronized (server) {
            return Call.where(server.getStore().list("work_chapters"), "chapter_id", chapterId).get(0);
        }
    }

    /** The club's own plan page on its script tab, once the contents row and the chapters show. */
    private Activity openPlanInside() throws Exception {
        // The plan page is opened the way the app does, through ComicProjectActivity.open, and the
        // intent it starts is replayed into a real activity.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicProjectActivity.open(from, Integer.parseInt(workId), 2);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicProjectActivity.class.getName(), intent.getComponent().getClassName());
        Activity plan = Robolectric.buildActivity(ComicProjectActivity.class, intent).setup().get();
        // Waits for both the contents header and the first chapter title, since the list fills
        // asynchronously.
        assertTrue("no chapters", idleUntil(() -> contentsRow(plan) != null && shows(plan, "Harbour at dawn")));
        Thread.sleep(1100); // a tap within a second of the last (an earlier test's too) is ignored (TPUtil.isFastClick)
        return plan;
    }

    /** Unfolds the chapter's row and taps the text it shows, which opens the chapter. */
    private Activity openChapter(Activity plan, String title, String content, Class<? extends Activity> expected) throws Exception {
        // Finds the chapter's title, then climbs to its title row, whose more_layout unfolds the
        // chapter's content row.
        View row = reveal(plan, title);
        while (!(row instanceof ComicProjectPlaysListTitleItem)) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.more_layout).performClick());
        // The unfolded content text is found and its enclosing list item tapped, which starts the
        // edit or read screen.
        View item = reveal(plan, content);
        while (!(item instanceof ComicProjectPlaysListItem)) item = (View) item.getParent();
        assertTrue(item.performClick());
        // started consumes the page's started intents until it finds the expected screen, or
        // fails.
        return Robolectric.buildActivity(expected, started(plan, expected)).setup().get();
    }

    /** The view showing the text, scrolling the script list down (as a person does) until it shows. */
    private static View reveal(Activity plan, String text) throws InterruptedException {
        // Each poll searches the window and, if the text is missing, scrolls the script list 200
        // px down; the assertion fails after the 20-second wait.
        View[] found = new View[1];
        assertTrue("not shown: " + text, idleUntil(() -> {
            found[0] = find(plan.getWindow().getDecorView(), text);
            RecyclerView list = scriptList(plan.getWindow().getDecorView());
            if (found[0] == null && list != null) list.scrollBy(0, 200);
            return found[0] != null;
        }));
        return found[0];
    }

    private static RecyclerView scriptList(View v) {
        // Depth-first search for the RecyclerView whose adapter is ComicProjectPlaysAdapter;
        // returns the first match or null.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof ComicProjectPlaysAdapter) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView f = scriptList(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The intent the plan page started for the screen of the given class. */
    private static Intent started(Activity plan, Class<?> type) {
        // Intents for other screens are dropped from the queue as it is read; an AssertionError is
        // thrown when none matches.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(plan).getNextStartedActivityForResult()) != null; ) {
            if (type.getName().equals(started.intent.getComponent().getClassName())) return started.intent;
        }
        throw new AssertionError("not started: " + type.getName());
    }

    /**
     * Climbs from the view to its first clickable ancestor and clicks it; returns false when no
     * clickable view is reached.
     */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    /** The script list's adapter, taken before an edit screen saves: its answer reloads the list into a new one. */
    private static Object adapter(Activity plan) {
        // Assumes the script list exists; with no list this throws a NullPointerException.
        return scriptList(plan.getWindow().getDecorView()).getAdapter();
    }

    /**
     * Returns once the plan page has reloaded its list (a new adapter) for the edit screen's answer, as a person
     * waits for it before scrolling. The device hands the answer over once, as the screen finishes: handed over
     * a second time, it started a second reload, whose first step empties the list under the first reload's new
     * adapter before the list is told, and a scroll then met rows that were gone.
     */
    private static void returnTo(Activity plan, Object before) throws InterruptedException {
        // Compares adapters by identity: any new adapter counts as the reload.
        assertTrue("list not reloaded", idleUntil(() -> adapter(plan) != before));
    }

    private static void confirm() throws Exception {
        // The confirm dialog the delete action opened; it must be showing before its confirm
        // button is tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // Waits out the one-second tap guard, since the delete action was tapped just before.
        Thread.sleep(1100);
        assertTrue(dialog.findViewById(R.id.textViewConfirm).performClick());
    }

    /** The summary row that shows the plan's description. */
    private static View summaryRow(Activity plan, String desc) throws InterruptedException {
        // Climbs from the description text to the summary item that holds its edit button.
        View row = reveal(plan, desc);
        while (!(row instanceof ComicProjectPlaysDescItem)) row = (View) row.getParent();
        return row;
    }

    /** The script list's contents row (its header, with the add button). */
    private static View contentsRow(Activity plan) {
        // Finds the header text and climbs to its title item; returns null when the header is
        // absent or has no such ancestor.
        View text = find(plan.getWindow().getDecorView(), "目录");
        while (text != null && !(text instanceof ComicProjectPlaysListTitleItem)) text = text.getParent() instanceof View ? (View) text.getParent() : null;
        return text;
    }

    private static View find(View v, String text) {
        // Matches only views that are shown and whose text equals the whole string; the first
        // depth-first match wins.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    /**
     * Polls up to 20 seconds, advancing the main looper 200 ms each round; after the deadline it
     * returns false without checking again.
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
