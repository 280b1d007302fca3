/*
 * Tests MyComicPlaysActivity, whose pager has two tabs: tab 0 lists the user's drama serials
 * (MySerializeFragment) and tab 1 the single dramas (WorksSingleFragment). After setUp logs in a
 * fresh user, tests seed drama_groups and dramas rows owned by me and open the screen on a tab.
 * list finds that tab's RecyclerView once the pager has built it. Rows are located with
 * Rows.scrolledTo and row, then long-pressed, tapped or deleted through the "more" menu. The tests
 * check the rows, the intents started and the stub server's store.
 */
package com.evneren.gugu.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.works.manage.MyComicPlaysActivity;
import com.evneren.gugu.module.works.manage.MySerializeFragment;
import com.evneren.gugu.module.works.manage.WorksSingleFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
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
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** My plays: the user's drama serials on one tab, their single dramas on the other; a single drama is published or deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MyPlaysTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "138" followed by eight zero-padded digits of the clock, a new eleven-character phone for
     * each test.
     */
    private final String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
    /**
     * The user id as a string, written as user_id into every seeded row.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = String.valueOf(server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void serialsWithTheirDramaCountAndSingleDramasWithTheirWordsAreListed() throws Exception {
        String salt = serial("Salt Road");
        serial("Iron Bay");
        // Salt Road holds two released dramas of 1200 and 300 words. Iron Bay stays empty. Lone
        // Lamp belongs to no serial ("") and is an unreleased draft ("0").
        drama("Salt Road one", salt, 1200, "1");
        drama("Salt Road two", salt, 300, "1");
        String lampId = drama("Lone Lamp", "", 800, "0");
        Activity plays = open(0);
        // Tab 0's list, which the pager builds while the looper runs.
        RecyclerView serials = list(plays, 0);
        assertTrue("serials never listed", idleUntil(() -> Rows.scrolledTo(serials, "Salt Road") != null && Rows.scrolledTo(serials, "Iron Bay") != null));
        // The count label is filled from the serial's number of dramas: "2" for Salt Road and "0"
        // for Iron Bay.
        assertEquals(app.getString(R.string.user_comic_strip_comic_count, "2"),
                ((TextView) row(serials, "Salt Road").findViewById(R.id.tv_count)).getText().toString());
        assertEquals(app.getString(R.string.user_comic_strip_comic_count, "0"),
                ((TextView) row(serials, "Iron Bay").findViewById(R.id.tv_count)).getText().toString());

        ((ViewPager) plays.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Selecting tab 1 makes the pager build the single-dramas page; list waits for it.
        RecyclerView singles = list(plays, 1);
        assertTrue("single dramas never listed", idleUntil(() -> Rows.scrolledTo(singles, "Lone Lamp") != null
                && Rows.scrolledTo(singles, "Salt Road one") != null));
        View lamp = row(singles, "Lone Lamp");
        // tv_other shows the drama's word_num.
        assertEquals("800", ((TextView) lamp.findViewById(R.id.tv_other)).getText().toString());
        // The expected time is the seeded created value in seconds × 1000, formatted in the JVM's
        // default time zone, so it matches only if the row formats it the same way.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(1764547200_000L)),
                ((TextView) lamp.findViewById(R.id.tv_time)).getText().toString());
        // The publish button shows only on an unreleased draft; a released drama ("1") has it
        // hidden.
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.fl_publish).getVisibility());
        assertEquals(View.GONE, row(singles, "Salt Road one").findViewById(R.id.fl_publish).getVisibility());

        // a single drama's row opens its page in the drama editor
        assertTrue(row(singles, "Lone Lamp").performClick());
        Intent page = null;
        // Keeps the last recorded start of H5PlaysActivity. Its key_url must end with
        // "#/publish/<drama id>/1", and the message shows the URL on failure.
        for (Intent i; (i = shadowOf(plays).getNextStartedActivity()) != null; ) {
            if (H5PlaysActivity.class.getName().equals(i.getComponent().getClassName())) page = i;
        }
        assertNotNull("drama page never opened", page);
        assertTrue(page.getStringExtra("key_url"), page.getStringExtra("key_url").endsWith("#/publish/" + lampId + "/1"));
    }

    @Test
    public void longPressedSerialIsDeletedAndItsDramaStays() throws Exception {
        String reed = serial("Reed Hall");
        String keep = serial("Moss Gate");
        // Reed Hall's one drama is used to check what deleting its serial leaves behind.
        String one = drama("Reed Hall one", reed, 90, "1");
        Activity plays = open(0);
        RecyclerView serials = list(plays, 0);
        assertTrue("serials never listed", idleUntil(() -> Rows.scrolledTo(serials, "Reed Hall") != null && Rows.scrolledTo(serials, "Moss Gate") != null));
        assertTrue(row(serials, "Reed Hall").performLongClick());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no delete question", ask);
        // Confirms through the dialog's delete text.
        assertTrue(find(ask.getWindow().getDecorView(), app.getString(R.string.delete)).performClick());
        assertTrue("never deleted", idleUntil(() -> Rows.scrolledTo(serials, "Reed Hall") == null));
        assertNotNull(Rows.scrolledTo(serials, "Moss Gate"));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("drama_groups"), "group_id", reed).isEmpty());
            assertEquals(1, Call.where(server.getStore().list("drama_groups"), "group_id", keep).size());
            // The drama outlives its serial, with its group_id emptied to "".
            assertEquals("", Call.where(server.getStore().list("dramas"), "drama_id", one).get(0).get("group_id"));
        }
    }

    @Test
    public void draftDramaIsPublishedAndAnotherDeletedFromItsMenu() throws Exception {
        // The draft gets published; the released Paper Crow gets deleted.
        String draft = drama("Glass Moth", "", 50, "0");
        String gone = drama("Paper Crow", "", 70, "1");
        Activity plays = open(1);
        RecyclerView singles = list(plays, 1);
        assertTrue("single dramas never listed", idleUntil(() -> Rows.scrolledTo(singles, "Glass Moth") != null
                && Rows.scrolledTo(singles, "Paper Crow") != null));

        // Publishing hides the row's publish button; the store must then mark the drama released.
        // String.valueOf accepts the value stored as either a number or a string.
        assertTrue(row(singles, "Glass Moth").findViewById(R.id.fl_publish).performClick());
        assertTrue("never published", idleUntil(() -> row(singles, "Glass Moth").findViewById(R.id.fl_publish).getVisibility() == View.GONE));
        synchronized (server) {
            assertEquals("1", String.valueOf(Call.where(server.getStore().list("dramas"), "drama_id", draft).get(0).get("is_release")));
        }

        // deleteFromMenu waits first, then goes through the menu and the confirm question.
        deleteFromMenu(singles, "Paper Crow");
        assertTrue("never deleted", idleUntil(() -> Rows.scrolledTo(singles, "Paper Crow") == null));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("dramas"), "drama_id", gone).isEmpty());
            // Only the chosen drama is removed; the published draft is still stored exactly once.
            assertEquals(1, Call.where(server.getStore().list("dramas"), "drama_id", draft).size());
        }
        assertNotNull(Rows.scrolledTo(singles, "Glass Moth"));
    }

    @Test
    public void dramaDeletedElsewhereIsRefusedAndStaysListed() throws Exception {
        String gone = drama("Tin Owl", "", 20, "1");
        drama("Brass Fox", "", 30, "1");
        Activity plays = open(1);
        RecyclerView singles = list(plays, 1);
        assertTrue("single dramas never listed", idleUntil(() -> Rows.scrolledTo(singles, "Tin Owl") != null
                && Rows.scrolledTo(singles, "Brass Fox") != null));
        synchronized (server) {
            // Removed from the store after it is listed, so the app's delete request meets a drama
            // the server no longer has.
            server.getStore().list("dramas").removeAll(Call.where(server.getStore().list("dramas"), "drama_id", gone));
        }
        Dialog ask = deleteFromMenu(singles, "Tin Owl");
        // The newest dialog after confirming must be a different one from the question, which
        // shows a loading dialog is up while the request runs.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotSame("no loading shown while deleting", ask, loading);
        // The loading dialog closing marks the end of the request; both rows must then still be
        // listed.
        assertTrue("delete never answered", idleUntil(() -> !loading.isShowing()));
        assertNotNull(Rows.scrolledTo(singles, "Tin Owl"));
        assertNotNull(Rows.scrolledTo(singles, "Brass Fox"));
    }

    /** Deletes the row's drama from its "more" menu, confirming the question; the question is returned. */
    private Dialog deleteFromMenu(RecyclerView singles, String title) throws InterruptedException {
        // Over a second of wall-clock time passes before the tap on the "more" button.
        Thread.sleep(1100);
        assertTrue(row(singles, title).findViewById(R.id.iv_more).performClick());
        // The "more" tap must open a popup menu; Robolectric keeps the latest one on the
        // application shadow.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertNotNull("no menu", menu);
        String delete = app.getString(R.string.dialog_production_delete);
        // The menu's items are waited for with the looper running before the delete item is
        // tapped.
        assertTrue("no delete in the menu", idleUntil(() -> find(menu.getContentView(), delete) != null));
        assertTrue(find(menu.getContentView(), delete).performClick());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull("no delete question", ask);
        // The confirm button is waited for the same way, then tapped; the question is returned so
        // the caller can tell it from later dialogs.
        assertTrue("no confirm", idleUntil(() -> find(ask.getWindow().getDecorView(), app.getString(R.string.confirm)) != null));
        assertTrue(find(ask.getWindow().getDecorView(), app.getString(R.string.confirm)).performClick());
        return ask;
    }

    private String serial(String title) {
        synchronized (server) {
            // A bare id from the store, without the "G" prefix that MyMovieTest's serial adds. All
            // serials share the same fixed created value in seconds.
            String id = server.getStore().newId();
            server.getStore().list("drama_groups").add(0, Call.map("group_id", id, "user_id", me, "title", title, "title_image", "",
                    "created", "1764547200"));
            return id;
        }
    }

    /**
     * group is "" for a drama in no serial; released is "1" for released and "0" for a draft;
     * words becomes word_num. The row is inserted at index 0 and its id returned.
     */
    private String drama(String title, String group, int words, String released) {
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("dramas").add(0, Call.map("drama_id", id, "user_id", me, "group_id", group, "title", title,
                    "title_image", "", "created", "1764547200", "word_num", words, "is_release", released));
            return id;
        }
    }

    private Activity open(int tab) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The tab index is handed to the opener. The recorded intent must name
        // MyComicPlaysActivity, and visible() attaches the window so the lists lay out rows.
        MyComicPlaysActivity.openForResult(from, tab);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MyComicPlaysActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyComicPlaysActivity.class, intent).setup().visible().get();
    }

    /** The list of the tab's page: 0 the serials, 1 the single dramas (the pager adds its pages as the looper runs). */
    private static RecyclerView list(Activity plays, int tab) throws InterruptedException {
        View[] list = new View[1];
        // Each poll scans the activity's support fragments for the tab's fragment class. A
        // fragment counts only once its view exists, and the last matching one wins.
        assertTrue("no page " + tab, idleUntil(() -> {
            for (android.support.v4.app.Fragment page : ((android.support.v4.app.FragmentActivity) plays).getSupportFragmentManager().getFragments()) {
                if ((tab == 0 ? MySerializeFragment.class : WorksSingleFragment.class).isInstance(page) && page.getView() != null) list[0] = page.getView().findViewById(R.id.rv_list);
            }
            return list[0] != null;
        }));
        return (RecyclerView) list[0];
    }

    /** The list's row (its direct child) that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Callers first wait until the text is present; a null view here would make the loop below
        // throw.
        View v = Rows.scrolledTo(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search for a TextView with exactly the given text, with no isShown check, so it
     * also finds the menu's and dialog's views.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // A 20 s wall-clock deadline. It checks before each idle and returns false at the deadline
        // without a final check.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Runs main-looper tasks due within 200 ms of simulated time, then sleeps so responses
            // from the io threads can arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
