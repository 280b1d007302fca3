/*
 * Drives CP matching end to end in Robolectric against the stub server that the hosted application
 * returns. Each test seeds matching users into the server's cp_pool list, makes a first match
 * through the IM repository, then opens the result page and draws again. setUp must run first: it
 * grants the requested permissions, gets past StartActivity, registers a fresh phone user on the
 * server and logs in, keeping that user's id in me. Direct store access is wrapped in synchronized
 * (server), because requests sent from Rx io threads reach the same store. Every wait on
 * asynchronous work goes through idleUntil, which pumps the main looper.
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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.im.greet.MatchResult;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.matching.CPMatchingResultActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** CP matching: the user is matched with another user who is matching, redraws once, and runs out of draws. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class CPMatchTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Suffix below one million, taken from the nanosecond clock, that is appended to seeded
     * nicknames so the names a test looks for differ from names that other tests left in the
     * store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * Id of the user logged in by setUp; the draw and pool assertions filter rows by it.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting StartActivity and consuming the next activity it starts gets the app past its
        // start screen before login, and it leaves no stale intent in the queue for later checks.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The remainder is below 100,000,000, and %08d pads it to eight digits, so the phone
        // always has 11 digits; for example, a remainder of 4321 gives 13500004321.
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // Single-slot array that lets the lambdas record either the profile or the error; a null
        // slot means the login hasn't answered yet.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The failure message is the recorded result, so a failed login shows its error.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void twoMatchingUsersMeetAndTheResultShowsTheOther() throws Exception {
        matching("Ann" + run, "0");
        // The first match takes Ann, who is at the front of the pool; sex 0 and limit 1 apply to
        // the redraws on the page.
        Activity result = open(0, 1);
        TextView name = result.findViewById(R.id.tv_name);
        assertEquals("Ann" + run, name.getText().toString());
        assertTrue("the name is not on screen", Shown.inWindow(name));
        // a finger on her character opens her page
        Shown.tap(result.findViewById(R.id.iv_character));
        // peek waits without consuming the intent; the next line consumes it to check its class.
        assertTrue("no page opened", idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(AnotherNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // another user starts matching; drawing again shows the one not drawn yet
        matching("Bea" + run, "0");
        assertTrue("Change is not on screen", Shown.inWindow(result.findViewById(R.id.btn_change)));
        Shown.tap(result.findViewById(R.id.btn_change));
        assertTrue("redraw not shown: " + name.getText(), idleUntil(() -> ("Bea" + run).equals(name.getText().toString())));
        synchronized (server) {
            // Two draws for me: the first match made in open and the one redraw.
            assertEquals(2, Call.where(server.getStore().list("cp_draws"), "user_id", me).size());
        }
        // the draws are used up: the page closes with 1002
        Thread.sleep(1100);
        result.findViewById(R.id.btn_change).performClick();
        // With the limit of 1 used up, this tap finishes the page instead of drawing again.
        assertTrue(idleUntil(result::isFinishing));
        assertEquals(1002, shadowOf(result).getResultCode());
    }

    @Test
    public void nobodyOfTheAskedSexLeavesTheResultAndShowsTheError() throws Exception {
        matching("Cal" + run, "0");
        // Cal was seeded with sex "0", but the page redraws asking for sex 1, so the redraw finds
        // nobody.
        Activity result = open(1, 1);
        result.findViewById(R.id.btn_change).performClick();
        String failed = "暂时没有匹配到合适的人，稍后再试吧~";
        // The redraw fails with this toast text; the page must neither change the shown name nor
        // close.
        assertTrue(idleUntil(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("Cal" + run, ((TextView) result.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(result.isFinishing());
        synchronized (server) {
            // The failed redraw adds no draw row, and exactly one pool row for me remains.
            assertEquals(1, Call.where(server.getStore().list("cp_draws"), "user_id", me).size());
            assertEquals(1, Call.where(server.getStore().list("cp_pool"), "user_id", me).size());
        }
        // back asks first; its left button, the only way off the page, has a word and closes it
        result.onBackPressed();
        TextView leave = ShadowDialog.getLatestDialog().findViewById(R.id.btn_left);
        // The dialog's button is only tappable once it is laid out in a window and has its text.
        assertTrue("no leave button", idleUntil(() -> Shown.inWindow(leave) && leave.length() > 0));
        Shown.tap(leave);
        assertTrue(idleUntil(result::isFinishing));
    }

    /** Matches a girl as the discover page does, then opens the result page to draw again with that sex and limit. */
    private Activity open(int sex, int limit) throws InterruptedException {
        // Single-slot array that holds the MatchResult or the error; the instanceof check below
        // reports an error as the message.
        Object[] first = new Object[1];
        RepositoryProvider.getIMRepository().startCPMatch(0).subscribeOn(Schedulers.io())
                .subscribe(r -> first[0] = r, e -> first[0] = e);
        assertTrue(idleUntil(() -> first[0] != null));
        assertTrue(String.valueOf(first[0]), first[0] instanceof MatchResult);
        // The page is started through a throwaway activity, so Robolectric only records the
        // intent; started fetches it, and the page is built from that intent.
        CPMatchingResultActivity.open(new ContextProxy(Robolectric.buildActivity(Activity.class).setup().get()), sex, limit, (MatchResult) first[0]);
        return Robolectric.buildActivity(CPMatchingResultActivity.class, started(CPMatchingResultActivity.class)).setup().get();
    }

    /** A user with that nickname and sex who has started CP matching. */
    private void matching(String nickname, String sex) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", nickname);
            u.put("sex", sex);
            // Inserting at index 0 puts the newest seeded user at the front of the pool.
            server.getStore().list("cp_pool").add(0, Call.map("user_id", u.get("user_id")));
        }
    }

    /**
     * Consumes recorded starts in order, up to 20 of them, and returns the first one for type;
     * starts before it are discarded. An empty queue or 20 other starts throws AssertionError.
     */
    private Intent started(Class<?> type) {
        for (int i = 0; i < 20; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) break;
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Checks done for up to 20 seconds of wall time. Between checks it advances the main looper's
     * clock by 200 ms, which runs due and delayed tasks, then sleeps 20 ms so background threads
     * can post. It returns false on timeout, so callers assert on the result.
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
