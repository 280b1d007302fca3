/*
 * Robolectric tests drive the host's live-room screen against the in-process stub server and check
 * each action by what lands in the server's store or on screen. Before each test, setUp grants the
 * requested permissions, starts StartActivity, registers and logs in a new host by phone, and
 * seeds a character, an ongoing live and two visitors. Each test adds its own rows, calls open()
 * to launch and settle the room, taps through views, and polls with idleUntil. Every read or write
 * of the store here sits inside synchronized(server). Rows that would change other tests, such as
 * config or switch entries, are removed again in finally.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The host's live room: kicking a listener, red packets, the fan group's members and level names, backgrounds, network music. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveHostRoomTest {
    /**
     * The stub server's store is used directly, both to seed rows before the room opens and to
     * check what the app sent afterwards.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Appended to ids, titles and nicknames so this instance's rows can be told apart from others
     * in the same store. For example, a nanoTime of 123456789012 gives "789012" and a live id of
     * "7789012".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * Set in setUp from the logged-in session; it becomes the owner id on every seeded row.
     */
    private String me;
    /**
     * The same map that setUp inserts into the studios list, so assertions read its fields
     * directly and rely on the store changing that row in place.
     */
    private Map<String, Object> live;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so no runtime prompt stops the
        // flows below.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Polling getNextStartedActivity takes the activity that StartActivity launches off
        // Robolectric's queue, so the intent that open() reads later is the room's own.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The number is "139" followed by eight zero-padded digits of nanoTime. For example, a
        // remainder of 42 gives "13900000042".
        String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            // Registers a new user with that phone and password and names them "Host" plus run.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234").put("nickname", "Host" + run);
        }
        // The login runs on the io scheduler, and both the profile and a failure are stored in
        // login[0], so the wait below also ends when the login fails.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // On a failed login, the assertion message prints whatever came back, profile or error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
        synchronized (server) {
            // The host's character JSON starts as an empty object; the fan test replaces it with
            // real parts.
            server.getStore().files.put("character/" + me + ".json", "{}".getBytes(StandardCharsets.UTF_8));
            // This character row points at that file by path, and the live below names it through
            // character_id.
            server.getStore().list("characters").add(Call.map("character_id", "c" + me, "user_id", me, "json_data", "character/" + me + ".json"));
            // live for 65 seconds, two listeners; a live id is a number (the app takes it as the IM room id)
            live = Call.map("studio_id", "7" + run, "user_id", me, "studio_cover", "cover/" + me + ".png", "studio_title", "Tonight",
                    "studio_label", Arrays.asList("chat"), "character_id", "c" + me,
                    "studio_time", String.valueOf(System.currentTimeMillis() / 1000 - 65), "status", "1");
            // Inserted at the head of the studios list. studio_time is 65 seconds in the past, and
            // status "1" marks it as live.
            server.getStore().list("studios").add(0, live);
            // Adds two visitors, each a newly created user. The kick test counts on these two:
            // three rows with the host, and one visitor left after the kick.
            for (int k = 0; k < 2; k++) {
                server.getStore().list("live_visitors").add(Call.map("studio_id", "7" + run, "user_id", server.getStore().newUser().get("user_id")));
            }
        }
    }

    /** The host kicks a listener out from their card: the listener leaves the live and is kept out. */
    @Test
    public void aListenerKickedFromTheirCardLeavesTheLive() throws Exception {
        // The first seeded visitor of this live. The test expects the first row under the host's
        // to be this user.
        Object listener;
        synchronized (server) {
            listener = Call.where(server.getStore().list("live_visitors"), "studio_id", "7" + run).get(0).get("user_id");
        }
        LiveHostActivity host = open();
        // Tapping the online count opens the contribution ranking, which is a fragment tagged
        // live_contribution.
        assertTrue(host.findViewById(R.id.online_num).performClick());
        assertTrue("no ranking", idleUntil(() -> fragment(host, "live_contribution") != null));
        Fragment ranking = fragment(host, "live_contribution");
        ((android.support.v4.view.ViewPager) ranking.getView().findViewById(R.id.vp_content)).setCurrentItem(1);
        RecyclerView[] listeners = new RecyclerView[1];
        // The list fragment is created by the pager, so its RecyclerView is looked up again on
        // each poll. It is ready once it shows three rows: the host and the two visitors.
        assertTrue("no listeners", idleUntil(() -> {
            for (Fragment f : ranking.getChildFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().equals("LiveUserListFragment") && f.getView() != null) listeners[0] = f.getView().findViewById(R.id.rv_content);
            }
            return listeners[0] != null && listeners[0].getChildCount() == 3;
        }));
        // the host's own row first, then the listeners
        assertTrue(listeners[0].getChildAt(1).performClick());
        // The card must be present and its first action button visible, because that button is the
        // kick.
        assertTrue("no card", idleUntil(() -> fragment(host, "live_user_card") != null
                && fragment(host, "live_user_card").getView().findViewById(R.id.btn_first_action).getVisibility() == View.VISIBLE));
        assertTrue(fragment(host, "live_user_card").getView().findViewById(R.id.btn_first_action).performClick());
        assertTrue("no confirmation", idleUntil(() -> fragment(host, "confirm_kick") != null));
        // In the confirm_kick dialog, btn_left confirms the kick.
        assertTrue(fragment(host, "confirm_kick").getView().findViewById(R.id.btn_left).performClick());
        // Exactly one ban row must exist for this live and this listener.
        assertTrue("never kicked", idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("live_bans"), "studio_id", "7" + run), "user_id", listener).size() == 1;
            }
        }));
        synchronized (server) {
            // Of the two seeded visitors, only one remains in this live.
            assertEquals(1, Call.where(server.getStore().list("live_visitors"), "studio_id", "7" + run).size());
        }
    }

    /** Once the gems given in the live reach the operator's mark, the host starts a red packet. */
    @Test
    public void theHostStartsARedPacketOnceTheLiveIsHotEnough() throws Exception {
        synchronized (server) {
            // The operator's red packet rule sets standard_hot_heat to 10, and the single gift
            // below is worth 10 gems, so the mark is met exactly.
            server.getStore().config.put("live_red_packet", Call.map("desc_img", "", "max_time", 60, "standard_hot_heat", 10, "is_allow_all_user", 1, "coins", 20));
            // A gift of 10 gems from a new user to the host, put first in the gift list.
            server.getStore().list("live_gifts").add(0, Call.map("studio_id", "7" + run, "user_id", server.getStore().newUser().get("user_id"), "anchor_id", me,
                    "gift_id", "rose", "gift_num", 1, "gems", 10, "coins", 0, "time", Call.now()));
        }
        // The finally block removes the red packet config so later tests open a room without it.
        try {
            LiveHostActivity host = open();
            // The svga_rain view turns visible once a red packet can be started, and clicking it
            // starts one.
            View rain = host.findViewById(R.id.svga_rain);
            assertTrue("no red packet", idleUntil(() -> rain.getVisibility() == View.VISIBLE));
            assertTrue(rain.performClick());
            // Done when one red packet row exists for this live.
            assertTrue("never started", idleUntil(() -> {
                synchronized (server) {
                    return Call.where(server.getStore().list("live_red_packets"), "studio_id", "7" + run).size() == 1;
                }
            }));
        } finally {
            synchronized (server) {
                server.getStore().config.remove("live_red_packet");
            }
        }
    }

    /** The host's fan button lists the group's members; its edit names the levels, and the list comes back with the new name. */
    @Test
    public void theHostNamesTheFanLevelsFromTheMemberList() throws Exception {
        synchronized (server) {
            // Memberships run until one day past now: 86400 seconds after the current Unix time.
            long until = System.currentTimeMillis() / 1000 + 86400;
            // Adds two fans with intimacy 600 and 50. The asserts below expect Fan600 in row 0 and
            // the other fan in row 1, carrying the level 1 name.
            for (int intimacy : new int[] {600, 50}) {
                Map<String, Object> fan = server.getStore().newUser();
                fan.put("nickname", "Fan" + intimacy);
                server.getStore().list("live_fans").add(Call.map("anchor_id", me, "user_id", fan.get("user_id"), "intimacy", intimacy, "until", until));
            }
        }
        // the host has a character of two cloud parts: it stands behind the room, under the chat and the bottom bar
        byte[] png;
        // A real PNG from the app's assets is used as the cloud part image, so decoding it gives a
        // bitmap.
        try (java.io.InputStream art = app.getAssets().open("Images/Flash/pic_music_off.png")) {
            png = art.readAllBytes();
        }
        synchronized (server) {
            server.getStore().files.put("app/sp/part" + run + ".png", png);
            // The %s slots take the cloud category id and the res id. Both parts point at the same
            // 8 by 8 file.
            String part = "{\"type\":\"character_part\",\"iscloud\":true,\"cloud_category_id\":\"%s\",\"cloud_res_id\":\"%s\",\"fullpath\":\"app/sp/part" + run + ".png\",\"width\":8,\"height\":8}";
            // This replaces setUp's empty character with a female character that has two cloud
            // parts: parth1 in category 1 and partc1 in category 4.
            server.getStore().files.put("character/" + me + ".json", ("{\"type\":\"character\",\"spdiy\":true,\"gender\":\"female\",\"direction\":1,\"parth1\":"
                    + String.format(part, 1, "h" + run) + ",\"partc1\":" + String.format(part, 4, "c" + run) + "}").getBytes(StandardCharsets.UTF_8));
        }
        LiveHostActivity host = open();
        android.widget.ImageView role = host.findViewById(R.id.role);
        // Waits until the role view holds a bitmap taller than 100 pixels.
        assertTrue("no character", idleUntil(() -> role.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) role.getDrawable()).getBitmap().getHeight() > 100));
        // One more second of looper time, so posted layout work runs before the window checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // These checks show that the character behind the room leaves the chat and the fan button
        // in the window.
        assertTrue("no chat", Shown.inWindow(host.findViewById(R.id.message_list)));
        View fans = host.findViewById(R.id.fans_btn);
        assertTrue("no fan button", Shown.inWindow(fans));
        Shown.tap(fans);
        // The newest dialog is the member list opened by the fan button.
        Dialog members = ShadowDialog.getLatestDialog();
        RecyclerView list = members.findViewById(R.id.rv_member);
        // The list is ready when it has two rows and the second is in the window.
        assertTrue("no members", idleUntil(() -> list.getChildCount() == 2 && Shown.inWindow(list.getChildAt(1))));
        // The total label must read the two-member count.
        assertEquals("共2人", ((TextView) members.findViewById(R.id.tv_fans_total)).getText().toString());
        assertTrue(findText(list.getChildAt(0), "Fan600") != null);

        // The edit entry opens LiveFansEditDialog, which has one row per level; the test waits for
        // five rows.
        Shown.tap(members.findViewById(R.id.tv_edit_fans_title));
        assertTrue("no titles", idleUntil(() -> fragment(host, "LiveFansEditDialog") != null
                && ((RecyclerView) fragment(host, "LiveFansEditDialog").getView().findViewById(R.id.recycler_view)).getChildCount() == 5));
        View edit = fragment(host, "LiveFansEditDialog").getView();
        android.widget.EditText first = ((RecyclerView) edit.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.edit_name);
        // The first row's hint is the default level 1 name, and only that row gets new text.
        assertEquals("小粉丝", first.getHint().toString());
        first.setText("Sprout");
        assertTrue("no save", Shown.inWindow(edit.findViewById(R.id.btn)));
        Shown.tap(edit.findViewById(R.id.btn));
        // The saved row for this host must hold the new level 1 name and still carry the default
        // name for level 2, so untouched levels are sent as well.
        assertTrue("never named", idleUntil(() -> {
            synchronized (server) {
                Map<String, Object> row = Call.where(server.getStore().list("live_fan_titles"), "anchor_id", me).stream().findFirst().orElse(null);
                return row != null && "Sprout".equals(row.get("level1")) && "铁粉".equals(row.get("level2"));
            }
        }));
        // the member list is asked again: the level 1 fan now carries the new name
        assertTrue("list not renewed", idleUntil(() -> list.getChildCount() == 2 && findText(list.getChildAt(1), "Sprout") != null));
        // After saving, the member dialog stays open and its row is still in the window.
        assertTrue("member list closed", members.isShowing() && Shown.inWindow(list.getChildAt(1)));
    }

    /** The host picks a background from the background sheet: it is put up in the live and the sheet closes. */
    @Test
    public void theHostPutsUpABackgroundFromTheSheet() throws Exception {
        // tab is the category id and pick is the material id chosen later.
        String tab = "t" + run, pick = "m" + run;
        synchronized (server) {
            // A category of type 1, put first in the category list.
            server.getStore().list("live_bg_categories").add(0, Call.map("id", tab, "title", "Sky" + run, "type", 1));
            // One material filed under that category via cid.
            server.getStore().list("live_bg_materials").add(Call.map("id", pick, "cid", tab, "title", "Sunset", "path", "bg/sunset.png", "thumb", "bg/sunset_t.png"));
        }
        LiveHostActivity host = open();
        View bg = host.findViewById(R.id.bg_btn);
        assertTrue("no background button", Shown.inWindow(bg));
        Shown.tap(bg);
        RecyclerView[] grid = new RecyclerView[1];
        // rv_content is either the RecyclerView itself or a plain ViewGroup whose first child is
        // the RecyclerView, and both layouts are handled. The grid is ready when it has one item
        // and that item's cover is in the window.
        assertTrue("no backgrounds", idleUntil(() -> {
            Fragment page = fragment(host, "LiveBgPagerFragment");
            View content = page == null ? null : page.getView().findViewById(R.id.rv_content);
            grid[0] = content instanceof ViewGroup && !(content instanceof RecyclerView) ? (RecyclerView) ((ViewGroup) content).getChildAt(0) : (RecyclerView) content;
            return grid[0] != null && grid[0].getChildCount() == 1 && Shown.inWindow(grid[0].getChildAt(0).findViewById(R.id.sdv_cover));
        }));
        assertTrue(findText(grid[0].getChildAt(0), "Sunset") != null);
        Shown.tap(grid[0].getChildAt(0).findViewById(R.id.sdv_cover));
        // The live row's background_info must name the picked material.
        assertTrue("never put up", idleUntil(() -> {
            synchronized (server) {
                return live.get("background_info") instanceof Map && pick.equals(((Map<?, ?>) live.get("background_info")).get("material_id"));
            }
        }));
        // The sheet, tagged live_bg, must close after the pick.
        assertTrue("sheet still open", idleUntil(() -> fragment(host, "live_bg") == null));
    }

    /** The music panel adds network music once the operator's switch is on: the list shows the operator's songs and a search narrows it. */
    @Test
    public void theHostFindsNetworkMusicFromTheMusicPanel() throws Exception {
        // The exact map is kept so finally can remove the same entry from the switch list.
        Map<String, Object> on = Call.map("type", 32, "status", 1);
        synchronized (server) {
            server.getStore().list("app_switches").add(0, on);
            // Two songs, named "Rain" and "Sun" plus run, by the same singer.
            for (String song : new String[] {"Rain", "Sun"}) {
                server.getStore().list("live_music").add(Call.map("id", song + run, "url", "music/" + song + ".mp3", "song_name", song + run, "song_time", "03:20", "singer", "Ann"));
            }
        }
        try {
            LiveHostActivity host = open();
            View music = host.findViewById(R.id.music_btn);
            assertTrue("no music button", Shown.inWindow(music));
            Shown.tap(music);
            Dialog panel = ShadowDialog.getLatestDialog();
            // The add entry appears in the music panel dialog.
            assertTrue("no add", idleUntil(() -> Shown.inWindow(panel.findViewById(R.id.tv_add_bugmusic))));
            Shown.tap(panel.findViewById(R.id.tv_add_bugmusic));
            View[] network = new View[1];
            // The network button is captured inside the condition so the tap below uses the view
            // that was in the window.
            assertTrue("no network music", idleUntil(() -> fragment(host, "AddBgMusicFragment") != null
                    && Shown.inWindow(network[0] = fragment(host, "AddBgMusicFragment").getView().findViewById(R.id.tv_add_network_bugmusic))));
            Thread.sleep(600); // the app ignores taps less than half a second apart (wall clock)
            Shown.tap(network[0]);
            RecyclerView[] songs = new RecyclerView[1];
            // Ready when the network list fragment shows at least two rows, both songs are
            // present, and the Rain row is in the window.
            assertTrue("no songs", idleUntil(() -> fragment(host, "NetworkBgMusicListFragment") != null
                    && (songs[0] = fragment(host, "NetworkBgMusicListFragment").getView().findViewById(R.id.recyclerView)).getChildCount() >= 2
                    && findText(songs[0], "Sun" + run) != null && Shown.inWindow(findText(songs[0], "Rain" + run))));
            ((TextView) fragment(host, "NetworkBgMusicListFragment").getView().findViewById(R.id.et_search)).setText("Rain" + run);
            // After typing the full Rain title, exactly one row remains and it is that song.
            assertTrue("search never narrowed", idleUntil(() -> songs[0].getChildCount() == 1 && findText(songs[0], "Rain" + run) != null));
        } finally {
            synchronized (server) {
                // Removing the switch row keeps network music off for later tests.
                server.getStore().list("app_switches").remove(on);
            }
        }
    }

    /** The music panel's local songs: with none on the device the picker says so, and its back closes it. */
    @Test
    public void theLocalMusicPickerSaysTheDeviceHasNoSongsAndBackClosesIt() throws Exception {
        // No songs are seeded here; the picker reads the device, and the Robolectric device has
        // none.
        LiveHostActivity host = open();
        Shown.tap(host.findViewById(R.id.music_btn));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue("no add", idleUntil(() -> Shown.inWindow(panel.findViewById(R.id.tv_add_bugmusic))));
        // The add entry opens AddBgMusicFragment.
        Shown.tap(panel.findViewById(R.id.tv_add_bugmusic));
        View[] local = new View[1];
        assertTrue("no local music", idleUntil(() -> fragment(host, "AddBgMusicFragment") != null
                && Shown.inWindow(local[0] = fragment(host, "AddBgMusicFragment").getView().findViewById(R.id.tv_add_local_bugmusic))
                && local[0].isEnabled())); // it waits for the back end's switch answer
        Thread.sleep(600); // the app ignores taps less than half a second apart (wall clock)
        Shown.tap(local[0]);
        // layout_empty is the picker's empty state.
        assertTrue("no empty state", idleUntil(() -> fragment(host, "LocalBgMusicListFragment") != null
                && Shown.inWindow(fragment(host, "LocalBgMusicListFragment").getView().findViewById(R.id.layout_empty))));
        ViewGroup bar = fragment(host, "LocalBgMusicListFragment").getView().findViewById(R.id.title_bar);
        // The back control is taken as the first child of the title bar's first child.
        View back = ((ViewGroup) bar.getChildAt(0)).getChildAt(0);
        assertTrue("back is off screen", Shown.inWindow(back));
        Shown.tap(back);
        // Done once the picker fragment no longer has a view, since fragment() only returns
        // fragments that have one.
        assertTrue("the picker stayed", idleUntil(() -> fragment(host, "LocalBgMusicListFragment") == null));
    }

    /**
     * The emoji sheet: an expression set of the user's opens into its packages; on the clothing tab a package lists
     * its clothes' actions, and an action dresses the host's character in the live.
     */
    @Test
    public void theHostDressesTheCharacterFromTheEmojiSheet() throws Exception {
        synchronized (server) {
            // Three packages: a set (obj_type 2), a package inside that set (via set_id), and a
            // clothing package in category 4.
            java.util.List<Map<String, Object>> packages = server.getStore().list("sp_packages");
            packages.add(Call.map("id", "s" + run, "obj_type", 2, "category", "3", "sex", 1, "title", "Faces" + run));
            packages.add(Call.map("id", "p" + run, "obj_type", 1, "category", "3", "sex", 1, "set_id", "s" + run, "title", "Smile"));
            packages.add(Call.map("id", "k" + run, "obj_type", 1, "category", "4", "sex", 1, "title", "Coat" + run));
            // Two category 4 parts, "c" and "w" plus run, both in the clothing package, each with
            // an 8 by 8 bound.
            for (String part : new String[] {"c", "w"}) {
                server.getStore().list("sp_parts").add(Call.map("res_id", part + run, "package_id", "k" + run, "category", 4, "sp_type", "0",
                        "title", part, "turn", "p.png", "data", Call.map("bound_x", "8", "bound_y", "8", "default_x", "0", "default_y", "0", "data", ""), "sex", 0));
            }
            // A cloth action that ties part c (res_id) to part w (res_ids).
            server.getStore().list("sp_cloth_actions").add(Call.map("id", "a" + run, "title_thumb", "a.png", "res_id", "c" + run, "res_ids", "w" + run));
        }
        LiveHostActivity host = open();
        assertTrue("no emoji button", Shown.inWindow(host.findViewById(R.id.emoji_btn)));
        Shown.tap(host.findViewById(R.id.emoji_btn));
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView parts = sheet.findViewById(R.id.rv_part);
        // Waits for the set's title to appear in the part list and be in the window.
        assertTrue("no sets", idleUntil(() -> findText(parts, "Faces" + run) != null && Shown.inWindow(findText(parts, "Faces" + run))));
        Shown.tap(findText(parts, "Faces" + run));
        // the back button and the set's one package
        assertTrue("set never opened", idleUntil(() -> parts.getChildCount() == 2 && findText(parts, "Faces" + run) == null));

        // Switches the sheet to the clothing tab, which shares the rv_part list.
        Shown.tap(sheet.findViewById(R.id.tv_menu_clothing));
        assertTrue("no clothes", idleUntil(() -> findText(parts, "Coat" + run) != null && Shown.inWindow(findText(parts, "Coat" + run))));
        Shown.tap(findText(parts, "Coat" + run));
        // After the Coat package opens, the list holds two rows; row 1 is the action.
        assertTrue("no actions", idleUntil(() -> parts.getChildCount() == 2 && findText(parts, "Coat" + run) == null && Shown.inWindow(parts.getChildAt(1))));
        Shown.tap(parts.getChildAt(1));
        // Done when the live's new_json_data has a part whose rid is w plus run, the action's
        // extra part.
        assertTrue("never dressed", idleUntil(() -> {
            synchronized (server) {
                return String.valueOf(live.get("new_json_data")).contains("\"rid\":\"w" + run + "\"");
            }
        }));
        // Choosing an action also closes the emoji sheet.
        assertFalse(sheet.isShowing());
    }

    /** The emoji sheet's expression sets come 100 a page: scrolling to the end of the first page brings the next. */
    @Test
    public void theEmojiSheetsSetListLoadsItsNextPageAtTheEnd() throws Exception {
        // One hundred sets fill the first page exactly; "Last" is the 101st set and can only come
        // on the next page.
        java.util.List<Map<String, Object>> sets = new java.util.ArrayList<>();
        for (int k = 0; k < 100; k++) {
            sets.add(Call.map("id", "s" + k + "x" + run, "obj_type", 2, "category", "3", "sex", 1, "title", "Set" + k + "x" + run));
        }
        sets.add(Call.map("id", "z" + run, "obj_type", 2, "category", "3", "sex", 1, "title", "Last" + run));
        synchronized (server) {
            server.getStore().list("sp_packages").addAll(sets);
        }
        try {
            LiveHostActivity host = open();
            Shown.tap(host.findViewById(R.id.emoji_btn));
            RecyclerView parts = ShadowDialog.getLatestDialog().findViewById(R.id.rv_part);
            // Waits for the first page, at least 100 items.
            assertTrue("no sets", idleUntil(() -> parts.getAdapter().getItemCount() >= 100));
            // The item count after the first page; the next page must raise it.
            int first = parts.getAdapter().getItemCount();
            // Scrolling to the last loaded item is what asks for the next page.
            parts.smoothScrollToPosition(first - 1);
            assertTrue("the next page never came", idleUntil(() -> parts.getAdapter().getItemCount() > first));
            // Jumps to the new end so the Last row gets bound to a view before it is searched.
            parts.scrollToPosition(parts.getAdapter().getItemCount() - 1);
            assertTrue(idleUntil(() -> findText(parts, "Last" + run) != null));
        } finally {
            // the other tests' sets stay on the first page
            synchronized (server) {
                // Removes exactly the 101 added maps.
                server.getStore().list("sp_packages").removeAll(sets);
            }
        }
    }

    /**
     * Starts the search from the activity's top-level fragments.
     */
    private static Fragment fragment(FragmentActivity room, String tagOrClass) {
        return fragment(room.getSupportFragmentManager().getFragments(), tagOrClass);
    }

    /** The shown fragment by tag or class name, among these and the fragments they hold. */
    private static Fragment fragment(java.util.List<Fragment> fragments, String tagOrClass) {
        // Depth first. A fragment matches by tag or simple class name only while it has a view,
        // and otherwise its children are searched. Children are only read from fragments that are
        // added. Returns null if nothing matches.
        for (Fragment f : fragments) {
            if ((tagOrClass.equals(f.getTag()) || tagOrClass.equals(f.getClass().getSimpleName())) && f.getView() != null) return f;
            Fragment child = f.isAdded() ? fragment(f.getChildFragmentManager().getFragments(), tagOrClass) : null;
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Depth first, returning the first TextView whose text contains the given string as a
     * substring, or null if none does.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * LiveHostActivity.open starts the room through a ContextProxy. The queued intent is then
     * taken and used to build and set up the activity, so nothing else may start an activity in
     * between.
     */
    private LiveHostActivity open() throws Exception {
        LiveHostActivity.open(new ContextProxy(app), "7" + run);
        LiveHostActivity host = Robolectric.buildActivity(LiveHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Waits until the error page is not visible, then gives the room five seconds of looper
        // time for its first loads.
        assertTrue("room never shown", idleUntil(() -> host.findViewById(R.id.error_page).getVisibility() != android.view.View.VISIBLE
));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return host;
    }

    /**
     * Looks only at the activity's own fragments for a LiveFinishDialog that has a view.
     */
    private static Fragment overview(LiveHostActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals("LiveFinishDialog") && f.getView() != null) return f;
        }
        return null;
    }

    /**
     * Polls for at most 20 seconds of wall clock, and returns false on timeout. Each pass runs 200
     * ms of main-looper time, then sleeps 20 ms so io-thread work can finish. A condition that
     * first holds on the third check has run 400 ms of looper time.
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
}
