/*
 * Tests the cloud package detail that CloudDetailActivity shows as a dialog: the resource grid,
 * the preview of one resource, buying with enough or too few coins, an unknown package id, and
 * closing. setUp seeds one package with two resources, priced 40 with a discount cost of 30, then
 * logs in. Each test sets the user's coins in the store and opens the page through open or detail.
 * It picks dialogs with ShadowDialog.getLatestDialog, then checks the coins and
 * "cloud_package_buys" rows in the store.
 */
package com.evneren.gugu.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Call.map;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.cloud.CloudDetailActivity;
import com.evneren.gugu.modules.cloud.dialog.CloudDetailDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The cloud package detail that a shop notice opens: its resources, one resource's preview, buying it with coins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CloudDetailTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    /**
     * Ranges from 9000 to 108999 and varies per instance, so packages seeded by other tests rarely
     * share the id, and packageId + 1 is normally unseeded.
     */
    private final int packageId = 9000 + (int) (System.nanoTime() % 100000);
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "cloud" + packageId);
            // Price 40 with a discount_cost of 30. The buying test expects "30" in the preview and
            // coins going from 50 to 20, a charge of 30.
            server.getStore().list("cloud_packages").add(map("package_id", packageId, "name", "Harbour " + packageId, "price", 40,
                    "discount_cost", 30, "category_id", "11", "title_image", "cloud/harbour.png", "sp_type", 0, "res_list", Arrays.asList(
                            map("res_id", 1, "name", "boat", "title", "Boat " + packageId, "thumbnail", "cloud/boat.png", "resatom_list", Arrays.asList()),
                            map("res_id", 2, "name", "crane", "title", "Crane " + packageId, "thumbnail", "cloud/crane.png", "resatom_list", Arrays.asList()))));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aPackageShowsItsResourcesAndOneIsBoughtFromThePreview() throws Exception {
        synchronized (server) {
            // 50 coins covers the 30 charge. The second test's 10 coins does not.
            me.put("coins", 50);
        }
        Dialog detail = detail(String.valueOf(packageId));
        assertTrue(shows(detail, "Harbour " + packageId));
        GridView grid = detail.findViewById(R.id.gridView);
        // One grid cell per entry in res_list, so 2.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1, id 1 selects the second resource, "Crane".
        grid.performItemClick(null, 1, 1);
        // Waits for a new dialog, distinct from the detail, to be showing. That dialog is the
        // preview.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != detail && ShadowDialog.getLatestDialog().isShowing()));
        Dialog preview = ShadowDialog.getLatestDialog();
        // shows matches substrings, so "30" passes if any visible text contains it.
        assertTrue(shows(preview, "Crane " + packageId) && shows(preview, "30"));

        assertTrue(preview.findViewById(R.id.apply).performClick());
        // The price view hiding is the client's sign that the purchase finished. The store is
        // checked only after it.
        assertTrue(idleUntil(() -> preview.findViewById(R.id.price).getVisibility() == View.GONE));
        synchronized (server) {
            assertEquals(20, me.get("coins"));
            // Exactly one buy row for this user and this package.
            assertEquals(1, Call.where(Call.where(server.getStore().list("cloud_package_buys"), "user_id", me.get("user_id")),
                    "package_id", packageId).size());
        }
    }

    @Test
    public void tooFewCoinsOffersTheCoinsDialogAndBuysNothing() throws Exception {
        synchronized (server) {
            me.put("coins", 10);
        }
        Dialog detail = detail(String.valueOf(packageId));
        ((GridView) detail.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != detail));
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.findViewById(R.id.apply).performClick());

        String lack = app.getString(R.string.dialog_gold_diamond_auto_exchange_diamond_title_coins);
        // Waits for a dialog other than the preview that shows the coins-shortage title from the
        // app's resources.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != preview && shows(ShadowDialog.getLatestDialog(), lack)));
        synchronized (server) {
            assertEquals(10, me.get("coins"));
            // No buy row of any package for this user, and the balance stays at 10.
            assertTrue(Call.where(server.getStore().list("cloud_package_buys"), "user_id", me.get("user_id")).isEmpty());
        }
    }

    @Test
    public void anUnknownPackageShowsNoDetailAndClosingTheDetailClosesThePage() throws Exception {
        // packageId + 1 was not seeded. open returns whatever dialog was latest right after setup.
        Dialog unknown = open(String.valueOf(packageId + 1));
        // The condition is always false, so this is a fixed wait of ten rounds: 2 s of looper time
        // and about 0.6 s real. The result is ignored.
        idleUntil(() -> false, 10);
        assertFalse(unknown.isShowing());

        // Clears recorded dialogs, so getLatestDialog only sees the dialogs of the page built
        // next.
        ShadowDialog.reset();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CloudDetailActivity.open(from, String.valueOf(packageId));
        Activity page = Robolectric.buildActivity(CloudDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CloudDetailDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissing the detail dialog must finish the page that hosts it.
        assertTrue(idleUntil(page::isFinishing));
    }

    /** The detail page as a cloud shop notice opens it, and its dialog. */
    /** The package's detail, once it shows: a loading dialog may show first, while the package loads. */
    private Dialog detail(String id) throws InterruptedException {
        open(id);
        // The instanceof check skips past any other dialog that is latest while loading.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CloudDetailDialog && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resets recorded dialogs and starts the page from a blank activity. It asserts that the
     * intent targets CloudDetailActivity, then builds that activity from it. The returned dialog
     * may be null if the page has not shown one yet.
     */
    private Dialog open(String id) {
        ShadowDialog.reset();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CloudDetailActivity.open(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(CloudDetailActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(CloudDetailActivity.class, intent).setup();
        return ShadowDialog.getLatestDialog();
    }

    private static View find(View v, String text) {
        // Unlike an exact match, this accepts any visible TextView containing text. For example,
        // "Harbour 9123" also matches "Harbour 91234".
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Dialog d, String text) {
        // False for a null dialog or a dialog without a window, so it is safe inside idleUntil
        // before a dialog exists.
        return d != null && d.getWindow() != null && find(d.getWindow().getDecorView(), text) != null;
    }

    /**
     * Same polling as elsewhere, with a 60 ms real-time sleep per round and a 20-second wall-clock
     * limit.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(60);
        }
        return false;
    }

    /**
     * Runs at most rounds polls with no wall-clock limit. It returns false if done never held.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(60);
        }
        return false;
    }
}
