/*
 * Tests publishing from the weibo square. A post sent to my club must be stored and appear in the
 * club's weibo list, and a short title or short content is refused. A VIP can attach one of their
 * serials, while a non-VIP is shown an ad hint instead, and a rebuilt screen still offers a
 * serial. The composer opened from a region bar posts into that region. setUp registers and logs
 * me in, then waits for the club data that login stores. Each test seeds a club under the server
 * lock, opens the composer the way the post bar does, and drives the paused main looper. Results
 * are checked both on screen and in the stub store.
 */
package com.evneren.gugu.weibo;

import static com.evneren.gugu.start.Shown.inWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.region.RegionDetailNormalActivity;
import com.evneren.gugu.modules.weibo.ComicPostSelectSerializeActivity;
import com.evneren.gugu.modules.weibo.PublishPostActivity;
import com.evneren.gugu.modules.weibo.WeiboClubActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The weibo square: publishing a post to my club and seeing it in the club's weibo list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class PublishPostTest {
    /**
     * The shared stub server; the store is read and written inside synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime modulo 100,000,000 is zero-padded to eight digits. A remainder of 42 gives
     * "13600000042", so each run likely gets an unused phone.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered, logged-in user whose club and posts every test uses.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // The nickname is set to "poster" plus the user id, so it is unique to this run.
            me.put("nickname", "poster" + me.get("user_id"));
        }
        Object[] login = new Object[1];
        // Login runs on the io scheduler; whichever comes first, the profile or the failure, fills
        // the array and ends the wait.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    @Test
    public void postPublishedToMyClubShowsInItsWeiboList() throws Exception {
        // Each test creates its own club, so its posts and lists cannot mix with another test's.
        String clubId = myClub("Ink Crew");
        Activity publish = openPublish(clubId);
        ((EditText) publish.findViewById(R.id.let_post_title)).setText("Night sketches");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100); // the send guard ignores taps within a second of the last guarded one
        // The send action is the text view of the BackTitleBar. click climbs to a clickable parent
        // if that text view is not clickable itself.
        assertTrue(click(((BackTitleBar) publish.findViewById(R.id.titleBar)).getActionTextView()));

        // Finishing the composer is what shows that publishing succeeded. The success toast then
        // confirms it, and the store must hold exactly one post of mine, with the given title and
        // club.
        assertTrue("not published", idleUntil(() -> publish.isFinishing()));
        assertEquals(app.getString(R.string.create_publish_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        List<Map<String, Object>> posts = posts();
        assertEquals(1, posts.size());
        assertEquals("Night sketches", posts.get(0).get("title"));
        assertEquals(clubId, posts.get(0).get("club_id"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts an intent from a blank host; follow builds the club's weibo screen from it,
        // and the new post's content must be shown there.
        WeiboClubActivity.open(from, clubId);
        Activity club = follow(from, WeiboClubActivity.class);
        assertTrue("not in the club list", idleUntil(() -> shows(club, CONTENT)));
    }

    @Test
    public void shortTitleOrContentIsRefused() throws Exception {
        Activity publish = openPublish(myClub("Night Owls"));
        EditText title = publish.findViewById(R.id.let_post_title);
        EditText content = publish.findViewById(R.id.et_content);
        TextView send = ((BackTitleBar) publish.findViewById(R.id.titleBar)).getActionTextView();

        // A two-letter title is refused, and the toast carries the title limit formatted with 5.
        title.setText("Hi");
        content.setText(CONTENT);
        Thread.sleep(1100);
        assertTrue(click(send));
        assertEquals(app.getString(R.string.activity_publish_post_error_title_limit, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));

        // The second tap waits out the same one-second guard, or the refusal toast would not
        // change.
        Thread.sleep(1100);
        title.setText("Night sketches");
        // "too short" is nine characters and is refused with the content limit formatted with 50.
        // CONTENT is longer than that and is accepted.
        content.setText("too short");
        assertTrue(click(send));
        assertEquals(app.getString(R.string.activity_publish_post_error_content_limit, 50), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Runs five looper rounds, 1 s of looper time, so that a send still in flight would have
        // finished before checking that nothing was stored.
        idle(5);
        assertFalse(publish.isFinishing());
        assertTrue(posts().isEmpty());
    }

    @Test
    public void aVipAttachesOneOfTheirSerialsToThePost() throws Exception {
        String clubId = myClub("Serial Crew");
        String pages, panels;
        synchronized (server) {
            // The VIP expiry is a Unix timestamp in seconds, one day (86400 s) ahead, which marks
            // me as a VIP for this test.
            me.put("vip_expiry", String.valueOf(System.currentTimeMillis() / 1000 + 86400));
            pages = server.getStore().newId();
            panels = server.getStore().newId();
            // Two serials of mine are seeded, so the picker has a choice and the test can check
            // which one is sent.
            server.getStore().list("comic_groups").add(0, Call.map("group_id", pages, "author_id", me.get("user_id"), "title", "Harbour pages " + pages,
                    "cover", "", "created", "2026-11-01"));
            server.getStore().list("comic_groups").add(0, Call.map("group_id", panels, "author_id", me.get("user_id"), "title", "Bridge panels " + panels,
                    "cover", "", "created", "2026-11-02"));
        }
        Activity publish = openPublish(clubId);
        assertTrue(click(find(publish.getWindow().getDecorView(), app.getString(R.string.add_blog_add_serial))));
        // The serial picker is started for a result, so its intent is taken from the for-result
        // queue and must name the select screen.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(ComicPostSelectSerializeActivity.class.getName(), pick.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(ComicPostSelectSerializeActivity.class, pick).setup().get();
        assertTrue("no serials", idleUntil(() -> shows(select, "Harbour pages " + pages) && shows(select, "Bridge panels " + panels)));

        // confirming before choosing does nothing
        View confirm = ((TextActionTitleBar) select.findViewById(R.id.title_bar)).getTextActionView();
        // The confirm action is clickable, but with nothing chosen the picker must stay open.
        assertTrue(click(confirm));
        assertFalse(select.isFinishing());
        assertTrue(click(find(select.getWindow().getDecorView(), "Bridge panels " + panels)));
        // The looper is idled after choosing so that the selection is applied before confirm is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(click(confirm));
        assertTrue(select.isFinishing());
        // The picker's result intent is handed back to the composer by hand, standing in for the
        // system's result delivery, and the composer must then show the chosen serial.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(idleUntil(() -> shows(publish, "Bridge panels " + panels)));

        ((EditText) publish.findViewById(R.id.let_post_title)).setText("Bridge panels out");
        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        assertTrue(click(((BackTitleBar) publish.findViewById(R.id.titleBar)).getActionTextView()));
        assertTrue("not published", idleUntil(publish::isFinishing));
        Map<String, Object> post = posts().get(0);
        // An attached serial makes the post type 3, and its share_obj points at the chosen group,
        // not the other one.
        assertEquals(3, Call.num(post.get("type")));
        assertEquals(panels, String.valueOf(((Map<?, ?>) post.get("share_obj")).get("obj_id")));
    }

    /** A publish screen rebuilt with nothing attached (as on turning the phone) still offers a serial. */
    @Test
    public void aRebuiltPublishScreenStillOffersASerial() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The composer is opened only after the server allows it, so the test waits for the
        // started intent with peek, which leaves it queued for the build below.
        PublishPostActivity.openForNormalComicPostBar(from, myClub("Turning Crew"));
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        ActivityController<PublishPostActivity> publish =
                Robolectric.buildActivity(PublishPostActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        String serial = app.getString(R.string.add_blog_add_serial);
        assertTrue(idleUntil(() -> shows(publish.get(), serial)));
        // recreate tears down and rebuilds the same composer, as on a configuration change, and
        // the serial option must come back.
        publish.recreate();
        assertTrue("no serial after the rebuild", idleUntil(() -> shows(publish.get(), serial)));
    }

    @Test
    public void withoutVipNoSerialIsAttached() throws Exception {
        Activity publish = openPublish(myClub("Plain Crew"));
        assertTrue(click(find(publish.getWindow().getDecorView(), app.getString(R.string.add_blog_add_serial))));
        // Without a VIP expiry, tapping add serial shows the VIP ad hint and starts no picker.
        assertEquals(app.getString(R.string.vip_ad_hint), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(publish).getNextStartedActivity());
    }

    @Test
    public void aPostIsPublishedInARegionFromItsBarsAction() throws Exception {
        String clubId = myClub("Tide Crew");
        synchronized (server) {
            // The region reuses the club id, so the region detail screen and its post list key on
            // the same id.
            server.getStore().list("regions").add(Call.map("region_id", clubId, "type", 1, "title", "Tide Crew bar", "title_image", "",
                    "desc", "", "background_image", ""));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RegionDetailNormalActivity.open(from, clubId);
        Activity region = follow(from, RegionDetailNormalActivity.class);
        // The floating button on the region screen starts the composer, possibly after a request,
        // so the test waits for the started intent.
        assertTrue(region.findViewById(R.id.fab).performClick());
        assertTrue(idleUntil(() -> shadowOf(region).peekNextStartedActivity() != null));
        Activity publish = follow(region, PublishPostActivity.class);
        // The Publish text is searched inside the titleBar view only, so a match elsewhere in the
        // layout does not count.
        View send = find(publish.findViewById(R.id.titleBar), app.getString(R.string.publish));
        assertNotNull("no publish action in the bar", send);
        // the one Publish shown: the layout's other bar, which only the current composer wires, is gone
        assertTrue("publish is off the window", inWindow(send));
        assertFalse("the current composer's bar shows too", publish.findViewById(R.id.title_bar).isShown());
        assertTrue("the title field is off the window", inWindow(publish.findViewById(R.id.let_post_title)));
        assertFalse("the current composer's title field shows too", publish.findViewById(R.id.et_title).isShown());

        ((EditText) publish.findViewById(R.id.et_content)).setText(CONTENT);
        Thread.sleep(1100);
        assertTrue(click(send));
        // Content without a title is refused with the "title empty" toast, and the composer stays
        // open.
        assertEquals(app.getString(R.string.activity_publish_post_error_title_null), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());

        ((EditText) publish.findViewById(R.id.let_post_title)).setText("Spring tide table");
        Thread.sleep(1100);
        assertTrue(click(send));
        // After success the post must be stored under region_posts for this region, with the title
        // that was typed.
        assertTrue("not published", idleUntil(publish::isFinishing));
        synchronized (server) {
            List<Map<String, Object>> posts = Call.where(server.getStore().list("region_posts"), "region_id", clubId);
            assertEquals(1, posts.size());
            assertEquals("Spring tide table", posts.get(0).get("title"));
        }
    }

    /**
     * About 77 characters, above the content limit of 50 that the refusal test checks.
     */
    private static final String CONTENT = "Tonight we drew the harbour from the old bridge, three pages each, inks only.";

    /** The composer for my club's post bar, opened as the post bar opens it (after the server allows it). */
    private Activity openPublish(String clubId) throws Exception {
        // A blank host activity stands in for the post bar; its started intent is what the
        // composer is built from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PublishPostActivity.openForNormalComicPostBar(from, clubId);
        // The composer starts only after the server answers, so the wait uses peek to leave the
        // intent for follow to consume.
        assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
        return follow(from, PublishPostActivity.class);
    }

    /** A club I lead. */
    private String myClub(String name) {
        // The club row and my membership row, with member type 1, are added together under the
        // lock, so no server read sees one without the other.
        synchronized (server) {
            String id = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", id, "name", name, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", me.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            return id;
        }
    }

    /**
     * Only posts whose user_id is mine are counted, so posts seeded by other tests are not.
     */
    private List<Map<String, Object>> posts() {
        synchronized (server) {
            return Call.where(server.getStore().list("weibos"), "user_id", me.get("user_id"));
        }
    }

    /** The activity the given one started, of the expected class, set up. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        // Consumes the next started intent, fails if there is none or if it names another class,
        // then builds and sets up that activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Clicks the view, or its nearest clickable parent. */
    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        // The loop walks up from the found view to the nearest clickable ancestor. The method
        // returns false for null, or when performClick calls no click listener.
        return found != null && found.performClick();
    }

    /**
     * Depth-first, children in order: returns the first shown TextView whose text equals the given
     * text exactly, or null if none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Checks for shown text anywhere under the activity's decor view.
     */
    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // The condition is never true, so this always runs all rounds: 200 ms of looper time plus
        // a 20 ms sleep each.
        idleUntil(() -> false, rounds);
    }

    /**
     * Polls up to 20 s of wall time, advancing the paused main looper by 200 ms and sleeping 20 ms
     * each round; returns false on timeout.
     */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Like the timed version, but bounded by a count of rounds rather than wall time.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
