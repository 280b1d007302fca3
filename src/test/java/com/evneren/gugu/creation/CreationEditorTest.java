package com.evneren.gugu.creation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.creation.CreationActivity;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.command.SaveComicConfirmCommand;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The comic editor (CreationActivity): a new comic opens with its default page, its draft is kept
 * as a snapshot that the recover entry reads back, and a discarded draft can no longer be
 * recovered. The libGDX scenes run on the served libGDX without a GPU and render nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, shadows = ShadowGdxGraphics.class,
        instrumentedPackages = "com.badlogic.gdx.backends.android")
public class CreationEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // a device loads libGDX's natives from the APK; the host has none
        GdxNativesLoader.disableNativesLoading = true;
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void newComicOpensWithOneDefaultPage() throws Exception {
        CreationPresenter.createComic(app);
        CreationActivity editor = open();

        CreationPresenter presenter = editor.getPresenter();
        List<BlockData> blocks = presenter.getAllBlocks();
        assertEquals(1, blocks.size());
        assertEquals(640, blocks.get(0).getWidth(), 0);
        assertEquals(800, blocks.get(0).getHeight(), 0);
        assertEquals(blocks.get(0), presenter.getCurrentEditBlock());
        assertEquals(2, presenter.getBlockLength());
        assertEquals(app.getString(R.string.common_default_title), presenter.getComicName());
        assertTrue(editor.findViewById(R.id.cmv_create) instanceof CreationMenuView);
        assertTrue(editor.getEditorView().isCreationEditorMenuEnable());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void draftIsRecoveredOnceAndDiscardingItEndsRecovery() throws Exception {
        CreationPresenter.createComicForSerial(app, "7001", "Rainy days");
        CreationActivity first = open();
        first.finish();

        // the recover entry (home's recover dialog, the DIY screens' back) reads the snapshot back
        CreationPresenter.recoverComic(new ContextProxy(app));
        CreationActivity recovered = open();
        CreationPresenter presenter = recovered.getPresenter();
        assertEquals("Rainy days", presenter.getComicGroupName());
        assertEquals(1, presenter.getAllBlocks().size());
        assertEquals(800, presenter.getAllBlocks().get(0).getHeight(), 0);

        // leaving without saving (the exit prompt's reject button) drops the draft
        presenter.gotoConfirmCommend(new SaveComicConfirmCommand());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("直接退出", ((TextView) prompt.findViewById(R.id.tv_cancel)).getText().toString());
        Thread.sleep(1100); // the dialog ignores taps within a second of the last (TPUtil.isFastClick)
        assertTrue(prompt.findViewById(R.id.tv_cancel).performClick());
        assertTrue(recovered.isFinishing());

        CreationPresenter.recoverComic(new ContextProxy(app));
        CreationActivity none = Robolectric.buildActivity(CreationActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue("the editor stayed open without a draft", idleUntil(none::isFinishing));
        assertEquals("草稿已失效", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the editor the app just started and waits for its comic. The host never creates the
     * libGDX game (no GL surface), so the editor is made visible once its model has loaded, as on a
     * device when the load beats the window: otherwise the load waits for the game forever.
     */
    private CreationActivity open() throws Exception {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        ActivityController<CreationActivity> controller = Robolectric.buildActivity(CreationActivity.class, started).create();
        CreationPresenter presenter = controller.get().getPresenter();
        for (int i = 0; i < 500 && presenter.getCurrentEditBlock() == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull("the comic never loaded", presenter.getCurrentEditBlock());
        Thread.sleep(1000); // the load's next step (on the same background thread) checks the editor
        CreationActivity editor = controller.start().postCreate(null).resume().visible().get();
        TextView count = editor.findViewById(R.id.tv_overview);
        String shown = Html.fromHtml(app.getString(R.string.creation_format_block_count, 1, 1)).toString();
        assertTrue("the page count never showed", idleUntil(() -> shown.equals(count.getText().toString())));
        return editor;
    }

    /** Background work posts back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
