/*
 * Exercises the older settings list under Robolectric against the stub server in one test. After
 * start-up and a fresh login, row 0 of the settings list opens the notify screen, where the
 * comment-notice switch is tapped twice. Each tap must invert the locally stored value and then
 * show up as "1" or "0" in the server's copy of the profile. Row 2 then opens the general screen,
 * where the first item's popup is used to choose America and the row must show that country. next
 * drains every started activity looking for the wanted class, and texts collects the visible text
 * under a view.
 */
package com.evneren.gugu.setting;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.SetActivity;
import com.evneren.gugu.activity.SetGeneralActivity;
import com.evneren.gugu.activity.SetNotifyActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;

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

import stubserver.StubServer;

/**
 * The older settings screen (the only one that opens the notify and general settings): the comment-notice switch
 * flips and flips back, here and in the profile the back end keeps; the country chosen in the popup shows on its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class NotifyGeneralSettingsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notifySwitchAndCountryFromTheOlderSettingsList() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        Map<String, Object> me = logIn();
        SetActivity.open(app);
        // SetActivity.open goes through the application, so next finds its intent on the
        // application's shadow.
        Activity settings = Robolectric.buildActivity(SetActivity.class, next(SetActivity.class)).setup().get();
        ListView rows = settings.findViewById(R.id.an_ll_lVNotify);

        // notify settings: the comment-notice switch flips and flips back
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity notify = Robolectric.buildActivity(SetNotifyActivity.class, next(SetNotifyActivity.class)).setup().get();
        ListView switches = notify.findViewById(R.id.anLLLVNotify);
        // Each pass reads the value just before its tap: "false" is expected to become "true", and
        // anything else, including an unset value, is expected to become "false".
        for (int flip = 0; flip < 2; flip++) {
            String before = Settings.getVal(Constants.KEY_SET_COMMENT_NOTIFY);
            assertTrue(switches.getChildAt(0).findViewById(R.id.lniLLIVSelect).performClick());
            String now = Settings.getVal(Constants.KEY_SET_COMMENT_NOTIFY);
            assertEquals(Constants.FALSE.equals(before) ? Constants.TRUE : Constants.FALSE, now);
            // the back end keeps the switch in the profile
            assertTrue(idleUntil(() -> {
                synchronized (server) {
                    // me is the server's live map, read under its lock; the stored value must be
                    // the string "1" or "0", since strings are compared.
                    return (Constants.TRUE.equals(now) ? "1" : "0").equals(me.get("comment_notify"));
                }
            }));
        }

        // general settings: the country chosen in the popup shows on its row
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Activity general = Robolectric.buildActivity(SetGeneralActivity.class, next(SetGeneralActivity.class)).setup().get();
        ListView items = general.findViewById(R.id.anLLLVNotify);
        items.performItemClick(items.getChildAt(0), 0, 0);
        // The popup is taken as the latest one the application's shadow saw, which the item click
        // has just shown.
        PopupWindow countries = shadowOf(app).getLatestPopupWindow();
        assertNotNull(countries);
        assertTrue(countries.getContentView().findViewById(R.id.dcLLTVAmerica).performClick());
        // Choosing a country must also close the popup.
        assertFalse(countries.isShowing());
        String america = general.getString(R.string.sga_country_america);
        assertTrue(idleUntil(() -> texts(items).contains(america)));
    }

    private Map<String, Object> logIn() throws Exception {
        // An 11-digit phone, "132" followed by the last eight digits of nanoTime, so each login
        // gets a new account.
        String phone = String.format("132%08d", System.nanoTime() % 100_000_000L);
        Map<String, Object> u;
        synchronized (server) {
            u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        // The message shows the profile or the error when the login did not take.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return u;
    }

    private Intent next(Class<?> c) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Unlike one intent per poll, this empties the whole started-activity queue on every
            // poll and keeps the last match.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull("not started: " + c.getSimpleName(), found[0]);
        return found[0];
    }

    /**
     * Collects text depth first; a view that is not visible is skipped with its whole subtree, and
     * TextView subclasses such as buttons count too.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds of wall clock, then checks the condition once more.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Bounded by rounds only, each about 200 ms of looper time, with a last check once they
        // run out.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) return true;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
