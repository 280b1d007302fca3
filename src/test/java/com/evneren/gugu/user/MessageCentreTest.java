/*
 * Sends a follow and a gift through the app's own request layer as one user, then logs in as the
 * receiver and checks the message centre's category rows. Two users are registered with phones
 * built from the run's tag. The fan logs in first and the two calls go out, then the receiver logs
 * in, so the order of logIn and call decides who acts. Each category row is found by its title
 * string resource and clicked, and the started intent is built into the list screen, whose visible
 * texts must show only that category's note from the fan.
 */
package com.evneren.gugu.user;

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
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.message.MessageActivity;
import com.evneren.gugu.modules.message.info.MessageInfoListActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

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
 * The message centre: one user follows another and gives them a gift; the other opens the message centre, its
 * categories, and finds the follow under follows and the gift under gifts, each from the giver, not crossed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MessageCentreTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eight digits from System.nanoTime(), zero padded, used in phones, nicknames and the gift id
     * so this run's rows can be told apart.
     */
    private final String tag = String.format("%08d", System.nanoTime() % 100_000_000L);

    @Test
    public void aFollowAndAGiftShowUnderTheirCategories() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        Map<String, Object> fan = user("134", "fan" + tag), me = user("135", "me" + tag);
        synchronized (server) {
            List<Map<String, Object>> kinds = server.getStore().list("notification_categories");
            // Seeds two category types, 3 and 5, only when the store has none, so an existing list
            // is left as it is.
            if (kinds.isEmpty()) {
                kinds.add(Call.map("type", 3));
                kinds.add(Call.map("type", 5));
            }
            // Seeds a gift with price 1 and gives the fan 10 coins before the give-gift call.
            server.getStore().list("gift_catalogue").add(Call.map("id", "m" + tag, "title", "lily" + tag, "price", 1, "currency_type", 2));
            fan.put("coins", 10);
        }
        logIn(fan);
        // The follow and the gift are sent while the fan is logged in, so both come from the fan;
        // call waits for each to succeed before the next one.
        call("?m=Api&c=User&a=follow", "following_id", (String) me.get("user_id"));
        call("?m=Api&c=UserExtend&a=give_gift", "gift_id", "m" + tag, "receiver_id", (String) me.get("user_id"));

        // Logging in as the receiver switches the current user, and logIn asserts that the switch
        // took.
        logIn(me);
        Activity centre = Robolectric.buildActivity(MessageActivity.class).setup().get();
        String follows = app.getString(R.string.gugu_ma_item_follow), gifts = app.getString(R.string.gugu_ma_item_award);
        // Waits for both category titles to be present before clicking either.
        assertTrue(idleUntil(() -> find(centre.getWindow().getDecorView(), gifts) != null && find(centre.getWindow().getDecorView(), follows) != null));

        row(centre, gifts).performClick();
        // The gifts category must list the gift with the fan's nickname and no follow note.
        Activity giftNotes = Robolectric.buildActivity(MessageInfoListActivity.class, started(centre)).setup().get();
        assertTrue(idleUntil(() -> texts(giftNotes).contains("gave you lily" + tag)));
        assertTrue(texts(giftNotes).contains("fan" + tag));
        assertFalse(texts(giftNotes).contains("followed you"));

        // The first started() call drained the queue, so the next match is the follows list.
        row(centre, follows).performClick();
        Activity followNotes = Robolectric.buildActivity(MessageInfoListActivity.class, started(centre)).setup().get();
        assertTrue(idleUntil(() -> texts(followNotes).contains("followed you")));
        assertTrue(texts(followNotes).contains("fan" + tag));
        assertFalse(texts(followNotes).contains("gave you lily" + tag));
    }

    private void call(String action, String... kv) throws Exception {
        String[] out = new String[1];
        // Builds a request for the action with method 1 and adds the key-value pairs as URL
        // parameters; the i + 1 < kv.length bound drops a trailing key that has no value.
        Request r = Request.build(action).setMethod(1);
        for (int i = 0; i + 1 < kv.length; i += 2) r.addUrlParams(kv[i], kv[i + 1]);
        r.sendRequest(new RequestCallback() {
            @Override
            protected void onSuccess(ApiResult result) {
                out[0] = "ok";
            }

            @Override
            protected void onFail(Exception e, String msg) {
                out[0] = "failed " + msg;
            }
        });
        // Whichever callback runs fills the slot, and the equals check then shows the failure
        // message when the call did not succeed.
        assertTrue(idleUntil(() -> out[0] != null));
        assertEquals("ok", out[0]);
    }

    private Map<String, Object> user(String prefix, String nickname) {
        synchronized (server) {
            // Registers a store user whose phone is the prefix plus the tag, so "134" and tag
            // 00012345 give 13400012345, with a fixed password, then sets the nickname.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), prefix + tag, "pass1234");
            u.put("nickname", nickname);
            return u;
        }
    }

    private void logIn(Map<String, Object> u) throws Exception {
        Object[] login = new Object[1];
        // The phone passed in is the entry's "v" value.
        AccountRepository.get().loginByPhone((String) u.get("v"), "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        // Comparing the logged-in user id, not just that someone is logged in, shows the session
        // moved to this user.
        assertEquals(u.get("user_id"), SettingsManagement.getUserId());
    }

    private Intent started(Activity a) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains the started-activity queue and keeps the last list-screen intent, dropping
            // all other starts; getComponent() is called on each, so every start here needs an
            // explicit component.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (MessageInfoListActivity.class.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        assertNotNull(found[0]);
        return found[0];
    }

    private static View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        assertNotNull(v);
        return v;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Views that are not visible are skipped together with everything under them, so the
        // assertFalse checks look only at what is on screen.
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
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
