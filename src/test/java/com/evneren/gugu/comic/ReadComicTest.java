/*
 * Drives the comic reader under Robolectric against the stub back end from
 * HostedApplication.server(). Each test seeds comic rows and page files into the server's store.
 * It then opens ReadComicActivity through ReadComicUtil.open, the way the app does, and pumps the
 * main looper with idleUntil until the screen shows the loaded data. The checks cover the page
 * list the presenter builds, the failure paths that finish the activity with a toast, liking and
 * commenting, and whom the gift dialog is offered for. Every store read or write here runs inside
 * synchronized (server), and tests that act as a user call logIn before opening the reader.
 */
package com.evneren.gugu.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.comic.read.ReadComicActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Reading a comic: the reader opened by comic id loads it from the back end and lays out its pages; a reader likes and comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ReadComicTest {
    /**
     * Shared stub back end; the tests lock on this object whenever they touch its store.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The page file mixes orders, types and malformed entries, so the expected list below shows
     * how the presenter filters, sorts and sizes pages.
     */
    @Test
    public void readerShowsTheComicTitleAndItsPagesInOrder() throws Exception {
        // pages as the editor writes them: out of order, a "strip", a VR page, and entries the reader skips
        int id = seedComic("Night Train", "{\"blocks\":["
                + "{\"type\":\"strip\",\"order\":2,\"block_height\":900,\"block_filename\":\"p2.jpg\"},"
                + "{\"type\":\"text\",\"order\":0,\"block_height\":100},"
                + "{\"type\":\"block\",\"order\":1,\"block_width\":800,\"block_height\":1200,\"block_filename\":\"p1.jpg\",\"block_id\":\"b1\"},"
                + "\"not a page\","
                + "{\"type\":\"vr_block\",\"order\":3,\"block_height\":640,\"block_filename\":\"p3.jpg\"}]}");

        // open only builds the activity; the comic arrives later, so the title is polled instead
        // of read at once.
        ReadComicActivity reader = open(String.valueOf(id));
        TextActionTitleBar title = reader.findViewById(R.id.title_bar);
        assertTrue("the comic never loaded", idleUntil(() -> "Night Train".contentEquals(title.getTitleTextView().getText())));

        List<String> pages = new ArrayList<>();
        // Each page is flattened to type:file:widthxheight so the whole ordered list can be
        // compared as a single string.
        for (ReadBlockData b : reader.getPresenter().getReadBlockDataList()) {
            pages.add(b.getType() + ":" + b.getFileUrl() + ":" + (int) b.getWidth() + "x" + (int) b.getHeight());
        }
        // The expected string shows the rules the reader applies. The text entry and the bare
        // string are dropped, and the pages are sorted by order (1, 2, 3). The strip comes out as
        // a block. A page with no block_width takes 640 as its width, so the strip is 640x900 and
        // the VR page is 640x640.
        assertEquals("[block:p1.jpg:800x1200, block:p2.jpg:640x900, vr_block:p3.jpg:640x640]", pages.toString());
        // the list shows the pages between a head and a foot row
        RecyclerView list = reader.findViewById(R.id.rv_comic);
        // Three pages plus one head row and one foot row gives 5.
        assertEquals(5, list.getAdapter().getItemCount());
        // the first page lies in the window, under the head row's small space
        assertTrue("the first page is off the window", idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null
                && Shown.inWindow(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.sdv_comic))));
        // The count comes straight from the seeded row, which has comments set to 12.
        assertEquals("12", ((TextView) reader.findViewById(R.id.tv_comment_count)).getText().toString());
        // The view counter is read under the server's lock, like every other store access in these
        // tests.
        synchronized (server) {
            // seedComic starts views at 0, so a value of 1 means opening the reader counted
            // exactly one view.
            assertEquals(1, comic(id).get("views"));
        }
    }

    /**
     * Three separate failure paths: an id the server refuses, the unset id, and a row whose page
     * file is absent. Each path is checked by waiting for isFinishing and then reading the latest
     * toast.
     */
    @Test
    public void unsetOrUnknownComicOrMissingPagesCloseTheReaderWithAToast() throws Exception {
        // the back end has no such comic: its refusal is shown and the reader goes back
        ReadComicActivity unknown = open("987654321");
        // The toast repeats the server's refusal text word for word.
        String refused = "no such comic";
        assertTrue(idleUntil(() -> unknown.isFinishing()));
        assertEquals(refused, String.valueOf(ShadowToast.getTextOfLatestToast()));

        // an unset id ("0") is refused by the reader itself
        ReadComicActivity unset = open("0");
        assertTrue(idleUntil(() -> unset.isFinishing()));
        // Unlike the other two cases, this toast text is fixed in the reader itself, not taken
        // from a resource or from the server.
        assertEquals("漫画加载失败啦~", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // the comic exists but its page file is not on the file host
        int id = seedComic("Lost Pages", null);
        // Clears earlier toasts, so an absent toast reads as "null" instead of matching a message
        // left over from the earlier cases.
        ShadowToast.reset();
        ReadComicActivity missing = open(String.valueOf(id));
        assertTrue(idleUntil(() -> missing.isFinishing()));
        assertEquals(app.getString(R.string.lib_core_error_default), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The failed load leaves the presenter's page list empty rather than partly filled.
        assertEquals(0, missing.getPresenter().getReadBlockDataList().size());
    }

    @Test
    public void aReaderLikesTheComicAndCommentsFromItsFooter() throws Exception {
        // The like and the comment are sent as this logged-in user; the author check at the end
        // depends on it.
        logIn();
        int id = seedComic("Harbour Lights", "{\"blocks\":[{\"type\":\"block\",\"order\":0,\"block_width\":800,"
                + "\"block_height\":1200,\"block_filename\":\"h1.jpg\"}]}");
        ReadComicActivity reader = open(String.valueOf(id));
        TextActionTitleBar title = reader.findViewById(R.id.title_bar);
        assertTrue("the comic never loaded", idleUntil(() -> "Harbour Lights".contentEquals(title.getTitleTextView().getText())));

        // The footer's like button and comment area must both be on screen before they are tapped.
        View like = reader.findViewById(R.id.tv_like), inputArea = reader.findViewById(R.id.comment_input_area);
        assertTrue(Shown.inWindow(like) && Shown.inWindow(inputArea));
        Shown.tap(like);
        // The seeded likes value is 3, so one tap should raise the stored value to 4.
        assertTrue("the like never reached the server", idleUntil(() -> {
            synchronized (server) {
                // Call.num normalizes the stored Object to a number, because the updated value may
                // not keep the seeded type.
                return Call.num(comic(id).get("likes")) == 4;
            }
        }));
        assertEquals("4", ((TextView) reader.findViewById(R.id.tv_like_num)).getText().toString());
        // A successful like also marks the button as selected, besides updating the count.
        assertTrue(reader.findViewById(R.id.tv_like).isSelected());

        Shown.tap(inputArea);
        // Tapping the input area opens a dialog; the test takes the most recent dialog as the
        // comment box.
        Dialog input = ShadowDialog.getLatestDialog();
        EditText field = input.findViewById(R.id.input_field);
        // fewer than 5 characters: the rule is shown and nothing is sent
        field.setText("wow");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // The 3-character "wow" falls under the 5-character minimum, so the limit toast appears
        // and no request is sent.
        assertEquals(app.getString(R.string.pop_message_limit_comment, 5), String.valueOf(ShadowToast.getTextOfLatestToast()));

        field.setText("the harbour at dusk is lovely");
        assertTrue(input.findViewById(R.id.submit_btn).performClick());
        // The displayed count goes from the seeded 12 to 13 once the post succeeds.
        assertTrue("the comment never showed", idleUntil(() ->
                "13".contentEquals(((TextView) reader.findViewById(R.id.tv_comment_count)).getText())));
        synchronized (server) {
            // Exactly one stored comment shows that the refused short text never reached the
            // server.
            List<Map<String, Object>> stored = Call.where(server.getStore().list("comic_comments"), "comic_id", String.valueOf(id));
            assertEquals(1, stored.size());
            assertEquals("the harbour at dusk is lovely", stored.get(0).get("message"));
            // The stored user_id is compared as a string, because the store may hold it as another
            // type.
            assertEquals(SettingsManagement.getUserId(), String.valueOf(stored.get(0).get("user_id")));
        }
    }

    @Test
    public void theAuthorMayNotRewardTheirOwnComicWhileAnotherReaderGetsTheGifts() throws Exception {
        logIn();
        String page = "{\"blocks\":[{\"type\":\"block\",\"order\":0,\"block_width\":800,\"block_height\":900,\"block_filename\":\"g1.jpg\"}]}";
        // Both comics share one page file layout, so the only difference between them is the
        // author.
        int mine = seedComic("My Garden", page), theirs = seedComic("Their Garden", page);
        synchronized (server) {
            // Sets the first comic's author to the logged-in user; the second keeps the seeded
            // author_id of "1".
            comic(mine).put("author_id", SettingsManagement.getUserId());
        }
        ReadComicActivity own = open(String.valueOf(mine));
        TextActionTitleBar ownTitle = own.findViewById(R.id.title_bar);
        assertTrue(idleUntil(() -> "My Garden".contentEquals(ownTitle.getTitleTextView().getText())));
        assertTrue(own.findViewById(R.id.tv_award).performClick());
        assertEquals(app.getString(R.string.message_cannot_reward_self), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Refusing a reward on one's own comic also means no gift dialog fragment is added.
        assertNull(gifts(own));

        ReadComicActivity other = open(String.valueOf(theirs));
        TextActionTitleBar otherTitle = other.findViewById(R.id.title_bar);
        assertTrue(idleUntil(() -> "Their Garden".contentEquals(otherTitle.getTitleTextView().getText())));
        assertTrue(other.findViewById(R.id.tv_award).performClick());
        // The gift dialog is added some time after the click, so the test polls for it.
        assertTrue("no gifts offered", idleUntil(() -> gifts(other) != null));
        // offered for the comic's author and the comic
        assertEquals("1", gifts(other).getArguments().getString("userId"));
        assertEquals(String.valueOf(theirs), gifts(other).getArguments().getString("comicId"));
    }

    /**
     * Scans the activity's fragments and returns the first GivingGiftsDialog, or null if none has
     * been added.
     */
    private static GivingGiftsDialog gifts(ReadComicActivity reader) {
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof GivingGiftsDialog) return (GivingGiftsDialog) f;
        }
        return null;
    }

    /** A new user, installed and logged in through the app's own account code. */
    private void logIn() throws Exception {
        // Grants every permission the manifest requests, so permission checks pass while
        // StartActivity runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // StartActivity starting its next activity is the signal that the app's start-up work is
        // done, so login can begin.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // Makes an 11-digit number from 137 plus the last 8 digits of nanoTime, zero-padded; for
        // example, a remainder of 12345 gives 13700012345. This keeps registrations from different
        // tests apart.
        String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // A one-element array lets the subscribe lambdas hand back either the profile or the
        // error.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // If login fails, the assertion message shows whatever the subscriber received.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /** A published comic in the back end with its page file (none when json is null); returns its id. */
    private int seedComic(String title, String json) {
        synchronized (server) {
            // newId returns a String, but comic rows store an int id, and comic(id) searches by
            // that int.
            int id = Integer.parseInt(server.getStore().newId());
            String key = "comics/" + id + "/data.json";
            // Leaving the file out is how the missing-pages case is set up.
            if (json != null) {
                server.getStore().files.put(key, json.getBytes(StandardCharsets.UTF_8));
            }
            // These seeded values are the baselines the tests check against: 12 comments, 3 likes
            // and 0 views.
            server.getStore().list("comics").add(Call.map("id", id, "title", title, "data_json", key,
                    "author_id", "1", "comments", 12, "likes", 3, "views", 0, "group_id", "0"));
            return id;
        }
    }

    /**
     * Returns the first row with that int id. It throws if there is none, and callers must already
     * hold the server's lock.
     */
    private Map<String, Object> comic(int id) {
        return Call.where(server.getStore().list("comics"), "id", id).get(0);
    }

    /** Opens the reader as the app's comic entries do, with the comic's id. */
    private ReadComicActivity open(String comicId) {
        ReadComicUtil.open(app, comicId);
        // ReadComicUtil.open only starts an intent; the test takes that intent to check its target
        // and then builds the activity from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ReadComicActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the views can be searched right away.
        return Robolectric.buildActivity(ReadComicActivity.class, intent).setup().get();
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, and each round advances the main looper by
        // 200 ms of virtual time. The 20 ms real sleep gives background threads time to post their
        // results. After 20 s of wall-clock time the method returns false without a final check.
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
