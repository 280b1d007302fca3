/*
 * Drives the create editor and the DIY character manager with the stub store as back end. Most
 * tests first call logIn, which runs the start screen, registers and logs in a phone user, makes
 * the app's folders and loads the profile into Settings. CreateComicApi then makes a draft whose
 * answer lands in a Draft, and CreateActivity is built from the intent that CreateActivity.open
 * records. Results are read back from the store's comics, q_characters and files. idleUntil, which
 * polls a predicate while advancing the paused main looper, is also imported by another test in
 * this package.
 */
package com.evneren.gugu.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.activity.DIYActivity;
import com.evneren.gugu.create.activity.DIYPrepareActivity;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.user;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.exception.HttpException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

/**
 * The older version's create editor (create.activity.CreateActivity on the AndEngine stand-in),
 * opened as the old home's create tab opens it: a new draft from Comic/comic_add, then
 * CreateActivity.open with the draft's id, title and data_json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CreateEditorTest {
    /**
     * Shared with the app's network layer; setup edits to its store hold its monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    /** What ComicTabWidget (the old home's create tab) hears from CreateComicApi. */
    static class Draft implements CreateComicApi.ICreateComicCallback {
        comics comic;
        String outcome;

        public void onCreateComicNetworkError() {
            outcome = "network";
        }

        public void onCreateComicServiceError() {
            outcome = "service";
        }

        public void onCreateComicSuccess(comics c) {
            comic = c;
            outcome = "success";
        }
    }

    @Test
    public void newDraftIsColouredTitledAndPublished() throws Exception {
        logIn(server, app);
        Draft draft = new Draft();
        // createNewDraft answers through draft; waiting for outcome covers all three of its
        // callbacks.
        new CreateComicApi(app, draft).createNewDraft();
        assertTrue(idleUntil(() -> draft.outcome != null));
        assertEquals("success", draft.outcome);
        // as ComicTabWidget.startCreateActivity
        UserDraftManager.getInstance().updateComic(draft.comic);
        // The draft manager is told about the comic first. open records an intent on the
        // application instead of launching, and that intent is read back and built.
        CreateActivity.open(app, draft.comic.getId(), draft.comic.getTitle(), draft.comic.getData_json(), false);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), next.getComponent().getClassName());
        CreateActivity a = Robolectric.buildActivity(CreateActivity.class, next).setup().get();
        // Ten 200 ms looper rounds for the editor to settle; the false result is ignored.
        idleUntil(() -> false, 10);
        // The top bar must show the draft's title that came with the intent.
        assertEquals(draft.comic.getTitle(), ((TextView) a.findViewById(R.id.ad_topbar_title)).getText().toString());

        // background colour: the top bar's colour tab, then one of the colours it shows
        a.findViewById(R.id.create_top_btn3).performClick();
        // Five rounds for the colour panel to fill.
        idleUntil(() -> false, 5);
        // The colour list is looked up inside createComicSelectLayout, the area where the editor's
        // panels appear.
        ViewGroup colours = a.findViewById(R.id.createComicSelectLayout).findViewById(R.id.color_Choose_ListView);
        assertTrue(colours.isShown());
        // The fourth colour. The list needs at least four children, or getChildAt returns null and
        // the click throws.
        colours.getChildAt(3).performClick();
        idleUntil(() -> false, 5);

        // the preview button closes the page and asks for the publish step: title, then publish
        a.findViewById(R.id.create_preview).performClick();
        // The publish dialog is taken as the newest one Robolectric recorded, once it is showing.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog publish = ShadowDialog.getLatestDialog();
        ((TextView) publish.findViewById(R.id.publish_title)).setText("Rainy day");
        // The title typed into the dialog must reach both the store row and the uploaded JSON.
        publish.findViewById(R.id.publish).performClick();

        // The row for this draft, matched by id as text so the number type on either side does not
        // matter; get() throws if no row matches. The poll below reads this same map, so it relies
        // on the store updating the row in place.
        Map<String, Object> stored = server.getStore().list("comics").stream()
                .filter(c -> String.valueOf(draft.comic.getId()).equals(String.valueOf(c.get("id")))).findFirst().get();
        assertTrue(idleUntil(() -> stored.get("published") != null));
        assertEquals("Rainy day", stored.get("title"));
        // the comic's JSON went to the file host through the old QiniuManager
        byte[] file = server.getStore().files.get(String.valueOf(stored.get("data_json")));
        assertNotNull(file);
        JsonObject json = new JsonParser().parse(new String(file, StandardCharsets.UTF_8)).getAsJsonObject();
        assertEquals("Rainy day", json.get("title").getAsString());
        // Exactly one block, the editor's single page.
        assertEquals(1, json.getAsJsonArray("blocks").size());
        // A colormatrix_r entry on that block's background shows the chosen colour was saved.
        assertTrue(json.getAsJsonArray("blocks").get(0).getAsJsonObject().getAsJsonObject("bg").has("colormatrix_r"));
    }

    @Test
    public void aRecreatedEditorKeepsItsDraft() throws Exception {
        Draft draft = new Draft();
        // Logs in, makes a draft and opens it, keeping the controller so it can be recreated.
        ActivityController<CreateActivity> editor = openANewDraft(draft);
        // as after a configuration change, or the process coming back while the camera was open
        editor.recreate();
        // The recreated instance must show the title again from the same intent.
        idleUntil(() -> false, 10);
        assertEquals(draft.comic.getTitle(), ((TextView) editor.get().findViewById(R.id.ad_topbar_title)).getText().toString());
    }

    @Test
    public void theBottomMenuShowsOnePanelAtATime() throws Exception {
        CreateActivity a = openANewDraft(new Draft()).get();
        // characters, then stickers, without closing the first panel
        a.findViewById(R.id.create_character).performClick();
        // Five rounds for the characters panel to open.
        idleUntil(() -> false, 5);
        a.findViewById(R.id.create_props).performClick();
        idleUntil(() -> false, 5);
        // A single child in the select area means the stickers panel took the place of the
        // characters panel.
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.createComicSelectLayout)).getChildCount());
    }

    @Test
    public void aTempFileThatCannotBeWrittenStopsThePublish() throws Exception {
        Draft draft = new Draft();
        CreateActivity a = openANewDraft(draft).get();
        // the editing json's place is taken by a folder holding a file, so it cannot be written
        File temp = new File(Settings.getTempDirectory(), Constants.TEMP_EDITING_JSON);
        // Any file at that path is removed so a folder can take its place; delete's result is
        // ignored.
        temp.delete();
        // mkdirs makes temp a folder that holds "held". A directory cannot be opened for writing
        // as a file, and a plain delete cannot remove a folder that is not empty.
        assertTrue(new File(temp, "held").mkdirs());
        a.findViewById(R.id.create_preview).performClick();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.publish).performClick();
        Map<String, Object> stored = server.getStore().list("comics").stream()
                .filter(c -> String.valueOf(draft.comic.getId()).equals(String.valueOf(c.get("id")))).findFirst().get();
        // The app's own text for a save that failed, compared with the latest toast's view.
        String failed = app.getString(R.string.error_storage_full_can_not_save_comic);
        // Either outcome ends the wait; the assertions after the cleanup decide which one
        // happened.
        boolean settled = idleUntil(() -> stored.get("published") != null || (ShadowToast.getLatestToast() != null
                && failed.contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText())));
        // Cleanup runs before the assertions, so a failing one does not leave the folder blocking
        // the temp file for later tests. The child must go first, then its now-empty folder.
        new File(temp, "held").delete();
        temp.delete();
        assertTrue(settled);
        assertNull(stored.get("published"));
        // The editor is still open after the failed save.
        assertFalse(a.isFinishing());
    }

    /** Logs in, has the back end make a new draft, and opens it in the editor as the Create tab does. */
    private ActivityController<CreateActivity> openANewDraft(Draft draft) throws Exception {
        // Each test that opens a draft registers a fresh user first.
        logIn(server, app);
        new CreateComicApi(app, draft).createNewDraft();
        assertTrue(idleUntil(() -> draft.outcome != null));
        UserDraftManager.getInstance().updateComic(draft.comic);
        CreateActivity.open(app, draft.comic.getId(), draft.comic.getTitle(), draft.comic.getData_json(), false);
        // The controller, not the activity, is returned so callers can recreate it.
        ActivityController<CreateActivity> editor = Robolectric.buildActivity(CreateActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idleUntil(() -> false, 10);
        return editor;
    }

    @Test
    public void diyManagerCreatesACharacterAndOpensItsEditor() throws Exception {
        logIn(server, app);
        // as ComicTabWidget.createCharacter
        DIYPrepareActivity.open(app);
        // DIYPrepareActivity.open recorded this intent on the application.
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity manager = Robolectric.buildActivity(DIYPrepareActivity.class, next).setup().get();
        idleUntil(() -> false, 5);
        // create_male is tapped; the new character's sex is then expected to be 0.
        manager.findViewById(R.id.create_male).performClick();
        // Waits until the first q_characters row belongs to the logged-in user, comparing user_id
        // as text with the profile logIn stored in Settings. Only index 0 is read, so that row
        // must be this run's.
        assertTrue(idleUntil(() -> !server.getStore().list("q_characters").isEmpty()
                && String.valueOf(server.getStore().list("q_characters").get(0).get("user_id")).equals(Settings.getUserProfile().getUser_id())));
        Map<String, Object> made = server.getStore().list("q_characters").get(0);
        assertEquals(0, made.get("sex"));

        Intent[] started = new Intent[1];
        // The one-slot array keeps the intent the poll took, since each getNextStartedActivity
        // call removes what it returns.
        assertTrue(idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null));
        Intent diy = started[0];
        assertEquals(DIYActivity.class.getName(), diy.getComponent().getClassName());
        // String.valueOf on both sides makes the check independent of the number type the store
        // keeps for the id.
        assertEquals(String.valueOf(made.get("id")), String.valueOf(diy.getExtras().getInt(Constants.KEY_DIY_CHAR_ID)));
        Activity editor = Robolectric.buildActivity(DIYActivity.class, diy).setup().get();
        idleUntil(() -> false, 5);
        assertEquals(made.get("name"), ((TextView) editor.findViewById(R.id.adiy_topbar_title)).getText().toString());
        assertTrue(editor.findViewById(R.id.adiy_operation_view).isShown());
    }

    @Test
    public void draftIdZeroOpensNothingAndRefusedDraftReachesServiceError() throws Exception {
        // Draft id 0 is turned away by open itself, so nothing is recorded.
        CreateActivity.open(app, 0, "t", "tmp", false);
        assertNull(shadowOf(app).getNextStartedActivity());

        // a token the stub holds no session for: comic_add answers error_306
        SettingsManagement.setUserToken(UUID.randomUUID().toString());
        // A fresh Draft, so its outcome starts as null.
        Draft draft = new Draft();
        new CreateComicApi(app, draft).createNewDraft();
        assertTrue(idleUntil(() -> draft.outcome != null));
        assertEquals("service", draft.outcome);
        // comic stays null because only the success callback sets it.
        assertNull(draft.comic);
    }

    /** A phone user logged in through the app's start, then what the older version's start adds. */
    static void logIn(StubServer server, Application app) throws Exception {
        // Grants every permission the manifest requests before the start screen runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen is run until it records its next activity.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "137" plus eight zero-padded digits from nanoTime; substring(7) keeps the last four for
        // the nickname, e.g. "13712345678" gives "maker5678".
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "maker" + phone.substring(7));
            // the settings the older version's profile carries
            for (String k : new String[]{"sfx", "allow_favorite", "comment_notify", "notify_sound_enabled"}) {
                u.put(k, "1");
            }
            u.put("hide_all_comics", "0");
            server.getStore().register(u, phone, "pass1234");
        }
        // The login runs on an io thread and records the profile or the failure; the failure text
        // becomes the message if isLogin is false.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // Drains every activity the start screen recorded, so later getNextStartedActivity calls
        // in the tests see only their own starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the start's next screens are not followed here
        }
        // as the older version's start (activity.StartActivity): the app's folders, then the
        // session user's profile from UserprofileApi kept in its settings
        TPUtil.initDirectories(app);
        // getUserProfile answers through the callback below; the one-slot array carries the
        // success data out.
        JsonElement[] profile = new JsonElement[1];
        // Only success sets profile[0]; after a network or service error the wait times out and
        // the assertion fails.
        new UserprofileApi(app, new UserprofileApi.IUserProfileCallback() {
            public void onUserProfileSuccess(JsonElement data) {
                profile[0] = data;
            }

            public void onUserProfileNetworkError(HttpException e, String msg) {
            }

            public void onUserProfileServiceError() {
            }
        }).getUserProfile(null);
        assertTrue(idleUntil(() -> profile[0] != null));
        // The profile is stored in Settings as the user model; the DIY test later reads its
        // user_id from there.
        Settings.setUserProfile(new Gson().fromJson(profile[0], user.class));
    }

    /**
     * Checks first, then advances the looper 200 ms and sleeps 50 ms of real time, for up to 20 s
     * of wall time. It returns false at the deadline without a last check.
     */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * A fixed number of the same rounds. Callers that pass a predicate that is never true use it
     * as a pause of rounds × 200 ms of looper time, e.g. 10 gives 2 s.
     */
    static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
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
