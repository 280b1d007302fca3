/*
 * Drives the image picker, its two preview screens and its crop screen under Robolectric, with the
 * shared set of three gallery pictures. Each screen is built from the intent that the screen
 * before it recorded as started for result. Its answer is passed back with receiveResult. The
 * final answer is read through the screens' static handleOnResult, as a calling screen would read
 * it. Loading from the media store and layout come as posted work, so the helpers advance the main
 * looper in 200 ms steps until a check holds. The index of a file in photos is the index of its
 * checkbox in the grid, as the tests assert.
 */
package com.evneren.gugu.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.component.photo.ImagePreviewActivity;
import com.evneren.gugu.component.photo.ImageSelectorActivity;
import com.evneren.gugu.component.photo.ImageSelectorConfig;
import com.evneren.gugu.component.photo.ImageSelectorCropActivity;
import com.evneren.gugu.component.photo.ImageSelectorPreviewActivity;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The image selector over the device's media store: pick, preview and crop, handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ImageSelectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in setUp as IMG_0003, IMG_0002, IMG_0001. Index i matches the grid's checkbox i,
     * which is grid position i + 1.
     */
    private final List<File> photos = new ArrayList<>();
    /**
     * A plain activity that opens the screens under test, so that its shadow records the intents
     * they are started with.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so that no permission check made by the
        // screens stops them with a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the device's three pictures (the host's gallery), newest first
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Counting i down from 3 to 1 gives IMG_0003, IMG_0002, IMG_0001. new File only builds
        // each path and does not touch the disk.
        for (int i = 3; i >= 1; i--) photos.add(new File(pictures, "IMG_000" + i + ".png"));
        // setup() runs create, start and resume, so the caller can start activities for result.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Two photos ticked in the grid and submitted come back to the caller, in the order ticked. */
    @Test
    public void twoTickedPhotosAreHandedBack() throws Exception {
        // The argument is the limit that later shows in the progress text (2 of 2) and in the
        // limit toast.
        ImageSelectorConfig config = new ImageSelectorConfig(2);
        ActivityController<ImageSelectorActivity> selector = open(config);
        View titleBar = selector.get().findViewById(R.id.title_bar);
        // Finds the first TextView in the title bar whose text is the plain complete label. The
        // reference is kept after its text changes to the progress form.
        View submit = withText(titleBar, app.getString(R.string.image_selector_complete));
        assertNotNull(submit);

        // nothing ticked: the rule is shown and the screen stays
        assertTrue(tap(submit));
        // The toast is read right after the click, so it has to be posted synchronously by the
        // submit handler.
        assertEquals(app.getString(R.string.global_err_reward_answer_no_image), ShadowToast.getTextOfLatestToast());
        assertFalse(selector.get().isFinishing());

        // Only bound holders after the camera tile count, so three photos give three boxes once
        // the grid is laid out.
        List<CheckBox> boxes = checkBoxes(selector.get());
        assertEquals(3, boxes.size());
        // Ticks the oldest photo first and the newest second; the order of ticking, not the order
        // in the grid, is the order of the result.
        assertTrue(boxes.get(2).performClick());
        assertTrue(boxes.get(0).performClick());
        // The label is formatted with the count ticked and the limit, here (2, 2).
        assertEquals(app.getString(R.string.image_selector_complete_progress, 2, 2), ((TextView) submit).getText().toString());
        // a third one is over the limit: refused with the limit shown
        assertTrue(boxes.get(1).performClick());
        // performClick toggles a CheckBox, so being unchecked afterwards shows that the selector
        // undid the toggle.
        assertFalse(boxes.get(1).isChecked());
        assertEquals(app.getString(R.string.select_limit, 2), ShadowToast.getTextOfLatestToast());

        assertTrue(tap(submit));
        List<File> result = handBack(selector.get());
        // Tick order is kept: photos.get(2) came before photos.get(0), although it sits later in
        // the grid.
        assertEquals(List.of(photos.get(2), photos.get(0)), result);
    }

    /** A finger on the folder button opens the device's folders over the grid; the one chosen names the button and fills the grid. */
    @Test
    public void aChosenFolderNamesTheButtonAndFillsTheGrid() throws Exception {
        ActivityController<ImageSelectorActivity> selector = open(new ImageSelectorConfig(2));
        TextView folder = selector.get().findViewById(R.id.btn_choose_dir);
        // length() > 0 rules out an empty label as well as a button that is hidden.
        assertTrue("the folder button is not on screen", folder.length() > 0 && Shown.inWindow(folder));
        Shown.tap(folder);
        // The chooser is the latest popup the application shadow saw, since the tap on the folder
        // button is the only thing that opens one.
        PopupWindow chooser = shadowOf(app).getLatestPopupWindow();
        assertTrue(chooser.isShowing());
        ListView folders = chooser.getContentView().findViewById(R.id.listView);
        // With a check that is always false, this just runs two rounds (400 ms of looper time) so
        // that the list lays out its rows.
        idleUntil(() -> false, 2);
        View pictures = null;
        // Only rows that have been laid out are scanned; if more than one is named like the
        // pictures directory, the last one wins.
        for (int i = 0; i < folders.getChildCount(); i++) {
            TextView name = folders.getChildAt(i).findViewById(R.id.tv_folder_name);
            if (Environment.DIRECTORY_PICTURES.contentEquals(name.getText())) pictures = folders.getChildAt(i);
        }
        assertNotNull("the picture folder is not listed", pictures);
        assertTrue("the picture folder is not on screen", Shown.inWindow(pictures));
        Shown.tap(pictures);
        // a list takes its row's tap once the pressed state has shown
        assertTrue(idleUntil(() -> Environment.DIRECTORY_PICTURES.contentEquals(folder.getText())));
        // The pictures folder holds the same three photos, so the grid shows three checkboxes
        // again.
        assertTrue("its photos never showed", idleUntil(() -> checkBoxes(selector.get()).size() == 3));
    }

    /** In single mode a tapped photo goes to the crop screen; the cropped file is what comes back. */
    @Test
    public void tappedPhotoIsCroppedAndHandedBack() throws Exception {
        // Limit 1, single mode, crop on and a 120 by 120 output: a tap on a photo should go to
        // cropping and not toggle a selection.
        ImageSelectorConfig config = new ImageSelectorConfig(1);
        config.isMultiMode = false;
        config.isNeedCrop = true;
        config.outputWidth = 120;
        config.outputHeight = 120;
        ActivityController<ImageSelectorActivity> selector = open(config);
        RecyclerView grid = selector.get().findViewById(R.id.recycler_view);
        // position 0 is the camera tile
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.performClick());

        // The selector starts the crop screen for result; the shadow hands back that record, with
        // the request intent.
        ShadowActivity.IntentForResult toCrop = shadowOf(selector.get()).getNextStartedActivityForResult();
        assertEquals(ImageSelectorCropActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        // The crop screen is built from the selector's own intent, so it gets the photo and the
        // output size chosen above.
        ImageSelectorCropActivity crop = Robolectric.buildActivity(ImageSelectorCropActivity.class, toCrop.intent).setup().get();
        // its frame is placed over the picture once the screen is laid out
        assertTrue(idleUntil(() -> crop.findViewById(R.id.cv_crop_image).getWidth() > 0));
        assertTrue(crop.findViewById(R.id.btn_ok).performClick());
        // Waits for saving, which finishes the screen once the cropped file is written.
        assertTrue("the crop was not saved", idleUntil(crop::isFinishing));
        ShadowActivity cropped = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());

        // receiveResult matches the answer to the pending request by its intent, which plays the
        // crop screen's return to the selector.
        shadowOf(selector.get()).receiveResult(toCrop.intent, cropped.getResultCode(), cropped.getResultIntent());
        List<File> result = handBack(selector.get());
        assertEquals(1, result.size());
        File file = result.get(0);
        // The cropped output is a new file, not one of the gallery pictures.
        assertFalse(photos.contains(file));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header size without decoding pixels; the file must be
        // exactly the configured 120 by 120.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), size);
        assertEquals(120, size.outWidth);
        assertEquals(120, size.outHeight);
    }

    /** In the preview a ticked photo can be unticked and another ticked; the grid takes the preview's choice. */
    @Test
    public void previewChoiceReplacesTheGridSelection() throws Exception {
        // Limit 3, so the progress label after one tick reads 1 of 3, which is how the submit view
        // is found on the next lines.
        ImageSelectorConfig config = new ImageSelectorConfig(3);
        ActivityController<ImageSelectorActivity> selector = open(config);
        List<CheckBox> boxes = checkBoxes(selector.get());
        // Ticks photos.get(0) before the preview opens.
        assertTrue(boxes.get(0).performClick());
        View submit = withText(selector.get().findViewById(R.id.title_bar), app.getString(R.string.image_selector_complete_progress, 1, 3));
        RecyclerView grid = selector.get().findViewById(R.id.recycler_view);
        // A tap on the body of a grid cell, not its checkbox, opens the preview. Position 2 is
        // photos.get(1), as position 0 is the camera tile.
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.performClick());

        ShadowActivity.IntentForResult toPreview = shadowOf(selector.get()).getNextStartedActivityForResult();
        assertEquals(ImageSelectorPreviewActivity.class.getName(), toPreview.intent.getComponent().getClassName());
        // The preview is built from the selector's request intent, so it gets the current
        // selection and the tapped position.
        ImageSelectorPreviewActivity preview = Robolectric.buildActivity(ImageSelectorPreviewActivity.class, toPreview.intent).setup().get();
        // the photos come from the media store
        assertTrue(idleUntil(() -> ((android.support.v4.view.ViewPager) preview.findViewById(R.id.viewpager)).getAdapter() != null));
        CheckBox tick = preview.findViewById(R.id.cb_check);
        assertFalse("the page shown is the tapped, unticked photo", tick.isChecked());
        // Ticking in the preview adds photos.get(1) beside the photo already ticked in the grid.
        assertTrue(tick.performClick());
        assertTrue(preview.findViewById(R.id.btn_ok).performClick());
        assertTrue(preview.isFinishing());

        ShadowActivity shown = shadowOf(preview);
        // The preview's answer goes back to the selector, which replaces its selection with the
        // preview's selection.
        shadowOf(selector.get()).receiveResult(toPreview.intent, shown.getResultCode(), shown.getResultIntent());
        // Two idle rounds let the grid rebind its cells with the new ticks.
        idleUntil(() -> false, 2);
        assertTrue(checkBoxes(selector.get()).get(0).isChecked());
        assertTrue(checkBoxes(selector.get()).get(1).isChecked());
        assertTrue(tap(submit));
        // The photo ticked first in the grid comes first, then the one ticked in the preview.
        assertEquals(List.of(photos.get(0), photos.get(1)), handBack(selector.get()));
    }

    /** The preview the publish screens open over picked photos: one is deleted, the rest come back; deleting all leaves. */
    @Test
    public void previewDeletesAPhotoAndHandsBackTheRest() throws Exception {
        // Uris of all three photos in the order of photos, so a deleted index can be checked by
        // position.
        ArrayList<Uri> picked = new ArrayList<>();
        for (File photo : photos) picked.add(Uri.fromFile(photo));
        // Starting page 1 is the second photo. The title formats position and count 1-based, so it
        // reads 2 of 3.
        ImagePreviewActivity.openDelete(new ContextProxy(caller), picked, 1);
        ShadowActivity.IntentForResult open = shadowOf(caller).getNextStartedActivityForResult();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open.intent).setup().get();
        TextView title = preview.findViewById(R.id.tv_title);
        assertEquals(app.getString(R.string.preview_image_count, 2, 3), title.getText().toString());

        assertTrue(preview.findViewById(R.id.btn_del).performClick());
        // After the middle photo is deleted, two remain and the title reads 2 of 2: the page shown
        // is now the last one.
        assertEquals(app.getString(R.string.preview_image_count, 2, 2), title.getText().toString());
        // Going back finishes the preview with the remaining list as its result.
        preview.onBackPressed();
        List<Uri> rest = new ArrayList<>();
        // handleOnResult returns true when it recognises the request code, and gives the remaining
        // uris to the callback.
        assertTrue(ImagePreviewActivity.handleOnResult(open.requestCode, shadowOf(preview).getResultCode(),
                shadowOf(preview).getResultIntent(), rest::addAll));
        // photos.get(1), the one on page 1, is gone; the others keep their order.
        assertEquals(List.of(Uri.fromFile(photos.get(0)), Uri.fromFile(photos.get(2))), rest);

        ArrayList<Uri> one = new ArrayList<>(List.of(Uri.fromFile(photos.get(0))));
        // This overload takes no start page; a single photo is opened.
        ImagePreviewActivity.openDelete(new ContextProxy(caller), one);
        ImagePreviewActivity last = Robolectric.buildActivity(ImagePreviewActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(last.findViewById(R.id.btn_del).performClick());
        // Deleting the only photo finishes the preview by itself, with no back press.
        assertTrue(last.isFinishing());
        // Seeded with Uri.EMPTY, so an empty list at the end shows that the callback ran and
        // cleared it, not that it never ran.
        List<Uri> none = new ArrayList<>(List.of(Uri.EMPTY));
        // This reuses the request code of the first launch, so both openDelete calls must start
        // with the same code.
        ImagePreviewActivity.handleOnResult(open.requestCode, shadowOf(last).getResultCode(), shadowOf(last).getResultIntent(),
                list -> { none.clear(); none.addAll(list); });
        assertTrue(none.isEmpty());
    }

    /** Opens the selector from the caller as the screens do; waits for the grid of three photos. */
    private ActivityController<ImageSelectorActivity> open(ImageSelectorConfig config) throws Exception {
        // Request code 7 is the one handBack passes to handleOnResult; the two have to agree.
        ImageSelectorActivity.open(new ContextProxy(caller), config, 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<ImageSelectorActivity> selector = Robolectric.buildActivity(ImageSelectorActivity.class, intent).setup();
        RecyclerView grid = selector.get().findViewById(R.id.recycler_view);
        // An item count of 4 is the camera tile plus three photos. The box count also waits until
        // each photo cell is bound.
        assertTrue("the photos never showed", idleUntil(() -> grid.getAdapter().getItemCount() == 4 && checkBoxes(selector.get()).size() == 3));
        return selector;
    }

    /** The selector's result, read back through the callers' handleOnResult. */
    private static List<File> handBack(ImageSelectorActivity selector) {
        // The result is only final once the selector has finished, so this is checked before it is
        // read.
        assertTrue(selector.isFinishing());
        ShadowActivity done = shadowOf(selector);
        List<File> files = new ArrayList<>();
        // Returns true when 7 matches the request code, and passes the chosen files in order to
        // the callback.
        assertTrue(ImageSelectorActivity.handleOnResult(7, done.getResultCode(), done.getResultIntent(), files::addAll));
        return files;
    }

    /**
     * Returns the checkbox of each bound photo cell in grid order.
     */
    private static List<CheckBox> checkBoxes(Activity selector) {
        RecyclerView grid = selector.findViewById(R.id.recycler_view);
        List<CheckBox> boxes = new ArrayList<>();
        // Starts at 1 to skip the camera tile. Positions without a bound holder, such as those not
        // laid out yet, are skipped, so the list can be shorter than the photo count.
        for (int i = 1; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null) boxes.add(holder.itemView.findViewById(R.id.cb_check));
        }
        return boxes;
    }

    /** Taps the view, or the nearest parent that listens for taps (a title bar action's container). */
    private static boolean tap(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // Clicks the first view up the parent chain that has a click listener. If no ancestor has
        // one, the outermost View ancestor is clicked.
        return view.performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; returns null
     * when nothing matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && TextUtils.equals(((TextView) view).getText(), text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs until the check holds or 20 seconds of wall clock pass. Each round advances the main
     * looper by 200 ms and sleeps 20 ms, which gives other threads time to post their answers. The
     * last check after the deadline decides the result.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /**
     * Same loop bounded by a number of rounds; with a check that is always false it simply idles
     * for rounds times 200 ms.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
