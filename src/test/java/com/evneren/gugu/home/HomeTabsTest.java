/*
 * Robolectric tests that run the start screen until it starts HomeActivity, then launch that
 * intent to check the five bottom tabs, the "me" tab logged out and logged in, the featured home's
 * banners and channel block, and the operator's promotion alerts. Tests that need a user register
 * one in the stub server's store under a fresh phone number. They then log in through
 * AccountRepository before launching home with the intent startToHome returned earlier. shownTab
 * finds the single visible fragment in home_content, and launch and idle advance the main looper
 * with short real sleeps so network answers arrive. nextStarted consumes the next started intent.
 */
package com.evneren.gugu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.friend.LinkFragment;
import com.evneren.gugu.module.global.createguide.PencilFragment;
import com.evneren.gugu.module.subscribe.SubscribeActivity;
import com.evneren.gugu.module.task.TaskNewActivity;
import com.evneren.gugu.module.works.manage.MyWorksActivity;
import com.evneren.gugu.module.square.fragment.SquareFragment;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.dialog.PromotionAlertDialog;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home.recommend.special.old.SectionListActivity;
import com.evneren.gugu.modules.new_user.NewUserFragment;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.modules.setting.SettingActivity;
import com.evneren.gugu.modules.tribe.activity.TribeMainActivity;
import com.evneren.gugu.modules.user.activity.ReadHistoryActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.Call;

