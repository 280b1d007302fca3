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
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Searching from the square's search entry, against what the replacement back end holds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SearchTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String word = "Nebula" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void keywordShowsTheMatchingSerialsAndAuthors() throws Exception {
        synchronized (server) {
            server.getStore().newUser().put("nickname", word + " Painter");
            server.getStore().list("comic_group_list").add(Call.map("group_id", "g1", "title", "The " + word + " Saga",
                    "nickname", "someone", "title_image", ""));
            server.getStore().list("comic_group_list").add(Call.map("group_id", "g2", "title", "Unrelated", "nickname", "x"));
        }
        Activity search = openSearch(null);
        ((EditText) search.findViewById(R.id.et_search)).setText("  " + word + " ");
        search.findViewById(R.id.tv_search).performClick();

        assertTrue("no results shown", idleUntil(() -> find(search, "The " + word + " Saga") != null));
        assertNotNull(find(search, word + " Painter"));
        assertNull(find(search, "Unrelated"));
        assertEquals(word, ((SearchActivity) search).getKeyWord());
    }

    @Test
    public void emptyKeywordIsRefusedUnlessAHintStandsIn() throws Exception {
        Activity plain = openSearch(null);
        plain.findViewById(R.id.tv_search).performClick();
        idleUntil(() -> false, 5);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((SearchActivity) plain).getKeyWord());
        assertNull(((FragmentActivity) plain).getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName()));

        // the home page passes its suggested word as the hint: submitting nothing searches it
        Activity hinted = openSearch(word);
        hinted.findViewById(R.id.tv_search).performClick();
        assertTrue(idleUntil(() -> word.equals(((SearchActivity) hinted).getKeyWord())));
    }

    /** Opens the search screen as the square's search button does (all result types). */
    private Activity openSearch(String hint) throws Exception {
        SearchActivity.searchAllType(new ContextProxy(app), hint, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        idleUntil(() -> false, 5);
        return a;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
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
        return false;
    }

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
