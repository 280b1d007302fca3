/*
 * Drives the cover and retouch publishing screens end to end under Robolectric, then reads the
 * store of the server from HostedApplication.server() to check what was published. Before each
 * test, setUp seeds a fresh asker with 100 gems, two comic works and a 50-gem money option, and
 * logs that asker in. Each test then opens the reward menu from a bare activity and walks into one
 * entry screen. Screens are built one at a time from the intents their predecessors queued.
 * Results such as picked pictures or a chosen work are handed back by hand through receiveResult.
 * The idle helpers advance the main looper in 200 ms steps and sleep briefly so background work
 * can finish, polling a condition for up to 20 seconds.
 */
package com.evneren.gugu.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.reward.publish.RewardPublishMainActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseMoneyActivity;
import com.evneren.gugu.modules.reward.publish.choose.RewardChooseWorksActivity;
import com.evneren.gugu.modules.reward.publish.cover.RewardPublishCoverActivity;
import com.evneren.gugu.modules.reward.publish.retouch.RewardPublishRetouchActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Publishing the rewards that carry pictures: a cover (a work, what it should show, reference pictures) and a retouch (the picture to retouch, references). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PictureRewardTest {
    /**
     * The server is reached through HostedApplication, and every read or write of its store in
     * this class is made while holding the server's lock.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The user registered in setUp; its user_id tags the seeded works and picks out the published
     * question among the store's reward_questions.
     */
    private Map<String, Object> asker;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's package requests, so no screen stops at a permission
        // prompt during a test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting StartActivity and waiting until it launches another activity lets the app's
        // startup work run first; if nothing starts within 20 seconds, setUp fails.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Appends the last eight decimal digits of nanoTime, zero-padded, to a fixed prefix: a
        // nanoTime ending in 00012345 gives 13800012345. Each run therefore registers a different
        // phone.
        String phone = String.format("138%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            asker = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            asker.put("nickname", "asker" + asker.get("user_id"));
            // 100 gems is enough for the 50-gem option chosen in the publishing tests.
            asker.put("gems", 100);
            // Two comics (obj_type 4) whose obj_id embeds the asker's id, so the works chooser
            // lists "Moon cat" and "Sun dog" and a test can check which one a question points at.
            server.getStore().list("works").add(Call.map("user_id", asker.get("user_id"), "obj_id", "w1" + asker.get("user_id"),
                    "obj_type", 4, "obj_name", "Moon cat", "obj_img", "", "like_num", 3, "time", "2026-12-01"));
            server.getStore().list("works").add(Call.map("user_id", asker.get("user_id"), "obj_id", "w2" + asker.get("user_id"),
                    "obj_type", 4, "obj_name", "Sun dog", "obj_img", "", "like_num", 5, "time", "2026-12-02"));
            // The money option with id 1 is added only when absent, so repeated setUps against the
            // same store keep one option with that id.
            if (Call.where(server.getStore().list("reward_moneys"), "id", 1).isEmpty()) {
                server.getStore().list("reward_moneys").add(Call.map("id", 1, "number", 50, "type", 1, "duration", "3 days"));
            }
        }
        // The asker's phone is already registered, so login only signs in and keeps the record
        // seeded above.
        login(phone);
    }

    @Test
    public void coverRewardIsPublishedWithItsReferencePictures() throws Exception {
        AppCompatActivity cover = openCover();
        chooseWork(cover, "Sun dog");
        addReferences(cover, picture("sky"), picture("scarf"));
        ((EditText) cover.findViewById(R.id.et_explain)).setText("A sunny cover with the dog in front");
        // With a work and a long enough explanation, the title bar action queues the money screen
        // for a result. Robolectric does not start it, so it is built from that intent.
        tap(((OldBackTitleBar) cover.findViewById(R.id.titleBar)).getActionTextView());
        AppCompatActivity money = Robolectric.buildActivity(RewardChooseMoneyActivity.class,
                startedForResult(cover, RewardChooseMoneyActivity.class).intent).setup().get();
        // The money list fills asynchronously; the test waits until the 50-gem row is drawn before
        // tapping it.
        assertTrue(idleUntil(() -> shown(money.findViewById(R.id.rv_moneys), "X 50")));
        tap(find(money.findViewById(R.id.rv_moneys), "X 50"));
        money.findViewById(R.id.btn_submit).performClick();
        // The money screen finishes once publishing has gone through, so the store is read only
        // after that.
        assertTrue(idleUntil(money::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("reward_questions"), "user_id", asker.get("user_id"));
            assertEquals(1, mine.size());
            // A cover question is stored here with type 3, and its obj_id is the second seeded
            // work, "Sun dog".
            assertEquals(3, mine.get(0).get("type"));
            assertEquals("w2" + asker.get("user_id"), mine.get(0).get("obj_id"));
            assertEquals("A sunny cover with the dog in front", mine.get(0).get("question_desc"));
            // both pictures went to the file host and the question names them
            List<?> refs = (List<?>) mine.get(0).get("reference_img");
            assertEquals(2, refs.size());
            for (Object url : refs) {
                // Takes the text after the last slash of each reference URL, e.g. a URL ending in
                // /sky123.png gives sky123.png, and requires some uploaded file key to end with
                // it.
                String key = String.valueOf(url).substring(String.valueOf(url).lastIndexOf('/') + 1);
                assertTrue(url + " not uploaded", server.getStore().files.keySet().stream().anyMatch(k -> k.endsWith(key)));
            }
        }
    }

    @Test
    public void coverNeedsAWorkAndAnExplanationOfTenCharacters() throws Exception {
        AppCompatActivity cover = openCover();
        OldBackTitleBar bar = cover.findViewById(R.id.titleBar);
        // The checks run in order: work, then explanation, then length. Each step supplies one
        // missing piece and exposes the next refusal toast.
        tap(bar.getActionTextView());
        assertEquals(app.getString(R.string.reward_publish_cover_err_no_works), String.valueOf(ShadowToast.getTextOfLatestToast()));
        chooseWork(cover, "Moon cat");
        tap(bar.getActionTextView());
        assertEquals(app.getString(R.string.reward_publish_cover_err_no_explain), String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) cover.findViewById(R.id.et_explain)).setText("Too short");
        // "Too short" has nine characters, one under the ten-character minimum.
        tap(bar.getActionTextView());
        assertEquals(app.getString(R.string.global_err_not_less_than, 10), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Nothing was queued for the money screen, so startedForResult drains the queue and
        // returns null.
        assertEquals(null, startedForResult(cover, RewardChooseMoneyActivity.class));
    }

    @Test
    public void retouchRewardIsPublishedWithThePictureToRetouchAndReferences() throws Exception {
        AppCompatActivity retouch = openEntry(R.id.layout_retouch, RewardPublishRetouchActivity.class);
        // The picture to retouch has its own opener; once it is picked, its preview view becomes
        // visible.
        pickPictures(retouch, R.id.layout_original_image, picture("portrait"));
        assertTrue(retouch.findViewById(R.id.iv_original_image).isShown());
        pickPictures(retouch, R.id.btn_image_add, picture("light"), picture("shade"));
        ((EditText) retouch.findViewById(R.id.et_explain)).setText("Brighten the face and soften the shadows");
        // Title bar action with picture, references and explanation set queues the money screen as
        // in the cover test.
        tap(((OldBackTitleBar) retouch.findViewById(R.id.titleBar)).getActionTextView());
        AppCompatActivity money = Robolectric.buildActivity(RewardChooseMoneyActivity.class,
                startedForResult(retouch, RewardChooseMoneyActivity.class).intent).setup().get();
        assertTrue(idleUntil(() -> shown(money.findViewById(R.id.rv_moneys), "X 50")));
        tap(find(money.findViewById(R.id.rv_moneys), "X 50"));
        money.findViewById(R.id.btn_submit).performClick();
        assertTrue(idleUntil(money::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> mine = Call.where(server.getStore().list("reward_questions"), "user_id", asker.get("user_id"));
            assertEquals(1, mine.size());
            // A retouch question is stored with type 2 and an empty obj_id, since no work is
            // chosen. Its one picture goes in question_img_list and the two references in
            // reference_img.
            assertEquals(2, mine.get(0).get("type"));
            assertEquals("", mine.get(0).get("obj_id"));
            assertEquals(1, ((List<?>) mine.get(0).get("question_img_list")).size());
            assertEquals(2, ((List<?>) mine.get(0).get("reference_img")).size());
        }
    }

    @Test
    public void retouchNeedsThePictureFirst() throws Exception {
        AppCompatActivity retouch = openEntry(R.id.layout_retouch, RewardPublishRetouchActivity.class);
        ((EditText) retouch.findViewById(R.id.et_explain)).setText("Brighten the face and soften the shadows");
        // With an explanation but no original picture, the action refuses with the missing-picture
        // toast before any money screen is queued.
        tap(((OldBackTitleBar) retouch.findViewById(R.id.titleBar)).getActionTextView());
        assertEquals(app.getString(R.string.reward_publish_retouch_err_no_original_image), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, startedForResult(retouch, RewardChooseMoneyActivity.class));
    }

    private AppCompatActivity openCover() throws Exception {
        // The cover row of the reward menu leads to the cover screen.
        return openEntry(R.id.layout_cover, RewardPublishCoverActivity.class);
    }

    /** The reward menu, as the square opens it (the reward switch is asked first), then one of its entries. */
    private AppCompatActivity openEntry(int entry, Class<? extends AppCompatActivity> screen) throws Exception {
        // A bare Activity is the caller, so the menu's start-for-result lands in this activity's
        // shadow queue.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RewardPublishMainActivity.openForResult(from);
        // A one-slot array lets the polling lambda keep the matched start, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The menu is started only after asynchronous work, so the queue is polled until the start
        // appears.
        assertTrue(idleUntil(() -> (started[0] = startedForResult(from, RewardPublishMainActivity.class)) != null));
        AppCompatActivity main = Robolectric.buildActivity(RewardPublishMainActivity.class, started[0].intent).setup().get();
        // Clicking the entry row queues the entry screen for a result; that screen is built from
        // the intent and returned after setup.
        main.findViewById(entry).performClick();
        Intent intent = startedForResult(main, screen).intent;
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private void addReferences(AppCompatActivity cover, File... files) throws Exception {
        pickPictures(cover, R.id.btn_image_add, files);
    }

    /** Taps the view that opens the image picker and hands back what the picker returns for these files. */
    private void pickPictures(AppCompatActivity screen, int opener, File... files) throws Exception {
        // Sleeps 1.1 s of real time so this tap comes more than a second after the previous one.
        Thread.sleep(1100);
        tap(screen.findViewById(opener));
        // The next queued start-for-result is taken as the picker, whatever its class.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(pick);
        // Each file becomes an ImageItem carrying only its absolute path.
        ArrayList<ImageItem> items = new ArrayList<>();
        for (File f : files) {
            ImageItem item = new ImageItem();
            item.path = f.getAbsolutePath();
            items.add(item);
        }
        // Delivers the items as the picker's result with request code 1004 under
        // "extra_result_items". idle(2) then runs 400 ms of main-looper time so the screen can
        // show them.
        shadowOf(screen).receiveResult(pick.intent, 1004, new Intent().putExtra("extra_result_items", items));
        idle(2);
    }

    private File picture(String name) throws Exception {
        // The nanoTime suffix keeps two pictures with the same name apart in the cache directory.
        File f = new File(app.getCacheDir(), name + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 8x8 ARGB bitmap compressed at quality 100 yields a small valid PNG file.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps the work field, picks the work in the chooser's comic tab, confirms, and hands the result back. */
    private void chooseWork(AppCompatActivity suggest, String title) throws Exception {
        // Waits over a second of real time so the tap on the work field is not within a second of
        // an earlier one.
        Thread.sleep(1100);
        suggest.findViewById(R.id.layout_opus).performClick();
        ShadowActivity.IntentForResult pick = startedForResult(suggest, RewardChooseWorksActivity.class);
        assertNotNull(pick);
        AppCompatActivity chooser = Robolectric.buildActivity(RewardChooseWorksActivity.class, pick.intent).setup().get();
        // the comic tab's page is added once the chooser has laid out its pager
        assertTrue("no comic tab", idleUntil(() -> !chooser.getSupportFragmentManager().getFragments().isEmpty()
                && chooser.getSupportFragmentManager().getFragments().get(0).getView() != null));
        // The first fragment's recyclerView is the comic tab's list; both seeded works must be
        // drawn before the tap.
        View list = chooser.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> shown(list, "Moon cat") && shown(list, "Sun dog")));
        tap(find(list, title));
        // Tapping a work opens a confirm dialog that names it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(shown(confirm.getWindow().getDecorView(), title));
        tap(confirm.findViewById(R.id.textViewConfirm));
        assertTrue(chooser.isFinishing());
        // Robolectric does not pass results between separately built activities, so the chooser's
        // code and intent are handed to the caller, whose work field then shows the title.
        shadowOf(suggest).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(title, ((TextView) suggest.findViewById(R.id.tv_opus)).getText().toString());
    }

    private void login(String phone) throws Exception {
        synchronized (server) {
            // Registers only when the phone is unknown, so signing in an existing user keeps its
            // seeded gems and works.
            if (server.getStore().userByPhone(phone) == null) {
                Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
                u.put("nickname", "user" + u.get("user_id"));
            }
        }
        Object[] login = new Object[1];
        // The login runs on the io scheduler; the slot takes the profile or the error, whichever
        // arrives.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The slot's text is the failure message, so a failed login shows its cause.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    private static boolean shown(View v, String text) {
        return find(v, text) != null;
    }

    /** Taps the view, or the nearest parent that takes taps. */
    private static void tap(View v) {
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        // A view with no clickable ancestor up to the root fails the test here.
        assertNotNull("nothing to tap", v);
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v == null) return null;
        // contentEquals compares the characters of any CharSequence, so styled text also matches.
        // The search is depth-first and returns the first match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition is never true, so all rounds always run: idle(2) advances the main looper
        // by 400 ms.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round advances the paused main looper by 200 ms and sleeps 20 ms so background
        // threads can post their results. After 20 s of wall-clock time it returns false and the
        // caller's assert fails.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Like the timed version, but stops after the given number of rounds instead of a
        // deadline.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The next activity started for the class (other starts in the queue are passed over), or null. */
    private static Intent started(Activity a, Class<?> c) {
        // Each call consumes the queue up to and including the match, so earlier starts are lost
        // and a miss empties the queue.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The next activity started for a result for the class (other starts are passed over), or null. */
    private static ShadowActivity.IntentForResult startedForResult(Activity a, Class<?> c) {
        // Consumes the for-result queue the same way, so a second call for the same class finds
        // nothing.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            if (c.getName().equals(i.intent.getComponent().getClassName())) return i;
        }
        return null;
    }
}
