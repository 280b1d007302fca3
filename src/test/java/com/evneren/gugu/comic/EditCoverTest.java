/*
 * Robolectric tests change a user's single comics through the stub server store. setUp registers
 * one user who owns two comics, one with state 1 and one with state 0, and logs in. Each test
 * opens the list from the intent that ComicSingleListActivity.open starts and works the row's
 * more-menu dialog. Activities built by Robolectric are not linked to each other, so results are
 * passed back by hand with receiveResult. Assertions read the stored comic maps directly.
 */
package com.evneren.gugu.comic;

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
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.another.ComicSingleListActivity;
import com.evneren.gugu.module.comic.serials.manager.edit.EditCoverActivity;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.StartActivity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * A made comic's cover and title, changed from the user's list of single comics (the pencil page's
 * "my comics" card opens it): its row's more menu opens the cover editor, which saves both and
 * the list shows the new title; a title left blank is saved as the default title. The same menu takes
 * a published comic back to the drafts and removes a comic. Only a comic with motion carries the motion mark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class EditCoverTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ids of the two comics seeded in setUp.
     */
    private String kite;
    private String rain;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Same scheme as the club tests but with "138": eight zero-padded digits from nanoTime mod
        // 100,000,000.
        String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "kiter" + me.get("user_id"));
            // Comics are stored with state 1 ("Kite day") and state 0 ("Rain walk"); the drafts
            // test expects state "0" after taking "Kite day" back.
            kite = comic(me, "Kite day", 1);
            rain = comic(me, "Rain walk", 0);
        }
        Object[] login = new Object[1];
        // Logs in on the io scheduler; the profile or the error lands in the array.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void newCoverAndTitleAreSavedAndTheListShowsThem() throws Exception {
        Activity list = openList();
        Activity editor = openEditor(list, "Kite day");
        // The editor starts with the comic's current title.
        assertEquals("Kite day", ((TextView) editor.findViewById(R.id.title_text)).getText().toString());

        // a cover made on the cover pages comes back as its image key
        assertTrue(editor.findViewById(R.id.btn_create_cover).performClick());
        // The cover editor was started for a result, so it is found in the for-result queue.
        Intent cover = started(editor, CoverHomeActivity.class);
        // Returns a fake image key under "extra_img", as the cover pages would.
        shadowOf(editor).receiveResult(cover, Activity.RESULT_OK, new Intent().putExtra("extra_img", "app/covers/kite" + kite + ".jpg"));
        retitle(editor, "Kite night");
        assertTrue(done(editor));
        // The editor finishes itself only after the save succeeds.
        assertTrue("not saved", idleUntil(editor::isFinishing));
        Map<String, Object> saved = stored(kite);
        assertEquals("Kite night", saved.get("title"));
        assertEquals("app/covers/kite" + kite + ".jpg", saved.get("title_image"));
        // The other comic must keep its title.
        assertEquals("Rain walk", stored(rain).get("title"));

        // Hands the editor's result to the list, as the system would; this is what triggers the
        // refresh.
        shadowOf(list).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertTrue("list not refreshed", idleUntil(() -> find(list.getWindow().getDecorView(), "Kite night") != null
                && find(list.getWindow().getDecorView(), "Rain walk") != null));
    }

    @Test
    public void blankTitleIsSavedAsTheDefaultTitle() throws Exception {
        Activity list = openList();
        Activity editor = openEditor(list, "Rain walk");
        // A title of only spaces.
        retitle(editor, "   ");
        // The editor shows the spaces trimmed to an empty title.
        assertEquals("", ((TextView) editor.findViewById(R.id.title_text)).getText().toString());
        assertTrue(done(editor));
        assertTrue("not saved", idleUntil(editor::isFinishing));
        assertEquals(app.getString(R.string.common_default_title), stored(rain).get("title"));
        // With no new cover, the seeded image key stays.
        assertEquals("covers/old" + rain + ".jpg", stored(rain).get("title_image"));
    }

    @Test
    public void theMoreMenuTakesAComicBackToTheDraftsAndRemovesAnother() throws Exception {
        Activity list = openList();
        View kiteRow = row(find(list.getWindow().getDecorView(), "Kite day"));
        // A comic with state 1 starts without the draft mark.
        assertFalse(kiteRow.findViewById(R.id.draft_indicator).isShown());
        choose(list, "Kite day", "转为草稿");
        confirm();
        // String.valueOf lets the check pass whether the stored state is a number or a string.
        assertTrue("not taken back", idleUntil(() -> "0".equals(String.valueOf(stored(kite).get("state")))));
        assertTrue("not shown as a draft", idleUntil(() ->
                row(find(list.getWindow().getDecorView(), "Kite day")).findViewById(R.id.draft_indicator).isShown()));

        Thread.sleep(1100);
        choose(list, "Rain walk", "移除");
        confirm();
        assertTrue("not removed", idleUntil(() -> find(list.getWindow().getDecorView(), "Rain walk") == null));
        // Removal ends with the success toast.
        assertEquals(app.getString(R.string.gugu_ga_toast_succeed), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // The comic's row is gone from the store.
            assertTrue(Call.where(server.getStore().list("comics"), "id", rain).isEmpty());
        }
        // The other comic is untouched.
        assertEquals("Kite day", stored(kite).get("title"));
    }

    @Test
    public void onlyAComicWithMotionShowsTheMotionMark() throws Exception {
        // Sets a motion file on the "Kite day" comic before the list loads.
        stored(kite).put("motion_json", "comics/" + kite + "_motion.json");
        Activity list = openList();
        assertTrue(row(find(list.getWindow().getDecorView(), "Kite day")).findViewById(R.id.dynamic_indicator).isShown());
        assertFalse(row(find(list.getWindow().getDecorView(), "Rain walk")).findViewById(R.id.dynamic_indicator).isShown());
    }

    /** The list row that holds the view. */
    private static View row(View v) {
        while (v.findViewById(R.id.more_btn) == null) v = (View) v.getParent();
        // The first ancestor that holds a more button is the row.
        return v;
    }

    private String comic(Map<String, Object> author, String title, int state) {
        String id = server.getStore().newId();
        // New comics go to the front of the list with a "covers/old" image key; last_updated is in
        // seconds, so 1,700,000,000,123 ms becomes "1700000000".
        server.getStore().list("comics").add(0, Call.map("id", id, "comic_id", id, "title", title, "title_image", "covers/old" + id + ".jpg",
                "data_json", "comics/" + id + ".json", "author_id", author.get("user_id"), "group_id", "0", "state", state,
                "likes", 0, "last_updated", String.valueOf(System.currentTimeMillis() / 1000)));
        return id;
    }

    private Map<String, Object> stored(String id) {
        synchronized (server) {
            // Returns the first comic with that id; the id must exist, or get(0) throws.
            return Call.where(server.getStore().list("comics"), "id", id).get(0);
        }
    }

    private Activity openList() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSingleListActivity.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicSingleListActivity.class.getName(), intent.getComponent().getClassName());
        Activity list = Robolectric.buildActivity(ComicSingleListActivity.class, intent).setup().get();
        // The list counts as loaded once both titles are shown.
        assertTrue("no comics", idleUntil(() -> find(list.getWindow().getDecorView(), "Kite day") != null
                && find(list.getWindow().getDecorView(), "Rain walk") != null));
        return list;
    }

    /** The row's more menu, then its change-cover button. */
    private Activity openEditor(Activity list, String title) throws Exception {
        choose(list, title, "修改封面");
        // The editor is built from the intent the list started for a result.
        return Robolectric.buildActivity(EditCoverActivity.class, started(list, EditCoverActivity.class)).setup().get();
    }

    /** The row's more menu, then one of its buttons. */
    private void choose(Activity list, String title, String button) throws Exception {
        View row = find(list.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.more_btn) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.more_btn).performClick());
        // The more menu shows as a dialog.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog menu = ShadowDialog.getLatestDialog();
        // click() climbs from the button's text to its clickable ancestor.
        assertTrue(click(find(menu.getWindow().getDecorView(), button)));
    }

    /** The warning's confirm button. */
    private static void confirm() throws Exception {
        // Waits for a showing dialog that contains the confirm text before pressing it.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null));
        assertTrue(click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")));
    }

    /** The title row opens the title editor; its text comes back to the cover editor. */
    private void retitle(Activity editor, String text) throws Exception {
        assertTrue(editor.findViewById(R.id.title_btn).performClick());
        Intent open = started(editor, EditTitleAndIntroActivity.class);
        Activity edit = Robolectric.buildActivity(EditTitleAndIntroActivity.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.editTitle)).setText(text);
        // The title bar's text action saves the title and finishes the title editor with a result.
        assertTrue(click(((TextActionTitleBar) edit.findViewById(R.id.title_bar)).getTextActionView()));
        assertTrue(edit.isFinishing());
        // Passes the title editor's result back to the cover editor by hand.
        shadowOf(editor).receiveResult(open, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** The title bar's done button (its one image action besides back). */
    private static boolean done(Activity editor) {
        List<View> clickable = new ArrayList<>();
        // Collects the shown, clickable views of the title bar in depth-first order; with only
        // back and done, done is at index 1, the last one.
        clickables(editor.findViewById(R.id.title_bar), clickable);
        return clickable.get(clickable.size() - 1).performClick();
    }

    private static void clickables(View v, List<View> out) {
        // Parents are added before their children.
        if (v.isClickable() && v.isShown()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) clickables(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static Intent started(Activity from, Class<?> type) {
        // Takes for-result starts off the queue until one matches the class, dropping the others;
        // throws AssertionError if none matches.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            if (type.getName().equals(started.intent.getComponent().getClassName())) return started.intent;
        }
        throw new AssertionError("not started: " + type.getName());
    }

    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    private static View find(View v, String text) {
        // Depth-first, returns the first shown TextView whose plain text equals the string, or
        // null.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Polls for up to 20 s, advancing the main looper 200 ms and sleeping 20 ms per round; returns
     * false on timeout.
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
