/*
 * Robolectric tests for the publish-history screen. Each test writes rows straight into the
 * publish-history DAO under a per-run tag, then opens the screen through its own launcher. It then
 * checks which titles are shown and which rows carry the draft mark. The open helper captures the
 * intent that openComicPublishHistory starts from a throwaway host activity, and builds the
 * history activity from that intent. Between steps, idleUntil advances the main looper in short
 * rounds until a condition holds or its time or round budget runs out.
 */
package com.evneren.gugu.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.local.db.PublishHistoryDao;
import com.evneren.gugu.module.history.PublishHistoryActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A comic's publish history lists each version the creation screen published of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class PublishHistoryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Last six digits of nanoTime, for example 123456789012 gives "H789012". Titles and work ids
     * built from it keep this run's rows apart from rows that earlier runs left in the same store.
     */
    private final String tag = "H" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission checks in the screens pass
        // under Robolectric.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void publishedVersionsAreListed() throws Exception {
        // what the creation screen saves on each publish: a draft (type 0), then a published version (type 1)
        PublishHistoryDao.saveComicPublish(tag, tag + " first", "works/" + tag + "-1.json", "", 4, "g1", "", false, true, 1700000000000L, 0);
        // Same work id as the draft above, timestamp 100 000 ms later, type 1, so it should show
        // without the draft mark.
        PublishHistoryDao.saveComicPublish(tag, tag + " second", "works/" + tag + "-2.json", "", 5, "g1", "", false, true, 1700000100000L, 1);
        // The id starts with tag, so the assertNull below would also fail if the screen matched
        // work ids by prefix instead of whole.
        PublishHistoryDao.saveComicPublish(tag + "x", tag + " other work", "works/x.json", "", 1, "g2", "", false, true, 1700000200000L, 1);

        Activity history = open(tag);
        // Both titles must be shown at once; rows can reach the view only after looper work runs,
        // hence the polling.
        assertTrue("no versions shown", idleUntil(() -> find(history, tag + " first") != null && find(history, tag + " second") != null));
        // Runs after the wait, so the other work's row had the same looper rounds to appear.
        assertNull(find(history, tag + " other work"));
        // only the draft carries the draft mark
        assertEquals(View.VISIBLE, row(history, tag + " first").findViewById(R.id.iv_draft_indicator).getVisibility());
        assertEquals(View.GONE, row(history, tag + " second").findViewById(R.id.iv_draft_indicator).getVisibility());
    }

    @Test
    public void aWorkWithoutHistoryListsNothing() throws Exception {
        // A work id with no saved rows, so the screen has nothing to list.
        Activity history = open(tag + "none");
        // The condition is never true, so this just runs five fixed rounds, about 5 × (200 ms
        // looper time + 50 ms sleep), before the absence checks.
        idleUntil(() -> false, 5);
        RecyclerView list = history.findViewById(R.id.rv_content);
        // A bound adapter shows that the screen set up its list even when it has nothing to show.
        assertNotNull(list.getAdapter());
        assertNull(find(history, tag + "none"));
        // The list may still hold children, but none of them may contain a work-title view.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNull(list.getChildAt(i).findViewById(R.id.tv_work_title));
        }
    }

    private Activity open(String workId) {
        // setup() drives the host through create, start and resume so that it can start another
        // activity.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PublishHistoryActivity.openComicPublishHistory(new ContextProxy(from), workId);
        // The launcher starts for a result, so the intent is taken from the started-for-result
        // queue. If it were started plainly, this would return null and .intent would throw.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(PublishHistoryActivity.class, intent).setup().get();
    }

    private static View row(Activity a, String title) {
        // Precondition: the title is shown, otherwise v is null and the loop throws.
        View v = find(a, title);
        // Stops at the view whose parent is the RecyclerView, which is the list item. Without a
        // RecyclerView ancestor, the climb would reach a non-View parent and fail on the cast.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Depth-first, returning the first match in child order. isShown also requires every
        // ancestor to be visible, and contentEquals compares characters, so styled text matches
        // too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) {
        // Wall-clock deadline of 20 s. Each round checks first, then runs 200 ms of main-looper
        // time and sleeps 50 ms so other threads can post back.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return done.getAsBoolean();
    }

    /** Lets background work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) {
        // Bounded by a count rather than a clock; with a condition that is never true, this is a
        // fixed wait.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
