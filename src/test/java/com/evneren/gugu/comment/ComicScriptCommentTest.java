package com.evneren.gugu.comment;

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
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.comment.view.ComicScriptCommentInputActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** Commenting on a comic script from its normal-comment tab: too short a comment is refused, others are posted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComicScriptCommentTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void twoCommentsOnAScriptArePostedAndATooShortOneIsRefused() throws Exception {
        String drama = "drama" + phone;
        Activity first = open(drama);
        EditText editor = first.findViewById(R.id.et_nor_comment);
        // the normal tab needs at least 5 characters
        editor.setText("Nice");
        send(first);
        assertTrue(idleUntil(() -> app.getString(R.string.pro_comment_limit_v2, 5).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(first.isFinishing());
        editor.setText("The twist in act two works well");
        Thread.sleep(1100);
        send(first);
        assertTrue("not posted", idleUntil(first::isFinishing));

        Activity second = open(drama);
        ((EditText) second.findViewById(R.id.et_nor_comment)).setText("Ending felt rushed though");
        send(second);
        assertTrue("not posted", idleUntil(second::isFinishing));

        synchronized (server) {
            List<Map<String, Object>> posted = Call.where(server.getStore().list("drama_comments"), "drama_id", drama);
            assertEquals(2, posted.size());
            assertEquals("Ending felt rushed though", posted.get(0).get("message"));
            assertEquals("The twist in act two works well", posted.get(1).get("message"));
            assertEquals(me.get("user_id"), posted.get(1).get("user_id"));
        }
    }

    /** Opens the composer the way a script page does, then picks the normal-comment tab. */
    private Activity open(String drama) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicScriptCommentInputActivity.openForResult(from, drama, "someone" + phone, true);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ComicScriptCommentInputActivity.class.getName(), intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(ComicScriptCommentInputActivity.class, intent).setup().get();
        assertTrue(a.findViewById(R.id.type_nor).performClick());
        assertTrue(idleUntil(() -> a.findViewById(R.id.et_nor_comment) != null && a.findViewById(R.id.et_nor_comment).isShown()));
        return a;
    }

    private static void send(Activity a) {
        assertTrue(((View) ((BackTitleBar) a.findViewById(R.id.titleBar)).getActionTextView().getParent()).performClick());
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
