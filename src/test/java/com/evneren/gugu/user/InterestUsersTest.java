/*
 * Checks which users the recommended-users module lists after the current user follows an artist
 * from the artist's page. The store is seeded with two tags and five users: me and the artist
 * carry my tag, a sharer carries both tags, a stranger only the other, and a friend carries mine
 * but is already followed. After logging in through the app, the test opens the artist's page,
 * taps follow and reads the module's rows straight from its RecyclerView adapter rather than from
 * views.
 */
package com.evneren.gugu.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.home.live.model.RecommendUserInfo;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/**
 * Following someone from their page opens the users-to-follow module: the users who share one of my interest tags,
 * with that tag as the reason, but not me, not one I already follow, not one without a shared tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class InterestUsersTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eight digits from System.nanoTime(), zero padded and appended to the tag ids, nicknames and
     * phone, so one run's rows can be told apart from another's in the store.
     */
    private final String tag = String.format("%08d", System.nanoTime() % 100_000_000L);

    @Test
    public void followingShowsUsersSharingMyTagsButNotOnesIFollow() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits for the launch screen to start its next activity before seeding and logging in.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = "130" + tag, mine = "ink" + tag, theirs = "mecha" + tag;
        String artist, me;
        synchronized (server) {
            server.getStore().list("tags").add(Call.map("id", mine, "name", "Ink " + tag));
            server.getStore().list("tags").add(Call.map("id", theirs, "name", "Mecha " + tag));
            // Only me is registered with a phone and password, since only this account logs in;
            // the others are plain store users.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // tag_ids holds tag ids as one string, comma separated when there are several, as the
            // sharer's entry shows.
            u.put("tag_ids", mine);
            me = (String) u.get("user_id");
            artist = user("artist" + tag, mine);
            user("sharer" + tag, theirs + "," + mine);
            user("stranger" + tag, theirs);
            String followed = user("friend" + tag, mine);
            // The follow goes in at index 0 of follow_objs, with obj_type 1, the friend's id as a
            // Long and the time in seconds, so the friend counts as already followed.
            server.getStore().list("follow_objs").add(0, Call.map("follower_id", me, "obj_type", 1, "obj_id", Long.parseLong(followed),
                    "obj_time", String.valueOf(System.currentTimeMillis() / 1000)));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(SettingsManagement.isLogin());

        // AnotherNewActivity.open starts the page from the application, and the started intent is
        // then built into the activity.
        AnotherNewActivity.open(app, artist);
        Activity page = Robolectric.buildActivity(AnotherNewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The fans count view appearing marks the page as laid out.
        assertTrue(idleUntil(() -> page.findViewById(R.id.tv_fans_count) != null));
        // Tapping the title follow button is what brings up the module.
        assertTrue(page.findViewById(R.id.tv_title_follow).performClick());
        // the module's list, read from its adapter
        assertTrue(idleUntil(() -> names(page).contains("sharer" + tag)));
        // Visibility is checked only after the list holds the sharer, so it is asserted once the
        // data is in.
        assertTrue(page.findViewById(R.id.v_recommend_user).getVisibility() == View.VISIBLE);
        List<String> shown = names(page);
        // The page owner, the followed friend and the user holding only the other tag must not be
        // listed.
        assertFalse(shown.contains("artist" + tag));
        assertFalse(shown.contains("friend" + tag));
        assertFalse(shown.contains("stranger" + tag));
        for (RecommendUserInfo row : rows(page)) {
            if (("sharer" + tag).equals(row.name)) assertTrue(row.firstInfo.contains("Ink " + tag));
        }
    }

    /**
     * Creates a store user with the given nickname and tag ids and returns its user_id.
     */
    private String user(String nickname, String tags) {
        Map<String, Object> u = server.getStore().newUser();
        u.put("nickname", nickname);
        u.put("tag_ids", tags);
        return (String) u.get("user_id");
    }

    /** The users the module lists. */
    private static List<RecommendUserInfo> rows(Activity page) {
        List<RecommendUserInfo> out = new ArrayList<>();
        View list = page.findViewById(R.id.rv_user_list);
        // Returns an empty list while the list view or its adapter is not there yet, so idleUntil
        // can poll before the module loads.
        if (list == null || ((RecyclerView) list).getAdapter() == null) return out;
        MultipleTypeRecyclerAdapter adapter = (MultipleTypeRecyclerAdapter) ((RecyclerView) list).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items of other types in the adapter are skipped.
            if (adapter.getItemData(i) instanceof RecommendUserInfo) out.add((RecommendUserInfo) adapter.getItemData(i));
        }
        return out;
    }

    private static List<String> names(Activity page) {
        List<String> out = new ArrayList<>();
        for (RecommendUserInfo row : rows(page)) out.add(row.name);
        return out;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of wall clock, advancing the main looper 200 ms a round and
        // sleeping 20 ms so other threads can progress; it returns false on timeout.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }
}
