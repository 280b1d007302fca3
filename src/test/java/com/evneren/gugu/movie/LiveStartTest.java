/*
 * Drives the live-start flow end to end in Robolectric against the stub server the hosted
 * application talks to. Each test first logs a fresh host in through the real welcome screen and
 * seeds a character and an ended studio. It then builds each screen from the intent the app itself
 * started. All backend data lives in the server's store, read and changed only inside synchronized
 * (server) blocks. idleUntil polls a condition while advancing the main looper, because server
 * replies arrive from other threads. openTagEditor records the editor's intent in lastIntent so a
 * test can hand the editor's result back to the start screen through receiveResult.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.live.host.LiveHostActivity;
import com.evneren.gugu.module.live.start.EditLiveTagActivity;
import com.evneren.gugu.module.live.start.LiveStartActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A host starts a live from the start screen, which comes back filled from the host's last studio. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LiveStartTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Grants every permission the package requests, so runtime permission checks in the
        // screens under test pass.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void lastStudioFillsTheFormAndStartOpensTheHostRoom() throws Exception {
        // Seeds a studio titled "Last night" with labels chat and music, plus a character with
        // data.
        String me = hostWithAnEndedLive();
        LiveStartActivity.open(new ContextProxy(app));
        // Built from the intent that open() started, so the screen gets the app's own extras
        // rather than hand-made ones.
        Activity start = Robolectric.buildActivity(LiveStartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TextView go = start.findViewById(R.id.btn_start);
        // Polls rather than idling once, because the button's state depends on replies that come
        // back from background calls.
        assertTrue("start never enabled", idleUntil(go::isEnabled));
        ViewGroup tags = start.findViewById(R.id.tag_container);
        // Three children are the two seeded labels, chat and music, plus the tag entrance (compare
        // the four counted after a third tag is added).
        assertEquals(3, tags.getChildCount());
        assertEquals("chat", ((TextView) tags.getChildAt(0)).getText().toString());

        ((EditText) start.findViewById(R.id.et_edit_title)).setText("Tonight");
        // performClick returns true only when a click listener is attached, so this also proves
        // the button is wired.
        assertTrue(go.performClick());
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand out the intent it found, since a lambda
        // cannot assign a local variable.
        assertTrue("no host room", idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(LiveHostActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(start.isFinishing());
        synchronized (server) {
            // Index 0 must be the new live, ahead of the seeded ended one. The title is the typed
            // one, while cover and labels are carried over from the last studio, and status is 1
            // where the seeded live had 0.
            Map<String, Object> live = server.getStore().list("studios").get(0);
            assertEquals(live.get("studio_id"), next[0].getStringExtra("extra_live_id"));
            assertEquals("Tonight", live.get("studio_title"));
            assertEquals("cover/" + me + ".png", live.get("studio_cover"));
            assertEquals(Arrays.asList("chat", "music"), live.get("studio_label"));
            assertEquals("1", live.get("status"));
        }
    }

    /** Back from the character gallery, the start screen asks for the host's character again and shows the one just made. */
    @Test
    public void aCharacterMadeInTheGalleryShowsOnReturn() throws Exception {
        String me = hostWithAnEndedLive();
        List<Map<String, Object>> mine;
        synchronized (server) {
            // Takes the host's characters out so the screen opens with none, and keeps them in
            // mine to put back later, as if made in the gallery.
            mine = Call.where(server.getStore().list("characters"), "user_id", me);
            server.getStore().list("characters").removeAll(mine);
        }
        LiveStartActivity.open(new ContextProxy(app));
        org.robolectric.android.controller.ActivityController<LiveStartActivity> screen =
                Robolectric.buildActivity(LiveStartActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        View none = screen.get().findViewById(R.id.tv_character);
        // A shown tv_character is the empty-character state, and three tag children show the last
        // studio has also loaded.
        assertTrue("no empty character", idleUntil(() -> none.isShown()
                && ((ViewGroup) screen.get().findViewById(R.id.tag_container)).getChildCount() == 3));
        Shown.tap(screen.get().findViewById(R.id.btn_create_character));
        // Drains started intents until the gallery's turns up, discarding any started before it.
        assertTrue(idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SpCharacterGalleryActivity.class.getName());
        }));
        synchronized (server) {
            server.getStore().list("characters").addAll(mine); // made in the gallery
        }
        // Walks the screen through a full stop and return, which is when it asks for the host's
        // character again.
        screen.pause().stop().restart().start().resume();
        // tv_character goes away once a character is shown in its place.
        assertTrue("character not shown", idleUntil(() -> none.getVisibility() == View.GONE));
    }

    /** Back from the character gallery with a character that has no data, the start screen shows none and start stays off, also once the tags change. */
    @Test
    public void aCharacterWithoutDataOnReturnKeepsStartOff() throws Exception {
        String me = hostWithAnEndedLive();
        LiveStartActivity.open(new ContextProxy(app));
        org.robolectric.android.controller.ActivityController<LiveStartActivity> screen =
                Robolectric.buildActivity(LiveStartActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        TextView go = screen.get().findViewById(R.id.btn_start);
        // Waits for the normal enabled state first, so the later disabled check shows a change
        // caused by the data-less character.
        assertTrue("start never enabled", idleUntil(go::isEnabled));
        synchronized (server) {
            // Drops json_data from each of the host's characters, leaving the records but no data.
            for (Map<String, Object> c : Call.where(server.getStore().list("characters"), "user_id", me)) c.remove("json_data");
        }
        screen.pause().stop().restart().start().resume();
        View none = screen.get().findViewById(R.id.tv_character);
        assertTrue("no empty character", idleUntil(none::isShown));
        Activity editor = openTagEditor(screen.get());
        commitTags(editor);
        assertTrue("editor never closed", idleUntil(editor::isFinishing));
        // Delivers the editor's result the way the framework would, using the request intent saved
        // by openTagEditor; changing tags must not re-enable start.
        shadowOf(screen.get()).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertFalse("start enabled without a character", go.isEnabled());
    }

    @Test
    public void hostRoomOfAnEndedLiveHasNoPushAddressAndShowsTheRetryPage() throws Exception {
        String me = hostWithAnEndedLive();
        // Opens the room of the seeded ended studio, whose id is "old" followed by the user id.
        LiveHostActivity.open(new ContextProxy(app), "old" + me);
        Activity host = Robolectric.buildActivity(LiveHostActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View retry = host.findViewById(R.id.error_page);
        assertTrue("no retry page", idleUntil(() -> retry.getVisibility() == View.VISIBLE));
        // the room check fails ("直播间数据异常"); the app tells the host with its default error text
        String failed = app.getString(R.string.lib_core_error_default);
        // On failure the message is the latest toast text, which helps tell a wrong toast from
        // none at all.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), idleUntil(() -> ShadowToast.showedToast(failed)));
        // The host room stays open on the retry page rather than closing.
        assertFalse(host.isFinishing());
    }

    @Test
    public void tagEditorAddsASuggestedTagAndTheStartScreenShowsTheThree() throws Exception {
        // Only the seeded data is needed here, not the returned user id.
        hostWithAnEndedLive();
        Activity start = openStart();
        Activity editor = openTagEditor(start);
        ViewGroup suggested = editor.findViewById(R.id.fl_suggest_tag);
        // Two suggestions are the dance and games labels that openTagEditor seeds.
        assertTrue("no suggestions", idleUntil(() -> suggested.getChildCount() == 2));
        assertEquals("dance", ((TextView) suggested.getChildAt(0)).getText().toString());
        assertTrue(suggested.getChildAt(0).performClick());
        commitTags(editor);
        assertTrue("editor never closed", idleUntil(editor::isFinishing));
        shadowOf(start).receiveResult(lastIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ViewGroup tags = start.findViewById(R.id.tag_container);
        // Tags come back as chat, music, then dance, so the added tag sits at index 2.
        assertEquals(4, tags.getChildCount()); // three tags and the (hidden) entrance
        assertEquals("dance", ((TextView) tags.getChildAt(2)).getText().toString());
    }

    @Test
    public void aTypedTagWithASensitiveWordIsRefused() throws Exception {
        hostWithAnEndedLive();
        Activity editor = openTagEditor(openStart());
        ((com.evneren.gugu.common.widget.tag.TagInputLayout) editor.findViewById(R.id.tag_input_layout)).getEditText().setText("spam");
        commitTags(editor);
        // Waits for the sensitive-word toast the editor shows when it refuses the tag.
        assertTrue(idleUntil(() -> "标签包含敏感词，请重新输入~".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // A refused tag keeps the editor open with nothing returned.
        assertFalse(editor.isFinishing());
    }

    /**
     * Intent that started the tag editor, kept as the request intent for receiveResult; it is null
     * until openTagEditor has run.
     */
    private Intent lastIntent;

    private Activity openStart() throws Exception {
        LiveStartActivity.open(new ContextProxy(app));
        Activity start = Robolectric.buildActivity(LiveStartActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Three tag children mean the last studio's labels are on screen, so later steps start
        // from a loaded form.
        assertTrue("start never loaded", idleUntil(() -> ((ViewGroup) start.findViewById(R.id.tag_container)).getChildCount() == 3));
        return start;
    }

    /** The start screen's tag entrance opens the editor with the current tags. */
    private Activity openTagEditor(Activity start) throws Exception {
        synchronized (server) {
            // The isEmpty guard adds the suggestions and the banned word only when no labels exist
            // yet, so repeated calls against the same store do not duplicate them.
            if (server.getStore().list("live_labels").isEmpty()) {
                server.getStore().list("live_labels").addAll(Arrays.asList(Call.map("label", "dance"), Call.map("label", "games")));
                server.getStore().list("banned_words").add(Call.map("word", "spam"));
            }
        }
        assertTrue(start.findViewById(R.id.tv_edit_tag).performClick());
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(EditLiveTagActivity.class.getName(), next[0].getComponent().getClassName());
        // The editor receives the current tags, here the two carried over from the last studio.
        assertEquals(Arrays.asList("chat", "music"), next[0].getStringArrayListExtra("extra_data"));
        lastIntent = next[0];
        return Robolectric.buildActivity(EditLiveTagActivity.class, next[0]).setup().get();
    }

    /** Taps the title bar's done action (the last tappable view in the bar). */
    private static void commitTags(Activity editor) {
        // Views with listeners are collected in pre-order, parent before children, so the last one
        // is the deepest, rightmost tappable view. An empty bar makes get(-1) throw.
        List<View> tappable = new ArrayList<>();
        collectTappable(editor.findViewById(R.id.title_bar), tappable);
        assertTrue(tappable.get(tappable.size() - 1).performClick());
    }

    private static void collectTappable(View v, List<View> out) {
        if (v.hasOnClickListeners()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectTappable(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A logged-in user (through the login screen) who went live before (that live ended) and owns a character. */
    private String hostWithAnEndedLive() throws Exception {
        // Runs the app's start screen and waits for whatever it starts next, so app start-up has
        // happened before login.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // 137 plus eight digits taken from nanoTime modulo 10^8, zero-padded: a remainder of 42
        // gives 13700000042. Each run therefore registers a fresh number.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        WelcomeActivity.openWelcome(app, true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) welcome.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) welcome.findViewById(R.id.et_pwd)).setText("pass1234");
        Thread.sleep(1050); // the app ignores taps less than a second apart (wall clock)
        welcome.findViewById(R.id.iv_accept_protocol).performClick();
        Thread.sleep(1050);
        welcome.findViewById(R.id.tv_login).performClick();
        // Login is done once a further screen has been started.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        assertTrue(SettingsManagement.isLogin());
        String me = SettingsManagement.getUserId();
        synchronized (server) {
            // A character data file of "{}" is what gives the seeded character data; the record
            // below points to it through json_data.
            server.getStore().files.put("character/" + me + ".json", "{}".getBytes(StandardCharsets.UTF_8));
            server.getStore().list("characters").add(Call.map("character_id", "c" + me, "user_id", me,
                    "json_data", "character/" + me + ".json"));
            // Inserted at index 0 so it is the host's latest studio; status "0" is the ended state
            // the tests contrast with the new live's "1".
            server.getStore().list("studios").add(0, Call.map("studio_id", "old" + me, "user_id", me, "studio_cover",
                    "cover/" + me + ".png", "studio_title", "Last night", "studio_label", Arrays.asList("chat", "music"), "status", "0"));
        }
        return me;
    }

    /**
     * Polls for at most 20 seconds of wall clock. Each round checks the condition, advances the
     * main looper by 200 ms of simulated time, then sleeps 20 ms of real time so background
     * threads can post their results. Returns false on timeout, and callers assert on that.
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
