/*
 * Drives the school discussion composer and the video chooser in Robolectric against the shared
 * stub server, then checks the rows left in its school_discussions list. setUp seeds a logged-in
 * user and two tags. open(seconds) builds a composer around a small temporary video and cover of
 * the given length, and deviceVideos fills the media provider with one usable clip and one too
 * long. Tests type a description, pick a tag through find, press the title bar's last clickable
 * view found by action, and wait for the activity to finish. They then read the user's rows under
 * the server's lock, covering refusals, the daily quota, a saved draft and a swapped video.
 */
package com.evneren.gugu.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.text.LimitEditorLayout;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.module.school.discussion.choose.ChooseVideoActivity;
import com.evneren.gugu.module.school.discussion.publish.DiscussionModel;
import com.evneren.gugu.module.school.discussion.publish.DiscussionTagView;
import com.evneren.gugu.module.school.discussion.publish.PublishDiscussionActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.movie.MovieSerialTest;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Publishing a short video to the school's discussions, with a description and a tag; a draft; the day's limit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PublishDiscussionTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same scheme as the course test but with prefix 130, so the two classes cannot produce the
     * same number; tail is again the last four digits.
     */
    private final String phone = String.format("130%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    private final String tail = phone.substring(7);
    /**
     * Set in setUp; its user_id selects the discussions this test published from everything else
     * in the shared store.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so storage or media prompts do not block
        // the screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the launcher starts its next activity, so start-up has run before seeding.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Two tags of type 2 with ids dta and dtb plus the phone; tests pick them by their
            // visible names Sketch and Colour.
            server.getStore().list("school_discussion_tags").add(Call.map("id", "dta" + phone, "name", "Sketch " + tail, "type", 2));
            server.getStore().list("school_discussion_tags").add(Call.map("id", "dtb" + phone, "name", "Colour " + tail, "type", 2));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The login result is the failure message, so a failed login shows its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void publishedVideoJoinsTheDiscussionsOfItsTag() throws Exception {
        // A ten-second video, long enough to pass the composer's duration check.
        Activity publish = open(10);
        View root = publish.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root, "Colour " + tail) != null));
        ((LimitEditorLayout) publish.findViewById(R.id.lel_description)).getEditText().setText("Hatching practice " + tail);
        // Colour is the tag with id dtb, which the stored row must carry.
        assertTrue(find(root, "Colour " + tail).performClick());
        assertTrue(action(publish).performClick());
        assertTrue("never published", idleUntil(publish::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("school_discussions"), "user_id", user.get("user_id"));
            assertEquals(1, mine.size());
            assertEquals("Hatching practice " + tail, mine.get(0).get("desc"));
            assertEquals("dtb" + phone, mine.get(0).get("tag_id"));
            // The upload path open set, unchanged because no other video was chosen.
            assertEquals("school/v" + tail + ".mp4", mine.get(0).get("obj_url"));
        }
    }

    @Test
    public void aBlankLineTypedInTheDescriptionIsMergedWithNoNewlineAddedAtItsEnd() throws Exception {
        Activity publish = open(10);
        View root = publish.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root, "Colour " + tail) != null));
        android.widget.EditText desc = ((LimitEditorLayout) publish.findViewById(R.id.lel_description)).getEditText();
        desc.setText("First line " + tail + "\nSecond line");
        // a second Enter after the first line's break
        desc.getText().insert(desc.getText().toString().indexOf('\n') + 1, "\n");
        // The field has already folded the doubled break back into one.
        assertEquals("First line " + tail + "\nSecond line", desc.getText().toString());
        assertTrue(find(root, "Colour " + tail).performClick());
        assertTrue(action(publish).performClick());
        assertTrue("never published", idleUntil(publish::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("school_discussions"), "user_id", user.get("user_id"));
            // Stored exactly as shown after the merge, with no newline appended at the end.
            assertEquals("First line " + tail + "\nSecond line", mine.get(0).get("desc"));
        }
    }

    @Test
    public void shortDescriptionOrTooShortVideoIsRefused() throws Exception {
        // Only two seconds long, so the duration check is the last one left to fail.
        Activity publish = open(2);
        View root = publish.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root, "Sketch " + tail) != null));
        LimitEditorLayout desc = publish.findViewById(R.id.lel_description);
        desc.getEditText().setText("Hey");
        assertTrue(find(root, "Sketch " + tail).performClick());
        assertTrue(action(publish).performClick());
        // Three letters fall short; the description is checked while a tag is already selected.
        assertEquals(app.getString(R.string.toast_school_enter_at_least_5_words), ShadowToast.getTextOfLatestToast());
        // no tag chosen: refused
        ((DiscussionTagView) publish.findViewById(R.id.flowlayout_tags)).setSelectedTag(null);
        // Long enough now, so only the missing tag can cause the next refusal.
        desc.getEditText().setText("Long enough " + tail);
        assertTrue(action(publish).performClick());
        assertEquals(app.getString(R.string.toast_school_please_select_tag), ShadowToast.getTextOfLatestToast());
        // With text and tag valid, the two-second length is the sole remaining reason to refuse.
        assertTrue(find(root, "Sketch " + tail).performClick());
        assertTrue(action(publish).performClick());
        assertEquals(app.getString(R.string.toast_school_video_less_than_3_sec), ShadowToast.getTextOfLatestToast());
        synchronized (server) {
            // None of the three attempts reached the server.
            assertTrue(Call.where(server.getStore().list("school_discussions"), "user_id", user.get("user_id")).isEmpty());
        }
    }

    @Test
    public void aVideoChosenFromTheDeviceOpensTheComposerWithIt() throws Exception {
        // Seeds the media provider with the 4 s clip and the 200 s video.
        File clip = deviceVideos();

        // as the discussions tab's publish button opens it, once the server allows publishing
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseVideoActivity.open(new ContextProxy(from), true);
        // The start follows a check against the server, so it is polled for; peek leaves the
        // intent queued for the next line to take.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        Activity choose = Robolectric.buildActivity(ChooseVideoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View list = choose.findViewById(R.id.recyclerView);
        // Durations as listed in the rows: 00:04 for the 4_000 ms clip and 3:20 for the 200_000 ms
        // file.
        assertTrue("videos never listed", idleUntil(() -> find(list, "00:04") != null && find(list, "3:20") != null));
        // longer than two minutes: refused
        assertTrue(row(find(list, "3:20")).performClick());
        // The message is formatted with 2 as the limit in minutes.
        assertEquals(app.getString(R.string.toast_school_video_choose_more_than_max_min, 2), ShadowToast.getTextOfLatestToast());
        assertTrue(row(find(list, "00:04")).performClick());
        assertTrue("never chosen", idleUntil(choose::isFinishing));
        // The chooser starts the composer itself and carries the pick in the intent's extras.
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(PublishDiscussionActivity.class.getName(), next.getComponent().getClassName());
        // Found by type, so the extra's key need not be known; if several matched, the last one
        // read would win.
        LocalVideoInfo chosen = null;
        for (String key : next.getExtras().keySet()) {
            if (next.getExtras().get(key) instanceof LocalVideoInfo) chosen = (LocalVideoInfo) next.getExtras().get(key);
        }
        assertEquals(clip, chosen.videoFile);
        // The provider's 4_000 ms arrives as 4 s.
        assertEquals(4, chosen.duration);
        // published as chosen: its upload path, its length and its cover's size
        Activity publish = Robolectric.buildActivity(PublishDiscussionActivity.class, next).setup().get();
        View root = publish.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root, "Sketch " + tail) != null));
        ((LimitEditorLayout) publish.findViewById(R.id.lel_description)).getEditText().setText("Four seconds " + tail);
        assertTrue(find(root, "Sketch " + tail).performClick());
        assertTrue(action(publish).performClick());
        assertTrue("never published", idleUntil(publish::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("school_discussions"), "user_id", user.get("user_id"));
            assertEquals(1, mine.size());
            // The path the chooser assigned is the one published.
            assertEquals(chosen.videoQiniuPath, mine.get(0).get("obj_url"));
            assertEquals("dta" + phone, mine.get(0).get("tag_id"));
            assertEquals(4, Call.num(mine.get(0).get("length")));
            // The cover stored with the row; its size comes from the 640x360 frame deviceVideos
            // registered at time 0.
            Map<?, ?> cover = (Map<?, ?>) mine.get(0).get("title_image");
            assertEquals(640, Call.num(cover.get("width")));
            assertEquals(360, Call.num(cover.get("height")));
        }
    }

    @Test
    public void aDraftKeptOnLeavingIsResumedByThePublishButton() throws Exception {
        Activity publish = open(10);
        View root = publish.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root, "Colour " + tail) != null));
        ((LimitEditorLayout) publish.findViewById(R.id.lel_description)).getEditText().setText("Unfinished " + tail);
        assertTrue(find(root, "Colour " + tail).performClick());
        publish.onBackPressed();
        // The dialog raised on leaving; its textViewCancel button carries the save label and keeps
        // a draft.
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("保存", ((TextView) ask.findViewById(R.id.textViewCancel)).getText().toString());
        Thread.sleep(1100);
        assertTrue(ask.findViewById(R.id.textViewCancel).performClick());
        // Saving closes the composer.
        assertTrue(publish.isFinishing());

        // the publish button opens the draft instead of the chooser, once
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseVideoActivity.open(new ContextProxy(from), true);
        Intent[] found = new Intent[1];
        assertTrue("draft never opened", idleUntil(() -> {
            // Starts from the proxied context land on the application's queue; it is drained until
            // a composer intent turns up, skipping any others.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (PublishDiscussionActivity.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        Intent next = found[0];
        // The snapshot is gone once the draft has been handed to this start.
        assertEquals(null, PublishDiscussionActivity.getSnapshot());
        Activity again = Robolectric.buildActivity(PublishDiscussionActivity.class, next).setup().get();
        View root2 = again.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root2, "Colour " + tail) != null));
        // The draft restored the description as typed.
        assertEquals("Unfinished " + tail, ((LimitEditorLayout) again.findViewById(R.id.lel_description)).getEditText().getText().toString());
        // Only Colour was saved, so Sketch must stay unselected.
        assertTrue(find(root2, "Colour " + tail).isSelected());
        assertTrue(!find(root2, "Sketch " + tail).isSelected());
        assertTrue(action(again).performClick());
        assertTrue("never published", idleUntil(again::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("school_discussions"), "user_id", user.get("user_id"));
            // One row, with the draft's text and tag, published from the resumed composer.
            assertEquals(1, mine.size());
            assertEquals("Unfinished " + tail, mine.get(0).get("desc"));
            assertEquals("dtb" + phone, mine.get(0).get("tag_id"));
        }
    }

    @Test
    public void theDaysDiscussionsUsedUpOpenNoChooser() throws Exception {
        synchronized (server) {
            // Five discussions dated today for this user, enough for the server to count the day
            // as used up.
            for (int i = 0; i < 5; i++) {
                server.getStore().list("school_discussions").add(Call.map("obj_id", "used" + i + phone, "user_id", user.get("user_id"),
                        "tag_id", "dta" + phone, "desc", "Earlier " + i, "publish_day", Call.today()));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseVideoActivity.open(new ContextProxy(from), true);
        // The refusal arrives as a toast carrying the server's text.
        assertTrue(idleUntil(() -> "no discussions left today".equals(ShadowToast.getTextOfLatestToast())));
        // Drains every start recorded on the application; none may be the chooser.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(!ChooseVideoActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void anotherVideoChosenInTheComposerIsTheOnePublished() throws Exception {
        // Only the provider rows matter here; the returned clip is not needed.
        deviceVideos();
        // The composer starts with its own path, school/v plus tail, which the swap must replace.
        Activity publish = open(10);
        View root = publish.getWindow().getDecorView();
        assertTrue("tags never listed", idleUntil(() -> find(root, "Sketch " + tail) != null));
        // Asks for another video from within the composer.
        assertTrue(publish.findViewById(R.id.iv_choose_video).performClick());
        // the started-for-result queue is shared: take the chooser's
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue("chooser never opened", idleUntil(() -> {
            for (ShadowActivity.IntentForResult i; found[0] == null && (i = shadowOf(publish).getNextStartedActivityForResult()) != null; ) {
                if (ChooseVideoActivity.class.getName().equals(i.intent.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }));
        // Kept so the result can later be delivered against the same request intent.
        ShadowActivity.IntentForResult asked = found[0];
        Activity choose = Robolectric.buildActivity(ChooseVideoActivity.class, asked.intent).setup().get();
        View list = choose.findViewById(R.id.recyclerView);
        assertTrue("videos never listed", idleUntil(() -> find(list, "00:04") != null));
        assertTrue(row(find(list, "00:04")).performClick());
        assertTrue("never chosen", idleUntil(choose::isFinishing));
        // the chooser answers the composer, opening no second composer
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // Drains every start on the application; none may be a composer.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(!PublishDiscussionActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        // Hands the chooser's result code and intent back to the composer, as the system does on
        // return.
        shadowOf(publish).receiveResult(asked.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        ((LimitEditorLayout) publish.findViewById(R.id.lel_description)).getEditText().setText("Swapped clip " + tail);
        assertTrue(find(root, "Sketch " + tail).performClick());
        assertTrue(action(publish).performClick());
        assertTrue("never published", idleUntil(publish::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("school_discussions"), "user_id", user.get("user_id"));
            assertEquals(1, mine.size());
            // 4 is the clip's length, not the ten seconds open gave.
            assertEquals(4, Call.num(mine.get(0).get("length")));
            // The stored path must differ from the one open set, showing the chosen clip replaced
            // it; the message shows the actual value.
            assertTrue(String.valueOf(mine.get(0).get("obj_url")), !("school/v" + tail + ".mp4").equals(mine.get(0).get("obj_url")));
        }
    }

    /** The device's videos: a 4 s clip (1280x720, with a frame) and a 200 s one; answers the clip. */
    private File deviceVideos() throws Exception {
        // A fresh temporary folder per call, so the tail-based names cannot meet files from other
        // runs.
        File dir = Files.createTempDirectory("videos").toFile();
        File clip = new File(dir, "clip" + tail + ".mp4"), longOne = new File(dir, "long" + tail + ".mp4");
        // A few bytes so the file exists; its size and metadata come from the file and the shadow
        // retriever, keyed by this path.
        Files.write(clip.toPath(), "clip".getBytes(StandardCharsets.UTF_8));
        DataSource source = DataSource.toDataSource(clip.getAbsolutePath());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // the cover's frame, already at the size the app scales frames to
        ShadowMediaMetadataRetriever.addFrame(source, 0, android.graphics.Bitmap.createBitmap(640, 360, android.graphics.Bitmap.Config.ARGB_8888));
        Files.write(longOne.toPath(), "long".getBytes(StandardCharsets.UTF_8));
        // rows is static and shared, so it is emptied before this test's two rows go in.
        MovieSerialTest.VideoStore.rows.clear();
        // Each row gives an id, the path, a duration in milliseconds, the MIME type, the file's
        // size and its name.
        MovieSerialTest.VideoStore.rows.add(new Object[]{1, clip.getAbsolutePath(), 4_000, "video/mp4", clip.length(), clip.getName()});
        MovieSerialTest.VideoStore.rows.add(new Object[]{2, longOne.getAbsolutePath(), 200_000, "video/mp4", longOne.length(), longOne.getName()});
        // Registers the provider under the media authority, where the chooser reads the rows
        // above.
        Robolectric.buildContentProvider(MovieSerialTest.VideoStore.class).create("media");
        return clip;

    }

    private Activity open(int seconds) throws Exception {
        // Builds a composer as if a video of the given length had been picked: a temporary video
        // file, a 72x128 PNG cover and fixed upload paths built from tail.
        File dir = Files.createTempDirectory("discussion").toFile();
        DiscussionModel model = new DiscussionModel();
        model.videoInfo = new LocalVideoInfo();
        model.videoInfo.videoFile = new File(dir, "clip.mp4");
        // A few fixed bytes, so the video file exists and is not empty.
        Files.write(model.videoInfo.videoFile.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        model.videoInfo.videoQiniuPath = "school/v" + tail + ".mp4";
        model.videoInfo.coverImageFile = new File(dir, "cover.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(72, 128, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(model.videoInfo.coverImageFile)) {
            // Written as a real PNG at full quality, so the cover file holds a decodable image.
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        model.videoInfo.coverImageQiniuPath = "school/c" + tail + ".png";
        // Sets the length the composer checks: 2 is refused as too short, 10 passes.
        model.videoInfo.duration = seconds;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PublishDiscussionActivity.open(new ContextProxy(from), model);
        // The intent the composer's open started, recorded instead of launched.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(PublishDiscussionActivity.class, next).setup().get();
    }

    /** The list row (a direct child of its RecyclerView) that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        // Requires the view to sit under a RecyclerView; the loop climbs until the parent is one.
        return v;
    }

    /** The title bar's publish action: its last clickable view. */
    private static View action(Activity a) {
        // Pre-order walk of the title bar, so the last entry is the last clickable view in layout
        // order.
        List<View> clickable = new ArrayList<>();
        collect(a.findViewById(R.id.title_bar), clickable);
        return clickable.get(clickable.size() - 1);
    }

    private static void collect(View v, List<View> out) {
        // Only views with a click listener count; a parent is added before its children.
        if (v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View find(View v, String text) {
        // Depth-first, first match wins; the text must equal exactly and the view and all its
        // ancestors must be visible.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of real time; between checks it advances the main looper 200 ms and
        // sleeps 20 ms so background threads can deliver. Returns false on timeout.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
