/*
 * Walks the square's personality-info flow across three screens: the info screen, the tag
 * management screen it opens for a result, and the add-tag screen opened from a category row. Each
 * test logs in a fresh user and seeds a tag category whose ids and names carry a per-instance
 * prefix. Screens are linked by hand: the test takes the intent a screen started for a result,
 * builds the next activity from it, and hands a result back with receiveResult. Outcomes are read
 * from the stub server's "personality_labels" list and from views found by their exact text. The
 * pauses of just over a second before taps respect buttons that accept one tap a second.
 */
package com.evneren.gugu.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.square.discover.expansion.AddPersonalityTagActivity;
import com.evneren.gugu.module.square.discover.expansion.PersonalityInfoActivity;
import com.evneren.gugu.module.square.discover.expansion.TagManagementActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The square's personality info: its tags are chosen per category and saved to the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h1400dp")
public class PersonalityTagsTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "T" plus the remainder of nanoTime by a million, so category ids, names and suggestions
     * differ between test instances.
     */
    private final String tag = "T" + System.nanoTime() % 1_000_000L;
    /**
     * Set by logIn, and used to find this user's saved labels and as the author of a role card.
     */
    private String me;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        logIn();
    }

    /** Info, add tags, a category, two suggestions, done, save: the info screen then shows them. */
    @Test
    public void chosenTagsAreSavedAndShown() throws Exception {
        synchronized (server) {
            // A "game" category with three suggestions. The labels saved later are looked up by
            // this type_flag.
            server.getStore().list("personality_tag_types").add(Call.map("type_id", tag + "1", "type_flag", "game",
                    "type_name", tag + " Games", "type_img", "", "suggest", new ArrayList<>(Arrays.asList(tag + "g1", tag + "g2", tag + "g3"))));
        }
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The info screen is started for a result from a plain host, and is built from the intent
        // that start queued.
        PersonalityInfoActivity.openNormal(new ContextProxy(from));
        ActivityController<PersonalityInfoActivity> infoCtl = Robolectric.buildActivity(PersonalityInfoActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup();
        Activity info = infoCtl.get();
        String few = app.getString(R.string.personality_info_tag_count_few);
        // A new user has no tags, so the tips read the "few" text and the empty image is visible.
        assertTrue(idleUntil(() -> few.contentEquals(((TextView) info.findViewById(R.id.tv_tag_tips)).getText())));
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_tag_empty).getVisibility());

        info.findViewById(R.id.btn_add_tags).performClick();
        // Tapping "add tags" starts the management screen for a result. started waits for that
        // intent and consumes it.
        Intent manageIntent = started(info);
        assertEquals(TagManagementActivity.class.getName(), manageIntent.getComponent().getClassName());
        Activity manage = Robolectric.buildActivity(TagManagementActivity.class, manageIntent).setup().get();
        assertTrue("categories never showed", idleUntil(() -> find(manage, tag + " Games") != null));

        // Just over a second, so the category tap is not taken as a second tap within the
        // one-second limit.
        Thread.sleep(1100);
        tapRow(find(manage, tag + " Games"));
        Intent addIntent = started(manage);
        Activity add = Robolectric.buildActivity(AddPersonalityTagActivity.class, addIntent).setup().get();
        assertTrue("no suggestions", idleUntil(() -> find(add, tag + "g2") != null));
        find(add, tag + "g2").performClick();
        find(add, tag + "g1").performClick();
        find(add, tag + "g2").performClick(); // a suggestion already taken is not taken twice
        // After taking g2 and g1 and tapping g2 again, the counter ends in "2/5".
        assertTrue(((TextView) add.findViewById(R.id.tv_tag_count)).getText().toString().endsWith("2/5"));
        Thread.sleep(1100);
        // clickable returns the last clickable view under the title bar, the right-hand action.
        // Tapping it finishes the add screen with RESULT_OK.
        clickable(add.findViewById(R.id.title_bar)).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The add screen was built on its own, so its result is delivered to the management screen
        // by hand, together with the intent it was started with.
        shadowOf(manage).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(idleUntil(() -> find(manage, tag + "g1") != null && find(manage, tag + "g2") != null));

        Thread.sleep(1100);
        manage.findViewById(R.id.btn_save).performClick();
        assertTrue("not saved", idleUntil(manage::isFinishing));
        // The stored labels keep the order they were chosen in: g2, then g1.
        Map<String, Object> saved = Call.where(Call.where(server.getStore().list("personality_labels"), "user_id", me), "flag", "game").get(0);
        assertEquals(Arrays.asList(tag + "g2", tag + "g1"), saved.get("labels"));

        // Takes the info screen to the background and back, as when it is returned to, so it loads
        // the saved tags again.
        infoCtl.pause().stop().restart().resume();
        assertTrue("tags never showed on the info screen",
                idleUntil(() -> info.findViewById(R.id.iv_tag_empty).getVisibility() == View.GONE));
        // findAny does not require the tag view to be shown, unlike find.
        assertTrue(idleUntil(() -> findAny(info.findViewById(R.id.tag_layout), tag + "g1") != null));
    }

    /** Leaving a category with an unsaved tag asks first; leaving then gives the list nothing. */
    @Test
    public void leavingWithAnUnsavedTagAsksAndDropsIt() throws Exception {
        synchronized (server) {
            server.getStore().list("personality_tag_types").add(Call.map("type_id", tag + "2", "type_flag", "mind",
                    "type_name", tag + " Mind", "type_img", "", "suggest", new ArrayList<>(Arrays.asList(tag + "m1", tag + "m2"))));
        }
        // Opens the management screen directly, without the info screen.
        Activity manage = Robolectric.buildActivity(TagManagementActivity.class, new Intent(app, TagManagementActivity.class)).setup().get();
        assertTrue(idleUntil(() -> find(manage, tag + " Mind") != null));
        Thread.sleep(1100);
        tapRow(find(manage, tag + " Mind"));
        Intent addIntent = started(manage);
        Activity add = Robolectric.buildActivity(AddPersonalityTagActivity.class, addIntent).setup().get();
        assertTrue(idleUntil(() -> find(add, tag + "m1") != null));
        find(add, tag + "m1").performClick();

        // With an unsaved choice, back brings up a question instead of finishing the screen.
        add.onBackPressed();
        assertFalse("left without asking", add.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        // btn_left leaves without keeping the choice, so the result is RESULT_CANCELED and nothing
        // is stored under "mind".
        ask.findViewById(R.id.btn_left).performClick();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertTrue(Call.where(Call.where(server.getStore().list("personality_labels"), "user_id", me), "flag", "mind").isEmpty());
    }

    /** From the couple match, matching asks for a role card first; with one it hands the match back. */
    @Test
    public void matchingWithoutARoleCardIsRefusedUntilOneIsMade() throws Exception {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PersonalityInfoActivity.openFromCP(new ContextProxy(from), 1);
        ActivityController<PersonalityInfoActivity> infoCtl = Robolectric.buildActivity(PersonalityInfoActivity.class,
                shadowOf(from).getNextStartedActivityForResult().intent).setup();
        Activity info = infoCtl.get();
        // The new user has no role card yet, so the no-card view is visible.
        assertTrue("no card state", idleUntil(() -> info.findViewById(R.id.no_card_view).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_mate).getVisibility());
        // Matching without a card shows the tips toast and leaves the screen open.
        info.findViewById(R.id.btn_mate).performClick();
        // shown at all (a later toast of an earlier test's screen may follow it)
        assertTrue(idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.personality_info_tips))));
        assertFalse(info.isFinishing());

        synchronized (server) {
            // Adds a role card authored by this user, so a reload finds one.
            server.getStore().list("sp_characters").add(Call.map("id", "pc" + tag, "name", tag + " Role", "thumbnail", "",
                    "json_data", "", "author_id", me));
        }
        // This cycle includes start(), so the screen reloads and shows the card.
        infoCtl.pause().stop().restart().start().resume();
        assertTrue("card not shown", idleUntil(() -> info.findViewById(R.id.card_view).getVisibility() == View.VISIBLE));
        Thread.sleep(1100); // the button takes one tap a second
        info.findViewById(R.id.btn_mate).performClick();
        // With a card, matching finishes the info screen with result code 1001.
        assertTrue("not matched", idleUntil(info::isFinishing));
        assertEquals(1001, shadowOf(info).getResultCode());
    }

    /** A registered user logs in through the login screen's own call. */
    private void logIn() {
        // "137" plus nanoTime mod 10^8 plus 10^8, so the suffix has nine digits for a non-negative
        // nanoTime. For example, 12345678901234 gives 78901234 + 100000000 = 178901234, and the
        // phone is "137178901234".
        String phone = "137" + (System.nanoTime() % 100000000L + 100000000L);
        synchronized (server) {
            Map<String, Object> user = server.getStore().newUser();
            server.getStore().register(user, phone, "secret1");
            me = (String) user.get("user_id");
        }
        AtomicBoolean done = new AtomicBoolean();
        // Either outcome ends the wait. Whether the login succeeded is asserted afterwards.
        AccountRepository.get().loginByPhone(phone, "secret1").subscribe(p -> done.set(true), e -> done.set(true));
        idleUntil(done::get);
        assertTrue(SettingsManagement.isLogin());
    }

    /** The next activity the screen started for a result, once its click has reached the main looper. */
    private static Intent started(Activity a) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            // Each poll takes the next intent started for a result off the queue. A null entry
            // means none has been started yet.
            org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
            next[0] = r == null ? null : r.intent;
            return next[0] != null;
        });
        return next[0];
    }

    private static void tapRow(View v) {
        // Climbs from the matched text to the nearest ancestor with a click listener, so the whole
        // row receives the tap.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The last view with a click listener: the title bar's right-hand action. */
    private static View clickable(View v) {
        // Walks depth first and lets each later clickable descendant replace the earlier one. The
        // result is therefore the last clickable view in child order, or null if there is none.
        View last = v.hasOnClickListeners() ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) {
                    last = c;
                }
            }
        }
        return last;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text, true);
    }

    private static TextView findAny(View v, String text) {
        return find(v, text, false);
    }

    private static TextView find(View v, String text, boolean shown) {
        // Matches the whole text exactly. shown decides whether the view must also be visible on
        // screen.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && (!shown || v.isShown())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text, shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets background network work post back to the main looper, in short bounded steps. */
    private static boolean idleUntil(BooleanSupplier done) {
        // Polls for up to 20 seconds, advancing the looper by 200 ms and sleeping 50 ms per round.
        // An interrupt is not thrown but re-flagged on the thread. One last check after the
        // deadline decides the result.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }
}
