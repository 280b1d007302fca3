/*
 * Checks the temporary-cache row of the file settings screen end to end. The test writes two 1 MiB
 * files into the app's cache directory, opens the settings menu, taps row 3 to reach file
 * settings, and waits for the row's label to show the cache size worked out with FileUtil. It then
 * taps the row and cancels the dialog, checking that both files remain, and taps again and
 * confirms, checking that the files are gone, the label shows a zero size and a success toast
 * appears.
 */
package com.evneren.gugu.setting;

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
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.setting.FileSettingActivity;
import com.evneren.gugu.modules.setting.SettingActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** File settings: the temporary cache's size is shown, kept when the confirmation is turned down, and cleaned when it is accepted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class FileSettingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tempCacheIsCleanedOnlyOnceConfirmed() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Each file is 1024 × 1024 = 1,048,576 zero bytes, so the cache holds at least 2,097,152
        // bytes.
        File one = write("one.tmp", 1024 * 1024), two = write("two.tmp", 1024 * 1024);

        // from the settings menu's row
        SettingActivity.open(new ContextProxy(app));
        // The settings menu is opened through the application context, so next finds its intent on
        // the application's shadow.
        Activity menu = Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
        RecyclerView rows = menu.findViewById(R.id.recycler_view);
        // Position 3 must be bound by setup's layout pass; its label is checked before tapping, so
        // a reordered menu fails here.
        View row = rows.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(app.getString(R.string.setting_file_storage), ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(row.performClick());
        Activity screen = Robolectric.buildActivity(FileSettingActivity.class, next(FileSettingActivity.class)).setup().get();
        TextView temp = screen.findViewById(R.id.tv_clean_temp_cache);
        // The expected label is built with FileUtil's own size helpers, so the test does not
        // depend on the unit format.
        String full = app.getString(R.string.setting_clean_temp_cache, FileUtil.countByteToHumanRead(FileUtil.countFileSize(FileUtil.getCacheDir())));
        // The cache may hold other files as well, so only a lower bound is checked.
        assertTrue(FileUtil.countFileSize(FileUtil.getCacheDir()) >= 2 * 1024 * 1024);
        // On failure the message shows the label as it stood.
        assertTrue(temp.getText().toString(), idleUntil(() -> full.contentEquals(temp.getText())));

        // turned down: nothing is deleted
        assertTrue(temp.performClick());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.findViewById(R.id.tv_cancel).performClick());
        // Three looper rounds give any wrongly scheduled deletion time to run before the files are
        // checked.
        idleUntil(() -> false, 3);
        assertTrue(one.exists() && two.exists());

        // accepted: the cache is gone and the size shown again
        assertTrue(temp.performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Each tap must show a new dialog; finding the old one again would mean the second tap
        // showed nothing.
        assertTrue(confirm != ask);
        assertTrue(confirm.findViewById(R.id.tv_confirm).performClick());
        // The label expected once the cache is empty: the same string with a size of zero bytes.
        String empty = app.getString(R.string.setting_clean_temp_cache, FileUtil.countByteToHumanRead(0));
        assertTrue(temp.getText().toString(), idleUntil(() -> empty.contentEquals(temp.getText())));
        assertFalse(one.exists() || two.exists());
        assertEquals(app.getString(R.string.msg_clean_cache_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes a zero-filled file of the given size into the cache directory; try-with-resources
     * closes the stream even if the write fails.
     */
    private static File write(String name, int bytes) throws Exception {
        File f = new File(FileUtil.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    /**
     * Each poll takes one started intent and drops it if it is of another class; 50 rounds give
     * about 10 seconds of looper time.
     */
    private Intent next(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        }, 50);
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return found[0];
    }

    /**
     * Polls for at most 20 seconds of wall clock and gives false at the deadline without a last
     * check.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
