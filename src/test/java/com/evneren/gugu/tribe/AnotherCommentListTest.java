package com.evneren.gugu.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.widget.UserHonorRollView;
import com.evneren.gugu.modules.tribe.activity.TribeAnotherCommentListActivity;
import com.evneren.gugu.modules.tribe.item.TribeMainCommentItem;
import com.evneren.gugu.modules.tribe.item.TribeMainListNullItem;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Another user's graded comic comments, opened from the honour row of their page: their card, then their comments. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class AnotherCommentListTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aTutorsTwoCommentsFollowTheirCardAndNoCommentsShowTheEmptyRow() throws Exception {
        Map<String, Object> ink = user("ink" + phone), quiet = user("quiet" + phone);
        synchronized (server) {
            for (String title : new String[]{"Harbour Lights", "Paper Moon"}) {
                String id = server.getStore().newId();
                server.getStore().list("comics").add(Call.map("id", id, "comic_id", id, "title", title, "title_image", "", "nickname", "someone"));
                server.getStore().list("pro_comments").add(0, Call.map("comic_comment_id", server.getStore().newId(), "user_id", ink.get("user_id"),
                        "obj_type", "comic", "obj_id", id, "score", 8, "message", "On " + title + ": tight pacing", "create_time", Call.now()));
            }
        }

        ActivityController<TribeAnotherCommentListActivity> first = open(ink);
        RecyclerView list = first.get().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> list.getChildCount() == 3));
        assertEquals(ink.get("nickname"), ((TextView) list.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        assertEquals("inks and panels", ((TextView) list.getChildAt(0).findViewById(R.id.desc)).getText().toString());
        assertTrue(list.getChildAt(1) instanceof TribeMainCommentItem);
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.comment)).getText().toString().endsWith("On Paper Moon: tight pacing"));
        assertTrue(((TextView) list.getChildAt(2).findViewById(R.id.comment)).getText().toString().endsWith("On Harbour Lights: tight pacing"));

        // a user who has commented on nothing: their card, then the empty row (the first list is left behind, stopped)
        first.pause().stop();
        RecyclerView none = open(quiet).get().findViewById(R.id.recyclerView);
        assertTrue(idleUntil(() -> none.getChildCount() == 2));
        assertEquals(quiet.get("nickname"), ((TextView) none.getChildAt(0).findViewById(R.id.nick_name)).getText().toString());
        assertTrue(none.getChildAt(1) instanceof TribeMainListNullItem);
    }

    /** Taps the honour row of the user's page, then opens the screen it starts. */
    private ActivityController<TribeAnotherCommentListActivity> open(Map<String, Object> u) throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        UserHonorRollView honour = new UserHonorRollView(page);
        honour.setUserId(Integer.parseInt(String.valueOf(u.get("user_id"))));
        assertTrue(honour.findViewById(R.id.honor).performClick());
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(TribeAnotherCommentListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TribeAnotherCommentListActivity.class, intent).setup();
    }

    private Map<String, Object> user(String nickname) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", nickname);
            u.put("is_tutor", 1);
            u.put("fame_value", 120);
            u.put("trainee_desc", "inks and panels");
            return u;
        }
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
