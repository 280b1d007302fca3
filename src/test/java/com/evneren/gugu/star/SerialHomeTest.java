/*
 * Robolectric tests that drive the serial home screen against a stub server, whose store each test
 * seeds directly. setUp grants the app's requested permissions and runs the start screen. It then
 * seeds one serial with a role vote and three roles holding 2, 9 and 4 bought votes, and logs the
 * new user in. Each test opens the home screen through its public open entry point and selects
 * pages or scrolls the ranking list. Between checks it polls with idleUntil, which advances the
 * main looper while background requests finish, and it then asserts on views, started intents or
 * store rows. The tests touch the store only inside synchronized (server).
 */
package com.evneren.gugu.star;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.Call.map;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.star.SerialHomeActivity;
import com.evneren.gugu.module.star.SupportClubActivity;
import com.evneren.gugu.module.star.playvideo.PlayRoleVideoActivity;
import com.evneren.gugu.module.post.player.PostVideoView;
import com.evneren.gugu.module.post.player.VideoPlayStatus;
import android.support.v4.view.ViewPager;
import com.evneren.gugu.module.star.dacall.MovieCallBottomDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.gugu.data.center.SettingsManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A serial's home when it runs an idol vote: the follow tab and the idol ranking, which opens a role's support club and plays a role's video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SerialHomeTest {
    /**
     * The store behind this server is seeded before each screen opens and read back afterwards to
     * check what the app sent.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime makes the number differ per test instance: for example, a remainder of 42 formats
     * as "13700000042", always 3 + 8 digits.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * Suffix appended to every id and name seeded below, so find can tell this run's rows from any
     * others in the store.
     */
    private final String tag = String.valueOf(System.nanoTime());
    private final String groupId = "SG" + tag;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package declares, so no runtime permission request stands in
        // the way of the flows below.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen must launch some next activity before seeding and login go on.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Store edits are made under the server's monitor, so they don't interleave with other
        // code that locks the same object.
        synchronized (server) {
            Map<String, Object> me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // is_role_vote 1 is the flag that gives this serial its idol ranking; the serial
            // belongs to the logged-in user.
            server.getStore().list("movie_groups").add(map("group_id", groupId, "user_id", me.get("user_id"),
                    "title", "Idol Camp " + tag, "is_role_vote", 1));
            server.getStore().list("role_vote_config").add(map("group_id", groupId, "vote_time", "all week", "limit_total", 10));
            String[] names = {"Vera", "Wren", "Yuki"};
            // Paired by index with names: the middle role gets 9 votes, the most, so it must rank
            // first.
            int[] counts = {2, 9, 4};
            for (int i = 0; i < names.length; i++) {
                server.getStore().list("star_roles").add(map("role_id", names[i] + tag, "group_id", groupId, "role_name", names[i] + tag,
                        "title_img", "", "poster_img", "", "big_role_img", "", "role_tag", "ff0000", "status", 1));
                server.getStore().list("role_votes").add(map("role_id", names[i] + tag, "user_id", me.get("user_id"), "num", counts[i],
                        "kind", "buy", "day", "2026-01-01"));
            }
        }
        // One-slot holder filled by either the profile or the error, so the wait below ends on
        // success and on failure alike.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
    }

    @Test
    public void idolRankingOpensTheSupportClubOfARole() throws Exception {
        SerialHomeActivity home = open(groupId);
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        // Exactly two pages are expected; index 1 is the ranking page selected next.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("追更", pager.getAdapter().getPageTitle(0));
        assertEquals("偶像榜", pager.getAdapter().getPageTitle(1));

        pager.setCurrentItem(1);
        View root = home.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.recyclerView);
        // More than four items means the ranking rows have loaded beyond the header.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4));
        // the regiments sit below the ranking: scroll down to them
        int[] position = {0};
        assertTrue(idleUntil(() -> {
            // The modulo wraps the position back to 0, so with 6 items the scroll visits 0..5 and
            // then 0 again within the 20-round limit.
            list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            return shows(root, "Wren" + tag);
        }, 20));
        // the regiments come most supported first
        View first = find(root, "Wren" + tag);
        // The name's parent is the card row, which also holds the role's support total and the
        // clickable role area.
        View top = (View) first.getParent();
        // The first card found carries the top count, 9 of 2, 9 and 4, which confirms the
        // descending order.
        assertEquals("9", ((TextView) top.findViewById(R.id.tv_star_support_total)).getText().toString());
        // Drains earlier launches, so the intent read after the click is the one the click
        // started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop earlier screens
        }
        Thread.sleep(600);
        assertTrue(top.findViewById(R.id.layout_star_role).performClick());
        Intent club = shadowOf(app).getNextStartedActivity();
        assertEquals(SupportClubActivity.class.getName(), club.getComponent().getClassName());
        // The support club is keyed by the role id, which here equals the role name.
        assertEquals("Wren" + tag, club.getStringExtra("extra_id"));
    }

    @Test
    public void idolRankingPlaysTheTopRolesVideoFullScreen() throws Exception {
        String url = server.getFileUrl() + "role-intro-" + tag + ".mp4";
        synchronized (server) {
            // Only the 9-vote role gets a video, so only the top card's play button,
            // iv_play_video_1, should appear.
            Call.where(server.getStore().list("star_roles"), "role_id", "Wren" + tag).get(0).put("introduce_video_url", url);
        }
        SerialHomeActivity home = open(groupId);
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertTrue(idleUntil(() -> pager.getAdapter() != null));
        pager.setCurrentItem(1);
        View root = home.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 4));
        // the top role's card sits below the header: scroll down to it
        int[] position = {0};
        assertTrue("no video button", idleUntil(() -> {
            list.scrollToPosition(position[0]++ % list.getAdapter().getItemCount());
            // The button must exist and be shown; a gone or off-window view fails the check and
            // scrolling goes on.
            return root.findViewById(R.id.iv_play_video_1) != null && root.findViewById(R.id.iv_play_video_1).isShown();
        }, 20));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop earlier screens
        }
        assertTrue(root.findViewById(R.id.iv_play_video_1).performClick());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayRoleVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The video screen is built from the very intent the click started, so its extras are the
        // app's own.
        PlayRoleVideoActivity play = Robolectric.buildActivity(PlayRoleVideoActivity.class, intent).setup().get();
        // it starts at once, without the mobile-data prompt (the player stand-in renders nothing)
        PostVideoView video = play.findViewById(R.id.v_video);
        // The flag that skips the mobile-data prompt; the prompt layout cl_no_wifi must be gone
        // too.
        assertTrue(video.isAllowPlayWhileNoWifi());
        assertEquals(View.GONE, video.findViewById(R.id.cl_no_wifi).getVisibility());
        // Going back must return RESULT_OK with a VideoPlayStatus under extra_data that repeats
        // the url and the ignore-wifi flag.
        play.onBackPressed();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(play).getResultCode());
        VideoPlayStatus status = (VideoPlayStatus) shadowOf(play).getResultIntent().getSerializableExtra("extra_data");
        assertEquals(url, status.getVideoUrl());
        assertTrue(status.isIgnoreWifi());
    }

    @Test
    public void aProducedSerialsFollowTabSubscribesByAFinger() throws Exception {
        String id = "SP" + tag;
        synchronized (server) {
            // is_role_vote 2 with produced_info and is_show_tab 0 selects the produced layout; the
            // owner is a fresh user, so the logged-in user starts unsubscribed.
            server.getStore().list("movie_groups").add(map("group_id", id, "user_id", server.getStore().newUser().get("user_id"),
                    "title", "Studio " + tag, "is_role_vote", 2, "produced_info", map("image", "", "is_show_tab", 0, "update_icon_image", "")));
        }
        View root = open(id).getWindow().getDecorView();
        // the serial's head over its list, and subscribe and start side by side in the footer
        assertTrue("head never shown", idleUntil(() -> root.findViewById(R.id.like_nums) != null && root.findViewById(R.id.like_nums).isShown()));
        TextView subscribe = root.findViewById(R.id.subscribe_btn);
        assertTrue(Shown.inWindow(root.findViewById(R.id.btn_read)));
        assertTrue("subscribe is off screen", Shown.inWindow(subscribe));
        // A tap through Shown rather than performClick, so the button must be in the window to
        // receive it.
        Shown.tap(subscribe);
        assertTrue("subscription never stored", idleUntil(() -> {
            synchronized (server) {
                // Filters group_follows first by the logged-in user's id, then by this serial, and
                // polls until such a row appears.
                return !Call.where(Call.where(server.getStore().list("group_follows"), "user_id", SettingsManagement.getUserId()), "group_id", id).isEmpty();
            }
        }));
        // After the stored follow, the button text switches to the subscribed string.
        assertEquals(app.getString(R.string.serials_has_subscribed), subscribe.getText().toString());
    }

    @Test
    public void aSerialWithoutIdEndsTheScreen() throws Exception {
        Intent intent = new Intent(app, SerialHomeActivity.class);
        SerialHomeActivity home = Robolectric.buildActivity(SerialHomeActivity.class, intent).setup().get();
        // An intent without a serial id makes the screen finish during setup.
        assertTrue(home.isFinishing());

        // a serial the server does not know leaves the retry widget up
        SerialHomeActivity unknown = open("SGnone" + tag);
        View loading = unknown.findViewById(R.id.loadingWidget);
        // The wait ends on the server's error toast; the retry widget stays visible and the pager
        // gets no adapter.
        assertTrue(idleUntil(() -> "no such serial".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(null, ((ViewPager) unknown.findViewById(R.id.view_pager)).getAdapter());
    }

    /** As the serial's cover page opens it. */
    private SerialHomeActivity open(String id) {
        // Empties the queue of started intents, so the next read returns the one open starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop earlier screens
        }
        // A throwaway FragmentActivity acts as the caller, so the intent carries whatever extras
        // SerialHomeActivity.open puts in it.
        SerialHomeActivity.open(Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get(), id);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SerialHomeActivity.class, intent).setup().get();
    }

    private static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first, parent before children; it returns the first shown TextView whose text contains
     * the substring, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * False for a null root as well as when no shown text matches.
     */
    private static boolean shows(View root, String text) {
        return root != null && find(root, text) != null;
    }

    /**
     * Polls for up to 20 s of wall time. Each round advances the main looper by 200 ms and sleeps
     * 20 ms so background threads can progress; it returns false on timeout.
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
     * Same polling, bounded by rounds instead of time: 20 rounds is about 4 s of looper time.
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
