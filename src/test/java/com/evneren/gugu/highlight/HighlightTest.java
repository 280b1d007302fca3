/*
 * Robolectric tests of the one-time guide laid over the serial edit screen, run against the shared
 * stub server. setUp registers and logs in a fresh user. Each test seeds a serial with or without
 * comics, calls askIfGuided so the app learns from the server whether to guide, then opens the
 * edit screen through openEdit. know(page) returns the guide's button only while it is shown, and
 * the tests use it to check whether the guide appears, disappears on a tap, or never shows. The
 * HighLightSettings flags are read before and after the guide appears to check that showing it
 * consumes them.
 */
package com.evneren.gugu.highlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.app.ContextProxy;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.highlight.util.HighLightSettings;
import com.evneren.gugu.modules.home.api.HomeApi;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * The one-time guides laid over a screen: editing a serial points at sorting and deleting its comics, or at adding one;
 * a finger closes each, and then reaches a comic's edit button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class HighlightTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eight zero-padded digits follow "132": a remainder of 4567 gives "13200004567".
     */
    private final String phone = String.format("132%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Only the fact that the start flow moved on is needed; the started intent is dropped.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // register returns the stored user map, so the nickname is written straight into the
            // store.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "guided" + u.get("user_id"));
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler; success or failure is stored, and the failure is printed
        // if isLogin is false.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /** As the welcome screen does after logging in: whether the user is new enough to be guided. */
    private void askIfGuided() throws Exception {
        // Any of onNext, onError or onComplete ends the wait, so the call counts as finished
        // whatever the server answers.
        Object[] asked = new Object[1];
        HomeApi.isGuideUser().subscribe(r -> asked[0] = r, e -> asked[0] = e, () -> asked[0] = "done");
        assertTrue(idleUntil(() -> asked[0] != null));
    }

    @Test
    public void theSortGuideShowsOnceOverASerialWithComicsAndItsButtonClosesIt() throws Exception {
        String id = seedSerial("Guided Days", "");
        seedComic(id, "Chapter One", 1);
        seedComic(id, "Chapter Two", 2);
        askIfGuided();
        // A true HL44 flag right after the question means this user is set to see the sort guide.
        assertTrue(HighLightSettings.getHL44());

        Activity page = openEdit(id);
        assertTrue("no guide", idleUntil(() -> know(page) != null));
        // the cut-out lies over a comic row
        assertTrue(rowShows(page, "Chapter Two"));
        // Showing the guide turns its flag off, so it is not shown a second time.
        assertFalse(HighLightSettings.getHL44());
        assertTrue(Shown.inWindow(know(page)));
        Shown.tap(know(page));
        assertEquals(null, know(page));
        // the comic's edit button, under the guide until then, opens the comic in the editor; the list asks for its first
        // page twice (the page's load, then its pager on the first layout), and a tap that lands as the second answer
        // rebinds the rows is lost with the row it hit, as a finger's is: then it taps again
        Intent[] editor = new Intent[1];
        // Each try looks the row up again, since a rebind replaces the row views a previous try
        // held.
        for (int tries = 0; tries < 3 && editor[0] == null; tries++) {
            View edit = find(page.findViewById(R.id.recycler_view), "Chapter Two");
            while (!(edit.getParent() instanceof RecyclerView)) edit = (View) edit.getParent();
            View button = edit.findViewById(R.id.edit);
            assertTrue(Shown.inWindow(button));
            Shown.tap(button);
            // Ten short rounds give the tap about two seconds of simulated time to start the
            // editor.
            idleUntil(() -> (editor[0] = shadowOf(page).getNextStartedActivity()) != null, 10);
        }
        assertNotNull("edit opened nothing", editor[0]);
        assertEquals(CreateActivity.class.getName(), editor[0].getComponent().getClassName());

        // a second visit shows the list without the guide
        Activity again = openEdit(id);
        assertTrue(idleUntil(() -> rowShows(again, "Chapter Two")));
        // A condition that never holds makes this a fixed pause of five rounds, giving a guide
        // time to appear before its absence is checked.
        idleUntil(() -> false, 5);
        assertEquals(null, know(again));
    }

    @Test
    public void anEmptySerialGetsTheAddGuideInstead() throws Exception {
        String id = seedSerial("Empty Days", "");
        askIfGuided();
        Activity page = openEdit(id);
        assertTrue("no guide", idleUntil(() -> know(page) != null));
        assertFalse(HighLightSettings.getHL43());
        assertTrue(Shown.inWindow(know(page)));
        Shown.tap(know(page));
        assertEquals(null, know(page));
    }

    @Test
    public void aUserWhoHasPublishedWorksIsNotGuided() throws Exception {
        synchronized (server) {
            // A published work row for the current user is added before the question is asked, so
            // the server's answer can take it into account.
            server.getStore().list("works").add(Call.map("user_id", SettingsManagement.getUserId(), "obj_id", "g" + phone,
                    "obj_type", 4, "obj_name", "Old work", "obj_img", "", "like_num", 0, "time", "2026-12-01"));
        }
        askIfGuided();
        String id = seedSerial("Seasoned Days", "");
        seedComic(id, "Chapter One", 1);
        seedComic(id, "Chapter Two", 2);
        Activity page = openEdit(id);
        assertTrue(idleUntil(() -> rowShows(page, "Chapter Two")));
        idleUntil(() -> false, 5);
        assertEquals(null, know(page));
    }

    private Activity openEdit(String id) {
        // A bare Activity stands in as the launcher; edit records its intent on it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.module.comic.serials.ComicSerialsActivity.edit(new ContextProxy(from), id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The intent is used to build the imported ComicSerialsActivity; visible() attaches the
        // window so isShown-based checks can pass.
        return Robolectric.buildActivity(ComicSerialsActivity.class, intent).setup().visible().get();
    }

    /** The guide's "got it" button, while a guide is laid over the page. */
    private static View know(Activity page) {
        // The button is searched only under root_view, and a hidden button counts as no guide.
        View v = page.findViewById(R.id.root_view).findViewById(R.id.iv_know);
        return v != null && v.isShown() ? v : null;
    }

    private static boolean rowShows(Activity page, String title) {
        return find(page.findViewById(R.id.recycler_view), title) != null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String seedSerial(String title, String intro) {
        synchronized (server) {
            String id = server.getStore().newId();
            // Inserted at index 0, so the newest serial heads the store's list; the owner is the
            // logged-in user.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", id, "user_id", SettingsManagement.getUserId(),
                    "name", title, "title_image", "", "summary", intro, "tags", "32,", "created", "1700000000"));
            return id;
        }
    }

    private void seedComic(String groupId, String title, int place) {
        synchronized (server) {
            String id = server.getStore().newId();
            // The id is parsed to an int, so this relies on newId returning digits.
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(id), "title", title, "group_id", groupId,
                    "group_index", String.valueOf(place), "author_id", SettingsManagement.getUserId(), "state", 1, "likes", 0,
                    "last_updated", String.valueOf(1796032800L + place * 86400L), "data_json", ""));
        }
    }

    /**
     * Unlike the bounded version below, this one waits up to 20 seconds of wall-clock time and
     * returns false at the deadline without a final check.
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

    /**
     * Bounded by a round count instead of a clock; callers use it both for short waits and, with a
     * condition that never holds, as a fixed pause.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
