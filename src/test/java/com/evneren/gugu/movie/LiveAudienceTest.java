/*
 * Tests the listener side of live rooms against a stub server and IM service. setUp creates a
 * logged-in listener (me) and a host with a nickname, and liveOfHost adds that host's live to the
 * store as on or ended. Tests open the room through LiveAudienceActivity.open, wait for the player
 * service through play() and for the gift sheet through gifts(), then check both the screen and
 * the rows the app wrote back (visitors, gifts, unrecommended hosts, IM messages). Two tests work
 * from the home screen's live tab instead, and each test calls helpers in a fixed order: seed,
 * open, play, then act.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beetle.im.IMService;
import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.live.audience.LivePlayerService;
import com.evneren.gugu.module.live.audience.dialog.LiveGiftDialog;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.home.fragment.ProductionFragment;
import com.evneren.gugu.modules.home.fragment.ProductionTabView;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.DeviceServices;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A listener enters a host's live room from its id, as the live lists open it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveAudienceTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Run suffix; liveOfHost also uses it as the numeric prefix of live ids.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;
    /**
     * The host's user row from the store; tests read its user_id and the nickname set in setUp.
     */
    private Map<String, Object> host;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Start-up must reach its next activity before the login below; that recorded start is
        // consumed here, so later reads of the started-activity queue see only the room.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "134" plus eight digits from nanoTime gives a fresh 11-digit phone number for each
        // setUp.
        String phone = String.format("134%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // The host is a store user who never logs in; only its id and nickname are used, as
            // the owner of the lives and the name the room must show.
            host = server.getStore().newUser();
            host.put("nickname", "Host" + run);
        }
        // The slot ends the wait on either the profile or the error, and isLogin then decides,
        // with that value as the message.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void listenerJoinsALiveRoomAndItsStreamPlays() throws Exception {
        String live = liveOfHost("1");
        Activity room = open(live);
        assertTrue("host never shown", idleUntil(() -> findText(room.getWindow().getDecorView(), "Host" + run) != null));
        synchronized (server) {
            // Opening the room must add exactly one visitor row for this live and this user.
            assertEquals(1, Call.where(Call.where(server.getStore().list("live_visitors"), "studio_id", live), "user_id", me).size());
        }
        // The player gets an RTMP address on the stub server's port, with the live id as the last
        // path part.
        assertEquals("rtmp://127.0.0.1:" + server.getPort() + "/live/" + live, play().getStringExtra("extra_audio_path"));
    }

    /** The room's header shows how long the host has been live as the room opens (90 s), before its clock ticks. */
    @Test
    public void theHeaderShowsHowLongTheLiveHasRun() throws Exception {
        Activity room = open(liveOfHost("1"));
        assertTrue("host never shown", idleUntil(() -> findText(room.getWindow().getDecorView(), "Host" + run) != null));
        String ran = ((TextView) room.findViewById(R.id.live_duration)).getText().toString();
        // Accepts 1:20 to 1:39, which covers the 90 seconds liveOfHost sets back, plus the time
        // the room took to open.
        assertTrue(ran, ran.matches("00:01:[23]\\d"));
    }

    /** The live tab lists the lives now on (those of followed hosts apart), the most listened first; a row enters its room. */
    @Test
    public void theLiveTabListsTheLivesNowOnAndEntersOne() throws Exception {
        synchronized (server) {
            // the lives of earlier tests have ended
            for (Map<String, Object> l : server.getStore().list("studios")) l.put("status", "0");
            // The busy live is inserted at the front of the list, but liveOfHost later inserts the
            // quiet live ahead of it, so the expected row order comes from listener counts and not
            // from store order.
            server.getStore().list("studios").add(0, Call.map("studio_id", "P" + run, "user_id", server.getStore().newUser().get("user_id"),
                    "studio_cover", "", "studio_title", "Busy talk", "studio_label", Arrays.asList("chat"), "studio_time", "0", "status", "1"));
            // The busy live has one listener, the host user, and the quiet live has none, so the
            // busy one should come first.
            server.getStore().list("live_visitors").add(Call.map("studio_id", "P" + run, "user_id", host.get("user_id")));
        }
        String quiet = liveOfHost("1");
        // An ended live of the host, which must not appear among the two rows.
        liveOfHost("0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        ((ProductionTabView) production.getView().findViewById(R.id.tabStrip)).setCurrentTab(2);
        assertTrue("the live tab never showed", idleUntil(() -> production.getFragmentList().get(2).getView() != null));
        RecyclerView lives = production.getFragmentList().get(2).getView().findViewById(R.id.rv_content);
        // Exactly two rows: the busy live and the quiet one, with every older and ended studio
        // turned off.
        assertTrue("the lives never showed", idleUntil(() -> lives.getChildCount() == 2));
        assertEquals("Busy talk", ((TextView) lives.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Late talk", ((TextView) lives.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertTrue(lives.getChildAt(1).performClick());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveAudienceActivity.class.getName(), next.getComponent().getClassName());
        // The row's click starts the room with the quiet live's id, the one liveOfHost("1")
        // returned.
        assertEquals(quiet, next.getStringExtra("extra_live_id"));
    }

    /** With no live on, the live tab recommends hosts; one closed there is recommended to this user no more. */
    @Test
    public void aHostClosedOnTheEmptyLiveTabIsRecommendedNoMore() throws Exception {
        synchronized (server) {
            for (Map<String, Object> l : server.getStore().list("studios")) l.put("status", "0");
            // the most followed host comes first
            for (int k = 0; k < 9; k++) {
                server.getStore().list("follow_objs").add(Call.map("follower_id", server.getStore().newUser().get("user_id"), "obj_type", 1, "obj_id", host.get("user_id")));
            }
        }
        // No live is on, since every existing studio was turned off above, so the tab shows
        // recommended hosts instead.
        liveOfHost("0");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ProductionFragment production = (ProductionFragment) home.getSupportFragmentManager().getFragments().get(0);
        ((ProductionTabView) production.getView().findViewById(R.id.tabStrip)).setCurrentTab(2);
        assertTrue("the live tab never showed", idleUntil(() -> production.getFragmentList().get(2).getView() != null));
        View page = production.getFragmentList().get(2).getView();
        View[] card = new View[1];
        // Each poll takes the first card of the host list, if present, and succeeds once it shows
        // the host's name and its close button is in the window.
        assertTrue("no recommended host", idleUntil(() -> {
            RecyclerView hosts = page.findViewById(R.id.rv_user_list);
            card[0] = hosts == null || hosts.getChildCount() == 0 ? null : hosts.getChildAt(0);
            // the pager's page change finishes at a draw, as a device's next frame would finish it
            page.getRootView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
            return card[0] != null && findText(card[0], "Host" + run) != null && Shown.inWindow(card[0].findViewById(R.id.btn_close_item));
        }));

        // Closing the card should write exactly one unrecommend row for this listener and this
        // host.
        Shown.tap(card[0].findViewById(R.id.btn_close_item));
        assertTrue("never closed", idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("anchor_unrecommends"), "user_id", me), "anchor_id", host.get("user_id")).size() == 1;
            }
        }));
        // Passes once the name is either gone from the page or no longer shown.
        assertTrue("card still shown", idleUntil(() -> findText(page, "Host" + run) == null || !findText(page, "Host" + run).isShown()));
    }

    /** A listener gives the host a gift, paid from their coins; with too few coins left the app asks them to recharge. */
    @Test
    public void aGiftIsGivenAndWithTooFewCoinsRefused() throws Exception {
        String live = liveOfHost("1");
        synchronized (server) {
            // 15 coins pay for one 10-coin rose, leaving 5, which is too few for a second rose.
            server.getStore().users.get(me).put("coins", 15);
            server.getStore().list("live_gift_catalogue").clear();
            // The catalogue holds only the rose, so gifts() finds "Rose" and the send button sends
            // it; currency 2 is paid from coins, as the balance check below shows.
            server.getStore().list("live_gift_catalogue").add(Call.map("gift_id", "rose", "title", "Rose", "image", "", "currency", 2, "price", 10, "type", 1));
            server.getStore().list("coins_exchange_scales").clear();
            // A single exchange offer, so the recharge list shows one row.
            server.getStore().list("coins_exchange_scales").add(Call.map("gems", 60, "coins", 600, "money", 6, "android_item", "coins600", "url", ""));
        }
        FragmentActivity room = (FragmentActivity) open(live);
        // Sending is done only after play() has seen the player run and bind, as in the other gift
        // tests.
        play();
        LiveGiftDialog gifts = gifts(room);
        assertTrue(gifts.getView().findViewById(R.id.send_btn).performClick());
        assertTrue("the gift never reached the server", idleUntil(() -> {
            synchronized (server) {
                return Call.where(server.getStore().list("live_gifts"), "studio_id", live).size() == 1;
            }
        }));
        synchronized (server) {
            // 15 - 10 = 5 coins left after the first gift.
            assertEquals(5, Call.num(server.getStore().users.get(me).get("coins")));
        }
        assertTrue("the sheet stayed open", idleUntil(() -> !gifts.isAdded()));
        LiveGiftDialog again = gifts(room);
        TextView coins = again.getView().findViewById(R.id.coin_count);
        // The reopened sheet reads the balance again and should show the 5 left.
        assertTrue("the sheet never showed the coins left", idleUntil(() -> "5".contentEquals(coins.getText())));
        assertTrue(again.getView().findViewById(R.id.send_btn).performClick());
        // the recharge sheet offers the coins that the back end sells (paid through the billing stand-ins, which answer unpaid)
        assertTrue("no recharge offer", idleUntil(() -> {
            RecyclerView offers = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
            return offers != null && offers.getChildCount() == 1;
        }));
        synchronized (server) {
            // Still one gift row, so the refused send never reached the server.
            assertEquals(1, Call.where(server.getStore().list("live_gifts"), "studio_id", live).size());
        }
    }

    /** A combo gift closed with the back button is sent once and its panel is gone, so it can't come back with the room. */
    @Test
    public void aComboGiftClosedWithBackIsSentAndItsPanelRemoved() throws Exception {
        String live = liveOfHost("1");
        synchronized (server) {
            server.getStore().users.get(me).put("coins", 100);
            server.getStore().list("live_gift_catalogue").clear();
            // Type 2 makes the rose a combo gift, whose send opens the combo panel instead of
            // closing the sheet.
            server.getStore().list("live_gift_catalogue").add(Call.map("gift_id", "rose", "title", "Rose", "image", "", "currency", 2, "price", 10, "type", 2));
        }
        FragmentActivity room = (FragmentActivity) open(live);
        play();
        assertTrue(gifts(room).getView().findViewById(R.id.send_btn).performClick());
        DialogFragment[] combo = new DialogFragment[1];
        assertTrue("no combo panel", idleUntil(() -> (combo[0] = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("SendComboGiftDialog")) != null
                && combo[0].getDialog() != null && combo[0].getDialog().isShowing()));
        // Back is pressed on the panel's own dialog; the looper then runs the removal before the
        // fragment is looked up.
        combo[0].getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(room.getSupportFragmentManager().findFragmentByTag("SendComboGiftDialog"));
        assertTrue("the gift never reached the server", idleUntil(() -> {
            // The back press alone must send the gift once.
            synchronized (server) {
                return Call.where(server.getStore().list("live_gifts"), "studio_id", live).size() == 1;
            }
        }));
    }

    /** A combo gift whose countdown ends while the room is in the background is sent, and the room does not crash. */
    @Test
    public void aComboGiftWhoseCountdownEndsInTheBackgroundIsSent() throws Exception {
        String live = liveOfHost("1");
        synchronized (server) {
            server.getStore().users.get(me).put("coins", 100);
            server.getStore().list("live_gift_catalogue").clear();
            server.getStore().list("live_gift_catalogue").add(Call.map("gift_id", "rose", "title", "Rose", "image", "", "currency", 2, "price", 10, "type", 2));
        }
        assertTrue(LiveAudienceActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), live));
        // The controller is kept to drive the room's lifecycle by hand, which open() can't do.
        ActivityController<LiveAudienceActivity> controller = Robolectric.buildActivity(LiveAudienceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        FragmentActivity room = controller.get();
        play();
        assertTrue(gifts(room).getView().findViewById(R.id.send_btn).performClick());
        DialogFragment[] combo = new DialogFragment[1];
        assertTrue("no combo panel", idleUntil(() -> (combo[0] = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("SendComboGiftDialog")) != null
                && combo[0].getDialog() != null && combo[0].getDialog().isShowing()));
        // the listener goes to the home screen before the 3 s countdown ends
        controller.pause().saveInstanceState(new Bundle()).stop();
        assertTrue("the gift never reached the server", idleUntil(() -> {
            synchronized (server) {
                return Call.where(server.getStore().list("live_gifts"), "studio_id", live).size() == 1;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the gift is sent the panel's fragment must also be gone, even though the room
        // stayed stopped.
        assertNull(room.getSupportFragmentManager().findFragmentByTag("SendComboGiftDialog"));
    }

    /** A listener's line shows in the room and waits on the IM server for the room's other listener. */
    @Test
    public void aLineSentInTheRoomShowsThereAndIsKeptForTheOthers() throws Exception {
        String live = liveOfHost("1");
        Object other;
        synchronized (server) {
            other = server.getStore().newUser().get("user_id");
            // A second user in the room's IM group, who should receive the listener's lines.
            server.getStore().list("im_room_members").add(Call.map("room_id", live, "user_id", other));
        }
        // the listener is on IM, as the app connects at its start
        GBUtil.checkGBPlatform().login(me).subscribe();
        assertTrue("IM never connected", idleUntil(() -> IMService.getInstance().getConnectState() == IMService.ConnectState.STATE_CONNECTED));
        FragmentActivity room = (FragmentActivity) open(live);
        play();
        View messages = room.findViewById(R.id.message_list);
        // A first child in the message list shows that the room's chat was joined.
        assertTrue("never joined the room's chat", idleUntil(() -> ((ViewGroup) messages).getChildCount() > 0));
        // two lines: both, the newest last, on screen above the bottom bar
        for (String line : new String[] {"Evening all " + run, "Still here " + run}) {
            // The chat button must be in the window before each tap, including after the first
            // line was sent.
            assertTrue("no chat button", Shown.inWindow(room.findViewById(R.id.chat_btn)));
            Shown.tap(room.findViewById(R.id.chat_btn));
            // Each tap shows the live_chat fragment again, so its view is looked up anew for every
            // line.
            View chat = room.getSupportFragmentManager().findFragmentByTag("live_chat").getView();
            ((TextView) chat.findViewById(R.id.et_input)).setText(line);
            Thread.sleep(1100); // the app ignores sends less than a second apart (wall clock)
            Shown.tap(chat.findViewById(R.id.btn_send));
            // Each line must appear and be inside the window, not just added to the list.
            assertTrue("the line never showed: " + line, idleUntil(() -> findText(messages, line) != null && Shown.inWindow(findText(messages, line))));
        }
        // After the second line, the first must still be on screen.
        assertTrue("the first line went off screen", Shown.inWindow(findText(messages, "Evening all " + run)));
        assertTrue("the line was not kept for the others", idleUntil(() -> {
            synchronized (server) {
                // The line is looked for inside each message's content, which may hold more than
                // the text.
                return Call.where(server.getStore().list("im_messages"), "receiver", other).stream()
                        .anyMatch(m -> String.valueOf(m.get("content")).contains("Evening all " + run));
            }
        }));
    }

    /** The room's gift button opens the gift sheet, once it lists the gifts with the user's balances. */
    private LiveGiftDialog gifts(FragmentActivity room) throws Exception {
        // Precondition: the catalogue holds a gift titled "Rose", since the wait below looks for
        // that title.
        assertTrue(room.findViewById(R.id.gift_btn_container).performClick());
        LiveGiftDialog[] sheet = new LiveGiftDialog[1];
        // Waits for the sheet fragment, its view and the rose row together; sheet[0] keeps the
        // last fragment found.
        assertTrue("no gifts", idleUntil(() -> (sheet[0] = (LiveGiftDialog) room.getSupportFragmentManager().findFragmentByTag("LiveGiftDialog")) != null
                && sheet[0].getView() != null && findText(sheet[0].getView(), "Rose") != null));
        return sheet[0];
    }

    /** The player service that the room starts runs through the host as on a device, and the room binds it; answers its start intent. */
    private Intent play() throws Exception {
        Intent[] player = new Intent[1];
        // Takes the next recorded service start; calling play() again after a second open takes
        // that room's start, not the first one's.
        assertTrue("no player", idleUntil(() -> (player[0] = shadowOf(app).getNextStartedService()) != null));
        // The service start alone isn't enough: the wait also covers the player actually running
        // and the room binding it.
        assertTrue("the player never ran", idleUntil(() -> SettingsManagement.user().isOnLivingStream()));
        assertTrue("never bound", idleUntil(() -> DeviceServices.bound(LivePlayerService.class)));
        return player[0];
    }

    /** Leaving a room, the listener listens on in the float window (the room closes, the player plays on), or quits and the player stops. */
    @Test
    public void aListenerLeavesForTheFloatWindowOrQuitsAndThePlayerStops() throws Exception {
        // With overlay drawing allowed, the leave dialog's zoom choice can move playback to the
        // float window.
        ShadowSettings.setCanDrawOverlays(true);
        String live = liveOfHost("1");
        Activity room = open(live);
        play();
        room.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.zoom_btn).performClick());
        assertTrue("the room never closed", idleUntil(room::isFinishing));
        // The room has closed, but the stream is still marked as playing.
        assertTrue(SettingsManagement.user().isOnLivingStream());
        Activity again = open(live);
        play();
        again.onBackPressed();
        // The quit choice must close the room and end the stream together.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.quit_btn).performClick());
        assertTrue("the player plays on", idleUntil(() -> again.isFinishing() && !SettingsManagement.user().isOnLivingStream()));
    }

    @Test
    public void anEndedLiveShowsTheErrorPage() throws Exception {
        Activity room = open(liveOfHost("0"));
        View error = room.findViewById(R.id.error_page);
        assertNotNull(error);
        assertTrue("no error page", idleUntil(() -> error.getVisibility() == View.VISIBLE));
        synchronized (server) {
            // No visitor row for this listener at all; me is a new user in each setUp, so any row
            // would have come from this test.
            assertTrue(Call.where(server.getStore().list("live_visitors"), "user_id", me).isEmpty());
        }
    }

    private String liveOfHost(String status) {
        // numeric, as the back end's live ids are: the app joins the IM room of that number
        String id = run + status;
        synchronized (server) {
            server.getStore().list("studios").add(0, Call.map("studio_id", id, "user_id", host.get("user_id"), "studio_cover", "",
                    "studio_title", "Late talk", "studio_label", Arrays.asList("chat"),
                    "studio_time", String.valueOf(System.currentTimeMillis() / 1000 - 90), "status", status));
        }
        return id;
    }

    private Activity open(String live) {
        // A throwaway activity wrapped in ContextProxy starts the room; the next recorded start
        // must be that room's intent, which setUp's consumption of the start-up activity ensures.
        assertTrue(LiveAudienceActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), live));
        return Robolectric.buildActivity(LiveAudienceActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose whole text matches; it doesn't check
     * visibility, so callers check isShown or the window position themselves.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Up to 20 seconds of wall time: each round runs 200 ms of main-looper work and sleeps 20 ms
     * for background threads; false on timeout.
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
