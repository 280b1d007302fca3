/*
 * Robolectric tests of the clothing store and its search, run against a stub server whose store
 * lists the tests seed before a screen opens. Each test opens the store or the search through its
 * open helper from a bare FragmentActivity, takes the intent Robolectric recorded, and builds that
 * activity. It then idles the main looper in steps until the expected goods titles are shown, taps
 * or types, and waits again. Titles and ids carry a per-instance word, so the checks see only the
 * goods this test added.
 */
package com.evneren.gugu.store;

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
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.module.store.clothing.serach.ClothingSearchActivity;
import com.evneren.gugu.module.store.clothing.serach.fragment.ClothingSearchResultFragment;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The clothing store's goods by class, and searching them, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ClothingStoreTest {
    /**
     * The store edits below are made while holding this server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Up to six digits taken from the clock. The store lists are only added to here, so the word
     * keeps goods left by earlier tests from matching these checks.
     */
    private final String word = "Velvet" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest asks for, so the screens find them already
        // granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        synchronized (server) {
            // The coat carries the word in its title and the skirt only in its tag, while the hat
            // has neither; the keyword test expects the first two to show and not the third.
            server.getStore().list("clothing_goods").add(goods("1" + word, word + " Coat", 30, "coat"));
            server.getStore().list("clothing_goods").add(goods("2" + word, "Long Skirt", 12, word));
            server.getStore().list("clothing_goods").add(goods("3" + word, "Plain Hat", 5, "hat"));
        }
    }

    @Test
    public void storeShowsTheGoods() throws Exception {
        // A plain activity acts as the caller. open() starts the store for a result, which
        // Robolectric only records, so the test builds the store from the recorded intent.
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClothingStoreActivity.open(new ContextProxy(from), "2", ClothingStoreActivity.TYPE_SP);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity store = Robolectric.buildActivity(ClothingStoreActivity.class, intent).setup().get();
        // the first tab recommends the goods on sale
        assertTrue("no goods shown", idleUntil(() -> find(store, word + " Coat") != null && find(store, "Long Skirt") != null));
    }

    /** The class tabs are a row on screen; a tapped class shows its sub classes and its goods. */
    @Test
    public void aTappedClassTabListsItsSubClassesAndGoods() throws Exception {
        synchronized (server) {
            // Added at index 0 so the new class comes first in the class list; the test then
            // requires its tab to lie inside the window before tapping it.
            server.getStore().list("clothing_classes").add(0, Call.map("class_id", "c" + word, "name", "Class" + word, "has_filter", 0, "category", 4));
            server.getStore().list("clothing_sub_classes").add(Call.map("class_id", "s" + word, "parent_id", "c" + word, "name", "Sub" + word));
            java.util.Map<String, Object> shirt = goods("4" + word, "Shirt" + word, 9, "shirt");
            // Ties the shirt to the new class and sub class. The seeded goods keep first class
            // "1", so the tapped class should show the shirt and not the skirt.
            shirt.put("first_class_id", "c" + word);
            shirt.put("second_class_id", "s" + word);
            server.getStore().list("clothing_goods").add(shirt);
        }
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClothingStoreActivity.open(new ContextProxy(from), "2", ClothingStoreActivity.TYPE_SP);
        Activity store = Robolectric.buildActivity(ClothingStoreActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        assertTrue("no class tab on screen", idleUntil(() -> find(store, "Class" + word) != null && Shown.inWindow(find(store, "Class" + word))));
        // Sleeps for more than a second of wall-clock time so the tap isn't taken as a quick
        // repeat of an earlier click.
        Thread.sleep(1100);
        Shown.tap(find(store, "Class" + word));
        assertTrue("the class's sub classes and goods never showed", idleUntil(() -> find(store, "Sub" + word) != null
                && Shown.inWindow(find(store, "Sub" + word)) && find(store, "Shirt" + word) != null && find(store, "Long Skirt") == null));
    }

    @Test
    public void tappedPackageIsPreviewed() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ClothingStoreActivity.open(new ContextProxy(from), "2", ClothingStoreActivity.TYPE_SP);
        Activity store = Robolectric.buildActivity(ClothingStoreActivity.class, shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        assertTrue("no goods shown", idleUntil(() -> find(store, word + " Coat") != null));
        com.evneren.gugu.module.store.clothing.sp.SpStorePreviewView preview = store.findViewById(R.id.preview_view);
        // Previewed means the preview holds the coat (id "1" + word) and is visible.
        BooleanSupplier previewed = () -> ("1" + word).equals(preview.getClothingItemId()) && preview.getVisibility() == View.VISIBLE;
        // a tap within a second of the last is ignored (TPUtil.isFastClick), and a reloaded list binds new rows: tap the row found again
        long end = System.currentTimeMillis() + 20_000;
        // Each round taps and then idles for up to three seconds; rounds repeat for up to twenty
        // seconds until the preview shows.
        do {
            Thread.sleep(1100);
            View row = find(store, word + " Coat");
            while (!row.hasOnClickListeners()) row = (View) row.getParent();
            // performClick is true only when a listener ran.
            assertTrue(row.performClick());
            long round = System.currentTimeMillis() + 3000;
            while (!previewed.getAsBoolean() && System.currentTimeMillis() < round) {
                // Advances the looper's clock 200 ms per step; the short real sleep gives other
                // threads time to post their work.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
        } while (!previewed.getAsBoolean() && System.currentTimeMillis() < end);
        assertTrue("not previewed", previewed.getAsBoolean());
    }

    @Test
    public void keywordShowsTheMatchingGoods() throws Exception {
        Activity search = open();
        ((EditText) search.findViewById(R.id.et_search)).setText(word);
        // Tapping the search label starts a search for the typed word.
        search.findViewById(R.id.tv_search).performClick();
        assertTrue("no goods shown", idleUntil(() -> find(search, word + " Coat") != null && find(search, "Long Skirt") != null));
        // The hat has the word neither in its title nor in its tags, so it must not be shown.
        assertNull(find(search, "Plain Hat"));
        // The results come in a fragment added with its class name as the tag.
        assertNotNull(((FragmentActivity) search).getSupportFragmentManager().findFragmentByTag(ClothingSearchResultFragment.class.getName()));
    }

    @Test
    public void emptyKeywordSearchesNothing() throws Exception {
        Activity search = open();
        ((EditText) search.findViewById(R.id.et_search)).setText("   ");
        search.findViewById(R.id.tv_search).performClick();
        // The condition is never met, so this just idles five rounds (1 s of looper time) before
        // the check.
        idleUntil(() -> false, 5);
        assertNull(((FragmentActivity) search).getSupportFragmentManager().findFragmentByTag(ClothingSearchResultFragment.class.getName()));
    }

    private static java.util.Map<String, Object> goods(String id, String title, int price, String tag) {
        // tag_list is a mutable list, and the returned map accepts put, as the class test relies
        // on; sales reuse the price.
        return Call.map("id", id, "title", title, "title_thumb", "", "price", price, "price_type", 1, "type", 1, "res_count", 3,
                "tag_list", new java.util.ArrayList<>(Arrays.asList(tag)), "business_class_list", new java.util.ArrayList<>(),
                "first_class_id", "1", "second_class_id", "", "sex", 0, "sales", price);
    }

    /** Opens the search as the store's search button does. */
    private Activity open() throws Exception {
        FragmentActivity store = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Robolectric records this start, so the intent is read back and the search activity is
        // built from it.
        ClothingSearchActivity.open(new ContextProxy(store), 2, 0);
        Intent intent = shadowOf(store).getNextStartedActivityForResult().intent;
        Activity a = Robolectric.buildActivity(ClothingSearchActivity.class, intent).setup().get();
        // Five rounds let the search screen's first posted work run before the test types.
        idleUntil(() -> false, 5);
        return a;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // EditTexts are skipped so the keyword typed into the search box is never taken for a
        // shown title. isShown also requires every ancestor to be visible, and the text must match
        // exactly.
        if (v instanceof TextView && !(v instanceof EditText) && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first; the first match in child order wins.
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Bounded by twenty seconds of wall-clock time, not looper time.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // One last check after time runs out, so a condition met in the final step still passes.
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Bounded by a count instead of by time; with a condition that is never met, this is a
        // fixed idle of rounds × 200 ms of looper time.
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
