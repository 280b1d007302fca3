/*
 * Exercises the chat-scene editors of the movie creator in Robolectric against the hosted stub
 * server. setUp seeds two characters by a fresh user, plus two chat styles if the store has none.
 * It then logs in, creates a new single in a serial, opens MovieActivity from the recorded intent
 * and enters the chat scene, waiting until CreateChatSceneFragment shows the default style. Tests
 * tap a scene view through open, which records the editor intent in lastIntent and builds the
 * editor. confirm reads the editor's result, and the test hands that result back to the movie with
 * receiveResult so the scene updates. The video test instead drives MovieVideoChooseFragment with
 * a clip file that was never written.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.module.movie.MovieActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.gugu.module.movie.chat.ChatStyleEditorActivity;
import com.evneren.gugu.module.movie.chat.ChatTitleEditorActivity;
import com.evneren.gugu.module.movie.chat.ChatUserEditorActivity;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.VideoScene;
import com.evneren.gugu.module.movie.media.MovieVideoChooseFragment;
import com.evneren.gugu.module.movie.scene.CreateChatSceneFragment;
import com.evneren.gugu.module.movie.scene.CreateChatUserBlockView;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** A chat scene of a new movie: its title, characters and window style are set in their editors; a video scene keeps its video when a new pick fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChatEditorsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix below one million, appended to the serial name so each run creates a distinct serial
     * in the store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * The MovieActivity built in setUp; results from the editors are delivered to it.
     */
    private MovieActivity movie;
    /**
     * Root view of CreateChatSceneFragment; the tests read the title and style labels from it.
     */
    private View scene;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Ada and Bo are authored by the new user, so the character pickers list both of them.
            for (String name : new String[]{"Ada", "Bo"}) {
                server.getStore().list("sp_characters").add(Call.map("id", server.getStore().newId(), "name", name,
                        "thumbnail", "", "author_id", u.get("user_id")));
            }
            List<Map<String, Object>> styles = server.getStore().list("chat_styles");
            // Styles are seeded only into an empty list. Classic is the default that setUp waits
            // for, and Neon's id "2" is checked by the style test.
            if (styles.isEmpty()) {
                styles.add(Call.map("style_id", "1", "name", "Classic", "title_img", "", "is_default", 1, "has_buy", 1));
                styles.add(Call.map("style_id", "2", "name", "Neon", "title_img", "", "is_default", 0, "has_buy", 1));
            }
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());

        // the movie editor of a new single in a serial; "chat" in its scene chooser opens the chat scene
        MoviePresenter.createMovieSingleWithSerial(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), "G" + run);
        movie = Robolectric.buildActivity(MovieActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // (its scene chooser is for a game that is up: the first frame creates it)
        assertTrue("no movie editor", idleUntil(() -> movie.getGame().isCreated() && movie.findViewById(R.id.sdv_scene_chat) != null));
        // performClick returns true only when a click listener ran, so this also asserts the chat
        // cell is clickable.
        assertTrue(movie.findViewById(R.id.sdv_scene_chat).performClick());
        assertTrue("no chat scene", idleUntil(() -> movie.getSupportFragmentManager()
                .findFragmentByTag(CreateChatSceneFragment.class.getName()) != null));
        scene = movie.getSupportFragmentManager().findFragmentByTag(CreateChatSceneFragment.class.getName()).getView();
        TextView style = scene.findViewById(R.id.style_text);
        // The style label fills in after a request; waiting for Classic means that request is done
        // before any test opens an editor.
        assertTrue("default style never came", idleUntil(() -> "Classic".equals(style.getText().toString())));
    }

    @Test
    public void titleEditorNamesTheChatAndABlankTitleKeepsTheOldOne() throws Exception {
        Activity editor = open(R.id.title_container, ChatTitleEditorActivity.class);
        ((EditText) editor.findViewById(R.id.editText)).setText("Night shift");
        Intent result = confirm(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Delivers the editor's result to the movie together with the request intent recorded by
        // open, as returning from the editor would.
        shadowOf(movie).receiveResult(lastIntent, Activity.RESULT_OK, result);
        assertEquals("Night shift", ((TextView) scene.findViewById(R.id.title_text)).getText().toString());

        // whitespace only cancels: the title stays
        Thread.sleep(1050);
        editor = open(R.id.title_container, ChatTitleEditorActivity.class);
        // The editor reopens prefilled with the current title.
        assertEquals("Night shift", ((EditText) editor.findViewById(R.id.editText)).getText().toString());
        ((EditText) editor.findViewById(R.id.editText)).setText("   ");
        result = confirm(editor);
        // A title of only spaces makes the editor cancel instead of returning a blank title.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        shadowOf(movie).receiveResult(lastIntent, Activity.RESULT_CANCELED, result);
        assertEquals("Night shift", ((TextView) scene.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void twoCharactersOnTheLeftMakeAGroupChat() throws Exception {
        Activity editor = open(R.id.left_users, ChatUserEditorActivity.class);
        RecyclerView choices = editor.findViewById(R.id.to_selected_list);
        assertTrue("characters never listed", idleUntil(() -> findText(choices, "Ada") != null && findText(choices, "Bo") != null));
        itemOf(choices, "Ada").performClick();
        itemOf(choices, "Bo").performClick();
        assertTrue(idleUntil(() -> ((RecyclerView) editor.findViewById(R.id.selected_list)).getAdapter().getItemCount() == 2));
        Intent result = confirm(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(movie).receiveResult(lastIntent, Activity.RESULT_OK, result);
        // Two characters on one side switch the scene title to the group form, which carries the
        // count 2.
        assertEquals("群聊 (2)", ((TextView) scene.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void confirmingWithNoCharacterAsksForOne() throws Exception {
        Activity editor = open(R.id.right_users, ChatUserEditorActivity.class);
        RecyclerView choices = editor.findViewById(R.id.to_selected_list);
        assertTrue(idleUntil(() -> findText(choices, "Ada") != null));
        // The result intent is ignored; the point is that a confirm with no pick shows this toast
        // and leaves the editor open.
        confirm(editor);
        assertEquals("请至少选择一个角色！", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());
    }

    @Test
    public void styleEditorListsTheStylesAndThePickedOneIsShown() throws Exception {
        Activity editor = open(R.id.style_container, ChatStyleEditorActivity.class);
        RecyclerView styles = editor.findViewById(R.id.recycler_view);
        boolean listed = idleUntil(() -> findText(styles, "Classic") != null && findText(styles, "Neon") != null);
        // The failure message lists item count, attached children, height and the last toast,
        // which helps tell an empty adapter from a list that was never laid out.
        assertTrue("styles never listed " + styles.getAdapter().getItemCount() + " " + styles.getChildCount() + " " + styles.getHeight() + " " + ShadowToast.getTextOfLatestToast(), listed);
        itemOf(styles, "Neon").performClick();
        // Tapping a style finishes the editor at once, without the title-bar action.
        assertTrue(editor.isFinishing());
        Intent result = shadowOf(editor).getResultIntent();
        // The result carries the picked ChatStyle as a parcelable; Neon was seeded with style_id
        // "2".
        assertEquals("2", ((ChatStyle) result.getParcelableExtra(ChatStyleEditorActivity.EXTRA_RESULT)).id);
        shadowOf(movie).receiveResult(lastIntent, Activity.RESULT_OK, result);
        assertEquals("Neon", ((TextView) scene.findViewById(R.id.style_text)).getText().toString());
    }

    @Test
    public void theRightSidesPickerStartsFromItsOwnCharactersAndKeepsTheLeftOnesOut() throws Exception {
        Activity editor = open(R.id.left_users, ChatUserEditorActivity.class);
        RecyclerView choices = editor.findViewById(R.id.to_selected_list);
        assertTrue(idleUntil(() -> findText(choices, "Ada") != null));
        itemOf(choices, "Ada").performClick();
        // After this result, the left side holds Ada.
        shadowOf(movie).receiveResult(lastIntent, Activity.RESULT_OK, confirm(editor));

        editor = open(R.id.right_users, ChatUserEditorActivity.class);
        RecyclerView rightChoices = editor.findViewById(R.id.to_selected_list);
        RecyclerView picked = editor.findViewById(R.id.selected_list);
        assertTrue(idleUntil(() -> findText(rightChoices, "Ada") != null && findText(rightChoices, "Bo") != null));
        // The right picker starts with the right side's own picks, and that side has none yet.
        assertEquals(0, picked.getAdapter().getItemCount());
        // Ada is on the left already: she can't be picked for the right
        itemOf(rightChoices, "Ada").performClick();
        // Checked straight away, with no wait: tapping Ada adds nothing.
        assertEquals(0, picked.getAdapter().getItemCount());
        itemOf(rightChoices, "Bo").performClick();
        assertTrue(idleUntil(() -> picked.getAdapter().getItemCount() == 1));
    }

    @Test
    public void leavingANewChatSceneWithNothingDoneAsksNothing() throws Exception {
        movie.onBackPressed();
        // Runs the pending main-thread work that the back press queued before the dialog check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Passes if either the chat fragment is gone or the whole activity is finishing.
        assertTrue("still on the chat scene", idleUntil(() -> movie.getSupportFragmentManager()
                .findFragmentByTag(CreateChatSceneFragment.class.getName()) == null || movie.isFinishing()));
    }

    @Test
    public void aVideoPickWhoseUploadFailsKeepsTheScenesVideo() throws Exception {
        // a video scene of the movie, as the editor's "choose video" hands it over to be changed
        VideoScene video = new VideoScene();
        // The scene's only action; it must survive the failed pick.
        VideoAction kept = new VideoAction();
        kept.actionId = "v" + run;
        video.actions = new ArrayList<>(Collections.singletonList(kept));
        MovieVideoChooseFragment choose = MovieVideoChooseFragment.editScene(video);
        // Shows the chooser on top of the movie's current fragment, which is hidden.
        movie.addFragmentAfterHideCurrentFragment(choose);
        assertTrue("no video list", idleUntil(() -> choose.getView() != null));
        // a picked clip whose cover frame can't be read, so its upload fails
        LocalVideoInfo clip = new LocalVideoInfo();
        clip.name = "sea" + run + ".mp4";
        clip.duration = 10;
        // The file is never written, so the picked clip has no readable content.
        clip.videoFile = new File(app.getCacheDir(), clip.name);
        // Counting toasts before the pick lets the wait notice a new toast, whatever its text.
        int toasts = ShadowToast.shownToastCount();
        choose.onItemClick(clip);
        assertTrue("the failed upload was never shown", idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        // List equality: the scene's actions still hold exactly the kept action.
        assertEquals(Collections.singletonList(kept), video.actions);
    }

    /**
     * Intent of the editor that open started most recently; it is the request intent passed to
     * receiveResult.
     */
    private Intent lastIntent;

    /** Taps the scene's view (for a character block, its add cell) and opens the editor it starts. */
    private Activity open(int id, Class<? extends Activity> editor) throws Exception {
        View target = scene.findViewById(id);
        // For a character block, the click goes to its first cell, once the block's recycler has
        // laid out at least one.
        if (target instanceof CreateChatUserBlockView) {
            RecyclerView cells = target.findViewById(R.id.recycler_view);
            assertTrue(idleUntil(() -> cells.getChildCount() > 0));
            target = cells.getChildAt(0);
        }
        assertTrue(target.performClick());
        Intent[] next = new Intent[1];
        // The lambda stores each polled intent, so the one that ended the wait is kept; polling
        // also consumes it.
        assertTrue("no editor", idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
        assertEquals(editor.getName(), next[0].getComponent().getClassName());
        lastIntent = next[0];
        return Robolectric.buildActivity(editor, next[0]).setup().get();
    }

    /** Taps the title bar's action; answers the result the editor set. */
    private static Intent confirm(Activity editor) {
        TextView action = ((TextActionTitleBar) editor.findViewById(R.id.title_bar)).getTextActionView();
        // The click goes to the action text's parent view; a false result means no listener ran
        // there.
        assertTrue(((View) action.getParent()).performClick());
        // Null when the editor set no result, as after a confirm with no characters.
        return shadowOf(editor).getResultIntent();
    }

    /**
     * Climbs from the view showing the text up to the list's direct child, which is the row view.
     * It fails with the text as the message when no row shows it.
     */
    private static View itemOf(RecyclerView list, String text) {
        View v = findText(list, text);
        assertNotNull(text, v);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /**
     * Depth-first search in child order that returns the first TextView with exactly this text, or
     * null. Only attached children are searched, so rows a RecyclerView hasn't laid out are not
     * found.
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
     * Same polling as in CPMatchTest: up to 20 seconds of wall time, advancing the main looper 200
     * ms and sleeping 20 ms per round, and false on timeout.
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
