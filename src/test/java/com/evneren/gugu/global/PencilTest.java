/*
 * Robolectric tests that drive the home screen's creation tab, and the shop and viewers it opens,
 * against an in-process stub server. Each test seeds store rows under the server's lock, with ids
 * built from a per-instance tag and from nanoTime, then logs in a fresh user through logIn. Most
 * tests then build HomeActivity from the intent captured in setUp and check views, started
 * intents, shown dialogs and store contents. Server answers only reach the UI while the main
 * looper is advanced, so every wait goes through idleUntil, which polls a condition for up to 20
 * seconds. find walks the view tree for shown text and is how screens are read.
 */
package com.evneren.gugu.global;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.pencil.ComicGroupData;
import com.evneren.gugu.module.comic.another.ComicSingleListActivity;
import com.evneren.gugu.module.global.MaterialViewerActivity;
import com.evneren.gugu.module.global.createguide.PencilFragment;
import com.evneren.gugu.module.global.createguide.view.CharacterBoothView;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.cloud.dialog.CloudDetailDialog;
import com.evneren.gugu.modules.cloud.dialog.CloudSearchDialog;
import com.evneren.gugu.modules.cloud.domain.TitleData;
import com.evneren.gugu.modules.cloud.fragment.CloudDialogFragment;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.user.dialog.RemainingBalanceLackDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The pencil (the home's creation tab): the user's serials and single comics, and the new materials it opens in the viewer (a music package lists its sounds). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PencilTest {
    /**
     * Tests change the store only while holding this object's monitor, so their writes don't
     * interleave with other code that locks the same server.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The remainder of nanoTime by 1,000,000 keeps six digits or fewer: a value ending in
     * 123456789 gives "P456789". Seeded titles and ids carry this tag, so text lookups match this
     * test's rows and not other rows the store may hold.
     */
    private final String tag = "P" + System.nanoTime() % 1_000_000L;
    /**
     * The intent StartActivity starts next; each test reuses it to build HomeActivity.
     */
    private Intent toHome;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so permission prompts don't hold up the
        // start flow.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // StartActivity starts its successor asynchronously, so the intent is polled for rather
        // than read at once.
        Robolectric.buildActivity(StartActivity.class).setup();
        // A one-element array lets the lambda hand the intent back out.
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        toHome = next[0];
    }

    /**
     * Seeds two serials, one of them with a state "0" comic, two comics with group "0" and a
     * two-resource package, then checks the creation row and the material block.
     */
    @Test
    public void pencilShowsTheUsersSerialsAndOpensANewMaterial() throws Exception {
        String me = logIn();
        // The result lies from 900000 to 989999: a remainder of 12345 gives "912345", and the
        // resources become "9123451" and "9123452".
        String packageId = String.valueOf(900000 + System.nanoTime() % 90000);
        synchronized (server) {
            for (String g : new String[] {"a", "b"}) {
                // Both serials belong to the logged-in user, so they appear in the user's own
                // creation row.
                server.getStore().list("comic_groups").add(Call.map("group_id", tag + g, "title", tag + " serial " + g, "cover", "", "author_id", me));
            }
            // serial a has a draft (in production); two comics are in no serial
            server.getStore().list("comics").add(Call.map("id", tag + "1", "title", "one", "author_id", me, "group_id", tag + "a", "state", "0"));
            server.getStore().list("comics").add(Call.map("id", tag + "2", "title", "two", "author_id", me, "group_id", "0", "state", "1"));
            server.getStore().list("comics").add(Call.map("id", tag + "3", "title", "three", "author_id", me, "group_id", "0", "state", "1"));
            // The two res_list entries are what the block's count text, 2张, is expected to
            // reflect.
            server.getStore().list("cloud_packages").add(Call.map("package_id", packageId, "name", tag + " Props", "price", 10,
                    "title_image", "", "res_list", new ArrayList<>(Arrays.asList(
                            Call.map("res_id", packageId + "1", "name", "lamp", "title", "lamp", "thumbnail", "", "resatom_list", new ArrayList<>()),
                            Call.map("res_id", packageId + "2", "name", "desk", "title", "desk", "thumbnail", "", "resatom_list", new ArrayList<>())))));
        }
        // Building with toHome gives HomeActivity the same intent the start flow produced.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        assertTrue(home.findViewById(R.id.tab_create).performClick());
        PencilFragment[] pencil = new PencilFragment[1];
        // The fragment is created only after the tab click and its view arrives later, so both are
        // waited for together.
        assertTrue("no pencil", idleUntil(() -> (pencil[0] = pencil(home)) != null && pencil[0].getView() != null));
        View page = pencil[0].getView();
        // The loading view being GONE is taken as the sign that the creation data has been bound.
        assertTrue("not loaded", idleUntil(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE));

        // the two serials, the one in production marked, and one entry for the two single comics
        List<ComicGroupData> groups = new ArrayList<>();
        // The adapter's data can mix item types; only ComicGroupData entries are kept for the
        // checks.
        for (Object o : ((BaseRecyclerAdapter) ((RecyclerView) page.findViewById(R.id.rv_creation_comic)).getAdapter()).getData()) {
            if (o instanceof ComicGroupData) {
                groups.add((ComicGroupData) o);
            }
        }
        // Serial a has the draft and comes first with type 3, serial b has type 1, and the singles
        // entry has type 4 with a count of 2, one for each seeded comic in group "0".
        assertEquals(3, groups.size());
        assertEquals(tag + "a", groups.get(0).getGroupId());
        assertEquals(3, groups.get(0).getType());
        assertEquals(1, groups.get(1).getType());
        assertEquals(4, groups.get(2).getType());
        assertEquals(2, groups.get(2).getCount());

        // the newest material shows its size and opens in the material viewer
        TextView count = find(page.findViewById(R.id.shop_block), "2张");
        assertNotNull("material not shown", count);
        // Clearing leaves only the activity the coming click starts to be read back.
        shadowOf(app).clearNextStartedActivities();
        View block = count;
        // The count text carries no click listener itself, so the walk climbs to the nearest
        // ancestor that has one.
        while (!block.hasOnClickListeners()) {
            block = (View) block.getParent();
        }
        block.performClick();
        Intent toViewer = shadowOf(app).getNextStartedActivity();
        assertEquals(MaterialViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        // extra_id carries the package id, which the viewer uses to load the seeded package.
        assertEquals(packageId, toViewer.getStringExtra("extra_id"));
        MaterialViewerActivity viewer = Robolectric.buildActivity(MaterialViewerActivity.class, toViewer).setup().get();
        assertNotNull("title not shown", find(viewer.getWindow().getDecorView(), tag + " Props"));
        RecyclerView resources = viewer.findViewById(R.id.rv_content);
        // The adapter is set and filled only after the viewer's request returns, hence the wait
        // for exactly two items.
        assertTrue("resources not listed", idleUntil(() -> resources.getAdapter() != null && resources.getAdapter().getItemCount() == 2));
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp") // the new materials lie under the serials
    public void aMusicMaterialListsItsPackagesSounds() throws Exception {
        logIn();
        String packageId = String.valueOf(700000 + System.nanoTime() % 90000);
        synchronized (server) {
            // Type 3 is what this test treats as a music package; the pencil is expected to count
            // its sounds, 2首, rather than its resources.
            server.getStore().list("cloud_packages").add(Call.map("package_id", packageId, "name", tag + " Sea Sounds", "type", 3, "price", 0,
                    "title_image", "", "res_list", new ArrayList<>(Arrays.asList(Call.map("res_id", packageId + "1", "name", "gull", "thumbnail", "", "resatom_list", new ArrayList<>()),
                            Call.map("res_id", packageId + "2", "name", "tide", "thumbnail", "", "resatom_list", new ArrayList<>())))));
            for (String title : new String[] {"Gull Call", "Low Tide"}) {
                // Ids join the package id, the title length and its first letter: "Gull Call" adds
                // "9G" and "Low Tide" adds "8L", so the two never clash.
                server.getStore().list("sounds").add(Call.map("id", packageId + title.length() + title.charAt(0), "column_id", packageId,
                        "title", title, "url", "sounds/" + packageId + ".mp3", "duration", 12));
            }
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        assertTrue(home.findViewById(R.id.tab_create).performClick());
        PencilFragment[] pencil = new PencilFragment[1];
        // The wait also covers the block's text, which is only bound once the new-materials answer
        // is back.
        assertTrue("no pencil", idleUntil(() -> (pencil[0] = pencil(home)) != null && pencil[0].getView() != null
                && find(pencil[0].getView().findViewById(R.id.shop_block), "2首") != null));
        // the newest material, the music package, counts its sounds
        View block = find(pencil[0].getView().findViewById(R.id.shop_block), "2首");
        while (!block.hasOnClickListeners()) {
            block = (View) block.getParent();
        }
        // The block must lie inside the window before Shown.tap is used on it.
        assertTrue("the music is off screen", com.evneren.gugu.start.Shown.inWindow(block));
        shadowOf(app).clearNextStartedActivities();
        com.evneren.gugu.start.Shown.tap(block);
        Intent toViewer = shadowOf(app).getNextStartedActivity();
        assertEquals(MaterialViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        MaterialViewerActivity viewer = Robolectric.buildActivity(MaterialViewerActivity.class, toViewer).setup().get();
        // Sounds are checked by the number of laid-out rows and by both titles being shown.
        RecyclerView sounds = viewer.findViewById(R.id.rv_music_list);
        assertTrue("sounds not listed", idleUntil(() -> sounds.getChildCount() == 2
                && find(sounds, "Gull Call") != null && find(sounds, "Low Tide") != null));
    }

    @Test
    public void theMaterialViewerBuysAPackageOnlyWithEnoughCoins() throws Exception {
        String me = logIn();
        String packageId = String.valueOf(800000 + System.nanoTime() % 90000);
        synchronized (server) {
            // price is given as a string while discount_cost is a number; the charge this test
            // expects, 12, matches both.
            server.getStore().list("cloud_packages").add(Call.map("package_id", packageId, "name", tag + " Lamps", "price", "12",
                    "discount_cost", 12, "resatom_count", 2, "title_image", "", "res_list", new ArrayList<>(Arrays.asList(
                            Call.map("res_id", packageId + "1", "name", "lamp", "title", "lamp", "thumbnail", "", "resatom_list", new ArrayList<>()),
                            Call.map("res_id", packageId + "2", "name", "desk", "title", "desk", "thumbnail", "", "resatom_list", new ArrayList<>())))));
        }
        // as the pencil's new-material block opens it
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        MaterialViewerActivity.openMaterialViewer(from, packageId, tag + " Lamps", 1);
        MaterialViewerActivity viewer = Robolectric.buildActivity(MaterialViewerActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View page = viewer.getWindow().getDecorView();
        // The buy button, 购买, appears only once the package has loaded.
        assertTrue("not offered for sale", idleUntil(() -> find(page, "购买") != null));

        // no coins: the confirmed purchase is refused with the coin shortage dialog
        find(page, "购买").performClick();
        // The click opens a confirmation dialog, which confirm answers.
        confirm();
        assertTrue("no shortage shown", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RemainingBalanceLackDialog));
        // Call.where filters a list by a field's value; nesting it keeps only rows for this user
        // and this package.
        assertEquals(0, Call.where(Call.where(server.getStore().list("cloud_package_buys"), "user_id", me), "package_id", packageId).size());

        // with 30 coins it is bought for 12
        synchronized (server) {
            // The user map is the store's own record, so the next purchase sees the new balance.
            server.getStore().users.get(me).put("coins", 30);
        }
        find(page, "购买").performClick();
        confirm();
        // The button text 已购买 replaces the buy label once the purchase succeeds.
        assertTrue("not bought", idleUntil(() -> find(page, "已购买") != null));
        // 30 coins less the price of 12 leaves 18.
        assertEquals(18, Call.num(server.getStore().users.get(me).get("coins")));
    }

    @Test
    public void theBoothShowsMyCharactersAndTheShopSellsACloudPackageForCoins() throws Exception {
        String me = logIn();
        // The same id serves the character and the package; the gallery check below expects it as
        // the character's extra_id.
        String packageId = String.valueOf(700000 + System.nanoTime() % 90000);
        synchronized (server) {
            server.getStore().users.get(me).put("coins", 50);
            server.getStore().list("sp_characters").add(Call.map("id", packageId, "name", tag + " witch", "thumbnail", "",
                    "json_data", "sp/" + tag + ".json", "author_id", me));
            server.getStore().list("cloud_packages").add(Call.map("package_id", packageId, "name", tag + " Harbour", "price", 40,
                    "discount_cost", 30, "category_id", "0", "title_image", "", "has_new", 1, "res_list", new ArrayList<>(Arrays.asList(
                            Call.map("res_id", packageId + "1", "name", "boat", "title", "boat", "thumbnail", "", "resatom_list", new ArrayList<>())))));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        assertTrue(home.findViewById(R.id.tab_create).performClick());
        PencilFragment[] pencil = new PencilFragment[1];
        assertTrue("no pencil", idleUntil(() -> (pencil[0] = pencil(home)) != null && pencil[0].getView() != null));
        View page = pencil[0].getView();
        assertTrue("not loaded", idleUntil(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        // The booth is asked directly whether it holds a character before its list cells are
        // inspected.
        assertTrue("my character not in the booth", ((CharacterBoothView) page.findViewById(R.id.character_booth)).hasAtLeastOneCharacter());
        // her cell (after the "add" cell) shows her picture on screen and opens her in the gallery
        View mine = ((RecyclerView) page.findViewById(R.id.rv_character)).findViewHolderForAdapterPosition(1).itemView;
        assertTrue("her picture is not on screen", inWindow(mine.findViewById(R.id.iv_character)));
        shadowOf(app).clearNextStartedActivities();
        assertTrue(mine.performClick());
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(SpCharacterGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery receives the character's id, which here equals packageId.
        assertEquals(packageId, gallery.getStringExtra("extra_id"));

        // the shop's grid lists the package; a tap opens its detail in the cloud shop, where a resource's preview buys it
        TextView listed = find(page.findViewById(R.id.shop_list), tag + " Harbour");
        assertNotNull("package not in the shop", listed);
        View cell = listed;
        while (!(cell.getParent() instanceof RecyclerView)) cell = (View) cell.getParent();
        // The click goes to the grid's direct child, the cell that handles taps.
        assertTrue(cell.performClick());
        assertTrue("no detail", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CloudDetailDialog && ShadowDialog.getLatestDialog().isShowing()));
        // under it the shop opened at its recommend page, which features the package, and showed no error
        CloudDialogFragment shop = (CloudDialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CloudDialogFragment).findFirst().orElse(null);
        assertNotNull("no shop", shop);
        assertTrue("not featured", idleUntil(() -> find(shop.getView(), tag + " Harbour") != null));
        // A null latest toast means no toast was shown during the flow.
        assertNull(ShadowToast.getTextOfLatestToast());
        Dialog detail = ShadowDialog.getLatestDialog();
        ((GridView) detail.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // The preview is a new dialog, so the latest dialog must differ from the detail and be
        // showing.
        assertTrue("no preview", idleUntil(() -> ShadowDialog.getLatestDialog() != detail && ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick());
        // 50 coins less the discount_cost of 30 leaves 20, which shows the discounted price is
        // charged.
        assertTrue("not bought", idleUntil(() -> Call.num(server.getStore().users.get(me).get("coins")) == 20));
        assertEquals(1, Call.where(Call.where(server.getStore().list("cloud_package_buys"), "user_id", me), "package_id", packageId).size());
        // applying a new package clears its "new" mark for the user
        assertTrue("the new mark stayed", idleUntil(() -> !Call.where(Call.where(server.getStore().list("cloud_package_seen"), "user_id", me),
                "package_id", packageId).isEmpty()));
    }

    /** Confirms the purchase dialog (its buttons take one tap a second). */
    private static void confirm() throws InterruptedException {
        // The sleep comes before the wait so the confirm tap lands more than a second after the
        // tap that opened the dialog.
        Thread.sleep(1100);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm) != null));
        // textViewConfirm is looked up again on the latest dialog, which the wait above proved to
        // be showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm).performClick();
    }

    @Test
    public void singlesEntryOpensTheUsersSingleComics() throws Exception {
        String me = logIn();
        synchronized (server) {
            // Inserting at index 0 puts these rows at the head of the store's comics list.
            server.getStore().list("comics").add(0, Call.map("id", tag + "4", "title", tag + " sketch", "author_id", me, "group_id", "0", "state", "1"));
            server.getStore().list("comics").add(0, Call.map("id", tag + "5", "title", tag + " doodle", "author_id", me, "group_id", "0", "state", "0"));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        assertTrue(home.findViewById(R.id.tab_create).performClick());
        PencilFragment[] pencil = new PencilFragment[1];
        assertTrue("no pencil", idleUntil(() -> (pencil[0] = pencil(home)) != null && pencil[0].getView() != null));
        View page = pencil[0].getView();
        assertTrue("not loaded", idleUntil(() -> page.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        RecyclerView comics = page.findViewById(R.id.rv_creation_comic);
        // the row scrolls sideways: bring the singles entry into view
        List<?> items = ((BaseRecyclerAdapter) comics.getAdapter()).getData();
        // Each type 4 entry is scrolled to, the last one found winning, so the singles entry gets
        // laid out in the sideways row.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ComicGroupData && ((ComicGroupData) items.get(i)).getType() == 4) comics.scrollToPosition(i);
        }
        // The entry's view exists only after the scroll lays it out, so its count text is waited
        // for.
        assertTrue("singles never shown", idleUntil(() -> comics.findViewById(R.id.tv_my_comic_count) != null));
        View entry = comics.findViewById(R.id.tv_my_comic_count);
        while (entry.getParent() != comics) entry = (View) entry.getParent();
        shadowOf(app).clearNextStartedActivities();
        // The one-second pause keeps this tap from being taken as too fast after earlier taps.
        Thread.sleep(1100);
        assertTrue(entry.performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ComicSingleListActivity.class.getName(), next.getComponent().getClassName());
        ComicSingleListActivity list = Robolectric.buildActivity(ComicSingleListActivity.class, next).setup().get();
        View root = list.getWindow().getDecorView();
        assertTrue("singles never listed", idleUntil(() -> find(root, tag + " sketch") != null && find(root, tag + " doodle") != null));
        // the draft is marked as one, the published comic is not
        assertTrue(row(find(root, tag + " doodle")).findViewById(R.id.draft_indicator).isShown());
        assertFalse(row(find(root, tag + " sketch")).findViewById(R.id.draft_indicator).isShown());
    }

    @Test
    public void theShopsMineTabListsBoughtPackagesSearchFindsThemAndBuyAllShowsItsOffer() throws Exception {
        String me = logIn();
        String packageId = String.valueOf(800000 + System.nanoTime() % 90000);
        synchronized (server) {
            server.getStore().list("package_columns").add(Call.map("category_id", "10", "column_id", packageId, "name", tag + " Boats"));
            server.getStore().list("cloud_packages").add(Call.map("package_id", packageId, "name", tag + " Harbour", "price", 40,
                    "discount_cost", 30, "category_id", "10", "cloud_columns_id", packageId, "title_image", "", "res_list", new ArrayList<>()));
            // A purchase row seeded directly makes the package count as bought without going
            // through the purchase flow.
            server.getStore().list("cloud_package_buys").add(Call.map("user_id", me, "package_id", packageId));
            // Inserted at index 0 so this offer is the first one the store holds.
            server.getStore().list("cloud_buy_all_offers").add(0, Call.map("icon", "", "remaining_time", 600, "name", tag + " All",
                    "price", 68, "background_count", 3, "characters_count", 2, "dialogues_count", 1, "foreground_count", 0, "items_count", 4));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // as the create tab's cloud material entry opens the shop
        CloudDialogFragment shop = CloudDialogFragment.newInstance().setArgs("1", 0, TitleData.SHOP_PAGE_NONE, -1);
        // The shop is shown as a dialog fragment over the home, the same way the create tab opens
        // it.
        shop.show(home.getSupportFragmentManager(), "");
        assertTrue("no shop", idleUntil(() -> shop.getView() != null));
        ((ViewPager) shop.getView().findViewById(R.id.viewpager)).setCurrentItem(TitleData.INDEX_MY_RES);
        assertTrue("mine tab without the bought package", idleUntil(() -> find(shop.getView(), tag + " Harbour") != null
                && find(shop.getView(), tag + " Boats") != null));

        // The hint must lie inside the window before it is clicked.
        assertTrue(inWindow(shop.getView().findViewById(R.id.tv_search_hint)));
        assertTrue(shop.getView().findViewById(R.id.tv_search_hint).performClick());
        assertTrue("no search", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CloudSearchDialog));
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.et_search)).setText(tag.toLowerCase() + " harb");
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        assertTrue("not found", idleUntil(() -> find(search.getWindow().getDecorView(), tag + " Harbour") != null));
        // Dismissing the search returns to the shop so its buy-all view can be reached.
        search.dismiss();

        View buyAll = shop.getView().findViewById(R.id.basv_buy_all);
        assertTrue(inWindow(buyAll));
        assertTrue(buyAll.performClick());
        // The price 68 is expected to appear formatted as "68.0" inside the format_need_cost
        // string.
        String cost = app.getString(R.string.format_need_cost, "68.0");
        // The offer is shown in a child fragment tagged "buyAll"; the wait covers its creation,
        // its view and the cost text.
        assertTrue("no buy-all offer", idleUntil(() -> shop.getChildFragmentManager().findFragmentByTag("buyAll") != null
                && shop.getChildFragmentManager().findFragmentByTag("buyAll").getView() != null
                && find(shop.getChildFragmentManager().findFragmentByTag("buyAll").getView(), cost) != null));
        synchronized (server) {
            // The user was never given coins, so a balance of 0 shows that opening the offer
            // charged nothing.
            assertEquals(0, Call.num(server.getStore().users.get(me).get("coins")));
        }
    }

    @Test
    public void aPackageIsReservedFromTheReserveListOnce() throws Exception {
        String me = logIn();
        String reserveId = tag + "r";
        synchronized (server) {
            server.getStore().list("package_reserves").add(Call.map("reserve_id", reserveId, "package_name", tag + " Castle", "thumbnail", "",
                    "reserve_img", "", "original_cost", 60, "discount_cost", 30, "price_type", 2, "time_desc", "soon", "time_limit", 3600));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        assertTrue(home.findViewById(R.id.tab_create).performClick());
        PencilFragment[] pencil = new PencilFragment[1];
        assertTrue("no pencil", idleUntil(() -> (pencil[0] = pencil(home)) != null && pencil[0].getView() != null
                && find(pencil[0].getView(), tag + " Castle") != null));
        View row = find(pencil[0].getView(), tag + " Castle");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        // a finger on the row; the tab's first-visit guide, if shown, lies over the window and takes the first one
        BooleanSupplier booking = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.button) != null;
        // At most two taps: the loop stops as soon as the booking dialog with its button is
        // showing.
        for (int taps = 0; taps < 2 && !booking.getAsBoolean(); taps++) {
            Thread.sleep(1100); // TPUtil.isFastClick
            Shown.tap(row);
            // A short idle lets the tap's dialog appear before the loop checks again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue("no book dialog", booking.getAsBoolean());
        TextView book = ShadowDialog.getLatestDialog().findViewById(R.id.button);
        // The button reads 立即预定 before booking and 已预订 after it succeeds.
        assertEquals("立即预定", book.getText().toString());
        assertTrue("the button is off screen", idleUntil(() -> inWindow(book)));
        assertTrue(book.performClick());
        assertTrue("not reserved", idleUntil(() -> "已预订".equals(book.getText().toString())));
        synchronized (server) {
            // Exactly one reservation row for this user and reserve id means the booking was
            // stored once.
            assertEquals(1, Call.where(Call.where(server.getStore().list("package_reservations"), "user_id", me), "reserve_id", reserveId).size());
        }
        // reserving it again is refused
        Object[] again = new Object[1];
        // The reserve request is sent again directly, bypassing the now-changed button, so the
        // server's own rule is what gets checked.
        Request.build("?m=Api&c=PackageReserve&a=reserve_package").setMethod(1).addBodyParams("reserve_id", reserveId).rx()
                .subscribe(r -> again[0] = r, e -> again[0] = e);
        assertTrue(idleUntil(() -> again[0] != null));
        // A Throwable from the Rx error path means the second reservation was refused; the value
        // is printed when the check fails.
        assertTrue(String.valueOf(again[0]), again[0] instanceof Throwable);
    }

    /** The list row that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        // Each caller passes a view inside a RecyclerView, so the walk ends at the list's direct
        // child.
        return v;
    }

    /**
     * Returns the first PencilFragment that is not hidden, or null while the tab's fragment is
     * absent or hidden.
     */
    private static PencilFragment pencil(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PencilFragment && !f.isHidden()) {
                return (PencilFragment) f;
            }
        }
        return null;
    }

    /**
     * Registers a fresh user with a unique phone number, logs in through the app's own repository
     * and returns the new user's id.
     */
    private String logIn() {
        // The sum is always nine digits, from 100000000 to 199999999: a remainder of 23456789
        // gives "133123456789".
        String phone = "133" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().newUser();
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Both success and error end the wait; the isLogin check below is what decides whether
        // login worked.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
        // The id comes from the store's user map, which tests use to filter purchase and seen
        // rows.
        return (String) user.get("user_id");
    }

    /**
     * Depth-first search in child order that returns the first shown TextView whose text equals
     * the given text, or null. Hidden views never match, so text in hidden pages or collapsed
     * blocks is ignored.
     */
    private static TextView find(View v, String text) {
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

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done) {
        // The 20 second limit is wall-clock time; each round advances the looper by 200 ms of
        // simulated time, then sleeps 20 ms of real time so background threads can post their
        // answers.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // One last check after the deadline keeps a condition met during the final round from
        // being reported as a timeout.
        return done.getAsBoolean();
    }
}
