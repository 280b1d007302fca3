/*
 * Checks the cloud screen's package and DIY package dialogs against rows seeded in the shared stub
 * store. Each test builds CloudActivity with type and item id extras, and open waits until the
 * newest dialog Robolectric recorded is a new one of the kind the type selects. Login and the
 * looper-polling idleUntil come from CreateEditorTest, so these tests share its session setup and
 * its 20 s limit.
 */
package com.evneren.gugu.legacy;

import static com.evneren.gugu.legacy.CreateEditorTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.CloudActivity;
import com.evneren.gugu.cloud.view.CloudDIYDetailDialog;
import com.evneren.gugu.cloud.view.CloudDetailDialog;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.utils.TPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

import static stubserver.Call.map;

/**
 * The older version's cloud screen (cloud.CloudActivity), opened as a push message or the message
 * list opens it: "type" 16 (a package) or 17 (a DIY package) and the package's "item_id".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CloudPackagesTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void packageAndDiyPackageShowWhatTheServerHolds() throws Exception {
        // Runs the shared login, which also grants permissions and makes the app's folders.
        CreateEditorTest.logIn(server, app);
        synchronized (server) {
            // Package 7101 is a priced package of sp_type 0 with two resources, which the grid
            // must count.
            server.getStore().list("cloud_packages").add(map("package_id", 7101, "name", "Seaside", "price", 30,
                    "title_image", "cloud/seaside.png", "sp_type", 0, "res_list", Arrays.asList(
                            map("res_id", 1, "name", "wave", "title", "Wave", "thumbnail", "cloud/wave.png"),
                            map("res_id", 2, "name", "gull", "title", "Gull", "thumbnail", "cloud/gull.png"))));
            // Package 7102 is free (price 0) and of sp_type 1; its diy_package block supplies the
            // intro the test expects as the description.
            server.getStore().list("cloud_packages").add(map("package_id", 7102, "name", "Hats", "price", 0,
                    "title_image", "cloud/hats.png", "sp_type", 1, "diy_package", map("intro", "Five hats",
                            "intro_image", "cloud/hats_intro.png", "downloads", "42")));
        }

        // Type "16" with id "7101" opens the package dialog, not the DIY one.
        Dialog shown = open("16", "7101");
        // The wait ends only once this package's name is in the title.
        assertTrue(idleUntil(() -> "Seaside".contentEquals(((TextView) shown.findViewById(R.id.title)).getText())));
        // Two res_list entries give two grid items.
        assertEquals(2, ((GridView) shown.findViewById(R.id.gridView)).getAdapter().getCount());

        Dialog diy = open("17", "7102");
        // The name view is checked for null first, so the poll does not throw before that view
        // exists.
        assertTrue(idleUntil(() -> diy.findViewById(R.id.name) != null && "Hats".contentEquals(((TextView) diy.findViewById(R.id.name)).getText())));
        assertEquals("Five hats", ((TextView) diy.findViewById(R.id.description)).getText().toString());
        // free and not bought: the download button instead of a price
        assertEquals(View.VISIBLE, diy.findViewById(R.id.textViewState).getVisibility());
        // The price view is gone for this free package.
        assertEquals(View.GONE, diy.findViewById(R.id.price).getVisibility());
    }

    @Test
    public void aReusedDetailShowsNoOldResourcesForAPackageWithout() throws Exception {
        CreateEditorTest.logIn(server, app);
        // Names carry a suffix from the last six digits of the clock in microseconds, so the title
        // awaited belongs to this run's row, e.g. "Forest 123456".
        String tail = String.valueOf(System.nanoTime() / 1000 % 1_000_000L);
        synchronized (server) {
            server.getStore().list("cloud_packages").add(map("package_id", 7103, "name", "Forest " + tail, "price", 0,
                    "title_image", "cloud/forest.png", "sp_type", 0, "res_list", Arrays.asList(
                            map("res_id", 3, "name", "oak", "title", "Oak", "thumbnail", "cloud/oak.png"),
                            map("res_id", 4, "name", "fox", "title", "Fox", "thumbnail", "cloud/fox.png"))));
            // Package 7104 has an empty res_list, the case that must clear the grid.
            server.getStore().list("cloud_packages").add(map("package_id", 7104, "name", "Empty " + tail, "price", 0,
                    "title_image", "cloud/empty.png", "sp_type", 0, "res_list", Arrays.asList()));
        }
        Dialog shown = open("16", "7103");
        assertTrue(idleUntil(() -> ("Forest " + tail).contentEquals(((TextView) shown.findViewById(R.id.title)).getText())));
        assertEquals(2, ((GridView) shown.findViewById(R.id.gridView)).getAdapter().getCount());

        // the next package in the same dialog, as a cloud row that keeps its detail dialog opens it
        ((CloudDetailDialog) shown).show(7104);
        // Waiting for the new title makes sure the second load is done before the grid is counted.
        assertTrue(idleUntil(() -> ("Empty " + tail).contentEquals(((TextView) shown.findViewById(R.id.title)).getText())));
        // Zero items, so the adapter must not still hold Oak and Fox from 7103.
        assertEquals(0, ((GridView) shown.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    @Test
    public void unknownPackageLeavesTheDetailEmptyAndNoIdShowsNothing() throws Exception {
        // No row with package_id 7999 is seeded, and this test does not log in.
        Dialog unknown = open("16", "7999");
        // Ten fixed rounds, about 2 s of looper time, let the failed load settle.
        idleUntil(() -> false, 10);
        // The title is still empty text, not any package's name.
        assertEquals("", ((TextView) unknown.findViewById(R.id.title)).getText().toString());
        // its loading dialog, which cannot be cancelled, is closed
        assertTrue(idleUntil(() -> TPUtil.getProgressDialog() == null));

        // reset clears the recorded dialogs, so a null latest dialog afterwards means this launch
        // showed none.
        ShadowDialog.reset();
        // Type "17" with an empty item id.
        Robolectric.buildActivity(CloudActivity.class, new Intent(app, CloudActivity.class)
                .putExtra(CloudActivity.TYPE_ID, "17").putExtra(CloudActivity.ITEM_ID, "")).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The page's dialog, once it has shown (a DIY package's shows when its answer has come). */
    private Dialog open(String type, String id) throws InterruptedException {
        // The dialog recorded before the launch, so one left from an earlier open is not taken for
        // the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(CloudActivity.class, new Intent(app, CloudActivity.class)
                .putExtra(CloudActivity.TYPE_ID, type).putExtra(CloudActivity.ITEM_ID, id)).setup();
        // not the progress dialog that a DIY package shows while it asks
        Class<?> kind = "17".equals(type) ? CloudDIYDetailDialog.class : CloudDetailDialog.class;
        // The wait's result is ignored; if it times out, the latest dialog of whatever kind is
        // still returned and the caller's own waits fail.
        idleUntil(() -> ShadowDialog.getLatestDialog() != before && kind.isInstance(ShadowDialog.getLatestDialog()));
        return ShadowDialog.getLatestDialog();
    }
}
