/*
 * Robolectric tests for four web screens, each opened from a plain host Activity through the same
 * static method the app uses. The tests then either call the screen's "Android" bridge directly or
 * call its public methods. The helpers share the setup: page() stores HTML in the StubServer
 * store, and started() drains the started-activity queue until an intent for the wanted class
 * appears. show() creates that screen, checks its first loaded address and brings it to visible.
 * told() steps the main looper one task at a time to catch a script call before a later call
 * replaces it.
 */
package com.evneren.gugu.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5LevelHelpActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.H5ProductActivity;
import com.evneren.gugu.modules.web_h5.H5VrActivity;
import com.evneren.gugu.modules.web_h5.interfaces.H5ProductInterface;
import com.evneren.gugu.modules.web_h5.interfaces.H5VrInterface;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The product, level help, VR and plays (H5) pages, each opened the way the app opens it, on pages of the replacement file host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class H5PagesTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A bare Activity resumed in setUp, used as the caller the open methods start from.
     */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void productPageOpensTheWorksItNamesAndAsksAGuestToSignInToComment() throws Exception {
        String url = page("product", "<html><body>gift</body></html>");
        // as a featured banner opens it
        H5ProductActivity.open(from, url);
        H5ProductActivity product = show(H5ProductActivity.class, url);
        H5ProductInterface bridge = (H5ProductInterface) shadowOf(product.getWebView()).getJavascriptInterface("Android");

        // Calling the bridge directly stands in for the page's script. The id given here must come
        // back as the serials screen's extra.
        bridge.goZuopin(1, "serial-881");
        assertEquals("serial-881", started(ComicSerialsActivity.class).getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
        // nobody signed in: commenting leads to sign-in instead
        bridge.gochupinComment("881");
        assertNotNull(started(WelcomeActivity.class));
    }

    @Test
    public void productPageShareCalledFromThePageScriptShowsADialogTheUserCanClose() throws Exception {
        String url = page("product", "<html><body>gift</body></html>");
        H5ProductActivity.open(from, url);
        H5ProductActivity product = show(H5ProductActivity.class, url);
        H5ProductInterface bridge = (H5ProductInterface) shadowOf(product.getWebView()).getJavascriptInterface("Android");
        // the page's script reaches the bridge on a thread of the web view's own
        HandlerThread script = new HandlerThread("JavaBridge");
        script.start();
        new Handler(script.getLooper()).post(() -> bridge.appShare(url, "Gift", "A gift", "", ""));
        // Waits for a showing dialog, not merely for one that has been created.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog share = ShadowDialog.getLatestDialog();
        // performClick returns true only when a click listener ran.
        assertTrue(share.findViewById(R.id.share_cancel).performClick());
        assertFalse(share.isShowing());
        // Stops this thread's looper so the thread can end.
        script.quit();
    }

    @Test
    public void levelHelpOpensOnTheDreampixPagesAndTheUpgradeBonusSection() throws Exception {
        // Gives each run its own directory, for example ".../files/m123/".
        String base = server.getBaseUrl() + "files/m" + System.nanoTime() + "/";
        // the start config names the shared pages' host
        SettingsManagement.global().put("share_external", base);
        // The text after "files/" (six characters) gives "m123/", and appending "DreampixIsland/"
        // gives the key "m123/DreampixIsland/". Because that key ends with "/", page() stores it
        // unchanged, so it matches the address the screen loads.
        page(base.substring(base.indexOf("files/") + 6) + "DreampixIsland/", "<html><body>levels</body></html>");

        H5LevelHelpActivity.open(from);
        show(H5LevelHelpActivity.class, base + "DreampixIsland/#/levelHelp");
        // as my works opens it after an upgrade
        H5LevelHelpActivity.openWithUpgradeBonus(from);
        // The upgrade-bonus path adds "/upgradeBonus" to the level-help address. It is checked
        // through the "key_url" extra, without building the screen.
        assertEquals(base + "DreampixIsland/#/levelHelp/upgradeBonus", started(H5LevelHelpActivity.class).getStringExtra("key_url"));
    }

    @Test
    public void vrPageIsHandedTheBlockLinkItWasOpenedFor() throws Exception {
        String url = page("vr", "<html><body><script>Android.JIgetVRImages()</script></body></html>");
        String block = server.getBaseUrl() + "files/vr/block" + System.nanoTime() + ".jpg";
        H5VrActivity.open(from, url, block);
        H5VrActivity vr = show(H5VrActivity.class, url);
        H5VrInterface bridge = (H5VrInterface) shadowOf(vr.getWebView()).getJavascriptInterface("Android");
        // The bridge must hand back exactly the block link given to open.
        assertEquals(block, bridge.JIgetVRImages());
    }

    @Test
    public void playsPageReadsTheDramaAndIsToldOfSignInAndSharing() throws Exception {
        // "drama/index" does not end with "/", so the page lands at a unique
        // "h5/drama/index<nanos>.html" key. Its address then serves as the drama host, giving base
        // + "#/read/d-4410".
        String base = page("drama/index", "<html><body>drama</body></html>");
        // the start config names the drama pages' host
        SettingsManagement.global().put("drama_server", base);
        // as a drama list opens a drama
        H5PlaysActivity.readDramaByID(from, "d-4410");
        H5PlaysActivity plays = show(H5PlaysActivity.class, base + "#/read/d-4410");

        // Each call is followed by told, because the script it sends can be replaced by a later
        // loadUrl.
        plays.openCreate();
        assertTrue(told(plays, "javascript:logined()"));
        plays.onShareComplete(null);
        assertTrue(told(plays, "javascript:shareSuccess()"));
    }

    /** Whether the page is told the script: the main looper's tasks run one at a time, so a later call can't hide it. */
    private static boolean told(GuguWebActivity page, String script) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (script.equals(shadowOf(page.getWebView()).getLastLoadedUrl())) {
                return true;
            }
            // Runs only the next queued task when one is due, so the last loaded address is
            // checked between tasks. When the looper is idle, a real sleep lets other threads
            // post.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(20);
            }
        }
        return false;
    }

    /** Starts the page the app asked for, checks it loads the url, then shows it. */
    private <T extends GuguWebActivity> T show(Class<T> cls, String url) throws InterruptedException {
        // started(cls) supplies the intent the open call queued; only create() runs before the
        // address check.
        ActivityController<T> c = Robolectric.buildActivity(cls, started(cls)).create();
        assertEquals(url, shadowOf(c.get().getWebView()).getLastLoadedUrl());
        return c.start().postCreate(null).resume().visible().get();
    }

    private String page(String name, String html) {
        // A name ending in "/" is used as the key as it stands, as a directory page; any other
        // name gets a unique key under "h5/".
        String key = name.endsWith("/") ? name : "h5/" + name + System.nanoTime() + ".html";
        synchronized (server) {
            server.getStore().files.put(key, html.getBytes(StandardCharsets.UTF_8));
        }
        return server.getBaseUrl() + "files/" + key;
    }

    /** The next started activity of the class expected (the queue is shared). */
    private Intent started(Class<?> cls) throws InterruptedException {
        // A one-element array, because the lambda below cannot assign a local variable.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each pass drains the whole queue and keeps the last matching intent. Intents of
            // other classes are dropped, so a later call cannot find them.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                // Intents without a component, such as implicit ones, are skipped instead of
                // causing a null dereference.
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        // idleUntil's result is ignored; this assert reports a timeout together with the class
        // name.
        assertNotNull(cls.getSimpleName() + " not started", found[0]);
        return found[0];
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Advances the main looper by 200 ms each pass, then sleeps 20 ms of real time so
            // other threads can post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
