/*
 * Checks that the all-results page of the search screen shows two of three matching authors, and
 * that the author group's more link switches the pager to the authors tab listing all three. The
 * test seeds three matching users and a matching club, opens the screen through searchAllType,
 * submits the word and waits for the authors header with its count of 3. Pages are taken from the
 * pager adapter's fragments, and texts are matched anywhere in a page's view tree, visible or not.
 */
package com.evneren.gugu.search;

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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.module.search.SearchFragment;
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

import stubserver.Call;
import stubserver.StubServer;

/** The all-results page shows two of a kind; its "more" switches to that kind's own tab with all of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class SearchByTypeTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-run word, so users and clubs seeded by other tests do not match.
     */
    private final String word = "Quasar" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void moreOpensTheAuthorsTabWithEveryMatch() throws Exception {
        synchronized (server) {
            for (int n = 1; n <= 3; n++) {
                // Three users whose nicknames contain the word, so the author count is 3.
                server.getStore().newUser().put("nickname", word + " Painter " + n);
            }
            // a club as Club/edit_club keeps it
            server.getStore().list("clubs").add(0, Call.map("club_id", server.getStore().newId(), "name", word + " Club", "descp", "",
                    "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
        }
        // Started through the application context, so the intent it starts is captured from the
        // application.
        SearchActivity.searchAllType(new ContextProxy(app), null, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        search.findViewById(R.id.tv_search).performClick();
        // The author group's header text, formatted from the type name and a count of 3.
        String authors = app.getString(R.string.search_format_type_title, app.getString(R.string.search_type_author), "3");
        assertTrue("no results", idleUntil(() -> find(search.getWindow().getDecorView(), authors) != null));
        ViewPager pager = search.findViewById(R.id.vp_content);
        View all = page(search, 0);
        // the all-results page shows two of the three authors
        int shown = 0;
        for (int n = 1; n <= 3; n++) {
            shown += find(all, word + " Painter " + n) == null ? 0 : 1;
        }
        // All three authors match, but the all-results page shows only two.
        assertEquals(2, shown);
        // Other kinds of result still appear on the all-results page.
        assertNotNull("the club", find(all, word + " Club"));

        ((View) find(all, authors).getParent()).findViewById(R.id.tv_more).performClick();
        // The more link sits in the same parent as the header text.
        assertEquals(3, pager.getCurrentItem()); // all, comic serials, movie serials, authors
        View authorsPage = page(search, 3);
        assertTrue("the authors tab never listed all three", idleUntil(() -> find(authorsPage, word + " Painter 1") != null
                && find(authorsPage, word + " Painter 2") != null && find(authorsPage, word + " Painter 3") != null));
        // The authors tab lists users only.
        assertNull(find(authorsPage, word + " Club"));
    }

    private static View page(Activity a, int index) throws InterruptedException {
        // Fails unless the results fragment has been added under its class-name tag, which happens
        // only after a search.
        Fragment results = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        assertNotNull(results);
        ViewPager pager = a.findViewById(R.id.vp_content);
        // Takes the page fragment from the state adapter's getItem and waits until it has a view.
        Fragment page = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
        assertTrue("page " + index + " not made", idleUntil(() -> page.getView() != null));
        return page.getView();
    }

    private static TextView find(View v, String text) {
        // There is no isShown check, so rows on pages off screen still match; EditText is skipped
        // so the search box does not.
        if (v instanceof TextView && !(v instanceof EditText) && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after the 20-second deadline.
        return done.getAsBoolean();
    }
}
