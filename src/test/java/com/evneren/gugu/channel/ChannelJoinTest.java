/*
 * Walks a user through joining and subscribing to channels against the stub server. setUp
 * registers and logs in the user and seeds three channels owned by one chief: one closed to
 * editors and two open. Tests reach the channel list either from EditorNoChannelActivity through
 * openList or from the keyword search in SearchActivity, then apply through the intro dialog. They
 * check both the row's button text and the channel_member_applies rows in the store. The last test
 * subscribes to and unsubscribes from a search result, counting channel_follows rows through
 * follows.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.module.assessment.nochannel.EditorNoChannelActivity;
import com.evneren.gugu.module.channel.search.ChannelSearchActivity;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.lib.app.ContextProxy;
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

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Joining a channel: from "no channel yet", the channel list, then an application to one of them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ChannelJoinTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Example: 123456789012 microseconds gives phone 13956789012 and tail 9012, and the tail ends
     * every channel title.
     */
    private final String phone = String.format("139%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    private final String tail = phone.substring(7);

    @Before
    public void setUp() throws Exception {
        // Grants every requested permission so no prompt blocks later screens.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Lets app start-up finish before the store is seeded and the login runs.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Only this user is registered with a phone; the chief exists through newUser alone
            // and never logs in.
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            Map<String, Object> chief = server.getStore().newUser();
            // Each pair is a title and its allow_join flag; Integer.valueOf makes the store hold
            // the integers 0 or 1.
            String[][] channels = {{"Closed Bay " + tail, "0"}, {"Open Reef " + tail, "1"}, {"Open Cove " + tail, "1"}};
            for (String[] c : channels) {
                // The id ends with the title's sixth character: Closed Bay gives d, Open Reef
                // gives R and Open Cove gives C. With a tail of 9012, Open Reef's id is join9012R.
                String id = "join" + tail + c[0].charAt(5);
                server.getStore().list("channels").add(0, Call.map("channel_id", id, "user_id", chief.get("user_id"),
                        "title", c[0], "desc", "about " + c[0], "title_image", "", "tags", "", "allow_join", Integer.valueOf(c[1])));
                // The chief joins each channel with member_type 1.
                server.getStore().list("channel_members").add(Call.map("channel_id", id, "user_id", chief.get("user_id"), "member_type", 1));
            }
        }
        Object[] login = new Object[1];
        // The profile or the error lands in the slot, and a failed login shows it as the assertion
        // message.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void applicationIsStoredAndTheRowShowsItAsSent() throws Exception {
        View list = openList();
        View reef = row(find(list, "Open Reef " + tail));
        TextView apply = reef.findViewById(R.id.btn);
        assertEquals("申请", apply.getText().toString());
        assertTrue(apply.isEnabled());
        // The closed channel's button must be disabled, matching its allow_join of 0.
        assertFalse(row(find(list, "Closed Bay " + tail)).findViewById(R.id.btn).isEnabled());
        assertTrue(apply.performClick());
        // The apply dialog appears only after the main looper runs, hence the wait.
        assertTrue("no dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no apply dialog", dialog);
        ((EditText) dialog.findViewById(R.id.edit)).setText("I ink fast");
        // textViewBtn sends the intro typed into edit.
        assertTrue(dialog.findViewById(R.id.textViewBtn).performClick());

        // The row is looked up afresh on each check rather than reusing reef, so a rebound row is
        // still found.
        assertTrue("row never marked", idleUntil(() -> "已申请".contentEquals(((TextView) row(find(list, "Open Reef " + tail)).findViewById(R.id.btn)).getText())));
        assertFalse(dialog.isShowing());
        // Only the channel applied to changes; Open Cove keeps its apply text.
        assertEquals("申请", ((TextView) row(find(list, "Open Cove " + tail)).findViewById(R.id.btn)).getText().toString());
        synchronized (server) {
            // Applies are filtered by the logged-in user's id from SettingsManagement.
            List<Map<String, Object>> applies = Call.where(server.getStore().list("channel_member_applies"), "user_id", SettingsManagement.getUserId());
            assertEquals(1, applies.size());
            assertEquals("join" + tail + "R", applies.get(0).get("channel_id"));
            assertEquals("I ink fast", applies.get(0).get("content"));
            // The status is stored as the string 1, and this assertion fixes that type.
            assertEquals("1", applies.get(0).get("status"));
        }
    }

    @Test
    public void emptyIntroCannotBeSentAndASecondApplicationIsRefused() throws Exception {
        View list = openList();
        assertTrue(row(find(list, "Open Cove " + tail)).findViewById(R.id.btn).performClick());
        assertTrue("no dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the intro still empty, the send button must be disabled.
        assertFalse(dialog.findViewById(R.id.textViewBtn).isEnabled());

        // an application already waiting: the server refuses the second and the dialog stays
        synchronized (server) {
            // Seeded after the dialog opened, so the client can learn of it only through the
            // server's refusal.
            server.getStore().list("channel_member_applies").add(0, Call.map("apply_id", server.getStore().newId(),
                    "channel_id", "join" + tail + "C", "user_id", SettingsManagement.getUserId(), "content", "earlier", "status", "1"));
        }
        ((EditText) dialog.findViewById(R.id.edit)).setText("Again");
        assertTrue(dialog.findViewById(R.id.textViewBtn).performClick());
        // A toast is the sign that the refusal arrived.
        assertTrue("no refusal shown", idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(dialog.isShowing());
        synchronized (server) {
            // Only the seeded application exists, so the refused one added nothing.
            assertEquals(1, Call.where(server.getStore().list("channel_member_applies"), "user_id", SettingsManagement.getUserId()).size());
        }
    }

    @Test
    public void keywordSearchFindsTheChannelsAndAppliesToOne() throws Exception {
        synchronized (server) {
            // users is keyed by the user id as a string. The chief owns all three channels, so
            // this nickname belongs to each of them.
            server.getStore().users.get(String.valueOf(Call.where(server.getStore().list("channels"), "channel_id", "join" + tail + "R")
                    .get(0).get("user_id"))).put("nickname", "Harbor Chief " + tail);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity on a bare activity only records the intent, which then builds the channel
        // search screen.
        from.startActivity(new Intent(from, ChannelSearchActivity.class));
        Activity channels = Robolectric.buildActivity(ChannelSearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Tapping the search entry must start the general SearchActivity.
        assertTrue(channels.findViewById(R.id.layout_search_introduce).performClick());
        assertTrue("search never opened", idleUntil(() -> shadowOf(channels).peekNextStartedActivity() != null));
        Intent next = shadowOf(channels).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(tail);
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        View root = search.getWindow().getDecorView();
        assertTrue("channels never found", idleUntil(() -> find(root, "Open Reef " + tail) != null
                && find(root, "Open Cove " + tail) != null && find(root, "Closed Bay " + tail) != null));
        View reef = row(find(root, "Open Reef " + tail));
        // tv_info shows the owner's nickname set at the start of this test.
        assertEquals("Harbor Chief " + tail, ((TextView) reef.findViewById(R.id.tv_info)).getText().toString());
        TextView join = reef.findViewById(R.id.tv_action);
        assertEquals(search.getString(R.string.search_join), join.getText().toString());
        // An open channel's button is not selected.
        assertFalse(join.isSelected());
        // a channel that takes no editors shows its button as taken
        assertTrue(row(find(root, "Closed Bay " + tail)).findViewById(R.id.tv_action).isSelected());

        assertTrue(join.performClick());
        assertTrue("no apply dialog", idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit)).setText("I ink fast");
        assertTrue(dialog.findViewById(R.id.textViewBtn).performClick());
        String applied = search.getString(R.string.search_has_apply);
        // The applied text comes from a string resource and is read once, outside the check.
        assertTrue("row never marked", idleUntil(() -> applied.contentEquals(((TextView) row(find(root, "Open Reef " + tail)).findViewById(R.id.tv_action)).getText())));
        assertEquals(search.getString(R.string.search_join), ((TextView) row(find(root, "Open Cove " + tail)).findViewById(R.id.tv_action)).getText().toString());
        synchronized (server) {
            List<Map<String, Object>> applies = Call.where(server.getStore().list("channel_member_applies"), "user_id", SettingsManagement.getUserId());
            assertEquals(1, applies.size());
            assertEquals("join" + tail + "R", applies.get(0).get("channel_id"));
        }
    }

    @Test
    public void searchedChannelIsSubscribedAndUnsubscribedFromItsRow() throws Exception {
        // searchAllType with null arguments starts SearchActivity from the application context, so
        // its intent is taken from the application's shadow.
        SearchActivity.searchAllType(new ContextProxy(app), null, null);
        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("Open Reef " + tail);
        assertTrue(search.findViewById(R.id.tv_search).performClick());
        assertTrue("no result tabs", idleUntil(() -> search.findViewById(R.id.vp_content) != null
                && ((android.support.v4.view.ViewPager) search.findViewById(R.id.vp_content)).getAdapter() != null));
        android.support.v4.view.ViewPager root = search.findViewById(R.id.vp_content);
        // Fixing the page count guards the index used below.
        assertEquals(8, root.getAdapter().getCount());
        root.setCurrentItem(7); // all, comic serials, movie serials, authors, posts, topics, clubs, channels
        assertTrue("channel never found", idleUntil(() -> find(root, "Open Reef " + tail) != null));
        TextView action = row(find(root, "Open Reef " + tail)).findViewById(R.id.tv_action);
        // Before subscribing, the row shows the subscribe text.
        assertEquals(search.getString(R.string.pf_top_subscribe), action.getText().toString());
        assertTrue(action.performClick());
        String subscribed = search.getString(R.string.pf_has_subscribe);
        assertTrue("never subscribed", idleUntil(() -> subscribed.contentEquals(((TextView) row(find(root, "Open Reef " + tail)).findViewById(R.id.tv_action)).getText())));
        // One follow row exists after the first tap.
        assertEquals(1, follows());
        // A second tap on the same row's button removes the follow, so the store count is polled
        // instead of the row text.
        assertTrue(((TextView) row(find(root, "Open Reef " + tail)).findViewById(R.id.tv_action)).performClick());
        assertTrue("never unsubscribed", idleUntil(() -> follows() == 0));
    }

    /** The user's follows of the channel Open Reef. */
    private int follows() {
        // Counts the channel_follows rows for Open Reef and the logged-in user while holding the
        // server's monitor.
        synchronized (server) {
            return Call.where(Call.where(server.getStore().list("channel_follows"), "channel_id", "join" + tail + "R"),
                    "user_id", SettingsManagement.getUserId()).size();
        }
    }

    /** "No channel yet", then "join a channel": the list of channels, loaded. */
    private View openList() throws Exception {
        // The screen is built straight from an intent that carries EXTRA_DATA, with no screen
        // before it.
        Activity none = Robolectric.buildActivity(EditorNoChannelActivity.class,
                new Intent(app, EditorNoChannelActivity.class).putExtra(EditorNoChannelActivity.EXTRA_DATA, 0)).setup().get();
        // join_channel must start ChannelSearchActivity, which is asserted before that screen is
        // built.
        assertTrue(none.findViewById(R.id.join_channel).performClick());
        Intent next = shadowOf(none).getNextStartedActivity();
        assertEquals(ChannelSearchActivity.class.getName(), next.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(ChannelSearchActivity.class, next).setup().get();
        View list = search.findViewById(R.id.rv_result);
        // All three channels must be listed before the list is returned.
        assertTrue("channels never listed", idleUntil(() -> find(list, "Open Cove " + tail) != null
                && find(list, "Open Reef " + tail) != null && find(list, "Closed Bay " + tail) != null));
        return list;
    }

    /** The list row holding a view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /**
     * Searches depth-first for the first shown TextView with exactly this text, or returns null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Returns true once the condition holds, or false after 20 seconds of rounds that each idle
     * the main looper for 200 ms and sleep 20 ms.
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
