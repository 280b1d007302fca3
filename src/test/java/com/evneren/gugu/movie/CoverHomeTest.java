/*
 * Tests the cover shop screen against a stub server. Each test adds tag, template and purchase
 * rows to the server's store, opens CoverHomeActivity through the intent that openForResult
 * starts, and polls the view tree until the expected tabs, prices and bought lists appear. setUp
 * runs before each test: it passes the start screen, registers a fresh phone user and logs in, and
 * stores that user's id in me so purchases can be added for them. idleUntil advances the main
 * looper while background work runs, and findText, page and bought read the views it waits on.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The cover shop: its tabs from the server, each listing its templates with their price or bought state, and the bought ones under mine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CoverHomeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix of up to six digits added to every seeded id and label, so this instance's rows don't
     * clash with other rows in the store; a nanoTime ending in 123456 makes tag "7" into "7123456"
     * and its label "Sky123456".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests before any screen starts.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity starting another activity shows that start-up has finished; the screens
        // below are built directly and don't depend on which activity that was.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // An 11-digit number, "138" plus the nanoTime remainder padded to eight digits; a
        // remainder of 42 gives "13800000042".
        String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
        // The store is edited only while holding the server's monitor, the same lock used by every
        // other store access in these tests.
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // One slot holds whichever arrives first, the profile or the error, so the wait below ends
        // on failure too; the next assertion then reports that value as its message.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // A finished stream isn't enough on its own: the app must record the login, or the user id
        // read next would not be this user's.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void tabsListTheirTemplatesWithPriceOrBoughtState() throws Exception {
        synchronized (server) {
            // Two server tabs with empty title images, so only their text labels identify them.
            server.getStore().list("cover_tags").add(Call.map("tag_id", "7" + run, "tag", "Sky" + run, "title_img", ""));
            server.getStore().list("cover_tags").add(Call.map("tag_id", "8" + run, "tag", "Sea" + run, "title_img", ""));
            // A is free (price type 0), B costs 30 (type 1) and C costs 12 (type 2); ids gain the
            // run suffix, so C becomes "C" + run, the id the purchase row below refers to.
            template("7" + run, "A", 0, 0);
            template("7" + run, "B", 1, 30);
            template("8" + run, "C", 2, 12);
            server.getStore().list("cover_purchases").add(0, Call.map("user_id", me, "cover_id", "C" + run));
        }
        CoverHomeActivity.openForResult(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 1, null, true);
        // started() returns the CoverHomeActivity intent that openForResult recorded, so the
        // screen gets the extras that call put on it.
        Activity home = Robolectric.buildActivity(CoverHomeActivity.class, started(CoverHomeActivity.class)).setup().get();
        View root = home.getWindow().getDecorView();
        assertTrue("tabs not shown", idleUntil(() -> findText(root, "Sky" + run) != null && findText(root, "Sea" + run) != null));
        ViewPager pager = home.findViewById(R.id.pager_cover_home);
        // Three pages, the mine tab plus the two tags added here; this holds only while the store
        // has no other tags, which is why the other test removes its own tag.
        assertEquals(3, pager.getAdapter().getCount());
        // the first server tab opens: its free and diamond templates
        assertEquals(1, pager.getCurrentItem());
        assertTrue("first tab empty", idleUntil(() -> page(pager, 1) != null
                && findText(page(pager, 1), app.getString(R.string.cover_home_price_free)) != null && findText(page(pager, 1), "30") != null));
        pager.setCurrentItem(2);
        assertTrue("second tab empty", idleUntil(() -> page(pager, 2) != null
                && findText(page(pager, 2), app.getString(R.string.cover_home_has_buy)) != null));
        // C is already bought, so its page shows the bought label and no view shows its price of
        // 12.
        assertEquals(null, findText(page(pager, 2), "12"));
        // the mine tab lists the bought template
        pager.setCurrentItem(0);
        assertTrue("bought not listed", idleUntil(() -> page(pager, 0) != null && page(pager, 0).findViewById(R.id.rv_bought_templet) != null
                && ((RecyclerView) page(pager, 0).findViewById(R.id.rv_bought_templet)).getAdapter().getItemCount() == 1));
    }

    @Test
    public void aTemplateBoughtJoinsTheOneBoughtSectionUnderMine() throws Exception {
        synchronized (server) {
            server.getStore().list("cover_tags").add(Call.map("tag_id", "9" + run, "tag", "Sun" + run, "title_img", ""));
            template("9" + run, "D", 1, 30);
            template("9" + run, "E", 2, 12);
            server.getStore().list("cover_purchases").add(0, Call.map("user_id", me, "cover_id", "E" + run));
            // A balance of 100 gems, enough to cover the 30 that D costs.
            server.getStore().users.get(me).put("gems", 100);
        }
        try {
            CoverHomeActivity.openForResult(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), 1, null, true);
            Activity home = Robolectric.buildActivity(CoverHomeActivity.class, started(CoverHomeActivity.class)).setup().get();
            View root = home.getWindow().getDecorView();
            assertTrue("tab not shown", idleUntil(() -> findText(root, "Sun" + run) != null));
            ViewPager pager = home.findViewById(R.id.pager_cover_home);
            pager.setCurrentItem(0);
            assertTrue("bought not listed", idleUntil(() -> bought(pager) == 1));
            // the diamond template bought from its tab, while mine already lists one bought template
            int tab = pager.getAdapter().getCount() - 1;
            pager.setCurrentItem(tab);
            assertTrue("template not listed", idleUntil(() -> page(pager, tab) != null && findText(page(pager, tab), "30") != null));
            // Tapping the price text is what opens the buy dialog, whose commit button completes
            // the purchase.
            Shown.tap(findText(page(pager, tab), "30"));
            assertTrue("no buy dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.ll_commit) != null));
            Shown.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_commit));
            pager.setCurrentItem(0);
            // The bought section should now hold E from before plus the newly bought D.
            assertTrue("bought section has " + bought(pager), idleUntil(() -> bought(pager) == 2));
        } finally {
            synchronized (server) {
                // Removes the Sun tag even after a failure, so the first test still counts exactly
                // three pages.
                server.getStore().list("cover_tags").removeIf(t -> ("9" + run).equals(t.get("tag_id")));
            }
        }
    }

    /** Templates in the first bought section of the mine tab, -1 while it shows none. */
    private static int bought(ViewPager pager) {
        // Returns -1 while the mine page or its list doesn't exist yet, which keeps a wait for a
        // count of 1 or 2 polling instead of failing.
        View list = page(pager, 0) == null ? null : page(pager, 0).findViewById(R.id.rv_bought_templet);
        return list == null ? -1 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    /**
     * Adds a type-1 template with empty JSON data under the given tag; the title is the bare id,
     * and the cover id is the id plus run.
     */
    private void template(String tag, String id, int priceType, int price) {
        server.getStore().list("cover_templates").add(Call.map("cover_id", id + run, "tag_id", tag, "type", 1, "title", id,
                "title_img", "", "json_data", "{}", "price_type", priceType, "price", price));
    }

    private static View page(ViewPager pager, int i) {
        // Null until the fragment at that position has created its view, which is why every caller
        // checks for null before searching the page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /**
     * Reads at most 20 recorded activity starts and discards any that come before the match; it
     * throws if the queue runs out or no match turns up in 20.
     */
    private Intent started(Class<?> type) {
        for (int i = 0; i < 20; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) break;
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals the given
     * string; visibility is not checked, and null means no match.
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

    /**
     * Polls for up to 20 seconds of wall time, checking before each step: every round runs 200 ms
     * of queued main-looper work, then sleeps 20 ms so io-thread work can progress. A condition
     * that is already true returns at once, and a timeout returns false for the caller's
     * assertion.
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