/** The home screen reached from the start: its five bottom tabs, the settings entry and the grid of the "me" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class HomeTabsTest {
    /**
     * Filled in before each test and used by every helper that reads started activities.
     */
    private Application app;

    @Before
    public void grantPermissions() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, so permission checks on the start screen
        // do not hold up the path to home.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Start → home; each tab click shows its own fragment in home_content; logged out, settings asks to log in. */
    @Test
    public void startLandsOnHomeAndEachTabShowsItsPage() throws Exception {
        HomeActivity home = launch(startToHome(), HomeActivity.class);
        assertEquals(ProductionFragment.class, shownTab(home).getClass());
        // tabs and pages are aligned by index; the last entry is tab_home, so the loop ends back
        // on the production page.
        int[] tabs = {R.id.tab_square, R.id.tab_link, R.id.tab_create, R.id.tab_me, R.id.tab_home};
        Class<?>[] pages = {SquareFragment.class, LinkFragment.class, PencilFragment.class,
                NewUserFragment.class, ProductionFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertTrue(home.findViewById(tabs[i]).performClick());
            idle(5);
            assertEquals(pages[i], shownTab(home).getClass());
            // The clicked tab must also be marked selected, not only show its page.
            assertTrue(home.findViewById(tabs[i]).isSelected());
        }
        home.findViewById(R.id.tab_me).performClick();
        idle(5);
        // With no login, the settings entry must start WelcomeActivity rather than the settings
        // screen.
        clickSettings(home);
        assertEquals(WelcomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Logged in, a new user's "me" tab shows their header with its counts, and its settings entry opens the settings menu. */
    @Test
    public void meTabShowsTheHeaderAndItsSettingsOpenTheMenu() throws Exception {
        // Taken before login, so the same intent can launch home once the user is logged in.
        Intent toHome = startToHome();
        // For a non-negative time the suffix lies in 100000000 to 199999999, e.g. a remainder of
        // 42 gives "139100000042", so each run registers its own user.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        // The nickname is put on the user map after register; that is the name the header must
        // show.
        synchronized (HostedApplication.server()) {
            user = HostedApplication.server().getStore().newUser();
            HostedApplication.server().getStore().register(user, phone, "secret1");
            user.put("nickname", "Tab " + phone);
        }
        // the login screen's own call; its answer comes back through the main looper
        AtomicBoolean done = new AtomicBoolean();
        // Success and error both end the wait, so the isLogin check below decides whether login
        // worked.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        // Allows up to 50 idle rounds, each 500 ms of looper time plus 100 ms of sleep.
        for (int i = 0; i < 50 && !done.get(); i++) {
            idle(1);
        }
        assertTrue(SettingsManagement.isLogin());

        HomeActivity home = launch(toHome, HomeActivity.class);
        home.findViewById(R.id.tab_me).performClick();
        idle(10);
        assertEquals(NewUserFragment.class, shownTab(home).getClass());
        // the user never set a birthday nor made a role card: the header shows, with the name and counts
        View me = shownTab(home).getView();
        // The loading view turning GONE marks the header as filled in.
        for (int i = 0; i < 40 && me.findViewById(R.id.clw_loading).getVisibility() != View.GONE; i++) {
            idle(1);
        }
        assertEquals(View.GONE, me.findViewById(R.id.clw_loading).getVisibility());
        assertEquals("Tab " + phone, ((TextView) me.findViewById(R.id.name)).getText().toString());
        // A new user has no fans, so the count reads "0".
        assertEquals("0", ((TextView) me.findViewById(R.id.tv_fans_count)).getText().toString());
        clickSettings(home);
        Intent next = nextStarted();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());

        SettingActivity setting = launch(next, SettingActivity.class);
        RecyclerView menu = setting.findViewById(R.id.recycler_view);
        // The adapter's count covers all rows, while texts only reads rows that are laid out, and
        // the feedback entry must be among them.
        assertEquals(8, menu.getAdapter().getItemCount());
        assertTrue(texts(menu).contains(setting.getString(R.string.setting_item_feedback)));
    }

    /** Logged in, each entry of the "me" tab's grid (the built-in modules, as the server lists none) opens its own screen. */
    @Test
    public void meTabGridEntriesOpenTheirScreens() throws Exception {
        Intent toHome = startToHome();
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        synchronized (HostedApplication.server()) {
            // Only registration is done here; no profile fields are set.
            HostedApplication.server().getStore().register(HostedApplication.server().getStore().newUser(), phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        for (int i = 0; i < 50 && !done.get(); i++) {
            idle(1);
        }
        HomeActivity home = launch(toHome, HomeActivity.class);
        home.findViewById(R.id.tab_me).performClick();
        View me = shownTab(home).getView();
        for (int i = 0; i < 40 && me.findViewById(R.id.clw_loading).getVisibility() != View.GONE; i++) {
            idle(1);
        }
        // names and screens are aligned by index; since the store lists no grid modules, the
        // built-in entries must show.
        RecyclerView grid = me.findViewById(R.id.rv_content);
        String[] names = {"作品", "赚金币", "频道", "师徒部落", "浏览记录"};
        Class<?>[] screens = {MyWorksActivity.class, TaskNewActivity.class, SubscribeActivity.class,
                TribeMainActivity.class, ReadHistoryActivity.class};
        for (int i = 0; i < names.length; i++) {
            // Entries start at adapter position 1, so names[i] sits at i + 1; the scroll comes
            // first because findViewByPosition returns null for a position with no attached view.
            grid.scrollToPosition(i + 1);
            idle(1);
            View cell = grid.getLayoutManager().findViewByPosition(i + 1);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
            assertTrue(cell.performClick());
            idle(1);
            // nextStarted consumes the intent, so each round sees only the start its own click
            // made.
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    /** The featured home (the default first tab) shows the server's banners above its blocks. */
    @Test
    public void featuredHomeShowsTheServersBanners() throws Exception {
        // These are the store's own lists, so adding to them changes what the server answers.
        List<Map<String, Object>> banners = HostedApplication.server().getStore().list("banner_list");
        List<Map<String, Object>> blocks = HostedApplication.server().getStore().list("home_content");
        Map<String, Object> banner = Call.map("obj_id", "1", "obj_name", "Spring festival", "obj_img", "banner/spring.png",
                "obj_type", 1, "obj_jump_type", 2, "obj_url", "http://127.0.0.1/");
        Map<String, Object> block = Call.map("category", 11, "target_id", 7, "name", "Web comics", "display", Call.map("column", 3, "row", 1),
                "content_list", Arrays.asList(Call.map("obj_id", 8101, "obj_type", 11, "obj_name", "Tide web", "obj_img", "",
                        "obj_desc", "episode 1", "obj_tag", Arrays.asList("sea"), "obj_url", "http://127.0.0.1/web/1",
                        "obj_owner", Call.map("owner_id", 1, "owner_name", "artist"))));
        synchronized (HostedApplication.server()) {
            banners.add(banner);
            blocks.add(block);
        }
        try {
            HomeActivity home = launch(startToHome(), HomeActivity.class);
            View[] pager = new View[1];
            // The pager is re-read each round until it exists and has a child, at most 40 rounds.
            for (int i = 0; i < 40 && (pager[0] == null || ((ViewGroup) pager[0]).getChildCount() == 0); i++) {
                idle(1);
                pager[0] = shownTab(home).getView().findViewById(R.id.vnFLVPNews);
            }
            assertTrue("no banners", pager[0] != null && ((ViewGroup) pager[0]).getChildCount() > 0);
            // The first banner page must be the image view with id draweeview.
            assertEquals(R.id.draweeview, ((ViewGroup) pager[0]).getChildAt(0).getId());
        } finally {
            synchronized (HostedApplication.server()) {
                // Removes exactly the two maps added above, even when an assertion failed.
                banners.remove(banner);
                blocks.remove(block);
            }
        }
    }

    /** A tap on a work of a featured channel block opens the work and counts in the channel's display count. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp") // the block lies under the banners
    public void aTapOnAFeaturedChannelsWorkCountsForTheChannel() throws Exception {
        // The channel id falls in 7000 to 7999 for a non-negative time; its display_num starts at
        // 4, and one tap must raise it to 5.
        int channel = 7000 + (int) (System.nanoTime() % 1000);
        Map<String, Object> ch = Call.map("channel_id", String.valueOf(channel), "title", "Harbour Channel", "display_num", 4);
        Map<String, Object> banner = Call.map("obj_id", "2", "obj_name", "Harbour", "obj_img", "banner/harbour.png", "obj_type", 1,
                "obj_jump_type", 2, "obj_url", "http://127.0.0.1/");
        // target_id is the channel id seeded above; the block's single work has obj_type 10 and
        // must open SectionListActivity.
        Map<String, Object> block = Call.map("category", 13, "target_id", channel, "name", "Harbour Channel", "display", Call.map("column", 2, "row", 1),
                "content_list", Arrays.asList(Call.map("obj_id", 1, "obj_type", 10, "obj_name", "All sections", "obj_img", "", "obj_desc", "sections")));
        synchronized (HostedApplication.server()) {
            HostedApplication.server().getStore().list("channels").add(ch);
            HostedApplication.server().getStore().list("banner_list").add(banner);
            HostedApplication.server().getStore().list("home_content").add(block);
        }
        try {
            HomeActivity home = launch(startToHome(), HomeActivity.class);
            View[] work = new View[1];
            // Searches the whole window each round for the nearest clickable view around the text
            // "All sections".
            for (int i = 0; i < 40 && work[0] == null; i++) {
                idle(1);
                work[0] = clickableAround(home.getWindow().getDecorView(), "All sections");
            }
            assertNotNull("the block's work never showed", work[0]);
            // The taller screen set on this test is what keeps the block, which lies under the
            // banners, inside the window.
            assertTrue("the work is off screen", Shown.inWindow(work[0]));
            Shown.tap(work[0]);
            idle(2);
            assertEquals(SectionListActivity.class.getName(), nextStarted().getComponent().getClassName());
            synchronized (HostedApplication.server()) {
                // Reads the count from the server's own channel map under the monitor: 4 before
                // the tap + 1 for the tap = 5.
                assertEquals(5, Call.num(ch.get("display_num")));
            }
        } finally {
            synchronized (HostedApplication.server()) {
                HostedApplication.server().getStore().list("banner_list").remove(banner);
                HostedApplication.server().getStore().list("home_content").remove(block);
            }
        }
    }

    /** The clickable view around the text view that reads text, or null. */
    private static View clickableAround(View v, String text) {
        // Once the text matches, climbs through parents until one has a click listener, giving
        // null if none does up to the root; visibility is not checked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickableAround(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A user with a role card sees it on the "me" tab; confirming its switch gives the plain header instead. */
    @Test
    public void meTabShowsTheRoleCardAndItsSwitchGivesThePlainHeader() throws Exception {
        Intent toHome = startToHome();
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (HostedApplication.server()) {
            user = HostedApplication.server().getStore().newUser();
            HostedApplication.server().getStore().register(user, phone, "secret1");
            // Seeds one role card into a list named after the user's id, e.g. user_id 12 gives
            // "role_card_12".
            HostedApplication.server().getStore().list("role_card_" + user.get("user_id")).add(Map.of("character_id", "c1", "name", "Gull",
                    "birthday", "1995-3-8", "tags", "brave", "desc", "sails", "image_url", "app/card/gull.png", "style_id", ""));
        }
        AtomicBoolean done = new AtomicBoolean();
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        for (int i = 0; i < 50 && !done.get(); i++) {
            idle(1);
        }
        HomeActivity home = launch(toHome, HomeActivity.class);
        home.findViewById(R.id.tab_me).performClick();
        View me = shownTab(home).getView();
        // Waits up to 40 rounds for the card to become visible.
        for (int i = 0; i < 40 && me.findViewById(R.id.ll_character_card).getVisibility() != View.VISIBLE; i++) {
            idle(1);
        }
        assertEquals(View.VISIBLE, me.findViewById(R.id.ll_character_card).getVisibility());
        // The switch opens a confirm dialog, taken as the latest dialog, whose sure button
        // confirms.
        assertTrue(me.findViewById(R.id.btn_change_type).performClick());
        idle(2);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure_change).performClick());
        for (int i = 0; i < 40 && me.findViewById(R.id.ll_character_card).getVisibility() == View.VISIBLE; i++) {
            idle(1);
        }
        // After confirming, the card must be INVISIBLE rather than GONE, and the server's user map
        // must record card_shown as 2.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.ll_character_card).getVisibility());
        synchronized (HostedApplication.server()) {
            assertEquals(2, user.get("card_shown"));
        }
    }

    /** Logged in, the home screen opens with the operator's new alerts; Close moves to the next, whose picture opens its serial, and the next visit shows them no more. */
    @Test
    public void homeShowsTheNewAlertsOnceAndAPictureOpensThePromotedSerial() throws Exception {
        Intent toHome = startToHome();
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        List<Map<String, Object>> alerts = new ArrayList<>();
        // Both alert ids embed the phone number, so they are unique to this run; both share the
        // current update_time in seconds.
        for (String id : new String[]{"first-" + phone, "alert-" + phone}) {
            alerts.add(Call.map("obj_id", id, "obj_img_url", "", "obj_name", "Summer serial", "obj_type", 7,
                    "obj_url", "", "update_time", (int) (System.currentTimeMillis() / 1000)));
        }
        synchronized (HostedApplication.server()) {
            HostedApplication.server().getStore().register(HostedApplication.server().getStore().newUser(), phone, "secret1");
            HostedApplication.server().getStore().list("home_alerts").addAll(alerts);
        }
        try {
            AtomicBoolean done = new AtomicBoolean();
            AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
            for (int i = 0; i < 50 && !done.get(); i++) {
                idle(1);
            }
            launch(toHome, HomeActivity.class);
            // Waits up to 40 rounds until the latest dialog is a PromotionAlertDialog that is
            // showing.
            for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof PromotionAlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
                idle(1);
            }
            Dialog shown = ShadowDialog.getLatestDialog();
            assertTrue("no alert", shown instanceof PromotionAlertDialog && shown.isShowing());
            View close = shown.findViewById(R.id.iv_close), picture = shown.findViewById(R.id.sdv_image);
            assertTrue(Shown.inWindow(close));
            // Closing the first alert must keep the same dialog showing, now with the second
            // alert.
            Shown.tap(close);
            assertTrue(shown.isShowing());
            // the picture has the room of a promotion: over half the screen's width
            assertTrue(Shown.inWindow(picture) && picture.getWidth() * 2 > app.getResources().getDisplayMetrics().widthPixels);
            // Drops earlier starts so that nextStarted returns the intent from the picture tap.
            shadowOf(app).clearNextStartedActivities();
            Shown.tap(picture);
            Intent next = nextStarted();
            assertEquals(ComicSerialsActivity.class.getName(), next.getComponent().getClassName());
            // The extra is the second alert's obj_id, which shows the picture belongs to the alert
            // on screen after Close.
            assertEquals("alert-" + phone, next.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
            assertTrue(!shown.isShowing());

            // A second launch with the same intent must bring no new alert: every shown dialog is
            // either the earlier one or not a PromotionAlertDialog.
            launch(toHome, HomeActivity.class);
            idle(5);
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                assertTrue("the alert came again", d == shown || !(d instanceof PromotionAlertDialog));
            }
        } finally {
            synchronized (HostedApplication.server()) {
                HostedApplication.server().getStore().list("home_alerts").removeAll(alerts);
            }
        }
    }

    /** Runs the launcher screen until it starts the home screen, as the person at the device waits. */
    private Intent startToHome() throws Exception {
        // Runs up to 60 idle rounds; intents without a component are passed over, and the first
        // one that has a component must name HomeActivity.
        Robolectric.buildActivity(StartActivity.class).setup();
        for (int i = 0; i < 60; i++) {
            idle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
                return next;
            }
        }
        throw new AssertionError("the start never opened the home screen");
    }

    private static <T extends Activity> T launch(Intent intent, Class<T> type) throws Exception {
        // setup runs create, start and resume, and five idle rounds then let the screen's first
        // loads arrive.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(5);
        return activity;
    }

    private Intent nextStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing was started", next);
        return next;
    }

    /** The one fragment shown in home_content; it must have a visible view. */
    private static Fragment shownTab(HomeActivity home) {
        // Fails when two non-hidden fragments sit in home_content or none does, or when the one
        // found has no view or a view that is not VISIBLE.
        Fragment shown = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.home_content && !f.isHidden()) {
                assertEquals("two tabs shown", null, shown);
                shown = f;
            }
        }
        assertNotNull("no tab shown", shown);
        assertNotNull(shown.getView());
        assertEquals(View.VISIBLE, shown.getView().getVisibility());
        return shown;
    }

    /** The settings button is the image action the "me" tab adds to its title bar. */
    private static void clickSettings(HomeActivity home) {
        // findClickable returns the first visible view with a click listener, searching
        // depth-first from the bar itself.
        ImageActionTitleBar bar = shownTab(home).getView().findViewById(R.id.title_bar);
        View settings = findClickable(bar);
        assertNotNull("no settings button", settings);
        assertTrue(settings.performClick());
        idle(2);
    }

    private static View findClickable(View v) {
        // Only this view's own visibility is checked, not its parents'.
        if (v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findClickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // A TextView's text is added and the search goes no deeper; otherwise texts are collected
        // depth-first from attached children only.
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static void idle(int rounds) {
        // Each round advances 500 ms of looper time and sleeps 100 ms, e.g. idle(5) is 2.5 s of
        // looper time; an interrupt sets the flag again and the rounds go on.
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
