/*
 * Robolectric test of the start flow when the API host named in the start config cannot be
 * reached. The config is pointed at a closed local port, and RxJava's computation scheduler is
 * swapped for a TestScheduler so retry delays pass only as the test advances it. A loop then
 * drives the looper and the clock until a CloseAppDialog appears. tearDown undoes both the config
 * override and the scheduler hook, so later tests see the normal setup.
 */
package com.evneren.gugu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.dialog.app.CloseAppDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import stubserver.StubServer;

/** A first start whose install never reaches the back end: five tries, then the close-app dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CloseAppDialogTest {
    private final StubServer server = HostedApplication.server();

    @After
    public void tearDown() {
        synchronized (server) {
            // Removing the api override gives later tests the stub server's own host again.
            server.getStore().config.remove("api");
        }
        // Resetting drops the computation-scheduler hook the test installed.
        RxJavaPlugins.reset();
    }

    @Test
    public void failedInstallShowsTheCloseAppDialogAfterFiveTries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        int port;
        // Binding port 0 takes a free port from the system, and closing the socket at once leaves
        // nothing listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        // the start config names an API host that does not answer
        synchronized (server) {
            server.getStore().config.put("api", "http://127.0.0.1:" + port + "/secure/");
        }
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler lookup now returns the test clock, so retry waits end only
        // when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Clearing the static instance stops a dialog left from an earlier test from standing in
        // for this one.
        CloseAppDialog.mCloseAppDialogInstance = null;

        Robolectric.buildActivity(StartActivity.class).setup();
        Dialog dialog = null;
        // Each of at most 100 rounds idles the looper 200 ms, sleeps 20 ms and moves the clock 1
        // s, then keeps the latest dialog only if it is a CloseAppDialog.
        for (int i = 0; i < 100 && dialog == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            dialog = ShadowDialog.getLatestDialog() instanceof CloseAppDialog ? ShadowDialog.getLatestDialog() : null;
        }
        assertTrue("no close-app dialog", dialog != null && dialog.isShowing());
        assertEquals(app.getString(R.string.sync_fail_dialog_title), ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals(app.getString(R.string.sync_fail_dialog_message), ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        // The latest toast reports that five reconnection tries were made.
        assertEquals(app.getString(R.string.internet_try_reconnected, 5), ShadowToast.getTextOfLatestToast());
        // it cannot be dismissed but by its button (which ends the app)
        dialog.onBackPressed();
        // A back press leaves the dialog showing.
        assertTrue(dialog.isShowing());
    }
}
