/*
 * Robolectric tests log a new author in against the stub server and seed serials and singles into
 * its store. They then drive the serial page, the cover editor, the player and the serial share
 * dialog the way a user would. serial() writes a group and its singles with ids built from the
 * group and each title, and stored() reads a single back by that id. openSerialPage, listOf and
 * row locate the laid-out list rows. Outcomes are checked in the store, not only on screen. Tests
 * that need all rows on screen run on a tall w360dp-h2000dp screen.
 */
package com.evneren.gugu.movie;

import static com.evneren.gugu.start.Shown.inWindow;
import static com.evneren.gugu.start.Shown.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.read.player.MoviePlayFragment;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.serial.manager.MovieSerialItemManageListFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.WorksPayPublishStatusDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** An author manages a movie serial's singles from its page (publish a draft, take it back, delete, a new cover with its style and music) and shares the serial; a paid draft short of the conditions is offered free; a reader likes a single once, with the player's like button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieSingleManageTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last six digits of nanoTime tag this run's ids and titles.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The "137" prefix keeps these phones apart from the "139" ones used by the share test.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            // register returns the stored user map, so the nickname lands on that user.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234").put("nickname", "author" + run);
            // Style 7 is the default and style 8 "Neon" is not; the cover test picks Neon and
            // expects "8".
            for (String[] style : new String[][]{{"7", "Plain", "1"}, {"8", "Neon", "0"}}) {
                // Added only when missing, so a repeated setUp against the same store adds no
                // duplicates.
                if (Call.where(server.getStore().list("movie_styles"), "style_id", style[0]).isEmpty()) {
                    server.getStore().list("movie_styles").add(Call.map("style_id", style[0], "title", style[1], "is_default", Integer.parseInt(style[2])));
                }
            }
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // The lambdas write the profile or the error into the slot; either one ends the wait.
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp") // the serial page lists its singles below its header
    public void aDraftIsPublishedTakenBackAndDeletedFromTheSerialsPage() throws Exception {
        // Noon is a draft (is_public 0) with group_index 1; Dawn is published with group_index 2;
        // both are free.
        String group = serial(0, single("Noon", 0, 0), single("Dawn", 1, 0));
        MovieSerialItemManageListFragment list = listOf(openSerialPage(group));
        assertTrue("list never showed", idleUntil(() -> row(list, "Noon") != null && row(list, "Dawn") != null));

        // the draft's Publish, then the sheet's one action
        View publish = row(list, "Noon").findViewById(R.id.publish_btn);
        assertTrue("publish is off screen", inWindow(publish));
        // performClick returns true only when a click listener is set, so this also checks the
        // button is wired.
        assertTrue(publish.performClick());
        tapSheetAction();
        // Call.num reads the stored flag as a number, whatever type the server saved.
        assertTrue("never published", idleUntil(() -> Call.num(stored(group + "Noon").get("is_public")) == 1));
        // A published row hides its draft marker.
        assertTrue(idleUntil(() -> row(list, "Noon").findViewById(R.id.draft_indicator).getVisibility() == View.GONE));

        // the published one back to the drafts: more, 转为草稿, 确定
        assertTrue(row(list, "Dawn").findViewById(R.id.more_btn).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.icon1).performClick());
        Dialog revert = ShadowDialog.getLatestDialog();
        // The confirm button carries id tv_cancel while reading 确定, so the text is checked before
        // it is pressed.
        assertEquals("确定", ((TextView) revert.findViewById(R.id.tv_cancel)).getText().toString());
        assertTrue(revert.findViewById(R.id.tv_cancel).performClick());
        assertTrue("never taken back", idleUntil(() -> Call.num(stored(group + "Dawn").get("is_public")) == 0));

        // delete: more, 删除, and the warning's 删除
        assertTrue(row(list, "Noon").findViewById(R.id.more_btn).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.icon3).performClick());
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(warn instanceof CommandDialog);
        assertTrue(warn.findViewById(R.id.tv_cancel).performClick());
        assertTrue("row never removed", idleUntil(() -> row(list, "Noon") == null));
        synchronized (server) {
            // Deleting Noon (index 1) leaves Dawn; the expected index 1 shows the server
            // renumbered it from 2.
            List<Map<String, Object>> left = Call.where(server.getStore().list("movie_singles"), "group_id", group);
            assertEquals(1, left.size());
            assertEquals(1, left.get(0).get("group_index"));
        }
        // With one single left, the header count reads 共1章.
        assertEquals("共1章", ((TextView) list.getView().findViewById(R.id.count_view)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void aPaidDraftShortOfTheConditionsIsOfferedFreeAndPublishedUnpaid() throws Exception {
        synchronized (server) {
            // Cleared first so only this rule applies; the seeded singles have 120 words, below
            // the 500 required.
            server.getStore().list("pay_publish_conditions").clear();
            server.getStore().list("pay_publish_conditions").add(Call.map("content", "at least 500 words", "key", "word_num", "min", 500));
        }
        // A paid serial (purchase_type 1) holding one paid draft.
        String group = serial(1, single("Toll", 0, 1));
        MovieSerialItemManageListFragment list = listOf(openSerialPage(group));
        assertTrue(idleUntil(() -> row(list, "Toll") != null));
        assertTrue(row(list, "Toll").findViewById(R.id.publish_btn).performClick());
        tapSheetAction();

        Dialog[] status = new Dialog[1];
        // The lambda stores each latest dialog, so the matching status dialog is kept for use.
        assertTrue("no pay status", idleUntil(() -> (status[0] = ShadowDialog.getLatestDialog()) instanceof WorksPayPublishStatusDialog));
        RecyclerView conditions = status[0].findViewById(R.id.rv_condition);
        assertTrue(idleUntil(() -> conditions.getChildCount() == 1));
        assertTrue(((TextView) conditions.getChildAt(0).findViewById(R.id.tv_condition)).getText().toString().contains("at least 500 words"));
        // Showing the status dialog alone publishes nothing.
        assertEquals(0, Call.num(stored(group + "Toll").get("is_public")));

        // the server holds the same rule: published as it is, it is refused; published free, it goes out unpaid
        assertTrue(publish(group, group + "Toll", false) instanceof Throwable);
        assertEquals(0, Call.num(stored(group + "Toll").get("is_public")));
        // A successful call yields the Movie item, and a refused one yields the Throwable from
        // await.
        assertTrue(publish(group, group + "Toll", true) instanceof Movie);
        assertEquals(1, Call.num(stored(group + "Toll").get("is_public")));
        // A free publish stores the single unpaid.
        assertEquals(0, Call.num(stored(group + "Toll").get("is_purchase")));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void publishingFreeFromTheSecondDraftsPayStatusPublishesThatDraft() throws Exception {
        synchronized (server) {
            server.getStore().list("pay_publish_conditions").clear();
            server.getStore().list("pay_publish_conditions").add(Call.map("content", "at least 500 words", "key", "word_num", "min", 500));
        }
        // Two singles give a different group id than the one-single test, e.g. "G67890121" against
        // "G67890111".
        String group = serial(1, single("Toll", 0, 1), single("Fare", 0, 1));
        MovieSerialItemManageListFragment list = listOf(openSerialPage(group));
        assertTrue(idleUntil(() -> row(list, "Toll") != null && row(list, "Fare") != null));
        Dialog[] status = new Dialog[1];
        // the first draft's pay status is closed unanswered; the second's is answered with 免费发布
        for (String title : new String[]{"Toll", "Fare"}) {
            // Closes the previous status dialog, unanswered, before the next publish; after the
            // loop the slot holds Fare's.
            if (status[0] != null) status[0].dismiss();
            assertTrue(row(list, title).findViewById(R.id.publish_btn).performClick());
            tapSheetAction();
            // isShowing excludes a dismissed dialog, so the loop waits for a fresh one.
            assertTrue("no pay status for " + title, idleUntil(() -> (status[0] = ShadowDialog.getLatestDialog()) instanceof WorksPayPublishStatusDialog && status[0].isShowing()));
        }
        // the dialog's own button, beside its condition rows (which hold views of that id too)
        ViewGroup root = (ViewGroup) status[0].findViewById(R.id.rv_condition).getParent();
        View free = null;
        // Only direct children are scanned, so a tv_free_publish inside a condition row is never
        // picked.
        for (int i = 0; i < root.getChildCount(); i++) if (root.getChildAt(i).getId() == R.id.tv_free_publish) free = root.getChildAt(i);
        assertTrue(free.performClick());
        assertTrue("never published", idleUntil(() -> Call.num(stored(group + "Fare").get("is_public")) == 1));
        // Toll stays a draft: free publishing applied only to the draft whose dialog was answered.
        assertEquals(0, Call.num(stored(group + "Toll").get("is_public")));
    }

    @Test
    public void aNewCoverWithAStyleAndMusicIsStoredOnTheSingle() throws Exception {
        synchronized (server) {
            // Inserted at position 0, ahead of any categories already stored.
            server.getStore().list("sound_categories").add(0, Call.map("category_id", "c" + run, "type", 4, "name", "Background"));
            server.getStore().list("sound_packages").add(Call.map("category_id", "c" + run, "column_id", "p" + run, "name", "Calm"));
            // The sound is linked to the category and package by their ids; its url is later
            // expected as music_url.
            server.getStore().list("sounds").add(Call.map("id", "m" + run, "category_id", "c" + run, "column_id", "p" + run,
                    "title", "Harbour Waltz", "url", "sounds/waltz" + run + ".mp3", "duration", 95));
        }
        String group = serial(0, single("Dawn", 1, 0));
        synchronized (server) {
            // An existing cover image is set before the page loads; the edit must keep it.
            stored(group + "Dawn").put("title_image", "covers/dawn" + run + ".png");
        }
        FragmentActivity page = openSerialPage(group);
        MovieSerialItemManageListFragment list = listOf(page);
        assertTrue(idleUntil(() -> row(list, "Dawn") != null));
        assertTrue(row(list, "Dawn").findViewById(R.id.publish_btn).performClick()); // 修改封面
        Intent[] editor = new Intent[1];
        assertTrue("no cover editor", idleUntil(() -> {
            // The editor is started for a result from the serial page, so it is read from that
            // page's shadow.
            ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
            if (next != null && MovieActivity.class.getName().equals(next.intent.getComponent().getClassName())) editor[0] = next.intent;
            return editor[0] != null;
        }));
        MovieActivity cover = Robolectric.buildActivity(MovieActivity.class, editor[0]).setup().get();

        assertTrue("no cover page", idleUntil(() -> cover.findViewById(R.id.rv_style) != null));
        RecyclerView styles = cover.findViewById(R.id.rv_style);
        assertTrue("styles never listed", idleUntil(() -> styleCell(styles, "Neon") != null));
        assertTrue("the style is off screen", inWindow(styleCell(styles, "Neon")));
        tap(styleCell(styles, "Neon"));
        // A visible iv_select marks the cell as the chosen style.
        assertTrue(idleUntil(() -> styleCell(styles, "Neon").findViewById(R.id.iv_select).getVisibility() == View.VISIBLE));

        assertTrue("music is off screen", inWindow(cover.findViewById(R.id.tv_music)));
        tap(cover.findViewById(R.id.tv_music));
        // sounds() is null until the picker's list exists, so it is rechecked on every poll.
        assertTrue("no music", idleUntil(() -> sounds(cover) != null && sounds(cover).getChildCount() > 0));
        View use = sounds(cover).getChildAt(0).findViewById(R.id.btn);
        assertTrue("use is off screen", inWindow(use));
        tap(use);
        // Lets the chosen sound settle before saving.
        shadowOf(Looper.getMainLooper()).idle();

        // The title bar's last child holds the actions.
        ViewGroup bar = cover.findViewById(R.id.title_bar), actions = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        View save = actions.getChildAt(actions.getChildCount() - 1); // the bar's one image action, save
        assertTrue("save is off screen", inWindow(save));
        tap(save);
        assertTrue(idleUntil(cover::isFinishing));
        // The finished editor's result is handed to the page with the same request intent, which
        // starts the store update.
        shadowOf(page).receiveResult(editor[0], Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        // The style id is stored as the string "8", the Neon style seeded in setUp.
        assertTrue("cover never stored", idleUntil(() -> "8".equals(stored(group + "Dawn").get("style_id"))));
        Map<String, Object> single = stored(group + "Dawn");
        assertEquals("sounds/waltz" + run + ".mp3", single.get("music_url"));
        assertEquals("covers/dawn" + run + ".png", single.get("title_image"));
        // Only the .json ending is fixed; the rest of the motion file name is not checked.
        assertTrue(String.valueOf(single.get("cover_motion_json")).endsWith(".json"));
    }

    @Test
    public void aSingleIsLikedOncePerReaderWithThePlayersLikeButton() throws Exception {
        String id = "L" + run;
        synchronized (server) {
            // A freshly made user owns the single, so this user likes it as a reader; like_num
            // starts at 4.
            server.getStore().list("movie_singles").add(Call.map("single_id", id, "title", "Kite Run", "group_id", "g" + id,
                    "owner_id", server.getStore().newUser().get("user_id"), "like_num", 4, "has_buy", 1, "purchase_type", 0));
        }
        // readMovieSingle starts MovieActivity through the application, so the intent is taken
        // from the app's queue.
        MoviePresenter.readMovieSingle(app, id, false);
        MovieActivity movie = Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("no cover", idleUntil(() -> movie.findViewById(R.id.sdv_skip) != null && movie.findViewById(R.id.cl_loading) != null
                && movie.findViewById(R.id.cl_loading).getVisibility() == View.GONE));
        assertTrue(movie.findViewById(R.id.sdv_skip).performClick());
        assertTrue("no reading screen", idleUntil(() -> playing(movie) != null && playing(movie).getView().findViewById(R.id.pull_up_bottom).isShown()));
        // the start tip covers the screen until a tap closes it; then the pull-up control opens the bar
        ViewGroup decor = (ViewGroup) movie.getWindow().getDecorView();
        // Taps the topmost decor child until only the content view remains.
        while (decor.getChildCount() > 1) {
            tap(decor.getChildAt(decor.getChildCount() - 1));
        }
        tap(playing(movie).getView().findViewById(R.id.pull_up_bottom));
        TextView like = playing(movie).getView().findViewById(R.id.tv_like);
        assertTrue("like is off screen", idleUntil(() -> inWindow(like)));
        tap(like);
        TextView count = playing(movie).getView().findViewById(R.id.tv_like_num);
        // 4 likes plus this one gives "5".
        assertTrue("never liked", idleUntil(() -> like.isSelected() && "5".contentEquals(count.getText())));
        // the player keeps has_like 0 until it reloads, so a second like asks again: it is refused and not counted
        assertTrue(await(RepositoryProvider.getMovieRepository().likeMovieSingle(id)) instanceof Throwable);
        synchronized (server) {
            // The refused second like leaves the count at 5.
            assertEquals(5, Call.where(server.getStore().list("movie_singles"), "single_id", id).get(0).get("like_num"));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void aFinishedShareOfTheSerialIsCounted() throws Exception {
        // One published single is enough for the page to load.
        String group = serial(0, single("Noon", 1, 0));
        FragmentActivity page = openSerialPage(group);
        MovieSerialItemManageListFragment list = listOf(page);
        assertTrue(idleUntil(() -> row(list, "Noon") != null));
        ViewGroup bar = page.findViewById(R.id.title_bar), actions = (ViewGroup) bar.getChildAt(bar.getChildCount() - 1);
        View share = actions.getChildAt(actions.getChildCount() - 1); // the bar's last action, share
        assertTrue("share is off screen", inWindow(share));
        Dialog[] dialog = new Dialog[1];
        // a tap before the serial's info has come finds nothing to share yet; a person taps again
        BooleanSupplier shown = () -> (dialog[0] = ShadowDialog.getLatestDialog()) instanceof ShareDialog && dialog[0].isShowing();
        // Up to 20 s; after each tap, up to ten looper idles of 200 ms each wait for the dialog
        // before tapping again.
        for (long end = System.currentTimeMillis() + 20_000; !shown.getAsBoolean() && System.currentTimeMillis() < end; ) {
            tap(share);
            for (int i = 0; i < 10 && !shown.getAsBoolean(); i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue("no share dialog", shown.getAsBoolean());
        // answered as the share SDK answers a finished share
        ((ShareDialog) dialog[0]).onShareActionSuccess("Wechat", new HashMap<>());
        assertTrue("share never counted", idleUntil(() -> {
            synchronized (server) {
                // Exactly one share row for the serial and this user.
                return Call.where(Call.where(server.getStore().list("movie_group_shares"), "group_id", group), "user_id", me).size() == 1;
            }
        }));
    }

    /**
     * Returns the player only once its view exists, and null otherwise, so callers can poll.
     */
    private static MoviePlayFragment playing(MovieActivity movie) {
        Fragment f = movie.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return f instanceof MoviePlayFragment && f.getView() != null ? (MoviePlayFragment) f : null;
    }

    /**
     * Returns the published Movie or the Throwable the repository emitted.
     */
    private Object publish(String group, String single, boolean free) throws Exception {
        return await(RepositoryProvider.getMovieRepository().publishMovieDraft(group, single, free));
    }

    /** The first item or the error of a call of the app's repository. */
    private static Object await(Observable<?> call) throws Exception {
        Object[] out = new Object[1];
        // onNext and onError both write the slot, so the wait ends on whichever comes.
        call.subscribeOn(Schedulers.io()).subscribe(v -> out[0] = v, e -> out[0] = e);
        assertTrue(idleUntil(() -> out[0] != null));
        return out[0];
    }

    /** The publish sheet's one action. */
    private static void tapSheetAction() throws Exception {
        // The latest dialog is taken to be the publish sheet just opened.
        ViewGroup actions = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertTrue("no sheet action", idleUntil(() -> actions.getChildCount() > 0));
        // The first child is the sheet's only action.
        assertTrue(actions.getChildAt(0).performClick());
    }

    /**
     * is_purchase and purchase_type both follow paid; 120 words sits under the 500-word rule that
     * the pay tests use.
     */
    private Map<String, Object> single(String title, int published, int paid) {
        return Call.map("title", title, "is_public", published, "is_purchase", paid, "purchase_type", paid, "word_num", 120, "scene_num", 2);
    }

    /** A serial of mine (purchase_type as given) with the singles given, in that order; each single's id is the serial's id and its title. */
    @SafeVarargs
    private final String serial(int purchaseType, Map<String, Object>... singles) {
        // For example, run 678901 with two singles of type 0 gives "G67890120".
        String group = "G" + run + singles.length + purchaseType;
        synchronized (server) {
            // Added at position 0, ahead of groups already stored.
            server.getStore().list("movie_groups").add(0, Call.map("group_id", group, "user_id", me, "title", "Days " + run,
                    "desc", "", "tag_ids", Arrays.asList(), "purchase_type", purchaseType));
            for (int i = 0; i < singles.length; i++) {
                // The id is the group plus the title, e.g. "G67890120Noon", which is the form
                // stored() is called with.
                singles[i].put("single_id", group + singles[i].get("title"));
                singles[i].put("group_id", group);
                // group_index runs from 1 in argument order.
                singles[i].put("group_index", i + 1);
                server.getStore().list("movie_singles").add(singles[i]);
            }
        }
        return group;
    }

    private Map<String, Object> stored(String singleId) {
        synchronized (server) {
            List<Map<String, Object>> found = Call.where(server.getStore().list("movie_singles"), "single_id", singleId);
            // An empty map stands for a missing single, so polling code sees absent fields rather
            // than an exception.
            return found.isEmpty() ? Call.map() : found.get(0);
        }
    }

    private FragmentActivity openSerialPage(String group) {
        // The page is opened through the application context, so its intent is popped from the
        // app's queue.
        MovieSerialActivity.edit(new ContextProxy(app), group);
        return Robolectric.buildActivity(MovieSerialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static MovieSerialItemManageListFragment listOf(FragmentActivity page) throws Exception {
        // The list lives as a child fragment of this content fragment and appears only once its
        // view exists.
        Fragment manage = page.getSupportFragmentManager().findFragmentById(R.id.content_container);
        MovieSerialItemManageListFragment[] list = new MovieSerialItemManageListFragment[1];
        assertTrue("no movie list", idleUntil(() -> {
            for (Fragment f : manage.getChildFragmentManager().getFragments()) {
                if (f instanceof MovieSerialItemManageListFragment && f.getView() != null) list[0] = (MovieSerialItemManageListFragment) f;
            }
            return list[0] != null;
        }));
        return list[0];
    }

    /** The list's row of the single with that title, or null. */
    private static View row(MovieSerialItemManageListFragment list, String title) {
        // Only laid-out rows are children, so a row off screen reads as null.
        RecyclerView rv = list.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.comic_title);
            if (t != null && title.equals(t.getText().toString())) return rv.getChildAt(i);
        }
        return null;
    }

    /** The music picker's sound list (its loading wrapper carries the same id). */
    private static RecyclerView sounds(Activity cover) {
        View v = cover.findViewById(R.id.rv_content);
        // Descends through nested views that share the rv_content id until it reaches a
        // RecyclerView; a level without one gives null.
        while (v instanceof ViewGroup && !(v instanceof RecyclerView) && ((ViewGroup) v).getChildCount() > 0) {
            View inner = null;
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (((ViewGroup) v).getChildAt(i).getId() == R.id.rv_content) inner = ((ViewGroup) v).getChildAt(i);
            }
            if (inner == null) return null;
            v = inner;
        }
        return v instanceof RecyclerView ? (RecyclerView) v : null;
    }

    private static View styleCell(RecyclerView styles, String title) {
        for (int i = 0; i < styles.getChildCount(); i++) {
            // Cells are matched by the text of their tv_style label.
            TextView t = styles.getChildAt(i).findViewById(R.id.tv_style);
            if (t != null && title.equals(t.getText().toString())) return styles.getChildAt(i);
        }
        return null;
    }

    /**
     * Checks before each round and returns false after 20 s; each round advances the main looper
     * 200 ms and sleeps 20 ms for background threads.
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
