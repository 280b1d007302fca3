/*
 * Checks the daily luck flow: the lottery screen leads to a detail screen showing the luck of the
 * user's star sign, and a destined partner is drawn once and kept. Each test seeds luck entries
 * and users in the shared stub server, logs in a user born on 30 July, and starts the screens from
 * intents the previous screen started. Texts are tagged per test instance so entries left by other
 * tests cannot match. Server replies are awaited by idling the main looper in bounded steps.
 */
package com.evneren.gugu.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.lottery.LotteryActivity;
import com.evneren.gugu.module.lottery.LotteryDetailActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.widget.datepicker.ChangeBirthDialog;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The daily luck: the user's star sign's luck, then a destined partner drawn once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class LotteryTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-instance tag, e.g. L123456, marks every seeded text so assertions only match this
     * test's data in the shared store.
     */
    private final String tag = "L" + System.nanoTime() % 1_000_000L;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @Test
    public void luckOfTheSignThenTheDestinedPartner() throws Exception {
        String me = logIn();
        String partner;
        synchronized (server) {
            // 30 July is Leo, key 8; a Taurus entry must not show
            server.getStore().list("luck").add(0, Call.map("constellation", 8, "love", "4", "health", "2", "treasure", "3",
                    "cause", "5", "summary", "3", "narrate", tag + " bright day", "suitable", tag + " painting", "unsuitable", tag + " waiting"));
            // Inserted at index 0 after the Leo entry, so the Taurus entry comes first in the
            // list; showing the Leo text proves the luck is chosen by sign, not position.
            server.getStore().list("luck").add(0, Call.map("constellation", 5, "summary", "1", "narrate", tag + " taurus day"));
            // The partner is created without a phone login, so its id is read from the record;
            // born 3 February.
            Map<String, Object> p = server.getStore().newUser();
            p.put("nickname", tag + " Destined");
            p.put("month_id", "2");
            p.put("day_id", "3");
            partner = (String) p.get("user_id");
        }
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The call goes through a ContextProxy and starts the screen for a result, so its intent
        // is read from the started-for-result queue.
        LotteryActivity.open(new ContextProxy(from));
        Activity lottery = Robolectric.buildActivity(LotteryActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        lottery.findViewById(R.id.btn).performClick();
        Intent detailIntent = next(LotteryDetailActivity.class);
        // Moving on to the detail screen sets RESULT_OK on the lottery screen.
        assertEquals(Activity.RESULT_OK, shadowOf(lottery).getResultCode());

        Activity detail = Robolectric.buildActivity(LotteryDetailActivity.class, detailIntent).setup().get();
        assertTrue("no luck shown", idleUntil(() -> text(detail, R.id.tv_desc).equals(tag + " bright day")));
        assertEquals("宜：" + tag + " painting", text(detail, R.id.tv_suitable));
        assertEquals("忌：" + tag + " waiting", text(detail, R.id.tv_unsuitable));
        // A summary of 3 lights big stars up to the third, so the third is on and the fourth off.
        assertEquals(R.drawable.hs_star_on_big, star(detail, R.id.star_big_3));
        assertEquals(R.drawable.hs_star_off_big, star(detail, R.id.star_big_4));
        assertEquals("看看是谁", text(detail, R.id.btn));

        detail.findViewById(R.id.btn).performClick();
        assertTrue("no partner drawn", idleUntil(() -> text(detail, R.id.tv_match).equals(tag + " Destined")));
        // The draw is kept on the server as a destinies record linking the user to the partner's
        // id.
        assertEquals(partner, Call.where(server.getStore().list("destinies"), "user_id", me).get(0).get("destine_id"));
        assertNotNull("the partner's page never opened", next(AnotherNewActivity.class));

        // the drawn partner is kept: the page opens on them and the button goes straight to their page
        Activity again = Robolectric.buildActivity(LotteryDetailActivity.class, detailIntent).setup().get();
        assertEquals(tag + " Destined", text(again, R.id.tv_match));
        assertEquals("去看看", text(again, R.id.btn));
        Thread.sleep(1100);
        again.findViewById(R.id.btn).performClick();
        assertNotNull(next(AnotherNewActivity.class));
        // A single destinies record shows the second visit reused the kept partner instead of
        // drawing again.
        assertEquals(1, Call.where(server.getStore().list("destinies"), "user_id", me).size());
    }

    @Test
    public void aChangedBirthdayIsKeptAndItsSignsLuckShown() throws Exception {
        String me = logIn();
        synchronized (server) {
            // 25 April is Taurus, key 5
            server.getStore().list("luck").add(0, Call.map("constellation", 5, "love", "1", "health", "1", "treasure", "1",
                    "cause", "1", "summary", "2", "narrate", tag + " steady day", "suitable", "", "unsuitable", ""));
        }
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LotteryActivity.open(new ContextProxy(from));
        Activity lottery = Robolectric.buildActivity(LotteryActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup().get();
        lottery.findViewById(R.id.tv_birthday).performClick();
        assertTrue("no date dialog", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ChangeBirthDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds a group whose first child is the date picker and whose second
        // is the confirm button.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) root.getChildAt(0)).updateDate(1999, 3, 25);
        // DatePicker months count from zero, so month 3 above is April: the screen shows 1999-4-25
        // and month_id becomes 4.
        root.getChildAt(1).performClick();
        assertTrue("not kept", idleUntil(() -> "1999-4-25".equals(text(lottery, R.id.tv_birthday))));
        // The users map is keyed by user id, so this reads the record the birthday change was
        // saved into.
        Map<String, Object> kept = server.getStore().users.get(me);
        assertEquals("4", String.valueOf(kept.get("month_id")));
        assertEquals("25", String.valueOf(kept.get("day_id")));

        Thread.sleep(1100);
        lottery.findViewById(R.id.btn).performClick();
        // With month 4 and day 25 saved, the detail screen must show the Taurus entry seeded
        // above.
        Activity detail = Robolectric.buildActivity(LotteryDetailActivity.class, next(LotteryDetailActivity.class)).setup().get();
        assertTrue("not the new sign's luck", idleUntil(() -> text(detail, R.id.tv_desc).equals(tag + " steady day")));
    }

    /** A user born on 30 July logs in through the login screen's own call. */
    private String logIn() {
        // 138 plus nine digits from nanoTime gives each call a new phone number and user.
        String phone = "138" + (System.nanoTime() % 100000000L + 100000000L);
        Map<String, Object> user;
        synchronized (server) {
            user = server.getStore().newUser();
            user.put("year_id", "2000");
            user.put("month_id", "7");
            user.put("day_id", "30");
            server.getStore().register(user, phone, "secret1");
        }
        AtomicBoolean done = new AtomicBoolean();
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
        // Returns the user id, the key used for the user's records in the store.
        return (String) user.get("user_id");
    }

    private Intent next(Class<?> cls) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains the whole started-activity queue each round; intents for other classes are
            // dropped and the last matching one is kept.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int star(Activity a, int id) {
        // Reads the resource id the image's drawable was created from, which is compared with the
        // on and off star drawables.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                // Sleeps 50 ms per round so background network threads can post back before the
                // next idle.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
