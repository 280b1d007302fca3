/*
 * Robolectric tests drive the movie serial screens against an in-process stub server. Each test
 * logs in a freshly registered user in setUp, seeds serials, singles, tags and media rows straight
 * into the server's store, then taps through real activities and asserts on both the views and the
 * store. Robolectric does not run activities that one screen starts, so a test reads the next
 * started intent, builds that activity from it, and hands results back with receiveResult.
 * Main-looper work and io-thread work are advanced mostly through idleUntil. Names carry the run
 * suffix, and lookups filter by this test's user or serial id, so other rows in the same store
 * stay out of the asserts.
 */
package com.evneren.gugu.movie;

import static com.evneren.gugu.start.Shown.inWindow;
import static com.evneren.gugu.start.Shown.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BottomEditTextDialog;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.create.SelectTagDialog;
import com.evneren.gugu.module.movie.editor.PublishMovieFragment;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.serial.MovieSerialVideoActivity;
import com.evneren.gugu.module.movie.serial.create.ChooseMovieVideoActivity;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.module.movie.serial.manager.MovieSerialItemManageListFragment;
import com.evneren.gugu.module.movie.serial.manager.sort.MovieDragSortFragment;
import com.evneren.gugu.module.movie.serial.manager.sort.MovieSortActivity;
import com.evneren.gugu.module.movie.share.MovieShareActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** An author creates a movie serial, sees its movies on the serial page and puts them in a new order, and a reader plays the serial's video from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieSerialTest {
    /**
     * The stub server whose store is both seeded and checked here; every block that reads or
     * changes the store holds this object's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix from the last six digits of System.nanoTime, for example 42_123_456_789 gives
     * "456789" and 42_000_001_234 gives "1234", since leading zeros are dropped; appended to tag
     * ids and names, the nickname, serial ids and titles so this run's values are distinct in the
     * store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * Id of the user logged in by setUp; serialWith stores it as the owner, and the store lookups
     * filter by it.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's package lists as requested, so the screens' permission
        // checks pass in the test without any prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        synchronized (server) {
            server.getStore().config.put("is_movie_editor", 1); // the start config lets this user give serials a cover video
        }
        // Runs the start screen through its lifecycle, then waits until it launches its next
        // activity, taken as the sign that startup has finished; the config flag above must be in
        // the store before this.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "136" plus eight zero-padded digits of nanoTime, for example a remainder of 42 gives
        // "13600000042": an 11-digit number that differs from test to test, so each setUp
        // registers a new account.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "author" + run);
            // Three tags with run-suffixed ids and names; tests pick them by name, and the store
            // expects ids t1 and t3 for Mystery and Music.
            server.getStore().list("tags").addAll(Arrays.asList(Call.map("tag_id", "t1" + run, "tag_name", "Mystery" + run),
                    Call.map("tag_id", "t2" + run, "tag_name", "Sea" + run), Call.map("tag_id", "t3" + run, "tag_name", "Music" + run)));
            // The default style is added only when the store has none with is_default 1, so
            // repeated setUps don't pile up duplicates; the create test expects the added style's
            // id "7".
            if (Call.where(server.getStore().list("movie_styles"), "is_default", 1).isEmpty()) {
                server.getStore().list("movie_styles").add(Call.map("style_id", "7", "title", "Plain", "is_default", 1));
            }
        }
        // A one-element array lets the lambdas, which may only capture effectively final locals,
        // record either the profile or the error; subscribeOn moves the login off the main thread,
        // and idleUntil polls until one of the two arrives.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the profile or the throwable, so a failed login shows its cause.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void newSerialWithTwoTagsIsStoredAndOpensItsFirstMovie() throws Exception {
        Activity create = openCreate();
        // Mystery and Music are chosen and Sea is skipped, so the stored tag ids are expected as
        // t1 then t3, in the order they were tapped.
        chooseTags(create, "Mystery" + run, "Music" + run);
        ((EditText) create.findViewById(R.id.et_title)).setText("Night Trains");
        ((EditText) create.findViewById(R.id.et_intro)).setText("Stories told on the last train");
        View next = create.findViewById(R.id.btn_next);
        // The start button is enabled once tags and a title are set; the next test shows tags
        // alone leave it disabled.
        assertTrue("start never enabled", idleUntil(next::isEnabled));
        assertTrue("start is off screen", inWindow(next));
        assertTrue(next.performClick());

        Intent[] movie = new Intent[1];
        // The assignment inside the lambda keeps the intent for the asserts below;
        // getNextStartedActivity takes the intent off Robolectric's queue, so it can be read only
        // once.
        assertTrue("no movie editor", idleUntil(() -> (movie[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MovieActivity.class.getName(), movie[0].getComponent().getClassName());
        assertTrue(create.isFinishing());
        synchronized (server) {
            // The user is new in each setUp, so exactly one serial of theirs means the form saved
            // once.
            List<Map<String, Object>> mine = Call.where(server.getStore().list("movie_groups"), "user_id", me);
            assertEquals(1, mine.size());
            Map<String, Object> serial = mine.get(0);
            // The editor is told the new serial's id through its extra, which must match the
            // stored group_id.
            assertEquals(serial.get("group_id"), movie[0].getStringExtra("extra_serial_id"));
            assertEquals("Night Trains", serial.get("title"));
            // The intro text is stored under "desc".
            assertEquals("Stories told on the last train", serial.get("desc"));
            assertEquals(Arrays.asList("t1" + run, "t3" + run), serial.get("tag_ids"));
            assertEquals("7", serial.get("style_id"));
        }
    }

    @Test
    public void leavingWithTagsButNoTitleAndChoosingSaveAsksForTheTitle() throws Exception {
        Activity create = openCreate();
        chooseTags(create, "Sea" + run);
        // With no title typed, the start button stays disabled even though a tag is chosen.
        assertFalse(create.findViewById(R.id.btn_next).isEnabled());

        create.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Choosing to save with no title leaves the form open and shows the title toast instead of
        // storing anything.
        assertTrue(ask.findViewById(R.id.tv_confirm).performClick());
        assertEquals(app.getString(R.string.fragment_create_movie_toast_title), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        synchronized (server) {
            // No serial of this user was stored.
            assertTrue(Call.where(server.getStore().list("movie_groups"), "user_id", me).isEmpty());
        }
    }

    @Test
    public void aVideoFromTheMediaStoreBecomesTheSerialsCoverVideo() throws Exception {
        File dir = new File(app.getFilesDir(), "Movies");
        // Files with known text, so the upload can be compared byte for byte with what the server
        // stored.
        File sea = writeFile(new File(dir, "sea" + run + ".mp4"), "sea waves"), longOne = writeFile(new File(dir, "long" + run + ".mp4"), "long");
        VideoStore.rows.clear();
        // Row fields follow VideoStore.COLUMNS: id, path, duration in ms, mime type, size, display
        // name; 12_000 ms is listed as "00:12".
        VideoStore.rows.add(new Object[]{1, sea.getAbsolutePath(), 12_000, "video/mp4", sea.length(), sea.getName()});
        // 400_000 ms is 400 s, that is 6 min 40 s, listed as "6:40" and over the five-minute limit
        // checked below.
        VideoStore.rows.add(new Object[]{2, longOne.getAbsolutePath(), 400_000, "video/mp4", longOne.length(), longOne.getName()});
        // Registers the provider under the "media" authority, the one MediaStore uses, so the
        // app's video queries are answered from VideoStore.rows.
        Robolectric.buildContentProvider(VideoStore.class).create("media");

        Activity create = openCreate();
        chooseTags(create, "Sea" + run);
        ((EditText) create.findViewById(R.id.et_title)).setText("Tides");
        View videoRow = create.findViewById(R.id.ll_movie);
        // The cover video row shows because setUp put is_movie_editor into the start config.
        assertEquals(View.VISIBLE, videoRow.getVisibility());
        assertTrue(videoRow.performClick());
        Intent[] chooser = new Intent[1];
        assertTrue(idleUntil(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(ChooseMovieVideoActivity.class.getName(), chooser[0].getComponent().getClassName());
        // The chooser is built from the intent the form started, since Robolectric does not launch
        // it on its own.
        Activity choose = Robolectric.buildActivity(ChooseMovieVideoActivity.class, chooser[0]).setup().get();
        RecyclerView videos = choose.findViewById(R.id.recyclerView);
        assertTrue("videos never listed", idleUntil(() -> findText(videos, "00:12") != null && findText(videos, "6:40") != null));

        // longer than five minutes: refused
        itemOf(videos, "6:40").performClick();
        // The expected toast is the string resource formatted with the limit, 5 minutes.
        assertEquals(app.getString(R.string.toast_school_video_choose_more_than_max_min, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(choose.isFinishing());

        itemOf(videos, "00:12").performClick();
        assertTrue(idleUntil(choose::isFinishing));
        // receiveResult looks up the request code by intent, so it must be the very intent the
        // form started; the chooser's result intent carries the chosen video.
        shadowOf(create).receiveResult(chooser[0], Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        TextView chosen = create.findViewById(R.id.tv_movie);
        assertEquals(sea.getName(), chosen.getText().toString());

        // saving uploads the video, and the serial keeps it
        View next = create.findViewById(R.id.btn_next);
        assertTrue(idleUntil(next::isEnabled));
        assertTrue(next.performClick());
        // The form finishing after the tap is taken as the save, upload included, having
        // completed.
        assertTrue("never saved", idleUntil(create::isFinishing));
        synchronized (server) {
            Map<String, Object> serial = Call.where(server.getStore().list("movie_groups"), "user_id", me).get(0);
            assertEquals(sea.getName(), serial.get("video_title"));
            String key = (String) serial.get("video_url");
            // The bytes stored under the serial's video_url key equal the file's text, so the
            // chosen file's contents were uploaded as they are.
            assertEquals("sea waves", new String(server.getStore().files.get(key), StandardCharsets.UTF_8));
        }
        // and asks for its playlist, which names the uploaded file
        String video = (String) Call.where(server.getStore().list("movie_groups"), "user_id", me).get(0).get("video_url");
        // The playlist key is the video key up to its first dot plus ".m3u8", for example
        // "v/abc.mp4" gives "v/abc.m3u8"; a key with an earlier dot would be cut there.
        String playlist = video.split("\\.")[0] + ".m3u8";
        // The playlist request arrives after the save, so the store is polled under the lock until
        // the key appears.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return server.getStore().files.containsKey(playlist);
            }
        }));
        synchronized (server) {
            assertTrue(new String(server.getStore().files.get(playlist), StandardCharsets.UTF_8).contains(video));
        }
    }

    @Test
    public void leavingTheSerialsFormAfterChoosingANewCoverVideoAsksToSaveIt() throws Exception {
        File cove = writeFile(new File(new File(app.getFilesDir(), "Movies"), "cove" + run + ".mp4"), "cove");
        VideoStore.rows.clear();
        VideoStore.rows.add(new Object[]{1, cove.getAbsolutePath(), 12_000, "video/mp4", cove.length(), cove.getName()});
        Robolectric.buildContentProvider(VideoStore.class).create("media");

        // the serial page's cover opens the serial's form
        FragmentActivity page = openSerialPage(serialWith("Dawn"));
        Intent[] edit = new Intent[1];
        // Each pass taps the cover once it has a listener, and stops as soon as an activity has
        // been started.
        assertTrue("no serial form", idleUntil(() -> {
            View cover = page.findViewById(R.id.image_small);
            if (cover != null && cover.hasOnClickListeners()) cover.performClick();
            return (edit[0] = shadowOf(app).getNextStartedActivity()) != null;
        }));
        assertEquals(CreateMovieSerialActivity.class.getName(), edit[0].getComponent().getClassName());
        Activity form = Robolectric.buildActivity(CreateMovieSerialActivity.class, edit[0]).setup().get();
        // The form is filled from the stored serial, whose title serialWith set to "Days " plus
        // the run suffix.
        assertTrue("form never loaded", idleUntil(() -> ("Days " + run).equals(((EditText) form.findViewById(R.id.et_title)).getText().toString())));

        assertTrue(form.findViewById(R.id.ll_movie).performClick());
        Intent[] chooser = new Intent[1];
        assertTrue(idleUntil(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null));
        Activity choose = Robolectric.buildActivity(ChooseMovieVideoActivity.class, chooser[0]).setup().get();
        RecyclerView videos = choose.findViewById(R.id.recyclerView);
        assertTrue("videos never listed", idleUntil(() -> findText(videos, "00:12") != null));
        itemOf(videos, "00:12").performClick();
        assertTrue(idleUntil(choose::isFinishing));
        shadowOf(form).receiveResult(chooser[0], Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(cove.getName(), ((TextView) form.findViewById(R.id.tv_movie)).getText().toString());

        // the changed video is not dropped unasked
        form.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The dialog's confirm label identifies it as the save-before-quitting prompt.
        assertEquals(app.getString(R.string.movie_is_quit_after_save_sure), ((TextView) ask.findViewById(R.id.tv_confirm)).getText().toString());
        assertFalse(form.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp") // the serial page lists its movies below its header
    public void serialPageListsItsMoviesAndTheSortedOrderIsKept() throws Exception {
        // Stored with group_index 1, 2 and 3 for Dawn, Noon and Dusk.
        String group = serialWith("Dawn", "Noon", "Dusk");
        FragmentActivity page = openSerialPage(group);
        MovieSerialItemManageListFragment list = listOf(page);
        // the author's list shows the newest first
        assertTrue("list never showed", idleUntil(() -> titles(list).equals(Arrays.asList("Dusk", "Noon", "Dawn"))));

        // The sort action sits in the list fragment's own view.
        assertTrue(list.getView().findViewById(R.id.tv_sort).performClick());
        Intent sortIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieSortActivity.class.getName(), sortIntent.getComponent().getClassName());
        FragmentActivity sort = Robolectric.buildActivity(MovieSortActivity.class, sortIntent).setup().get();
        MovieDragSortFragment drag = (MovieDragSortFragment) sort.getSupportFragmentManager().findFragmentById(R.id.sort_container);
        // The sort screen lists by ascending group_index, the reverse of the serial page.
        assertTrue("sort list never showed", idleUntil(() -> titles(drag).equals(Arrays.asList("Dawn", "Noon", "Dusk"))));

        // drag the first movie down to the end, one place at a time as the drag does
        RecyclerView rv = drag.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Read by reflection; getDeclaredField finds only fields declared on the fragment's own
        // class, not on its superclasses.
        ItemTouchHelper.Callback drags = field(drag, "recyclerViewItemTouchHelper");
        // Moving 0 to 1 gives Noon, Dawn, Dusk; then moving 1 to 2 gives Noon, Dusk, Dawn.
        assertTrue(drags.onMove(rv, holder(rv, 0), holder(rv, 1)));
        // The holder at position 2 can be null until the list lays out again after the first move.
        assertTrue(idleUntil(() -> holder(rv, 2) != null));
        assertTrue(drags.onMove(rv, holder(rv, 1), holder(rv, 2)));
        assertTrue(idleUntil(() -> titles(drag).equals(Arrays.asList("Noon", "Dusk", "Dawn"))));
        TextView confirm = ((TextActionTitleBar) sort.findViewById(R.id.title_bar)).getTextActionView();
        // The title bar's text action is checked by its label before its frame is tapped.
        assertEquals("确认", confirm.getText().toString());
        assertTrue(((View) confirm.getParent()).performClick()); // the action takes taps on its frame
        assertTrue("sort never saved", idleUntil(sort::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sort).getResultCode());
        synchronized (server) {
            // Each single's group_index must now follow Noon, Dusk, Dawn; for example group_index
            // 2 picks index 1, "Dusk".
            for (Map<String, Object> m : Call.where(server.getStore().list("movie_singles"), "group_id", group)) {
                assertEquals(m.get("title"), Arrays.asList("Noon", "Dusk", "Dawn").get((Integer) m.get("group_index") - 1));
            }
        }

        // back on the serial page the list is loaded again in the kept order
        shadowOf(page).receiveResult(sortIntent, Activity.RESULT_OK, null);
        // Newest first by the new indexes: Dawn (3), Dusk (2), Noon (1).
        assertTrue(idleUntil(() -> titles(list).equals(Arrays.asList("Dawn", "Dusk", "Noon"))));
    }

    @Test
    public void theSerialsVideoPlaysFullScreenFromItsPageAndSkipClosesIt() throws Exception {
        String group = serialWith("Dawn", "Noon");
        synchronized (server) {
            // Gives the serial a cover video, which is what the play button and the video screen's
            // extra are checked against.
            Call.where(server.getStore().list("movie_groups"), "group_id", group).get(0).put("video_url", "video/trailer" + run + ".mp4");
        }
        // a reader's serial page
        MovieSerialActivity.read(new ContextProxy(app), group, false);
        FragmentActivity page = Robolectric.buildActivity(MovieSerialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Polls until the play button exists, is visible and has a listener, since all three come
        // after the page has loaded.
        assertTrue("no play button", idleUntil(() -> page.findViewById(R.id.img_play) != null
                && page.findViewById(R.id.img_play).getVisibility() == View.VISIBLE && page.findViewById(R.id.img_play).hasOnClickListeners()));
        assertTrue(page.findViewById(R.id.img_play).performClick());
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieSerialVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("video/trailer" + run + ".mp4", play.getStringExtra("video_url"));
        Activity video = Robolectric.buildActivity(MovieSerialVideoActivity.class, play).setup().get();
        // One idle lets the video screen's posted work run before skip is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.findViewById(R.id.sdv_skip).performClick());
        assertTrue(idleUntil(video::isFinishing));
    }

    @Test
    public void aSerialWithOneMovieHasNothingToSort() throws Exception {
        FragmentActivity page = openSerialPage(serialWith("Alone"));
        MovieSerialItemManageListFragment list = listOf(page);
        assertTrue(idleUntil(() -> titles(list).equals(Arrays.asList("Alone"))));
        assertTrue(list.getView().findViewById(R.id.tv_sort).performClick());
        assertEquals(app.getString(R.string.serials_has_only_one), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // No sort screen was started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aNewMovieSavedAsDraftTwiceStaysOneSingleOfItsSerialAndIsPublished() throws Exception {
        String group = serialWith("Dawn");
        // newMovieOf leaves the editor at its first scene with the finish button on screen.
        FragmentActivity editor = newMovieOf(group);
        View finish = editor.findViewById(R.id.iv_finish);
        saveAsDraft(editor, "Harbour");
        // Store order for the group: the new single comes before Dawn.
        assertEquals(Arrays.asList("Harbour", "Dawn"), singleTitles(group));

        // 继续编辑, and the same movie saved again under a new title
        goOnEditing(editor);
        saveAsDraft(editor, "Harbour Bay");
        // Still two singles after the second save, so the second draft updated the same single
        // rather than adding another.
        assertEquals(Arrays.asList("Harbour Bay", "Dawn"), singleTitles(group));

        // 继续编辑 again, and the publish page's 发布 publishes that single and opens its share page
        goOnEditing(editor);
        tap(finish);
        View[] publish = new View[1];
        assertTrue("publish is off screen", idleUntil(() -> publishPage(editor) != null && publishPage(editor).isVisible()
                && inWindow(publish[0] = publishPage(editor).getView().findViewById(R.id.tv_publish_official))));
        tap(publish[0]);
        Intent[] share = new Intent[1];
        // On failure the message carries the latest toast, which shows why publishing stopped.
        assertTrue("never published: " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> (share[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(MovieShareActivity.class.getName(), share[0].getComponent().getClassName());
        synchronized (server) {
            Map<String, Object> single = Call.where(server.getStore().list("movie_singles"), "title", "Harbour Bay").get(0);
            assertEquals(group, single.get("group_id"));
            // is_public 1 marks the single as published.
            assertEquals(1, single.get("is_public"));
        }
        assertEquals(Arrays.asList("Harbour Bay", "Dawn"), singleTitles(group));
    }

    @Test
    public void aNewPaidMovieShortOfTheConditionsCannotBePublished() throws Exception {
        String group = serialWith("Dawn");
        synchronized (server) {
            // purchase_type 1 on the serial and a single word_num condition with min 500 are what
            // the publish page's check is expected to find unmet.
            Call.where(server.getStore().list("movie_groups"), "group_id", group).get(0).put("purchase_type", 1);
            server.getStore().list("pay_publish_conditions").clear();
            server.getStore().list("pay_publish_conditions").add(Call.map("content", "at least 500 words", "key", "word_num", "min", 500));
        }
        FragmentActivity editor = newMovieOf(group);
        tap(editor.findViewById(R.id.iv_finish));
        Fragment[] publish = new Fragment[1];
        assertTrue("no publish page", idleUntil(() -> (publish[0] = publishPage(editor)) != null && publish[0].isVisible()));
        View view = publish[0].getView();
        // the new single's check finds the serial paid and its words short: the state row shows, and publishing is off
        assertTrue("no pay state", idleUntil(() -> inWindow(view.findViewById(R.id.ll_pay_publish_state))));
        // With the condition unmet, publishing is disabled and the draft button is gone.
        assertFalse(view.findViewById(R.id.tv_publish_official).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.tv_publish_as_draft).getVisibility());
    }

    /** From the serial's page: 新增篇章, the editor's first scene (角色对话版), its first-use guide closed; the editor, its finish button on screen. */
    private FragmentActivity newMovieOf(String group) throws Exception {
        FragmentActivity page = openSerialPage(group);
        View[] add = new View[1];
        // Waits until the add button exists and lies inside the window, so a tap on it can land.
        assertTrue("no add button", idleUntil(() -> (add[0] = page.findViewById(R.id.btn_add_comic)) != null && inWindow(add[0])));
        Intent[] open = new Intent[1];
        // 新增篇章 does nothing until the serial's info has come: tapped again, as a person would
        assertTrue("no movie editor", idleUntil(() -> {
            tap(add[0]);
            return (open[0] = shadowOf(app).getNextStartedActivity()) != null;
        }));
        assertEquals(MovieActivity.class.getName(), open[0].getComponent().getClassName());
        // The editor is built from the intent the serial page started.
        FragmentActivity editor = Robolectric.buildActivity(MovieActivity.class, open[0]).setup().get();

        // the first scene, 角色对话版; then the finish button opens the publish page
        RecyclerView tiles = editor.findViewById(R.id.recycler_view);
        String dialogue = app.getString(R.string.movie_scene_dialogue);
        // they show once the editor has loaded the new movie from the back end (it took over 20 s once in the whole suite)
        assertTrue("no scene tiles", idleUntil(Duration.ofSeconds(60), () -> findText(tiles, dialogue) != null && inWindow(itemOf(tiles, dialogue))));
        // the tile ignores a tap within a second of the app's last one (TPUtil.isFastClick, process-wide)
        Thread.sleep(1100);
        tap(itemOf(tiles, dialogue));
        View finish = editor.findViewById(R.id.iv_finish);
        assertTrue("no finish button", idleUntil(() -> finish.isShown()));
        // the editor's first-use guide lies over the screen until a tap
        ViewGroup decor = (ViewGroup) editor.getWindow().getDecorView();
        // More than one decor child is taken as the guide overlay on top of the content; tapping
        // the last, topmost child closes it.
        if (decor.getChildCount() > 1) {
            tap(decor.getChildAt(decor.getChildCount() - 1));
            assertTrue("guide never closed", idleUntil(() -> decor.getChildCount() == 1));
        }
        assertTrue("finish is off screen", inWindow(finish));
        return editor;
    }

    /** From the editor: its finish button, the publish page's title typed, and 存草稿 until the saved page shows. */
    private void saveAsDraft(FragmentActivity editor, String title) throws Exception {
        tap(editor.findViewById(R.id.iv_finish));
        Fragment[] publish = new Fragment[1];
        // Waits for the publish page with its ll_save_draft block gone; after a save the test
        // waits instead for ll_publish_work to go, so these blocks tell the two states apart.
        assertTrue("no publish page", idleUntil(() -> (publish[0] = publishPage(editor)) != null && publish[0].isVisible()
                && publish[0].getView().findViewById(R.id.ll_save_draft).getVisibility() == View.GONE));
        View view = publish[0].getView();
        assertTrue("the title is off screen", inWindow(view.findViewById(R.id.ll_title)));
        tap(view.findViewById(R.id.ll_title));
        Fragment[] input = new Fragment[1];
        // The title input is a BottomEditTextDialog child fragment of the publish page, tagged
        // with its class name; its view must exist before its field is typed into.
        assertTrue("no title input", idleUntil(() -> (input[0] = publish[0].getChildFragmentManager().findFragmentByTag(BottomEditTextDialog.class.getName())) != null
                && input[0].getView() != null));
        ((EditText) input[0].getView().findViewById(R.id.et_input)).setText(title);
        tap(input[0].getView().findViewById(R.id.iv_done));
        TextView shown = view.findViewById(R.id.tv_title);
        // The typed title shows on the page, so done applied it.
        assertTrue(idleUntil(() -> title.equals(shown.getText().toString()) && inWindow(shown)));
        View draft = view.findViewById(R.id.tv_publish_as_draft);
        assertTrue("draft is off screen", inWindow(draft));
        tap(draft);
        // ll_publish_work going away is taken as the draft having been saved; on timeout the
        // latest toast is printed.
        assertTrue("never saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> view.findViewById(R.id.ll_publish_work).getVisibility() == View.GONE));
    }

    /** The saved page's 继续编辑, back to the editor with its finish button. */
    private void goOnEditing(FragmentActivity editor) throws Exception {
        // The saved page's button that returns to editing.
        View goOn = publishPage(editor).getView().findViewById(R.id.tv_go_on);
        assertTrue("no 继续编辑", idleUntil(() -> inWindow(goOn)));
        tap(goOn);
        assertTrue("never back in the editor", idleUntil(() -> inWindow(editor.findViewById(R.id.iv_finish))));
    }

    private static Fragment publishPage(FragmentActivity editor) {
        // The publish page is found by its class-name tag; null until the editor has added it.
        return editor.getSupportFragmentManager().findFragmentByTag(PublishMovieFragment.class.getName());
    }

    /**
     * Titles of the group's singles in store order, copied under the lock so the list can be
     * compared outside it.
     */
    private List<Object> singleTitles(String group) {
        List<Object> titles = new ArrayList<>();
        synchronized (server) {
            for (Map<String, Object> m : Call.where(server.getStore().list("movie_singles"), "group_id", group)) titles.add(m.get("title"));
        }
        return titles;
    }

    private Activity openCreate() throws Exception {
        // The static launcher starts the form through the app, and the form is built from that
        // recorded intent.
        CreateMovieSerialActivity.createMovieSerial(app);
        Activity create = Robolectric.buildActivity(CreateMovieSerialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View hint = create.findViewById(R.id.tv_tags_hint);
        // The form counts as loaded once its tag block shows; with no tags chosen yet, its hint is
        // showing.
        assertTrue("form never loaded", idleUntil(() -> create.findViewById(R.id.ll_tag).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, hint.getVisibility());
        return create;
    }

    /** Opens the tag picker, taps the named tags and closes it. */
    private void chooseTags(Activity create, String... names) throws Exception {
        // The form's tag row; its last child opens the picker.
        ViewGroup tagRow = create.findViewById(R.id.taglayout_tags);
        // the form's rows are laid out on the frame after the form is shown
        assertTrue("the tag row is off screen", idleUntil(() -> inWindow(tagRow.getChildAt(tagRow.getChildCount() - 1))));
        assertTrue(tagRow.getChildAt(tagRow.getChildCount() - 1).performClick()); // the row's cover takes the taps
        Dialog[] shownPicker = new Dialog[1];
        assertTrue("no tag picker", idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof SelectTagDialog && d.isShowing()) shownPicker[0] = d;
            }
            return shownPicker[0] != null;
        }));
        Dialog picker = shownPicker[0];
        RecyclerView tags = picker.findViewById(R.id.rv_tags);
        // Loaded means the picker has rows and the first wanted tag can be reached with
        // scrolledTo.
        boolean loaded = idleUntil(() -> tags.getChildCount() > 0 && scrolledTo(tags, names[0]) != null);
        // The failure message prints the row count, adapter count, latest toast and list height to
        // show why no tags appeared.
        assertTrue("no tags " + tags.getChildCount() + " " + tags.getAdapter().getItemCount() + " " + ShadowToast.getTextOfLatestToast() + " " + tags.getHeight(), loaded);
        for (String n : names) {
            assertTrue(scrolledTo(tags, n).performClick());
        }
        // Tapping the dialog's root view closes the picker.
        assertTrue(picker.findViewById(R.id.root_view).performClick());
        Dialog shown = picker;
        assertTrue(idleUntil(() -> !shown.isShowing()));
        ViewGroup chosen = create.findViewById(R.id.taglayout_tags);
        for (String n : names) {
            // Each chosen name must now appear as a tag in the form's row.
            assertNotNull("tag not shown: " + n, findText(chosen, n));
        }
    }

    /** The device's media store, as much of it as the app queries: video rows (_id, _data, duration, mime_type, _size, _display_name). */
    public static class VideoStore extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and every test; tests clear it before
         * adding their rows.
         */
        public static final List<Object[]> rows = new ArrayList<>();
        /**
         * Column order is also the index layout of each row array in rows.
         */
        private static final String[] COLUMNS = {"_id", "_data", "duration", "mime_type", "_size", "_display_name"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A null projection returns all six columns; otherwise only the requested ones, in the
            // requested order.
            MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
            for (Object[] row : rows) {
                Object[] values = new Object[cursor.getColumnCount()];
                // Each projected column is mapped by name to its index in COLUMNS, for example a
                // projection of _display_name and duration takes row[5] then row[2]; every row is
                // returned whatever the selection and order.
                for (int i = 0; i < values.length; i++) values[i] = row[Arrays.asList(COLUMNS).indexOf(cursor.getColumnName(i))];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File writeFile(File f, String text) throws Exception {
        // Creates missing parent directories; Files.write replaces any earlier file of that name.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static View itemOf(RecyclerView list, String text) {
        View v = findText(list, text);
        assertNotNull(text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** A serial of mine with the named movies, in that order. */
    private String serialWith(String... titles) {
        // Id is "G" plus the run suffix plus the number of titles, for example run "456789" with
        // three titles gives "G4567893".
        String group = "G" + run + titles.length;
        synchronized (server) {
            // Inserted at index 0, ahead of any groups already in the store, owned by this test's
            // user with tag t1.
            server.getStore().list("movie_groups").add(0, Call.map("group_id", group, "user_id", me, "title", "Days " + run,
                    "desc", "", "tag_ids", Arrays.asList("t1" + run)));
            for (int i = 0; i < titles.length; i++) {
                // group_index counts from 1, so the titles' order is the serial's stored order;
                // each single has two scenes and is public.
                server.getStore().list("movie_singles").add(Call.map("single_id", group + "s" + i, "title", titles[i],
                        "group_id", group, "group_index", i + 1, "scene_num", 2, "is_public", 1));
            }
        }
        return group;
    }

    private FragmentActivity openSerialPage(String group) {
        // Opens the author's page for the serial; the activity is built from the intent this
        // records.
        MovieSerialActivity.edit(new ContextProxy(app), group);
        return Robolectric.buildActivity(MovieSerialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static MovieSerialItemManageListFragment listOf(FragmentActivity page) throws Exception {
        // The list is a child fragment of the content container's fragment, so it is searched in
        // that fragment's child manager.
        Fragment manage = page.getSupportFragmentManager().findFragmentById(R.id.content_container);
        MovieSerialItemManageListFragment[] list = new MovieSerialItemManageListFragment[1];
        // Polls until the list fragment is attached and has its view.
        assertTrue("no movie list", idleUntil(() -> {
            for (Fragment f : manage.getChildFragmentManager().getFragments()) {
                if (f instanceof MovieSerialItemManageListFragment && f.getView() != null) list[0] = (MovieSerialItemManageListFragment) f;
            }
            return list[0] != null;
        }));
        return list[0];
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> titles(com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment list) {
        List<String> out = new ArrayList<>();
        // No view yet gives an empty list, so polls comparing titles simply stay false.
        if (list.getView() == null) return out;
        RecyclerView rv = list.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Only attached child views are read, so rows scrolled out of the list are not counted.
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.title);
            // Rows show their title either in title or in comic_title; hidden ones are skipped.
            if (t == null) t = rv.getChildAt(i).findViewById(R.id.comic_title);
            if (t != null && t.getVisibility() == View.VISIBLE) out.add(t.getText().toString());
        }
        return out;
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // Returns null when that position is not laid out.
        return rv.findViewHolderForAdapterPosition(position);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static View findText(View v, String text) {
        // Depth-first through the tree, returning the first view whose whole text equals the given
        // text exactly.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 s by default.
        return idleUntil(Duration.ofSeconds(20), done);
    }

    private static boolean idleUntil(Duration wait, BooleanSupplier done) throws InterruptedException {
        // The deadline is on the real clock; the condition is checked before any idling, so one
        // already true returns at once.
        for (long end = System.currentTimeMillis() + wait.toMillis(); System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each pass advances the main looper by 200 ms of simulated time, then sleeps 20 ms so
            // io threads can progress; on timeout it returns false, and callers wrap it in
            // assertTrue.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
