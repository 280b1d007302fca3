/*
 * Robolectric tests that open the app twice to reach the home screen, then check what it shows for
 * upgrade settings placed in the shared stub server's store: the upgrade dialog with paged notes,
 * the download handed to the installer, the beta offer and the award dialog. Each test writes
 * config keys and lists while holding the server's lock, calls secondOpenOfTheDay (and logIn where
 * a user is needed), then polls the main looper with idle until the expected dialog, toast or
 * intent appears or twenty seconds of real time pass. tearDown removes the config keys the tests
 * add, so a test that seeds nothing sees no update offered.
 */
package com.evneren.gugu.upgrade;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.Call;
import stubserver.StubServer;

/** The update check on the home screen (not the day's first open), the beta offer and the update award, against the replacement back end's config. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = HostedApplication.class)
public class UpgradeTest {
    /**
     * One server instance comes from HostedApplication for every test, so each read or write of
     * its store here holds the server's monitor.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so permission checks made while the
        // screens run find them granted.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        // Removing these keys keeps a later test, such as noNewerVersionShowsNoUpgradeDialog, from
        // seeing an update, beta or award left over from an earlier one.
        synchronized (server) {
            server.getStore().config.remove("downurl");
            server.getStore().config.remove("download_version");
            for (String key : new String[]{"beta", "beta_download_url", "beta_desc", "update_award"}) server.getStore().config.remove(key);
        }
    }

    /** With the beta programme on (config beta 1), a logged-in user the operator let in is offered the beta build with its notes. */
    @Test
    public void aBetaUserIsOfferedTheBetaBuild() throws Exception {
        // Logs in first, because the beta_users entry below is keyed by the id logIn returns.
        String me = logIn();
        synchronized (server) {
            server.getStore().config.put("beta", 1);
            server.getStore().config.put("beta_download_url", server.getFileUrl() + "gugu-beta.apk");
            // The notes carry the user's id, so the text found in the dialog can only come from
            // this test's config.
            server.getStore().config.put("beta_desc", "Beta notes " + me);
            server.getStore().list("beta_users").add(Call.map("user_id", me));
        }
        HomeActivity home = secondOpenOfTheDay();
        TextView notes = null;
        // Each round runs the main looper, then searches the latest dialog, if it is showing, for
        // a TextView whose whole text equals the notes; it stops on a match or after 20 seconds.
        for (long end = System.currentTimeMillis() + 20_000; (notes == null) && System.currentTimeMillis() < end; ) {
            idle(1);
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            notes = dialog == null || !dialog.isShowing() ? null : find(dialog.getWindow().getDecorView(), "Beta notes " + me);
        }
        assertNotNull("no beta offer", notes);
        // The update button of that same dialog must lie inside the window, not merely exist.
        assertTrue(inWindow(ShadowDialog.getLatestDialog().findViewById(R.id.butttonUpdate)));
    }

    /** The update award that App/sync announces to an upgraded install: the home screen's award dialog takes it into the user's gems. */
    @Test
    public void theUpdateAwardIsTakenFromItsDialog() throws Exception {
        String me = logIn();
        synchronized (server) {
            // Resource type 1 worth 25 on top of 5 gems: the assertion below expects 5 + 25 = 30
            // after a single take.
            server.getStore().config.put("update_award", Call.map("resource_type", 1, "resource_value", 25));
            server.getStore().users.get(me).put("gems", 5);
        }
        // an install upgraded from a build before the award (a fresh install marks the award as taken at its first start)
        SettingsManagement.global().put("last_get_upgrade_award_version", 0);
        HomeActivity home = secondOpenOfTheDay();
        Fragment dialog = null;
        for (long end = System.currentTimeMillis() + 20_000; (dialog == null) && System.currentTimeMillis() < end; ) {
            idle(1);
            // The award dialog is found by its fragment tag in the home screen's support fragment
            // manager.
            dialog = home.getSupportFragmentManager().findFragmentByTag("UpgradeAwardDialog");
        }
        assertNotNull("no award dialog", dialog);
        // One more round runs the dialog's pending layout before inWindow checks its button.
        idle(1);
        View take = dialog.getView().findViewById(R.id.tv_action);
        assertTrue(inWindow(take));
        Shown.tap(take);
        // Waits for the app's award-taken toast before the server's counts are read.
        for (long end = System.currentTimeMillis() + 20_000; (!ShadowToast.showedToast(app.getString(R.string.upgrade_has_got_award))) && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        synchronized (server) {
            assertEquals(30, Call.num(server.getStore().users.get(me).get("gems")));
            // Exactly one take is recorded for this user, so the tap did not claim the award
            // twice.
            assertEquals(1, Call.where(server.getStore().list("update_award_takes"), "user_id", me).size());
        }
    }

    /**
     * Registers a fresh user straight in the store, sets up StartActivity and waits until it
     * starts another screen, then logs in through AccountRepository; it returns the store's
     * user_id.
     */
    private String logIn() throws Exception {
        // "136" then the clock's nanoseconds modulo 10^8, zero-padded to eight digits: nanoTime
        // 1234567890123 gives 13667890123.
        String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Robolectric.buildActivity(StartActivity.class).setup();
        for (long end = System.currentTimeMillis() + 20_000; (shadowOf(app).getNextStartedActivity() == null) && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        boolean[] done = new boolean[1];
        // Both the success and the error handler set the flag, so the loop only waits for the call
        // to end; the isLogin assertion decides whether it succeeded.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> done[0] = true, e -> done[0] = true);
        for (long end = System.currentTimeMillis() + 20_000; (!done[0]) && System.currentTimeMillis() < end; ) {
            idle(1);
        }
        assertTrue(SettingsManagement.isLogin());
        return id;
    }

    /**
     * A download_version of 9.1 with an update_alerts entry for 9.1 holding two notes must bring
     * up the upgrade dialog with those notes.
     */
    @Test
    public void newerVersionShowsTheUpgradeDialogWithItsNotes() throws Exception {
        synchronized (server) {
            server.getStore().config.put("downurl", server.getFileUrl() + "gugu-9.1.apk");
            server.getStore().config.put("download_version", "9.1");
            // The alert's content_list is a mutable list of two notes, each with a title and empty
            // description and image.
            server.getStore().list("update_alerts").add(Call.map("download_version", "9.1", "resource_type", 2, "resource_value", 0,
                    "content_list", new ArrayList<>(Arrays.asList(Call.map("title", "Faster pages", "desc", "", "image_url", ""),
                            Call.map("title", "New stickers", "desc", "", "image_url", "")))));
        }
        HomeActivity home = secondOpenOfTheDay();
        Fragment dialog = null;
        for (long end = System.currentTimeMillis() + 20_000; (dialog == null) && System.currentTimeMillis() < end; ) {
            idle(1);
            dialog = home.getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        }
        assertNotNull("no upgrade dialog", dialog);
        // The update URL the app now holds equals the seeded downurl, showing the server's config
        // reached the client.
        assertEquals(server.getFileUrl() + "gugu-9.1.apk", Config.getUpdateUrl());
        // the notes page by themselves, one at a time
        Set<String> seen = new HashSet<>();
        // Runs the looper until both titles have each been inside the window in some round; a
        // title present but off the window does not count.
        for (long end = System.currentTimeMillis() + 20_000; seen.size() < 2 && System.currentTimeMillis() < end; ) {
            for (String note : new String[] {"Faster pages", "New stickers"}) {
                TextView shown = find(dialog.getView(), note);
                if (shown != null && inWindow(shown)) seen.add(note);
            }
            idle(1);
        }
        assertEquals("notes not shown", 2, seen.size());
        // a dot a note under them, the shown note's dot apart from the other
        ViewGroup dots = dialog.getView().findViewById(R.id.sdv_pointer);
        assertEquals(2, dots.getChildCount());
        assertTrue("the dots are not in the window", inWindow(dots.getChildAt(0)) && inWindow(dots.getChildAt(1)));
        ImageView first = (ImageView) dots.getChildAt(0), second = (ImageView) dots.getChildAt(1);
        // Different constant states mean the two dots use different images.
        assertTrue("the current note's dot looks like the other", first.getDrawable().getConstantState() != second.getDrawable().getConstantState());
        // no reward with this update: the button keeps its own word
        TextView ok = dialog.getView().findViewById(R.id.tv_ok);
        assertTrue("the update button has no word or is off the window", ok.getText().length() > 0 && inWindow(ok));
    }

    /** "Update right now" downloads the new version from the back end into the app's own folder and hands it to the installer. */
    @Test
    public void updateRightNowHandsTheDownloadedVersionToTheInstaller() throws Exception {
        // The bytes include nanoTime, so what is read back can only be this test's download.
        byte[] apk = ("gugu 9.2 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        synchronized (server) {
            server.getStore().files.put("gugu-9.2.apk", apk);
            server.getStore().config.put("downurl", server.getFileUrl() + "gugu-9.2.apk");
            server.getStore().config.put("download_version", "9.2");
        }
        HomeActivity home = secondOpenOfTheDay();
        Fragment dialog = null;
        // Also waits for the fragment's view, since the button is looked up on it next.
        for (long end = System.currentTimeMillis() + 20_000; (dialog == null || dialog.getView() == null) && System.currentTimeMillis() < end; ) {
            idle(1);
            dialog = home.getSupportFragmentManager().findFragmentByTag("upgradeDialog");
        }
        assertNotNull("no upgrade dialog", dialog);
        TextView ok = dialog.getView().findViewById(R.id.tv_ok);
        assertTrue(inWindow(ok));
        Shown.tap(ok);
        Intent install = null;
        for (long end = System.currentTimeMillis() + 20_000; (install == null) && System.currentTimeMillis() < end; ) {
            idle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            // Other started screens may be queued first; only an ACTION_VIEW intent counts as the
            // hand-off to the installer.
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) install = next;
        }
        assertNotNull("not handed to the installer: " + ShadowToast.getTextOfLatestToast(), install);
        // The MIME type the Android package installer handles.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data is a content URI of the app's own provider rather than a file path.
        assertEquals("com.evneren.gugu.app.provider", install.getData().getAuthority());
        // what the installer reads through the app's provider is the new version, kept in the app's own folder, where no other app can swap it
        try (java.io.InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        // The URI's last segment names the file under the cache's update folder, which must hold
        // the same bytes.
        String name = install.getData().getLastPathSegment();
        assertArrayEquals(apk, Files.readAllBytes(new File(new File(app.getCacheDir(), "update"), name).toPath()));
        // The ChuMan folder under the public Downloads directory must not hold a copy by that
        // name.
        File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ChuMan");
        assertFalse("the update lies in the shared storage", new File(downloads, name).exists());
    }

    @Test
    public void noNewerVersionShowsNoUpgradeDialog() throws Exception {
        HomeActivity home = secondOpenOfTheDay();
        // Twenty rounds, ten seconds of looper time, let the check finish before its absence is
        // asserted.
        idle(20);
        // An empty update URL means the app found no newer version.
        assertEquals("", Config.getUpdateUrl());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("upgradeDialog"));
    }

    /** Opens the app twice (the check skips the day's first open) and shows the home screen. */
    private HomeActivity secondOpenOfTheDay() throws Exception {
        Intent toHome = null;
        // Each pass sets up a fresh StartActivity and waits until it starts HomeActivity, skipping
        // other started intents; only the second pass's intent is used below.
        for (int open = 0; open < 2; open++) {
            Robolectric.buildActivity(StartActivity.class).setup();
            toHome = null;
            for (long end = System.currentTimeMillis() + 20_000; (toHome == null) && System.currentTimeMillis() < end; ) {
                idle(1);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                    toHome = next;
                }
            }
            assertNotNull("the start never opened the home screen", toHome);
        }
        // HomeActivity is built from the intent the start screen sent, so it gets that intent's
        // extras.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, toHome).setup().get();
        // Five rounds let the home screen's first posted work run before the caller starts
        // polling.
        idle(5);
        return home;
    }

    /**
     * Depth-first search returning the first TextView, in child order, whose whole text equals
     * text, or null; views off the window are searched too.
     */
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

    /**
     * Each round advances the main looper by 500 ms and sleeps 20 ms of real time, so other
     * threads get time to post their results.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }
}
