package com.evneren.gugu.plan;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.conference.activity.AddBlogActivity;
import com.evneren.gugu.modules.plan.activity.PlanCommentActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A plan's comment screen (as a plan page or a message opens it): its board, its comments and posting one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PlanCommentTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private String workId;
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "planner" + me.get("user_id"));
            workId = server.getStore().newId();
            server.getStore().list("club_works").add(Call.map("work_id", workId, "club_id", "club" + workId, "name", "Lighthouse keeper",
                    "title_image", "", "comment_num", 1, "status", 0, "comment_num_new", "0", "work_status", 1,
                    "topic_title", "Chapter two by Friday", "topic_content", "Inks first, then tones."));
            Map<String, Object> other = server.getStore().newUser();
            other.put("nickname", "inker" + other.get("user_id"));
            server.getStore().list("work_comments").add(Call.map("comment_id", server.getStore().newId(), "work_id", workId,
                    "user_id", other.get("user_id"), "nickname", other.get("nickname"), "avatar", "", "message", "the storm page needs rain",
                    "img_list", new java.util.ArrayList<>(), "reply_to", "", "reply_to_user", "", "like_num", 0,
                    "create_time", "2026-01-01 10:00:00", "created", "2026-01-01 10:00:00"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void commentPostedFromThePlanScreenShowsInItsList() throws Exception {
        Activity screen = openComments();
        assertTrue("no board", idleUntil(() -> shows(screen, "Chapter two by Friday")));
        assertTrue("no comments", idleUntil(() -> shows(screen, "the storm page needs rain")));

        ShadowActivity.IntentForResult started = openInput(screen);
        Activity input = buildInput(started.intent);
        ((EditText) input.findViewById(R.id.et_content)).setText("tones on the last page please");
        // a tap the screen lets pass sends the comment; tap again only while nothing has reached the server
        long end = System.currentTimeMillis() + 20_000;
        do {
            assertTrue(click(((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView()));
            long round = System.currentTimeMillis() + 3000;
            while (!input.isFinishing() && comments().size() < 2 && System.currentTimeMillis() < round) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(20);
            }
            if (comments().size() < 2) Thread.sleep(600);
        } while (!input.isFinishing() && comments().size() < 2 && System.currentTimeMillis() < end);
        assertTrue("not posted", idleUntil(input::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        List<Map<String, Object>> stored = comments();
        assertEquals(2, stored.size());
        assertEquals("tones on the last page please", stored.get(0).get("message"));
        assertEquals(me.get("user_id"), stored.get(0).get("user_id"));

        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue("comment not in the list", idleUntil(() -> shows(screen, "tones on the last page please")
                && shows(screen, "the storm page needs rain")));
    }

    @Test
    public void emptyCommentIsRefusedAndTheScreenStays() throws Exception {
        Activity screen = openComments();
        assertTrue(idleUntil(() -> shows(screen, "the storm page needs rain")));
        Activity input = buildInput(openInput(screen).intent);
        ((EditText) input.findViewById(R.id.et_content)).setText("   ");
        assertTrue(click(((TextActionTitleBar) input.findViewById(R.id.title_bar)).getTextActionView()));
        String refused = app.getString(R.string.global_err_not_less_than, 5);
        assertTrue(idleUntil(() -> refused.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(input.isFinishing());
        assertEquals(1, comments().size());
    }

    /** The comment screen of a plan, opened as the plan's page opens it (from outside the club). */
    private Activity openComments() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PlanCommentActivity.open(from, workId, PlanCommentActivity.LOCATION_OUT, 110);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(PlanCommentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlanCommentActivity.class, intent).setup().get();
    }

    /** Taps the comment bar; returns what it started. */
    private static ShadowActivity.IntentForResult openInput(Activity screen) {
        assertTrue(screen.findViewById(R.id.relativeLayoutComment).performClick());
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(AddBlogActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static Activity buildInput(Intent intent) throws Exception {
        Activity input = Robolectric.buildActivity(AddBlogActivity.class, intent).setup().get();
        // the screen's own check has answered: its loading view is gone and the send button listens
        assertTrue(idleUntil(() -> input.findViewById(R.id.sl_content).isShown() && !input.findViewById(R.id.clw_loading).isShown()));
        Thread.sleep(600); // the send button ignores taps within half a second of the last one
        return input;
    }

    private List<Map<String, Object>> comments() {
        synchronized (server) {
            return Call.where(server.getStore().list("work_comments"), "work_id", workId);
        }
    }

    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    private static boolean shows(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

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
