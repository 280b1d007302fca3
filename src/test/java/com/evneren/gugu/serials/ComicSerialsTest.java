/*
 * Robolectric tests drive a logged-in author's comic-serial screens against an in-process stub
 * server, then check what the server's store holds. For each test, setUp registers a user under a
 * clock-derived phone, adds three tags if they are missing and logs in. The seed helpers then
 * write serials and comics straight into the store. Screens are opened by calling the app's static
 * openers from a bare Activity and building the Intent that call started; results are carried back
 * between screens by hand with receiveResult. Asynchronous work is waited out with idle and
 * idleUntil, which advance the main looper and briefly sleep so background threads can post back.
 */
package com.evneren.gugu.serials;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;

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
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelSearchOutActivity;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.evneren.gugu.modules.serials.ComicAddGroupActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.serials.SerialsDragActivity;
import com.evneren.gugu.modules.serials.controller.EditSerialsTitleController;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Comic serials of a logged-in author: create, edit, the serial page and its order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComicSerialsTest {
    /**
     * Every read or write of this server's store in the class holds the server's monitor, because
     * requests from the app reach it from background threads.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * For example, a microsecond count ending in 12345678 gives 13912345678, which has eleven
     * digits; its substring(7), used later in titles, is 5678.
     */
    private final String phone = String.format("139%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock

    /**
     * Runs before each test, so every test gets a freshly registered and logged-in user.
     */
    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no screen stops at a runtime
        // permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the launch screen once and waits until it starts its next activity, so start-up
        // work has finished before the user is registered.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registers a new user under this run's phone, then names it author plus its user id;
            // the search test looks for exactly that nickname.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "author" + u.get("user_id"));
            for (String[] tag : new String[][]{{"31", "Fantasy"}, {"32", "Comedy"}, {"33", "Mystery"}}) {
                // Each of tags 31 to 33 is added only when no row with its id exists, so repeated
                // setUp runs do not duplicate them; the tests pick tags by these names and check
                // these ids.
                if (Call.where(server.getStore().list("tags"), "tag_id", tag[0]).isEmpty()) {
                    server.getStore().list("tags").add(Call.map("tag_id", tag[0], "tag_name", tag[1]));
                }
            }
        }
        // A one-slot array lets the lambdas record the outcome: the profile on success or the
        // Throwable on failure, so the wait below ends either way.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // If the app does not count as logged in, the message shows whatever came back, profile or
        // error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void createdSerialIsStoredWithItsTitleIntroAndTagsAndFoundBySearch() throws Exception {
        // The phone's last four digits keep the title apart from serials of other runs;
        // 13912345678 gives Moon Bay5678.
        String name = "Moon Bay" + phone.substring(7);
        Activity create = openCreate();
        ((EditText) create.findViewById(R.id.et_title)).setText(name);
        ((EditText) create.findViewById(R.id.et_intro)).setText("A lighthouse keeper and a cat");
        pickTags(create, "Fantasy", "Mystery");

        // The button must lie inside the window, not merely exist, before it is tapped.
        assertTrue("next is off screen", inWindow(create.findViewById(R.id.btn_next)));
        assertTrue(create.findViewById(R.id.btn_next).performClick());
        // Saving finishes the screen, so waiting for isFinishing waits for the save to complete.
        assertTrue("never saved", idleUntil(create::isFinishing));
        Map<String, Object> g = mySerials().get(0);
        assertEquals(name, g.get("name"));
        assertEquals("A lighthouse keeper and a cat", g.get("summary"));
        // Picked tags are stored as their ids, each followed by a comma: Fantasy 31 and Mystery 33
        // give 31,33, with a trailing comma.
        assertEquals("31,33,", g.get("tags"));
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The result handed back to the opener carries the new serial's store id.
        assertEquals(g.get("group_id"), shadowOf(create).getResultIntent().getStringExtra("extra_serial_id"));

        // the new serial is found by its title, with its author
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The search opener needs a context to start from; the Intent it starts is taken from the
        // bare activity and built into SearchActivity.
        SearchActivity.searchAllType(new ContextProxy(from), null, name);
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View results = search.getWindow().getDecorView();
        // The results must show both the title and the author nickname set in setUp, author
        // followed by the user id.
        assertTrue("not found", idleUntil(() -> shown(results, name) && shown(results, "author" + SettingsManagement.getUserId())));
    }

    @Test
    public void serialWithoutTitleOrTagIsRefused() throws Exception {
        Activity create = openCreate();
        pickTags(create, "Comedy");
        assertTrue(create.findViewById(R.id.btn_next).performClick());
        // Five rounds advance the main looper by one second in all, giving the refusal time to
        // toast.
        idle(5);
        // among the toasts shown: a screen left running by an earlier test may toast after it
        assertTrue(ShadowToast.showedToast(app.getString(R.string.fragment_create_movie_toast_title)));

        Activity noTag = openCreate();
        ((EditText) noTag.findViewById(R.id.et_title)).setText("No Tags");
        assertTrue(noTag.findViewById(R.id.btn_next).performClick());
        idle(5);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.fragment_create_movie_toast_tag)));
        // Neither refused screen wrote a row, and the user is new, so the user's serial list is
        // empty.
        assertTrue(mySerials().isEmpty());
    }

    @Test
    public void editedTitleAndIntroAreSaved() throws Exception {
        // The seeded row carries tag 32; the ArtSerialInfo handed to the editor repeats the title,
        // intro and that tag, and the editor opens with its title as the next check shows.
        String id = seedSerial("Old Title", "old intro");
        ArtSerialInfo serial = new ArtSerialInfo();
        serial.groupId = id;
        serial.groupTitle = "Old Title";
        serial.groupDesc = "old intro";
        Tag tag = new Tag();
        tag.id = "32";
        tag.name = "Comedy";
        serial.tags = new ArrayList<>(Arrays.asList(tag));
        Activity edit = openEdit(serial);
        EditText title = edit.findViewById(R.id.et_title);
        assertEquals("Old Title", title.getText().toString());
        title.setText("New Title");
        ((EditText) edit.findViewById(R.id.et_intro)).setText("new intro");

        assertTrue(edit.findViewById(R.id.btn_next).performClick());
        assertTrue(idleUntil(edit::isFinishing));
        Map<String, Object> g = mySerials().get(0);
        assertEquals("New Title", g.get("name"));
        assertEquals("new intro", g.get("summary"));
        // The tag passed in is kept and saved again as 32, with a trailing comma.
        assertEquals("32,", g.get("tags"));
    }

    @Test
    public void aStoredTitleLongerThanTheLimitOpensCutToTwelveCharacters() throws Exception {
        // The seeded title has 18 characters; opened in the editor, only its first 12 remain,
        // which gives Lighthouse K.
        String id = seedSerial("Lighthouse Keepers", "old intro");
        ArtSerialInfo serial = new ArtSerialInfo();
        serial.groupId = id;
        serial.groupTitle = "Lighthouse Keepers";
        serial.groupDesc = "old intro";
        Activity edit = openEdit(serial);
        assertEquals("Lighthouse K", ((EditText) edit.findViewById(R.id.et_title)).getText().toString());
        // and the rest of the serial is filled in after it
        assertEquals("old intro", ((EditText) edit.findViewById(R.id.et_intro)).getText().toString());
    }

    @Test
    public void leavingAnUnchangedSerialWithoutTagsClosesTheEditor() throws Exception {
        // No tags are passed and nothing is edited, so a back press finishes the editor at once
        // without asking.
        String id = seedSerial("Sea Wall", "x");
        ArtSerialInfo serial = new ArtSerialInfo();
        serial.groupId = id;
        serial.groupTitle = "Sea Wall";
        serial.groupDesc = "x";
        Activity edit = openEdit(serial);
        edit.onBackPressed();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void authorEditsTheSerialFromItsPageAfterPickingTagsAgain() throws Exception {
        // One comic is seeded so the serial page has a row to wait for before its header is
        // checked.
        String id = seedSerial("Fog Harbor", "boats in the fog");
        seedComic(id, "Fog Chapter", 1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // The header's edit button and the serial title must show, with the sort bar not visible,
        // before the tap is tried.
        assertTrue(idleUntil(() -> rows(list).contains("Fog Chapter") && page.findViewById(R.id.tv_edit) != null
                && page.findViewById(R.id.tv_edit).isShown() && shown(list, "Fog Harbor")
                && page.findViewById(R.id.sort_bar_layout).getVisibility() != View.VISIBLE)); // the pinned bars lie over the header
        // the serial's own edit button, in the page's header, under a finger
        assertTrue("edit is off screen", inWindow(page.findViewById(R.id.tv_edit)));
        com.evneren.gugu.start.Shown.tap(page.findViewById(R.id.tv_edit));
        // The tap must start the add-serials screen; its Intent is then built into that screen,
        // which shows the serial's stored title and intro.
        Intent open = shadowOf(page).getNextStartedActivity();
        assertNotNull("the edit button opened nothing", open);
        assertEquals(AddSerialsActivity.class.getName(), open.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(AddSerialsActivity.class, open).setup().get();
        assertEquals("Fog Harbor", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        assertEquals("boats in the fog", ((TextView) edit.findViewById(R.id.tv_intro)).getText().toString());

        // the serial's tags are not loaded: it is refused until two are picked
        assertTrue(edit.findViewById(R.id.btn_finish).performClick());
        assertEquals(app.getString(R.string.serials_add_toast_notag), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // The title row starts the title editor; its result is fed back with receiveResult, as
        // Android would deliver it on return.
        assertTrue(edit.findViewById(R.id.title_layout).performClick());
        Intent titleIntent = shadowOf(edit).getNextStartedActivity();
        Activity titleEdit = Robolectric.buildActivity(EditTitleAndIntroActivity.class, titleIntent).setup().get();
        ((EditText) titleEdit.findViewById(R.id.editTitle)).setText("Fog Harbor Two");
        View ok = ((com.evneren.gugu.common.widget.titlebar.TextActionTitleBar) titleEdit.findViewById(R.id.title_bar)).getTextActionView();
        while (!ok.isClickable()) ok = (View) ok.getParent();
        assertTrue(ok.performClick());
        shadowOf(edit).receiveResult(titleIntent, shadowOf(titleEdit).getResultCode(), shadowOf(titleEdit).getResultIntent());
        assertEquals("Fog Harbor Two", ((TextView) edit.findViewById(R.id.title)).getText().toString());

        // The label row opens a tag dialog whose list is filled from the server; the wait needs at
        // least three rows, including both wanted tags, bound.
        assertTrue(edit.findViewById(R.id.label_layout).performClick());
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView tags = picker.findViewById(R.id.recycler_view);
        assertTrue("tags never loaded", idleUntil(() -> tags.getAdapter().getItemCount() >= 3 && scrolledTo(tags, "Fantasy") != null
                && scrolledTo(tags, "Mystery") != null));
        for (String name : new String[]{"Fantasy", "Mystery"}) {
            View tag = scrolledTo(tags, name);
            while (!tag.hasOnClickListeners()) tag = (View) tag.getParent();
            assertTrue(tag.performClick());
        }
        assertTrue(picker.findViewById(R.id.tag_cancel).performClick());
        // Closing the dialog must put the picked tags into the group_tag view before the save is
        // tried again.
        assertTrue(idleUntil(() -> shown(edit.findViewById(R.id.group_tag), "Mystery")));

        assertTrue(edit.findViewById(R.id.btn_finish).performClick());
        assertTrue("never saved", idleUntil(edit::isFinishing));
        // The serial's row is looked up by its id rather than by position.
        Map<String, Object> g = Call.where(mySerials(), "group_id", id).get(0);
        assertEquals("Fog Harbor Two", g.get("name"));
        // The intro is saved as loaded, and the tags are the two picked; here they are written
        // without the trailing comma the create screen adds.
        assertEquals("boats in the fog", g.get("summary"));
        assertEquals("31,33", g.get("tags"));
    }

    @Test
    public void titleAndIntroEditorsShowOnlyTheirOwnFieldAndReturnTheText() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // create starts the add screen with no serial attached; its Intent is built directly into
        // the screen.
        AddSerialsActivity.create(new ContextProxy(from));
        Activity add = Robolectric.buildActivity(AddSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();

        assertTrue(add.findViewById(R.id.tv_intro).performClick());
        Intent introIntent = shadowOf(add).getNextStartedActivity();
        // The intro row starts the shared editor in intro mode, where only the intro field is
        // shown.
        Activity intro = Robolectric.buildActivity(EditTitleAndIntroActivity.class, introIntent).setup().get();
        assertTrue(intro.findViewById(R.id.editIntro).isShown());
        assertTrue(!intro.findViewById(R.id.editTitle).isShown());
        ((EditText) intro.findViewById(R.id.editIntro)).setText("  a town under the sea  ");
        // Confirming trims the surrounding spaces, so two leading and two trailing spaces are
        // dropped from the text handed back.
        assertTrue(okOf(intro).performClick());
        shadowOf(add).receiveResult(introIntent, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        assertEquals("a town under the sea", ((TextView) add.findViewById(R.id.tv_intro)).getText().toString());

        assertTrue(add.findViewById(R.id.title_layout).performClick());
        Intent titleIntent = shadowOf(add).getNextStartedActivity();
        Activity title = Robolectric.buildActivity(EditTitleAndIntroActivity.class, titleIntent).setup().get();
        EditText editTitle = title.findViewById(R.id.editTitle);
        assertTrue(editTitle.isShown());
        assertTrue(!title.findViewById(R.id.editIntro).isShown());
        // a title over its 15 characters is refused whole
        editTitle.setText("Sixteen letters!");
        // Setting 16 characters leaves the field empty instead of cutting the text to 15.
        assertEquals("", editTitle.getText().toString());
        editTitle.setText("Sea Town");
        // The counter shows the title's length through the serials_add_title_count format: 8 for
        // Sea Town.
        assertEquals(app.getString(R.string.serials_add_title_count, 8),
                ((TextView) title.findViewById(R.id.textViewTitleCount)).getText().toString());
        assertTrue(okOf(title).performClick());
        shadowOf(add).receiveResult(titleIntent, shadowOf(title).getResultCode(), shadowOf(title).getResultIntent());
        assertEquals("Sea Town", ((TextView) add.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void leavingAChangedTitleAsksAndSavesIt() throws Exception {
        // a serial's title edited again, as its cover page opens the editor
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Harbor is the text the title editor opens with, as the first check after it shows.
        EditSerialsTitleController.open(from, 11, EditSerialsTitleController.class, "key_edit", "Harbor");
        Intent titleIntent = shadowOf(from).getNextStartedActivity();
        Activity title = Robolectric.buildActivity(EditTitleAndIntroActivity.class, titleIntent).setup().get();
        EditText field = title.findViewById(R.id.editTitle);
        assertEquals("Harbor", field.getText().toString());
        field.setText("Harbor Lights");
        // With the text changed, back does not finish the editor but shows a confirm dialog.
        title.onBackPressed();
        assertTrue(!title.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Confirming saves: the editor finishes with RESULT_OK and the new text under result_text.
        assertTrue(ask.findViewById(R.id.textViewConfirm).performClick());
        assertTrue(title.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(title).getResultCode());
        assertEquals("Harbor Lights", shadowOf(title).getResultIntent().getStringExtra("result_text"));
    }

    /**
     * Finds the view that takes the confirm tap: the first clickable ancestor of the title bar's
     * action text, or the text itself.
     */
    private static View okOf(Activity editor) {
        View ok = ((com.evneren.gugu.common.widget.titlebar.TextActionTitleBar) editor.findViewById(R.id.title_bar)).getTextActionView();
        while (!ok.isClickable()) ok = (View) ok.getParent();
        return ok;
    }

    @Test
    public void serialPageListsItsComicsAndTheSortScreenSavesTheOrderShown() throws Exception {
        // Comics are placed 1 to 3, and the serial is given 12 views and 3 likes so the header
        // counts can be checked.
        String id = seedSerial("Harbor Days", "");
        seedComic(id, "Chapter One", 1);
        seedComic(id, "Chapter Two", 2);
        seedComic(id, "Chapter Three", 3);
        synchronized (server) {
            Call.where(server.getStore().list("comic_groups"), "group_id", id).get(0).put("view_num", 12);
            Call.where(server.getStore().list("comic_groups"), "group_id", id).get(0).put("like_num", 3);
        }

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Waits for the serial title in the page's own title bar and for the last chapter, both
        // loaded from the server.
        assertTrue("serial never loaded", idleUntil(() -> "Harbor Days".contentEquals(((TextView) page.findViewById(R.id.fake_title_bar).findViewById(R.id.title)).getText())
                && rows(list).contains("Chapter Three")));
        // its views and likes head the page
        assertEquals("12 3", ((TextView) page.findViewById(R.id.view_and_like)).getText().toString().replaceAll("\\D+", " ").trim());
        // the author's page lists them last placed first
        assertEquals(Arrays.asList("Chapter Three", "Chapter Two", "Chapter One"), rows(list).subList(3, 6));
        // each with the day it was last updated
        assertEquals(new java.text.SimpleDateFormat("MM-dd", java.util.Locale.US).format(new java.util.Date((1796032800L + 3 * 86400L) * 1000L)),
                ((TextView) bound(list, 3).findViewById(R.id.des)).getText().toString());

        // the sort bar opens the reorder screen, last placed first
        assertTrue(page.findViewById(sortTextId(page)).performClick());
        // The sort bar's text, found through sortTextId, starts the drag screen instead of sorting
        // in place.
        Intent dragIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(SerialsDragActivity.class.getName(), dragIntent.getComponent().getClassName());
        SerialsDragActivity drag = Robolectric.buildActivity(SerialsDragActivity.class, dragIntent).setup().get();
        ListView rows = drag.findViewById(R.id.listview);
        // The drag list fills asynchronously and must hold exactly the three seeded comics.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        assertEquals("Chapter Three", title(rows, 0));
        assertEquals("Chapter One", title(rows, 2));

        // sort, then confirm: the order shown is saved, counting places down from the first row
        TextView action = ((com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView) drag.findViewById(R.id.title_bar)).getTextActionView();
        // The click is handled by the action's parent view.
        View button = (View) action.getParent();
        assertTrue(button.performClick());
        // The first tap puts the screen into sort mode and changes the action's label to the text
        // checked here; the second tap saves.
        assertEquals("确定", action.getText().toString());
        assertTrue(button.performClick());
        assertTrue("order never saved", idleUntil(drag::isFinishing));
        synchronized (server) {
            List<String> places = new ArrayList<>();
            for (Map<String, Object> m : Call.where(server.getStore().list("comics"), "group_id", id)) {
                places.add(m.get("title") + ":" + m.get("group_index"));
            }
            // Rows are read in store insertion order, One to Three. The top row, Chapter Three, is
            // saved at place 3 and the bottom row at place 1, so the unchanged order is saved
            // exactly as it was seeded.
            assertEquals("[Chapter One:1, Chapter Two:2, Chapter Three:3]", places.toString());
        }
    }

    @Test
    public void serialWithOneComicCannotBeSorted() throws Exception {
        // With a single comic, the sort tap only toasts plan_comic_list_num_one and starts no
        // screen.
        String id = seedSerial("Single Shot", "");
        seedComic(id, "Only Chapter", 1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> rows(list).contains("Only Chapter") && shown(list, "Single Shot")));

        assertTrue(page.findViewById(sortTextId(page)).performClick());
        // Two rounds advance the looper by 400 ms, so the toast is in place before it is read.
        idle(2);
        assertEquals(app.getString(R.string.plan_comic_list_num_one), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void authorPutsTwoOfHisComicsIntoTheSerialFromItsPage() throws Exception {
        String id = seedSerial("Tide Pool", "");
        seedComic(id, "Tide One", 1);
        // Besides the serial's own comic, two loose comics sit in group 0 at place 0; the draft is
        // set to state 0, while the other keeps the state 1 that seedComic gives.
        String shell = seedComic("0", "Loose Shell", 0), draft = seedComic("0", "Loose Draft", 0);
        synchronized (server) {
            Call.where(server.getStore().list("comics"), "id", draft).get(0).put("state", 0);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        org.robolectric.android.controller.ActivityController<com.evneren.gugu.modules.serials.activity.ComicSerialsActivity> pageController =
                Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        Activity page = pageController.get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(idleUntil(() -> rows(list).contains("Tide One") && page.findViewById(R.id.btn_add_comic) != null
                && page.findViewById(R.id.btn_add_comic).isShown() && shown(list, "Tide Pool")));
        assertTrue(page.findViewById(R.id.btn_add_comic).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.mine_comic).performClick());
        // The Intent is taken from the application's queue, so the loop discards started Intents
        // until one names ComicAddGroupActivity, or the queue runs out.
        Intent open = shadowOf(app).getNextStartedActivity();
        while (open != null && !ComicAddGroupActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("no comic list", open);
        Activity add = Robolectric.buildActivity(ComicAddGroupActivity.class, open).setup().get();
        RecyclerView comics = add.findViewById(R.id.rv_content);
        assertTrue("my comics never listed", idleUntil(() -> scrolledTo(comics, "Loose Shell") != null && scrolledTo(comics, "Loose Draft") != null));
        // State 0 shows the draft badge. The time shown is last_updated at place 0, which is the
        // base second count itself, formatted to the second.
        assertEquals(View.VISIBLE, row(comics, "Loose Draft").findViewById(R.id.tv_draft).getVisibility());
        assertEquals(View.GONE, row(comics, "Loose Shell").findViewById(R.id.tv_draft).getVisibility());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(1796032800L * 1000L)),
                ((TextView) row(comics, "Loose Shell").findViewById(R.id.tv_time)).getText().toString());

        // nothing ticked: refused on the spot
        View done = ((com.evneren.gugu.common.widget.titlebar.OldBackTitleBar) add.findViewById(R.id.titleBar)).getActionTextView();
        while (!done.hasOnClickListeners()) done = (View) done.getParent();
        // The done view was climbed to above, from the title bar's action text to the first view
        // with a click listener.
        assertTrue(done.performClick());
        String none = app.getString(R.string.gugu_empty_select);
        assertTrue(idleUntil(() -> none.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(row(comics, "Loose Shell").performClick());
        assertTrue(row(comics, "Loose Draft").performClick());
        // A ticked row shows as its checkbox being selected.
        assertTrue(row(comics, "Loose Draft").findViewById(R.id.cb_check).isSelected());
        // More than one second of real time passes between the first and second taps on done.
        Thread.sleep(1100);
        assertTrue(done.performClick());
        assertTrue("never added", idleUntil(add::isFinishing));
        synchronized (server) {
            for (String comic : new String[]{shell, draft}) {
                // Both loose comics now carry this serial's id as their group.
                assertEquals(id, String.valueOf(Call.where(server.getStore().list("comics"), "id", comic).get(0).get("group_id")));
            }
        }
        // back on the serial page, which lists them again
        pageController.pause().stop().restart().start().resume();
        assertTrue("page never reloaded", idleUntil(() -> rows(list).containsAll(Arrays.asList("Tide One", "Loose Shell"))));
    }

    @Test
    public void authorPutsTheSerialForwardToAChannelFromItsPage() throws Exception {
        String id = seedSerial("Kelp Forest", "");
        seedComic(id, "Kelp One", 1);
        // The phone keeps this channel's title apart from channels added by other runs.
        String channel = "Open Reef " + phone;
        synchronized (server) {
            // Channel 1 is added only when absent; it becomes the second channel whose icon the
            // page shows later.
            if (Call.where(server.getStore().list("channels"), "channel_id", "1").isEmpty()) {
                server.getStore().list("channels").add(Call.map("channel_id", "1", "user_id", "0", "title", "官方任务", "desc", "",
                        "title_image", "", "tags", "", "allow_pos", 1, "need_audit", 1, "day_quota", 1000));
            }
            // The new channel goes first in the list with need_audit 0, and the check below
            // expects the submission to it at status 2 at once.
            server.getStore().list("channels").add(0, Call.map("channel_id", server.getStore().newId(), "user_id", "0", "title", channel,
                    "desc", "", "title_image", "", "tags", "", "allow_pos", 1, "need_audit", 0));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // the post button acts once the serial's own info (its title, whether it may be put forward) is in the page
        assertTrue(idleUntil(() -> rows(list).contains("Kelp One") && shown(list, "Kelp Forest")));
        assertTrue(page.findViewById(R.id.tv_post_serials).performClick());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ChannelSearchOutActivity.class.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(ChannelSearchOutActivity.class, next).setup().get();
        RecyclerView channels = search.findViewById(R.id.rv_content);
        assertTrue("channels never listed", idleUntil(() -> scrolledTo(channels, channel) != null));
        assertTrue(row(channels, channel).findViewById(R.id.btn).performClick());
        String included = search.getString(R.string.submit_channel_Included);
        // The row's button label turns into submit_channel_Included once the submission comes
        // back.
        assertTrue("not taken in", idleUntil(() -> included.contentEquals(((TextView) row(channels, channel).findViewById(R.id.btn)).getText())));
        synchronized (server) {
            // Exactly one manuscript for this serial has status 2. A second manuscript, for
            // channel 1, is then added by hand, so two channels hold the serial.
            assertEquals(1, Call.where(Call.where(server.getStore().list("channel_manuscripts"), "obj_id", id), "status", 2).size());
            server.getStore().list("channel_manuscripts").add(Call.map("channel_id", "1", "obj_id", id, "obj_type", "1", "status", 2));
        }
        // opened again, the page puts the icons of the two channels that took it in on one line, the comics under it
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Activity again = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        RecyclerView comics = again.findViewById(R.id.recycler_view);
        // the icons' list is in the list's header row, there once the list has laid it out
        RecyclerView[] icons = new RecyclerView[1];
        // The assignment inside the condition keeps the icon list for the checks below; it must
        // hold two children while the comic row is bound.
        assertTrue("no channel icons", idleUntil(() -> (icons[0] = again.findViewById(R.id.rv_channel_icon_list)) != null
                && icons[0].getChildCount() == 2 && scrolledTo(comics, "Kelp One") != null));
        assertTrue("a channel's icon lies off the window", inWindow(icons[0].getChildAt(0)) && inWindow(icons[0].getChildAt(1)));
        assertTrue("the comics lie off the window", inWindow(scrolledTo(comics, "Kelp One")));
    }

    /** The row (its tap target) of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Climbs from the matching text to the list's direct child, the row that takes the tap.
        View v = scrolledTo(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    private int sortTextId(Activity page) {
        // The sort bar exposes its text view, and the id of that view is what the tests look up
        // and tap.
        return ((com.evneren.gugu.modules.serials.view.ComicSerialsSortBarView) page.findViewById(R.id.sort_bar_layout)).getSortTextView().getId();
    }

    private static String title(ListView rows, int position) {
        // With a null convertView, getView builds and binds a fresh row for the position, whether
        // or not that row is on screen.
        View row = rows.getAdapter().getView(position, null, rows);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /** The create screen as the works page opens it (no editor afterwards). */
    /** The serial's edit screen, as its manage page's edit button opens it. */
    private Activity openEdit(ArtSerialInfo serial) throws Exception {
        // Starts the editor from a bare activity with the serial attached, then idles one second
        // so the asynchronous fills land before fields are read.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateComicSerialActivity.editComicSerials(new ContextProxy(from), serial);
        Activity edit = Robolectric.buildActivity(CreateComicSerialActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        idle(5);
        return edit;
    }

    private Activity openCreate() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateComicSerialActivity.createComicSerial(new ContextProxy(from), false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The opener must start the create screen itself; the check fails otherwise, before the
        // screen is built.
        assertEquals(CreateComicSerialActivity.class.getName(), intent.getComponent().getClassName());
        Activity create = Robolectric.buildActivity(CreateComicSerialActivity.class, intent).setup().get();
        idle(5);
        return create;
    }

    /** Opens the tag picker, taps the named tags and closes it. */
    private void pickTags(Activity create, String... names) throws Exception {
        // the whole tag row is one tap target: its cover view on top
        View cover = ((ViewGroup) create.findViewById(R.id.taglayout_tags)).getChildAt(1);
        // The tap target must lie inside the window before it is tapped.
        assertTrue("the tag row is off screen", inWindow(cover));
        assertTrue(cover.performClick());
        idle(2);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertNotNull("no tag picker", picker);
        RecyclerView tags = picker.findViewById(R.id.rv_tags);
        // The picker fills its list asynchronously, so the wait needs at least the three seeded
        // tags.
        assertTrue("tags never loaded", idleUntil(() -> tags.getAdapter().getItemCount() >= 3));
        for (String name : names) {
            View tag = scrolledTo(tags, name);
            assertNotNull(name, tag);
            assertTrue(tag.performClick());
        }
        // Dismissing closes the picker, and three rounds (600 ms) let the picked tags reach the
        // create screen.
        picker.dismiss();
        idle(3);
    }

    private String seedSerial(String title, String intro) {
        synchronized (server) {
            // Puts the serial first in comic_groups for the logged-in user, with tag 32 and a
            // fixed created value, and returns its new id.
            String id = server.getStore().newId();
            server.getStore().list("comic_groups").add(0, Call.map("group_id", id, "user_id", SettingsManagement.getUserId(),
                    "name", title, "title_image", "", "summary", intro, "tags", "32,", "created", "1700000000"));
            return id;
        }
    }

    private String seedComic(String groupId, String title, int place) {
        synchronized (server) {
            String id = server.getStore().newId();
            // The id is stored as a number, while group_index and last_updated are strings.
            // last_updated is a base second count plus 86400 seconds (one day) per place, so place
            // 3 lies three days after place 0.
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(id), "title", title, "group_id", groupId,
                    "group_index", String.valueOf(place), "author_id", SettingsManagement.getUserId(), "state", 1, "likes", 0,
                    "last_updated", String.valueOf(1796032800L + place * 86400L), "data_json", ""));
            return id;
        }
    }

    private List<Map<String, Object>> mySerials() {
        synchronized (server) {
            // The user is registered anew in each setUp, so this list holds only the serials
            // written during the current test.
            return Call.where(server.getStore().list("comic_groups"), "user_id", SettingsManagement.getUserId());
        }
    }

    /** The row at the position, as the list's adapter binds it. */
    @SuppressWarnings("unchecked")
    private static View bound(RecyclerView list, int position) {
        // Creates and binds a fresh holder straight through the adapter, so rows off the screen
        // can be read; the holder is never attached to the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The first text of each row of the list, as its adapter binds them (header rows give ""). */
    @SuppressWarnings("unchecked")
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View title = holder.itemView.findViewById(R.id.title);
            // Rows without a title view, such as the page's header rows, count as empty text, so
            // list positions still line up.
            out.add(title instanceof TextView ? ((TextView) title).getText().toString() : "");
        }
        return out;
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    private static View find(View v, String text) {
        // contentEquals compares characters, so styled text matches plain text with the same
        // characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Searches depth first and returns the first match in child order, or null when no
            // view in the tree matches.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Each round advances the main looper by 200 ms of clock time, then sleeps 20 ms of
            // real time so other threads can post back; five rounds cover one second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of real time, checking before each step, and returns false on
        // timeout so the caller's assert fails with its message.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void aSerialSharedToWechatIsRecorded() throws Exception {
        String id = seedSerial("Shared Tides", "");
        seedComic(id, "Chapter One", 1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicSerialsActivity.edit(new ContextProxy(from), id);
        Activity page = Robolectric.buildActivity(com.evneren.gugu.modules.serials.activity.ComicSerialsActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        // Waits for the serial's title in the page's title bar, so the page has loaded before the
        // share button is tapped.
        assertTrue("serial never loaded", idleUntil(() -> "Shared Tides".contentEquals(((TextView) page.findViewById(R.id.fake_title_bar).findViewById(R.id.title)).getText())));
        assertTrue(page.findViewById(R.id.share).performClick());
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Drops Intents queued by earlier steps, so the Intent found below comes from the share
        // tap.
        shadowOf(app).clearNextStartedActivities();
        assertTrue(share.findViewById(R.id.share_wechat).performClick());
        // WeChat (a stand-in client) sends its answer back through the app's WXEntryActivity
        Intent[] sent = new Intent[1];
        // Polls the application's queue until an Intent addressed to the com.tencent.mm package
        // appears; any other Intents are discarded.
        assertTrue("nothing sent to WeChat", idleUntil(() -> (sent[0] = shadowOf(app).getNextStartedActivity()) != null
                && "com.tencent.mm".equals(sent[0].getComponent().getPackageName())));
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        // The reply copies the request's transaction and reports success.
        resp.transaction = sent[0].getStringExtra("_wxapi_basereq_transaction");
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_OK;
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        // The reply reuses the SDK version from the request; 0 is read if the request carries
        // none.
        int sdkVersion = sent[0].getIntExtra("_mmessage_sdkVersion", 0);
        // The reply is built as an incoming message from com.tencent.mm: command type, token key,
        // content, SDK version, sender package, and a checksum that the SDK computes over the
        // content, version and package.
        Intent answer = new Intent(app, com.evneren.gugu.app.wxapi.WXEntryActivity.class).putExtras(extras)
                .putExtra("_wxapi_command_type", resp.getType()).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        // Creating WXEntryActivity with this Intent delivers the reply to the app.
        Robolectric.buildActivity(com.evneren.gugu.app.wxapi.WXEntryActivity.class, answer).setup();
        // The share counts as recorded once the shares list holds a row for this serial with
        // obj_type 3.
        assertTrue("share not recorded", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("shares"), "obj_id", id), "obj_type", 3).isEmpty();
            }
        }));
        // After the share, the share dialog is no longer showing.
        assertTrue(!share.isShowing());
    }
}
