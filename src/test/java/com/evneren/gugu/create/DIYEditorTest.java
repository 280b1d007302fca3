/*
 * Drives the page editor end to end against the stub server's store. Each test logs a new user in,
 * seeds the store directly, opens a new draft through the same callback path the app uses, then
 * taps through the editor and its publish dialog. It checks both the store's rows and uploaded
 * files and the screens that follow. Background calls post back to the main looper, so every wait
 * goes through idleUntil, which alternates checking a condition with advancing that looper.
 * Seeding and the stored and file helpers hold the server's monitor while they touch the store.
 */
package com.evneren.gugu.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicGetGroupComicsApi;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.create.activity.ComicShareActivity;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.api.CreateApi;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.views.android.dialog.CopyAndAddBlockDialog;
import com.evneren.gugu.modules.create.views.android.dialog.publish.PublishDialog;
import com.evneren.gugu.modules.create.views.android.dialog.publish.SelectSerialsActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.lidroid.xutils.exception.HttpException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * Making a comic in the page editor (CreateActivity, on the AndEngine stand-in): a new draft from the
 * back end, a first page, saved as a draft (its JSON and page image go to the file host), then
 * published into one of the user's serials picked on SelectSerialsActivity; a frame picked from the
 * storyboard menu is saved with the draft.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DIYEditorTest {
    /**
     * Comes from HostedApplication; tests seed and read its store directly instead of going
     * through the app's API.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 137 followed by the clock modulo 100,000,000, zero-padded to eight digits, so each run
     * registers an unused number: a remainder of 23456789 gives "13723456789", a remainder of 42
     * gives "13700000042".
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * Set in setUp from the registered row, and written as author_id into the serials seedSerial
     * adds, so those serials belong to the logged-in user.
     */
    private String userId;
    /**
     * The controller of the editor the last newComic call built, which tearDown destroys; it stays
     * null in a test that never opens an editor.
     */
    private ActivityController<CreateActivity> opened;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the app's permission checks pass
        // during the test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting StartActivity and waiting until it launches its next screen lets app start-up
        // run before login.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the new user's row; the nickname is put on that row and its user_id
            // is kept for seeding.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "maker" + u.get("user_id"));
            userId = (String) u.get("user_id");
        }
        // loginByPhone runs on the io scheduler; whichever of profile or error arrives lands in
        // login[0], and the one-element array lets the lambdas write it.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // A non-null result could still be the error, so isLogin confirms the session; on failure
        // the message shows what came back.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /** As on a device, the editor is gone before the next one opens (its controllers listen on the app-wide event bus). */
    @After
    public void tearDown() {
        // Null when the test failed or ended before reaching newComic.
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    @Test
    public void draftIsSavedThenPublishedIntoTheChosenSerial() throws Exception {
        // Two serials, so picking the one at list position 2 can be told apart from position 1.
        String autumn = seedSerial("Autumn Diary");
        String winter = seedSerial("Winter Road");
        CreateActivity editor = newComic();
        int id = editor.getComicId();
        PublishDialog publish = finishPage(editor);

        ((EditText) publish.findViewById(R.id.publish_title)).setText("Rainy Tuesday");
        // performClick returns true only when a click listener ran, so each such assert also
        // proves the control is wired.
        assertTrue(publish.findViewById(R.id.tv_publish_as_draft).performClick());
        // A new draft's data_json reads "tmp" in the store; any other value means the save reached
        // the back end.
        assertTrue("the draft was never saved", idleUntil(() -> !"tmp".equals(stored(id).get("data_json"))));
        Map<String, Object> draft = stored(id);
        assertEquals("Rainy Tuesday", draft.get("title"));
        // State 0 is the draft state; after publishing the same row is expected at 1.
        assertEquals(0, draft.get("state"));
        // One page was made, so one block.
        assertEquals(1, draft.get("block_count"));
        // data_json now names an uploaded file; file() reads it back as UTF-8 to find the title
        // inside the comic JSON.
        String json = file((String) draft.get("data_json"));
        assertTrue(json, json.contains("\"title\":\"Rainy Tuesday\""));
        assertNotNull("the page image was not uploaded", server.getStore().files.get((String) draft.get("title_image")));
        // Waits for the dialog to show its save-draft panel before going back to editing.
        assertTrue(idleUntil(() -> publish.llSaveDraft.getVisibility() == View.VISIBLE));

        // go on editing, then finish again and publish into the second serial
        assertTrue(publish.findViewById(R.id.tv_go_on).performClick());
        // Finishing again captures the page once more and shows the publish dialog, whose serial
        // field is set below.
        PublishDialog again = finishPage(editor);
        // openSerials only peeks the for-result request, so it is still queued for
        // getNextStartedActivityForResult further down.
        SelectSerialsActivity picker = openSerials(editor, again);
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // a head row to create a serial, then the user's two serials
        assertTrue("the serials never showed", idleUntil(() -> list.getAdapter().getItemCount() == 3
                && list.findViewHolderForAdapterPosition(2) != null));
        // Position 0 is the create row, so the seeded serials follow from position 1 in the order
        // they were added.
        assertEquals("Autumn Diary", title(list, 1));
        assertEquals("Winter Road", title(list, 2));
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.performClick());
        // Tapping a serial sets the picker's result and finishes it at once.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between activities: the request is taken off the
        // editor's queue, and the picker's code and intent are fed back by hand, which runs the
        // editor's onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The dialog's serial field now shows the picked serial's title.
        assertEquals("Winter Road", ((TextView) again.findViewById(R.id.tv_serials)).getText().toString());

        // Publishing closes the editor; waiting on isFinishing covers the publish call and its
        // upload.
        assertTrue(again.findViewById(R.id.tv_publish_official).performClick());
        assertTrue("the editor never closed", idleUntil(editor::isFinishing));
        // The row moved into the second serial and its state went from 0 to 1.
        assertEquals(winter, stored(id).get("group_id"));
        assertEquals(1, stored(id).get("state"));
        // the serial's list (as the serial's page reads it) now holds the comic; the other serial none
        assertEquals("[" + id + ":Rainy Tuesday]", groupComics(editor, winter));
        assertEquals("[]", groupComics(editor, autumn));
        // the published comic goes on to the share screen
        Intent next;
        // The editor may start other screens before the share screen, so they are skipped in
        // order; next ends null if the queue empties first.
        do {
            next = shadowOf(editor).getNextStartedActivity();
        } while (next != null && !ComicShareActivity.class.getName().equals(next.getComponent().getClassName()));
        assertNotNull("the share screen never opened", next);
        // The share screen receives the published comic as a serializable extra under this key.
        Comics shared = (Comics) next.getSerializableExtra("KEY_SHARE_COMIC_MODEL");
        assertEquals("Rainy Tuesday", shared.getTitle());
        assertEquals(winter, shared.getGroup_id());
    }

    @Test
    public void emptyTitleIsRefusedAndWithoutSerialsThePickerOffersToCreateOne() throws Exception {
        CreateActivity editor = newComic();
        int id = editor.getComicId();
        PublishDialog publish = finishPage(editor);

        ((EditText) publish.findViewById(R.id.publish_title)).setText("");
        // Five looper rounds give the refusal time to post its toast; the wait's result is ignored
        // because the condition is always false.
        assertTrue(publish.findViewById(R.id.tv_publish_official).performClick());
        idleUntil(() -> false, 5);
        assertEquals(app.getString(R.string.create_comic_title_null), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Still "tmp": the refused publish never wrote the draft.
        assertEquals("tmp", stored(id).get("data_json"));
        assertTrue(publish.isShowing());

        // the user has no serial: the picker's list shows the "create a serial" prompt, which opens serial creation
        SelectSerialsActivity picker = openSerials(editor, publish);
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // With no serials the list holds a single ComicLoadingWidget instead of serial rows; the
        // wait lasts until it reaches state 2 before its text is tapped.
        assertTrue(idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0) instanceof ComicLoadingWidget
                && ((ComicLoadingWidget) list.getChildAt(0)).getCurrentState() == 2));
        assertTrue(list.getChildAt(0).findViewById(R.id.tv_loading).performClick());
        // The tap starts CreateComicSerialActivity from the picker.
        assertEquals(CreateComicSerialActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFrameFromTheStoryboardMenuIsSavedWithTheDraft() throws Exception {
        // The last six digits of the clock keep this run's package, direction and file names apart
        // from other rows in the store: a clock ending in 4217305 gives "217305".
        String n = String.valueOf(System.nanoTime() % 1_000_000L);
        int packagePosition;
        synchronized (server) {
            server.getStore().list("storyboard_packages").add(Call.map("package_id", "pk-" + n, "name", "Panels " + n, "title_image", "app/storyboard/pk.png"));
            // the package list starts with "recently used"
            packagePosition = server.getStore().list("storyboard_packages").size();
            // Two directions of the package; the test picks the second, "rd", and checks that "sq"
            // stays out of the draft.
            String[] directions = {"sq", "rd"};
            for (String d : directions) {
                server.getStore().list("storyboard_directions").add(Call.map("direction_id", d + "-" + n, "package_id", "pk-" + n,
                        "title", d + " " + n, "title_thumb", "app/storyboard/" + d + ".png"));
                // Each direction gets three images on the file host, a plain one and its _mask and
                // _clip variants, named as the frame row below refers to them.
                for (String part : new String[]{"", "_mask", "_clip"}) {
                    server.getStore().files.put("app/storyboard/" + d + part + "_" + n + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
                }
                // One frame per direction: its id is the direction prefix with a 1, e.g.
                // "rd1-217305", and data_img1 to data_img3 name the three files put above.
                server.getStore().list("storyboard_res").add(Call.map("id", d + "1-" + n, "direction_id", d + "-" + n, "title", d + " " + n,
                        "line_type", 2, "data_img1", "app/storyboard/" + d + "_" + n + ".png",
                        "data_img2", "app/storyboard/" + d + "_mask_" + n + ".png", "data_img3", "app/storyboard/" + d + "_clip_" + n + ".png"));
            }
        }
        CreateActivity editor = newComic();
        int id = editor.getComicId();

        // the menu bar's storyboard entry lists the packages; the package lists its directions
        RecyclerView bar = editor.findViewById(R.id.recyclerViewBaseMenu);
        // The editor's base menu bar has six entries once its adapter is filled.
        assertTrue(idleUntil(() -> bar.getAdapter().getItemCount() == 6));
        // the bar scrolls sideways to its fourth entry
        bar.scrollToPosition(3);
        assertTrue(idleUntil(() -> bar.findViewHolderForAdapterPosition(3) != null));
        assertTrue(bar.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.create_menu_item).performClick());
        RecyclerView packages = editor.findViewById(R.id.recyclerViewPackageList);
        assertTrue("the storyboard packages never showed", idleUntil(() -> packages.getAdapter() != null
                && packages.getAdapter().getItemCount() > packagePosition));
        // Same scroll-then-wait step, for the seeded package's position.
        packages.scrollToPosition(packagePosition);
        assertTrue(idleUntil(() -> packages.findViewHolderForAdapterPosition(packagePosition) != null));
        assertTrue(packages.findViewHolderForAdapterPosition(packagePosition).itemView.performClick());
        RecyclerView directions = editor.findViewById(R.id.recyclerViewPackageResList);
        // Exactly the two directions seeded for this package.
        assertTrue("the directions never showed", idleUntil(() -> directions.getAdapter().getItemCount() == 2));
        directions.scrollToPosition(1);
        assertTrue(idleUntil(() -> directions.findViewHolderForAdapterPosition(1) != null));

        // the second direction's frame goes on the page and is saved with the draft
        assertTrue(directions.findViewHolderForAdapterPosition(1).itemView.performClick());
        PublishDialog publish = finishPage(editor);
        ((EditText) publish.findViewById(R.id.publish_title)).setText("Framed " + n);
        assertTrue(publish.findViewById(R.id.tv_publish_as_draft).performClick());
        assertTrue("the draft was never saved", idleUntil(() -> !"tmp".equals(stored(id).get("data_json"))));
        String json = file((String) stored(id).get("data_json"));
        // The draft JSON names the chosen direction and its mask file; the absence of "sq-" plus
        // the suffix shows only the tapped frame went on the page.
        assertTrue(json, json.contains("rd-" + n));
        assertTrue(json, json.contains("app/storyboard/rd_mask_" + n + ".png"));
        assertTrue(json, !json.contains("sq-" + n));
    }

    /** A serial of the logged-in user in the back end; returns its id. */
    private String seedSerial(String title) {
        synchronized (server) {
            // newId gives the serial's group_id, which callers compare to the comic row's group_id
            // after publishing.
            String id = server.getStore().newId();
            server.getStore().list("comic_groups").add(Call.map("group_id", id, "title", title, "cover", "",
                    "author_id", userId, "created", "1700000000"));
            return id;
        }
    }

    /** A new draft from the back end opened in the editor, as the create tab's "new comic" does. */
    private CreateActivity newComic() throws Exception {
        // A bare Activity serves as the callback's context and as the one CreateActivity.open
        // starts from, so the launch intent can be read off its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] made = new boolean[1];
        CreateApi.createNewDraft(new SingleTypeCallback<Comics>(home) {
            @Override
            public void onSuccess(Comics data) {
                // The draft is registered with UserDraftManager before the editor opens on its id,
                // title and data_json.
                UserDraftManager.getInstance().updateComic(data);
                CreateActivity.open(home, data.getId(), data.getTitle(), data.getData_json(), false);
                made[0] = true;
            }

            @Override
            public void onFail(String msg) {
                // Fails the test with the back end's message.
                throw new AssertionError(msg);
            }
        });
        assertTrue("the draft was never made", idleUntil(() -> made[0]));
        // Robolectric records the start instead of launching it, so the intent is taken off home's
        // queue and the editor is built from it.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), started.getComponent().getClassName());
        // Kept in opened so tearDown destroys this editor before another test opens one.
        opened = Robolectric.buildActivity(CreateActivity.class, started).setup();
        CreateActivity editor = opened.get();
        // a new comic asks for its first page's size
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CopyAndAddBlockDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Thread.sleep(1100); // the dialog ignores taps within a second of the last (TPUtil.isFastClick)
        // Picks the small size for the first page.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewAddNewSmall).performClick());
        return editor;
    }

    /** Taps the editor's finish: the page is captured and uploaded, then the publish screen shows. */
    private PublishDialog finishPage(CreateActivity editor) throws Exception {
        // Five looper rounds first, so work queued by the previous step settles before finish is
        // tapped.
        idleUntil(() -> false, 5);
        assertTrue(editor.findViewById(R.id.tv_create_finish).performClick());
        assertTrue("the publish screen never showed", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PublishDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // The wait above checked the type, so this cast holds.
        return (PublishDialog) ShadowDialog.getLatestDialog();
    }

    private SelectSerialsActivity openSerials(CreateActivity editor, Dialog publish) {
        // Taps the serial field, checks that the editor asked for SelectSerialsActivity with its
        // request code, and builds the picker from that same intent.
        assertTrue(publish.findViewById(R.id.publish_select_serials).performClick());
        ShadowActivity.IntentForResult request = shadowOf(editor).peekNextStartedActivityForResult();
        assertEquals(SelectSerialsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(SelectSerialsActivity.REQUEST_CODE_SERIALS, request.requestCode);
        return Robolectric.buildActivity(SelectSerialsActivity.class, request.intent).setup().get();
    }

    private static String title(RecyclerView list, int position) {
        // Assumes a holder is bound at that position; callers wait for that first, or this throws
        // a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_plan_title)).getText().toString();
    }

    /** The serial's comics through the app's own serial list call. */
    private String groupComics(Activity from, String groupId) throws Exception {
        List<String> out = new ArrayList<>();
        boolean[] done = new boolean[1];
        // Each comic becomes "id:title", so the list's toString gives e.g. "[42:Rainy Tuesday]",
        // or "[]" when the serial holds none.
        new ComicGetGroupComicsApi(from).getGroupComics(groupId, "1", "20", "0", new ComicGetGroupComicsApi.IUserGroupComicsCallback() {
            @Override
            public void onUserComicSuccess(List<comics> result) {
                for (comics c : result) {
                    out.add(c.getId() + ":" + c.getTitle());
                }
                done[0] = true;
            }

            @Override
            public void onUserComicFailure(HttpException error, String strMsg) {
                // Fails the test with the back end's message.
                throw new AssertionError(strMsg);
            }
        });
        assertTrue(idleUntil(() -> done[0]));
        return out.toString();
    }

    private Map<String, Object> stored(int id) {
        synchronized (server) {
            // Call.where filters the comics table on id; get(0) throws when no row matches, which
            // fails the test.
            return Call.where(server.getStore().list("comics"), "id", id).get(0);
        }
    }

    private String file(String key) {
        synchronized (server) {
            // Asserts that the key exists before decoding its bytes as UTF-8.
            byte[] b = server.getStore().files.get(key);
            assertNotNull("no file " + key, b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    /** Background work posts back to the main looper: let it run until done, for at most 20 s. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 20 s of wall-clock time: each round checks, then advances the main looper's clock
        // by 200 ms so posted and delayed callbacks run, then sleeps 20 ms so background threads
        // can post more.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the deadline, so a condition met in the final round still counts.
        return done.getAsBoolean();
    }

    /** Background work posts back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The rounds count bounds the wait instead of a clock: 5 rounds advance the looper by 1 s
        // in all, and with an always-false supplier it simply runs all of them.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
