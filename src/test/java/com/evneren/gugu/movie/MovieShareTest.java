/*
 * Robolectric tests log a newly registered phone user in against the in-process stub server and
 * seed movie rows straight into its store. They then drive MovieShareActivity through the intent
 * that MovieShareActivity.open starts. The WeChat SDK round trip is played out in two steps: the
 * test reads the intent the SDK started toward the com.tencent.mm package, then builds
 * WXEntryActivity with a matching response. Every read or write of the store happens under the
 * server's lock. Every wait goes through idleUntil, which interleaves main-looper idling with
 * short real sleeps so work on the io scheduler can finish.
 */
package com.evneren.gugu.movie;

import static com.evneren.gugu.start.Shown.inWindow;
import static com.evneren.gugu.start.Shown.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.app.wxapi.WXEntryActivity;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.module.movie.share.MovieShareActivity;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Sharing a published movie single: the share screen shows it, and a share WeChat confirms is counted; a cancelled one is not; a serial's movie shows the channels its serial is in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieShareTest {
    /**
     * The app's network calls reach this same server, so rows added to its store are what the
     * screens load.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last six digits of nanoTime keep ids and titles distinct between runs, e.g.
     * 12_345_678_901 gives "678901".
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);
    /**
     * Set in setUp from the logged-in settings; the tests use it as owner and to filter share
     * rows.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so no start path waits on a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // getNextStartedActivity pops the queue, so this also drains the start flow's intent
        // before the later started() lookups.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // "139" plus eight zero-padded digits, e.g. a remainder of 4521 gives 13900004521, so each
        // run registers a new number.
        String phone = String.format("139%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        // The profile or the error lands in the array slot, which the lambdas can write; a
        // non-null slot ends the wait either way.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message is the login result, so a failed login prints its throwable.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        me = SettingsManagement.getUserId();
    }

    @Test
    public void aConfirmedWechatShareIsCountedAndACancelledOneIsNot() throws Exception {
        String id = "ms" + run;
        synchronized (server) {
            server.getStore().list("movie_singles").add(Call.map("single_id", id, "title", "Tide Clock " + run, "group_id", "0", "owner_id", me));
        }
        // The Movie carries only id, title and group; group "0" matches the stored row.
        Movie movie = new Gson().fromJson("{\"single_id\":\"" + id + "\",\"title\":\"Tide Clock " + run + "\",\"group_id\":\"0\"}", Movie.class);
        // Any built Activity serves as the caller; the intent it starts is taken back from the
        // app's queue to build the real screen.
        MovieShareActivity.open(Robolectric.buildActivity(Activity.class).setup().get(), movie, false);
        Activity share = Robolectric.buildActivity(MovieShareActivity.class, started(MovieShareActivity.class)).setup().get();
        assertEquals("Tide Clock " + run, ((TextView) share.findViewById(R.id.tv_creation_title)).getText().toString());

        View wechat = share.findViewById(R.id.share_wechat), moment = share.findViewById(R.id.share_moment);
        // in the window once the page is laid out
        assertTrue("the shares are off screen", idleUntil(() -> inWindow(wechat) && inWindow(moment)));
        tap(wechat);
        answerFromWechat(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(app.getString(R.string.share_canceled), ShadowToast.getTextOfLatestToast());
        // Checked at once, because the cancelled share must leave no row at all.
        assertEquals(0, shares(id));

        Thread.sleep(1100);
        tap(moment);
        answerFromWechat(BaseResp.ErrCode.ERR_OK);
        assertEquals(app.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
        // Counting happens asynchronously, so the test waits; one row means only the moment share
        // was counted.
        assertTrue("share not counted", idleUntil(() -> shares(id) == 1));
    }

    @Test
    public void aSerialsMovieShowsTheChannelsItsSerialIsInAndOffersAnother() throws Exception {
        String group = "G" + run, id = "ms" + run;
        synchronized (server) {
            server.getStore().list("movie_groups").add(Call.map("group_id", group, "user_id", me, "title", "Tides " + run));
            server.getStore().list("movie_singles").add(Call.map("single_id", id, "title", "Ebb", "group_id", group, "owner_id", me));
            // The manuscript ties a channel to the serial through obj_id equal to the group, which
            // is what the share screen lists.
            server.getStore().list("channel_manuscripts").add(Call.map("channel_id", "c" + run, "title", "Sea Channel", "title_image", "",
                    "obj_id", group, "obj_type", "3", "user_id", me, "status", 2));
        }
        Movie movie = new Gson().fromJson("{\"single_id\":\"" + id + "\",\"title\":\"Ebb\",\"group_id\":\"" + group + "\"}", Movie.class);
        MovieShareActivity.open(Robolectric.buildActivity(Activity.class).setup().get(), movie, false);
        Activity share = Robolectric.buildActivity(MovieShareActivity.class, started(MovieShareActivity.class)).setup().get();
        RecyclerView channels = share.findViewById(R.id.recycler_view);
        // Exactly one child, matching the single seeded manuscript.
        assertTrue("no channel shown", idleUntil(() -> channels.getChildCount() == 1 && inWindow(channels.getChildAt(0))));
        View add = share.findViewById(R.id.btn_add_channel);
        assertTrue("add channel is off screen", inWindow(add));
        tap(add);
        Intent search = started(ChannelSubmissionSearchActivity.class);
        assertEquals(group, search.getStringExtra("group_id"));
        // Both extras must carry the serial's values; getIntExtra falls back to 0 when proc_type
        // is absent.
        assertEquals(3, search.getIntExtra("proc_type", 0));
    }

    /**
     * Counts this user's share rows for the single, read under the server lock.
     */
    private int shares(String id) {
        synchronized (server) {
            return Call.where(Call.where(server.getStore().list("movie_shares"), "single_id", id), "user_id", me).size();
        }
    }

    /** WeChat (a stand-in client) answers the request the SDK handed it through the app's WXEntryActivity. */
    private void answerFromWechat(int errCode) throws Exception {
        // Waits for the SDK's outgoing intent; its transaction and SDK version are echoed back
        // below.
        Intent sent = started("com.tencent.mm");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // The app matches a response to its request by this transaction.
        resp.transaction = sent.getStringExtra("_wxapi_basereq_transaction");
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // Writes the response's fields, including errCode, into the extras.
        resp.toBundle(extras);
        Intent answer = new Intent(app, WXEntryActivity.class).putExtras(extras);
        String content = "weixin://sendresp";
        // Falls back to 0 when the request carried no version.
        int sdkVersion = sent.getIntExtra("_mmessage_sdkVersion", 0);
        // These extras present the answer as a sendresp message from the com.tencent.mm package
        // with the request's SDK version.
        answer.putExtra("_wxapi_command_type", resp.getType())
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // Finishing shows the entry activity has handled the response.
        assertTrue(idleUntil(entry::isFinishing));
    }

    /**
     * Pops queued intents until one targets the package, polling through idleUntil; intents for
     * other packages are popped and dropped.
     */
    private Intent started(String pkg) throws InterruptedException {
        Intent[] found = new Intent[1];
        assertTrue("nothing sent to " + pkg, idleUntil(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            if (i != null && i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) found[0] = i;
            return found[0] != null;
        }));
        return found[0];
    }

    /**
     * Looks only at intents already queued, with no waiting, and stops at 20 or at an empty queue;
     * skipped intents are consumed.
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
     * Polls for up to 20 s of wall time, checking before each round, so an already-true condition
     * returns at once. Each round advances the main looper 200 ms and sleeps 20 ms so background
     * threads progress. It returns false on timeout so the caller's assert fails with its own
     * message.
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
