/*
 * Checks the movie home's newest tab and its tag tabs against the shared stub server. The one test
 * seeds a tag and two serials by a new author while holding the server's lock, and opens the home
 * screen from the intent the app records. It then polls the newest tab's laid-out rows through
 * idleUntil, which runs the main looper until a condition holds. newestTitles reads those rows
 * through the fragment tree, and findText searches the tab strip for the tag's name.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.movie.home.MovieHomeActivity;
import com.evneren.gugu.module.movie.home.featured.MovieItemNewestFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The movie home lists the users' serials: the newest tab newest first, and a tab for a tag they carry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieHomeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A clock suffix of at most six digits keeps this run's tag and titles apart from rows already
     * in the shared store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);

    @Test
    public void twoNewSerialsShowNewestFirstAndTheirTagIsATab() throws Exception {
        // Grants every requested permission, then starts the launch screen so the app is
        // initialised, without waiting for its next activity.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Seconds since the epoch; create times are stored as strings of these.
        long now = System.currentTimeMillis() / 1000;
        synchronized (server) {
            Object author = server.getStore().newUser().get("user_id");
            // The tag is added only when no row with this id exists, so the store never holds two
            // rows for it.
            if (Call.where(server.getStore().list("tags"), "tag_id", "mh" + run).isEmpty()) {
                server.getStore().list("tags").add(Call.map("tag_id", "mh" + run, "tag_name", "Harbour" + run));
            }
            // Both serials are inserted at index 0, the older one first, so the newer ends up at
            // the head of the list. Create times are a minute before and after now, e.g. now 1000
            // gives 940 and 1060.
            server.getStore().list("movie_groups").add(0, Call.map("group_id", "G" + run + "a", "user_id", author, "title", "Older " + run,
                    "desc", "", "tag_ids", Arrays.asList("mh" + run), "create_time", String.valueOf(now - 60)));
            server.getStore().list("movie_groups").add(0, Call.map("group_id", "G" + run + "b", "user_id", author, "title", "Newer " + run,
                    "desc", "", "tag_ids", Arrays.asList("mh" + run), "create_time", String.valueOf(now + 60)));
        }
        MovieHomeActivity.openIndexMovie(new ContextProxy(app));
        FragmentActivity home = Robolectric.buildActivity(MovieHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        List<String> shown = new ArrayList<>();
        // Copies the rows on each round so the failure message shows the last list seen. The wait
        // ends once the older title stands after position 0.
        assertTrue("newest list: " + shown, idleUntil(() -> {
            shown.clear();
            shown.addAll(newestTitles(home));
            return shown.indexOf("Older " + run) > 0;
        }));
        // newest first; serials that other tests made in between may stand between the two
        assertEquals("Newer " + run, shown.get(0));
        assertNotNull("no tag tab", findText(home.findViewById(R.id.tab_strip), "Harbour" + run));
    }

    /** The titles the newest tab shows, in order. */
    private static List<String> newestTitles(FragmentActivity home) {
        List<String> out = new ArrayList<>();
        // The movie fragment is found by its tag and must be added before its child fragments
        // exist; until then no titles are returned.
        Fragment movie = home.getSupportFragmentManager().findFragmentByTag("movie");
        if (movie == null || !movie.isAdded()) return out;
        for (Fragment f : movie.getChildFragmentManager().getFragments()) {
            // Reads only newest-tab fragments whose view has been created; other tabs are skipped.
            if (!(f instanceof MovieItemNewestFragment) || f.getView() == null) continue;
            RecyclerView rv = f.getView().findViewById(R.id.recycler_view);
            for (int i = 0; i < rv.getChildCount(); i++) {
                // Rows without a title view are skipped.
                TextView t = rv.getChildAt(i).findViewById(R.id.textview_display4_title);
                if (t != null) out.add(t.getText().toString());
            }
        }
        return out;
    }

    /**
     * A depth-first search for a TextView with exactly this text. Returns the first match, or null
     * if there is none.
     */
    private static View findText(View v, String text) {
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
        // Polls for up to 20 seconds. Each round runs 200 ms of main-looper time and sleeps 20 ms
        // for background threads; returns false on time-out.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
