/*
 * Drives the talk screen under Robolectric against an in-process stub server. Each test seeds the
 * server's store, opens the screen through open() as its callers do, then polls with idleUntil
 * until the screen or the store shows the expected result. setUp registers and logs in a fresh
 * user (me) and creates a second user (other), who is the partner in every talk. Store access is
 * wrapped in synchronized (server) because the stub server answers on its own threads. Each screen
 * opened is kept in opened, so leave() can tear it down and stop the talk service after every
 * test.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.talk.TalkActivity;
import com.evneren.gugu.module.live.talk.TalkService;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;
import com.evneren.lib.app.ContextProxy;

import org.junit.After;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * The talk screen, opened with what its callers pass (the accepted request of a friend, a voice match with a
 * stranger): whom it shows, and the talk reported to the server. The IM signals that open it in the app are
 * tested with its callers (VoiceMatchingTest, RtcFriendTest, TalkRequestTest); here it is started as they do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TalkTest {
    /**
     * The stub server handles both the app's requests and the tests' direct store edits. Rows can
     * outlast a single test, as the guarded catalogue insert below assumes, so names carry the run
     * suffix.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A suffix of up to six digits that keeps this run's nicknames, room tokens and gift ids apart
     * from other tests'. For example, a nanoTime of 12345678901 gives "678901".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    private String me;
    private String other;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so the screens' permission checks pass
        // without prompting.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen and waits until it launches its next activity, so the app's
        // startup work is done before the login.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The phone number is 139 plus eight zero-padded digits from the clock. For example,
        // nanoTime 1234 gives 13900001234, so each run registers an unused number.
        String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            // The registered user is the one logged in below. The second user is only the talk
            // partner, with the nickname the friend test reads back.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", "Other" + run);
            u.put("sex", "0");
            other = (String) u.get("user_id");
        }
        // The login answers on an io thread. The one-element array lets the lambdas record either
        // the profile or the failure, and idleUntil waits for whichever comes first.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The assertion message is the recorded profile or failure, so a failed login shows its
        // cause.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    /**
     * Friends rows are seeded in both directions before the screen opens. The receiving side
     * (isCaller false) then shows the friend's real nickname, reports one talk of type 2 and sets
     * the local call state to 2.
     */
    @Test
    public void anAcceptedFriendsCallShowsTheFriendByNameAndIsReportedAsAFriendsTalk() throws Exception {
        synchronized (server) {
            server.getStore().list("friends").add(Call.map("user_id", me, "friend_id", other));
            server.getStore().list("friends").add(Call.map("user_id", other, "friend_id", me));
        }
        TalkActivity talk = open(false, "r" + run);
        TextView name = talk.findViewById(R.id.other_name_text);
        // On failure, the message shows whatever the name view held when the wait ran out.
        assertTrue(String.valueOf(name.getText()), idleUntil(() -> ("Other" + run).equals(name.getText().toString())));
        // talks() counts only rows from me to other, so a size of one means exactly this talk was
        // reported.
        assertTrue("talk never reported", idleUntil(() -> talks().size() == 1));
        assertEquals(2, talks().get(0).get("type"));
        assertEquals(2, SettingsManagement.user().getCallState()); // in a call
    }

    /**
     * With no friends rows, the caller side shows a fixed placeholder text instead of the other's
     * nickname, and the talk is reported with type 1.
     */
    @Test
    public void aVoiceMatchWithAStrangerKeepsThemAnonymous() throws Exception {
        TalkActivity talk = open(true, "m" + run);
        TextView name = talk.findViewById(R.id.other_name_text);
        assertTrue(String.valueOf(name.getText()), idleUntil(() -> "匿名小姐姐".equals(name.getText().toString())));
        assertTrue("talk never reported", idleUntil(() -> talks().size() == 1));
        assertEquals(1, talks().get(0).get("type"));
    }

    /** The gift button's panel shows the balances and the catalogue; the chosen gift is paid from the gems and recorded. */
    @Test
    public void aGiftChosenInTheTalkIsPaidAndRecorded() throws Exception {
        // The tg1 row is added only when absent, so repeated tests against the same store keep a
        // single tg1 in the catalogue.
        synchronized (server) {
            if (Call.where(server.getStore().list("talk_gift_catalogue"), "gift_id", "tg1").isEmpty()) {
                server.getStore().list("talk_gift_catalogue").add(Call.map("gift_id", "tg1", "title", "Rose", "image", "", "currency", 1,
                        "price", 30, "svga_url", "", "type", 2));
            }
            // 100 gems minus the price of 30 leaves the 70 checked at the end.
            server.getStore().users.get(me).put("gems", 100);
        }
        TalkActivity talk = open(true, "g" + run);
        View giftButton = talk.findViewById(R.id.gift_btn);
        assertTrue("gift button hidden", idleUntil(() -> Shown.inWindow(giftButton)));
        Shown.tap(giftButton);
        // The panel is the latest dialog, but its catalogue comes from the server. The wait
        // therefore lasts until the Rose cell is actually shown, not just until the dialog is.
        assertTrue("no gift panel", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rose") != null));
        View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("100", ((TextView) panel.findViewById(R.id.tv_diamond_count)).getText().toString());
        // The title text sits inside the cell. Climbing until the parent is the RecyclerView
        // reaches the cell itself, which is what gets tapped to choose the gift.
        View rose = find(panel, "Rose");
        while (!(rose.getParent() instanceof RecyclerView)) rose = (View) rose.getParent();
        Shown.tap(rose);
        Shown.tap(panel.findViewById(R.id.btn_give));
        // The dialog closing marks the end of the give. The store is read only after it.
        assertTrue("gift not given", idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        synchronized (server) {
            List<Map<String, Object>> given = Call.where(Call.where(server.getStore().list("talk_gifts"), "user_id", me), "receiver_id", other);
            assertEquals(1, given.size());
            assertEquals("tg1", given.get(0).get("gift_id"));
            assertEquals(1, given.get(0).get("is_anonymous")); // not friends: given anonymously
            // The gift goes to other with is_anonymous 1 because no friends rows were seeded. The
            // gems drop from 100 to 70.
            assertEquals(70, Call.num(server.getStore().users.get(me).get("gems")));
        }
    }

    /** A gift chosen over the one the server preselects stays the one given after the panel refreshes as the screen comes back. */
    @Test
    public void aGiftChosenOverThePreselectedOneStaysChosenWhenThePanelRefreshes() throws Exception {
        // Both rows get run-suffixed ids and titles, so they stay distinct from catalogue rows
        // other tests leave. Only the first carries is_selected.
        Map<String, Object> preselected = Call.map("gift_id", "tp" + run, "title", "Lily" + run, "image", "", "currency", 1,
                "price", 10, "svga_url", "", "type", 2, "is_selected", 1);
        Map<String, Object> chosen = Call.map("gift_id", "tc" + run, "title", "Tulip" + run, "image", "", "currency", 1,
                "price", 20, "svga_url", "", "type", 2);
        synchronized (server) {
            // Inserting chosen at index 0 and then preselected at index 0 puts preselected first
            // and chosen second at the head of the catalogue.
            server.getStore().list("talk_gift_catalogue").add(0, chosen);
            server.getStore().list("talk_gift_catalogue").add(0, preselected);
            server.getStore().users.get(me).put("gems", 100);
        }
        try {
            TalkActivity talk = open(true, "p" + run);
            View giftButton = talk.findViewById(R.id.gift_btn);
            assertTrue("gift button hidden", idleUntil(() -> Shown.inWindow(giftButton)));
            Shown.tap(giftButton);
            assertTrue("no gift panel", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tulip" + run) != null));
            View panel = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            View tulip = find(panel, "Tulip" + run);
            while (!(tulip.getParent() instanceof RecyclerView)) tulip = (View) tulip.getParent();
            Shown.tap(tulip);
            synchronized (server) {
                // Changing the balance makes the refresh visible: the panel shows 90 only after it
                // has asked the server again.
                server.getStore().users.get(me).put("gems", 90);
            }
            opened.get(opened.size() - 1).pause().resume(); // the panel asks for the gifts again
            TextView gems = panel.findViewById(R.id.tv_diamond_count);
            assertTrue("panel not refreshed", idleUntil(() -> "90".contentEquals(gems.getText())));
            // One more second of looper time runs whatever the refresh scheduled before the give
            // button is tapped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Shown.tap(panel.findViewById(R.id.btn_give));
            assertTrue("gift not given", idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
            synchronized (server) {
                List<Map<String, Object>> given = Call.where(Call.where(server.getStore().list("talk_gifts"), "user_id", me), "receiver_id", other);
                assertEquals(1, given.size());
                // The gift given must be the tapped tulip, not the preselected lily that the
                // refreshed catalogue marks again.
                assertEquals("tc" + run, given.get(0).get("gift_id"));
            }
        } finally {
            // Runs even when an assertion fails, so later tests never see these two rows in the
            // shared catalogue.
            synchronized (server) {
                server.getStore().list("talk_gift_catalogue").remove(chosen);
                server.getStore().list("talk_gift_catalogue").remove(preselected);
            }
        }
    }

    /** The other asks to be friends over IM; the add-friend button then accepts: both are friends and the button gives way to the tick. */
    @Test
    public void theOthersFriendRequestIsAcceptedWithTheAddFriendButton() throws Exception {
        TalkActivity talk = open(true, "f" + run);
        View add = talk.findViewById(R.id.add_friend);
        assertTrue("no add-friend button", idleUntil(() -> Shown.inWindow(add)));
        synchronized (server) {
            // Maps a session token to other, so the request below is authenticated as the other
            // user, as that user's own client would be.
            server.getStore().sessions.put("tok" + run, other);
        }
        // Posts a friend request, as other and addressed to me, straight to the stub server's IM
        // send endpoint.
        HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "?m=Api&c=Im&a=send").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("MAuthorization", "im:tok" + run + ":");
        // The timestamp is the current epoch second plus one. The content is URL-encoded JSON with
        // a uuid and a friend block carrying the reason.
        http.getOutputStream().write(("receiver=" + me + "&timestamp=" + (System.currentTimeMillis() / 1000 + 1) + "&content="
                + URLEncoder.encode("{\"uuid\":\"f" + run + "\",\"friend\":{\"reason\":\"hi\"}}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, http.getResponseCode());
        // A delivered message to me in the store shows that the app's IM side has picked up the
        // request.
        assertTrue("request not handed over", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(Call.where(server.getStore().list("im_messages"), "receiver", me), "delivered", 1).isEmpty();
            }
        }));
        Thread.sleep(1000); // the button takes one tap a second
        // Moves the looper clock on by a second as well, so the one-second tap window has passed
        // on both the wall clock and the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Shown.tap(add);
        // The button turning GONE marks the acceptance. The store must then hold friends rows in
        // both directions.
        assertTrue("not friends", idleUntil(() -> add.getVisibility() == View.GONE));
        synchronized (server) {
            assertTrue(!Call.where(Call.where(server.getStore().list("friends"), "user_id", me), "friend_id", other).isEmpty());
            assertTrue(!Call.where(Call.where(server.getStore().list("friends"), "user_id", other), "friend_id", me).isEmpty());
        }
    }

    /** A gift from the other whose animation can't be read shows nothing, and the next gift's animation still plays. */
    @Test
    public void aGiftWhoseAnimationFailsLetsTheNextOnePlay() throws Exception {
        // Only the second gift's animation file is stored. The first gift, "lost", points at a
        // file name the store never received.
        synchronized (server) {
            server.getStore().files.put("g" + run + ".svga", "svga".getBytes(StandardCharsets.UTF_8));
            // The same token mapping as in the friend test lets the gifts below be sent as other.
            server.getStore().sessions.put("tok" + run, other);
        }
        TalkActivity talk = open(true, "s" + run);
        TextView name = talk.findViewById(R.id.other_name_text);
        // Waiting for the placeholder name first means the screen is up before the gifts arrive.
        assertTrue(idleUntil(() -> "匿名小姐姐".equals(name.getText().toString())));
        // Sends the two gifts in order, the unreadable one first. Each goes as its own IM message
        // whose uuid and name are the gift key and whose svga url points at the stub server's
        // files path.
        for (String gift : new String[] {"lost", "g" + run}) {
            HttpURLConnection http = (HttpURLConnection) new URL(server.getBaseUrl() + "?m=Api&c=Im&a=send").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("MAuthorization", "im:tok" + run + ":");
            http.getOutputStream().write(("receiver=" + me + "&timestamp=" + (System.currentTimeMillis() / 1000 + 1) + "&content="
                    + URLEncoder.encode("{\"uuid\":\"" + gift + "\",\"gift\":{\"id\":\"1\",\"svga\":\"" + server.getBaseUrl() + "files/"
                    + gift + ".svga\",\"name\":\"" + gift + "\"}}", "UTF-8")).getBytes(StandardCharsets.UTF_8));
            assertEquals(200, http.getResponseCode());
        }
        TextView shown = talk.findViewById(R.id.gift_name);
        // Passes only if the gift name line ends up on the second gift's text after the first
        // gift's failure.
        assertTrue(String.valueOf(shown.getText()), idleUntil(() -> ("对方送你 g" + run).contentEquals(shown.getText())));
    }

    /**
     * The face button opens the expressions of the user's own face; its change-face cell lists the user's sets, a set
     * its expressions, and the one chosen goes to the other.
     */
    @Test
    public void anExpressionChosenFromTheUsersSetsGoesToTheOther() throws Exception {
        // Gives me a face whose single part, part_id 12, uses resource e+run. The characters row
        // below links the face's json file to me.
        synchronized (server) {
            server.getStore().files.put("character/" + me + ".json", ("{\"p1\":{\"type\":\"character_part\",\"part_id\":12,\"res_id\":\"e" + run
                    + "\",\"data\":\"\"}}").getBytes(StandardCharsets.UTF_8));
            server.getStore().list("characters").add(Call.map("character_id", "c" + me, "user_id", me, "json_data", "character/" + me + ".json"));
            List<Map<String, Object>> packages = server.getStore().list("sp_packages");
            // One set (obj_type 2) titled Faces+run holds two packages (obj_type 1), b+run and
            // p+run. Package b's part has resource e+run, the one the face already uses; package
            // p's part has x+run.
            packages.add(Call.map("id", "s" + run, "obj_type", 2, "category", "3", "sex", 1, "title", "Faces" + run));
            for (String pk : new String[] {"b", "p"}) {
                packages.add(Call.map("id", pk + run, "obj_type", 1, "category", "3", "sex", 1, "set_id", "s" + run, "title", pk));
                server.getStore().list("sp_parts").add(Call.map("res_id", (pk.equals("b") ? "e" : "x") + run, "package_id", pk + run, "category", 3,
                        "sp_type", "0", "title", pk, "turn", "e.png", "data", Call.map("bound_x", "8", "bound_y", "8", "default_x", "0", "default_y", "0", "data", "")));
            }
        }
        TalkActivity talk = open(true, "e" + run);
        View face = talk.findViewById(R.id.change_face);
        assertTrue("no face button", idleUntil(() -> Shown.inWindow(face)));
        Thread.sleep(1100); // the button takes one tap a second
        // A one-element holder, so the polling lambda can hand the found list back to the test.
        RecyclerView[] list = new RecyclerView[1];
        // the face's own set: the change-face cell and its two packages
        assertTrue("no expressions", idleUntil(() -> {
            // The face tap is repeated inside the poll whenever no dialog is showing. The button
            // takes only one tap a second, so an early tap can go unanswered.
            if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) Shown.tap(face);
            list[0] = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.rv_content);
            return list[0] != null && list[0].getChildCount() == 3 && Shown.inWindow(list[0].getChildAt(0));
        }));
        // The first cell is the change-face cell, which switches the list to the user's sets.
        Shown.tap(list[0].getChildAt(0));
        assertTrue("no sets", idleUntil(() -> find(list[0], "Faces" + run) != null));
        Shown.tap(find(list[0], "Faces" + run));
        // Opening the set replaces the set cell with three cells again. The third of these is
        // tapped as the expression to send.
        assertTrue("set never opened", idleUntil(() -> list[0].getChildCount() == 3 && find(list[0], "Faces" + run) == null
                && Shown.inWindow(list[0].getChildAt(2))));
        Shown.tap(list[0].getChildAt(2));
        // The IM message from me to other must mention p+run, the id of the second package, to
        // count as sent.
        assertTrue("expression never sent", idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("im_messages"), "sender", me), "receiver", other)
                        .stream().anyMatch(m -> String.valueOf(m.get("content")).contains("p" + run));
            }
        }));
        // Sending the expression also closes the face dialog.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutARoomTheScreenCloses() {
        // Opens with an empty room token. The created screen finishes at once and starts no talk
        // service.
        TalkActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), true, other, "");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(TalkActivity.class, open).create().get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /**
     * The talk screens opened are left and the talk service they leave running in its float window is stopped, so their
     * per-second ticks (the callee's check at 20 s, whose hang-up toasts) end with the test.
     */
    @After
    public void leave() {
        for (org.robolectric.android.controller.ActivityController<TalkActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
        app.stopService(new Intent(app, TalkService.class));
    }

    /**
     * Controllers of every screen open() built in the current test, in launch order. leave() tears
     * them all down, and the refresh test resumes the last one.
     */
    private final List<org.robolectric.android.controller.ActivityController<TalkActivity>> opened = new ArrayList<>();

    /** The talk screen as its callers open it; the talk service it starts and binds runs through the host. */
    private TalkActivity open(boolean isCaller, String room) {
        // The launch goes out from a freshly set-up plain activity wrapped in a ContextProxy, so
        // the shadow application records it as the next started activity.
        TalkActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), isCaller, other, room);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(TalkActivity.class.getName(), open.getComponent().getClassName());
        // Only create() runs here. Creating the screen must already have started the talk service,
        // whose intent carries the room token checked next.
        org.robolectric.android.controller.ActivityController<TalkActivity> screen = Robolectric.buildActivity(TalkActivity.class, open).create();
        assertEquals(room, shadowOf(app).getNextStartedService().getStringExtra(TalkService.EXTRA_ROOM_TOKEN));
        // The controller is recorded before start, resume and visible, so leave() still tears the
        // screen down if one of those throws.
        opened.add(screen);
        return screen.start().resume().visible().get();
    }

    /**
     * Reads the talk_calls rows from me to other under the server lock.
     */
    private List<Map<String, Object>> talks() {
        synchronized (server) {
            return Call.where(Call.where(server.getStore().list("talk_calls"), "user_id", me), "receiver_id", other);
        }
    }

    /**
     * Depth-first search returning the first shown TextView whose text equals the given string
     * exactly, or null. Text inside hidden views never matches, because isShown is false for them.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Polls done for up to 20 s of real time and checks it before each step, so a condition that
     * is already true returns without moving the clock. Each step advances the main looper by 200
     * ms of its own clock and sleeps 20 ms so the server and io threads can progress. A 20 s wait
     * can therefore move the looper clock by several minutes. Returns false on timeout and leaves
     * the assertion to the caller.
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
