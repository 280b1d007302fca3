/*
 * Tests the screens after a comic is published, under Robolectric against the shared stub server.
 * Before each test, setUp registers a fresh phone user with a nickname and logs it in through the
 * account repository. The share tests start ComicShareActivity from a plain host activity with
 * seeded comics and serials, then follow its result through the serial picker and the share
 * library's screen. The reward tests open CreateRewardActivity with seeded durations and tiers and
 * check either the RewardBean it returns or the toast for each missing input. The store is read
 * and written while holding the server's monitor, and waits use idleUntil to advance the main
 * looper.
 */
package com.evneren.gugu.create;

import static com.evneren.gugu.start.Shown.inWindow;
import static com.evneren.gugu.start.Shown.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.create.activity.ComicShareActivity;
import com.evneren.gugu.modules.create.activity.CreateRewardActivity;
import com.evneren.gugu.modules.create.models.bean.RewardBean;
import com.evneren.gugu.modules.highlight.view.GuideDialog;
import com.evneren.gugu.modules.home.api.HomeApi;
import com.evneren.gugu.modules.create.views.android.dialog.publish.SelectSerialsActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/**
 * After publishing: the share screen puts the comic into a serial and offers the share platforms
 * (their stand-ins answer with errors); and the reward screen that sets a question's reward.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ComicShareRewardTest {
    /**
     * The stub server the hosted application exposes; tests seed and read its store directly.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone is 136 followed by eight digits of nanoTime, made once per test instance; for
     * example, 7 gives "13600000007".
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * The user's row in the store, as register returns it; later steps change its gems and coins
     * while holding the server's lock.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // Every permission the app declares is granted before the start screen runs.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen launching its next activity marks the end of startup, after which login
        // can go through.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            user = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Appending the user id makes the nickname differ from user to user.
            user.put("nickname", "maker" + user.get("user_id"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        // Either the profile or the error fills the slot; isLogin then decides, with the slot's
        // value as the failure message.
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void publishedComicJoinsTheChosenSerialAndSharingFailsWithoutAPlatform() throws Exception {
        // Two serials of this user; the picker shows three rows, and tapping row 1 must put the
        // comic in the first serial.
        String first = seedSerial("Harbor Lights");
        String second = seedSerial("Paper Moon");
        Comics comic = seedComic("Night Market");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // open only starts an intent from the host; that intent is read back and used to build the
        // share screen.
        ComicShareActivity.open(editor, comic, false);
        Intent started = shadowOf(editor).getNextStartedActivity();
        ComicShareActivity share = Robolectric.buildActivity(ComicShareActivity.class, started).setup().get();
        assertEquals("Night Market", ((TextView) share.findViewById(R.id.tv_creation_title)).getText().toString());
        TextView add = share.findViewById(R.id.btn_add_comic);
        // With the comic outside any serial (group_id "0"), the button shows this literal text and
        // the serial row is visible.
        assertEquals("加入连载", add.getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_add_serials).getVisibility());

        assertTrue("add to serial is off screen", idleUntil(() -> inWindow(add)));
        tap(add);
        // The tap starts the picker for a result, and that request supplies the picker's intent.
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(SelectSerialsActivity.class.getName(), request.intent.getComponent().getClassName());
        SelectSerialsActivity picker = Robolectric.buildActivity(SelectSerialsActivity.class, request.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.rv_list);
        // The list needs three rows and a bound view at position 1 before row 1 can be tapped.
        assertTrue(idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(1) != null));
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.performClick());
        // Robolectric does not pass results between activities built separately, so the picker's
        // result is delivered to the share screen by hand.
        shadowOf(share).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The button's text changes to this second literal once the join has succeeded.
        assertTrue("the comic never joined", idleUntil(() -> "向频道投稿".contentEquals(add.getText())));
        assertEquals("成功加入连载", String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            // The server now stores the first serial's id as the comic's group_id.
            assertEquals(first, Call.where(server.getStore().list("comics"), "id", comic.getId()).get(0).get("group_id"));
        }
        // the serial is in no channel yet: its author is offered to submit it
        assertEquals(View.VISIBLE, share.findViewById(R.id.layout_add_serials).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.layout_add_channel).getVisibility());
        Intent back = shadowOf(share).getResultIntent();
        // The share screen's result carries the updated comic with its new group id.
        assertEquals(first, ((Comics) back.getSerializableExtra("extra_data")).getGroup_id());

        // the platform's share runs in the share library's own screen; the QQ stand-in answers with an error
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // (a test that grants sign-in puts the refusing stand-ins back when it ends)
        View qq = share.findViewById(R.id.share_qq);
        assertTrue("share to QQ is off screen", inWindow(qq));
        tap(qq);
        Intent platform = shadowOf(app).getNextStartedActivity();
        assertEquals(com.evneren.lib.share.ShareActivity.class.getName(), platform.getComponent().getClassName());
        // Building the library's screen runs the platform share; the test then waits for the
        // failure toast, using the latest toast as the assertion message.
        Robolectric.buildActivity(com.evneren.lib.share.ShareActivity.class, platform).setup();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), idleUntil(() -> app.getString(R.string.share_failed).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void rewardIsReturnedWithItsQuestionDurationAndAnAffordableTier() throws Exception {
        CreateRewardActivity reward = openReward();
        ((EditText) reward.findViewById(R.id.et_reward_question)).setText("Who painted the harbor at night?");
        // Row 1 is the 72-hour duration seeded by openReward.
        pickDuration(reward, 1);
        RecyclerView tiers = reward.findViewById(R.id.rv_reward);
        // Position 0 is the 20-gem tier, which the user's 30 gems cover.
        assertTrue(tiers.findViewHolderForAdapterPosition(0).itemView.performClick());
        // the price and what the answer earns are shown
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Saving with every input valid finishes the screen and returns the bean.
        assertTrue(reward.findViewById(R.id.tv_save).performClick());
        assertTrue(reward.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reward).getResultCode());
        RewardBean bean = (RewardBean) shadowOf(reward).getResultIntent().getSerializableExtra("extra_data");
        assertEquals("Who painted the harbor at night?", bean.getQuestion_desc());
        // 72 comes from duration row 1; reward id 2, value 20 and accept value 30 are copied from
        // tier 0 as seeded.
        assertEquals(72, bean.getDuration());
        assertEquals(2, bean.getReward_id());
        assertEquals(20, bean.getReward_value());
        assertEquals(30, bean.getAccept_value());
    }

    @Test
    public void rewardNeedsALongEnoughQuestionADurationAndATierTheUserCanPay() throws Exception {
        CreateRewardActivity reward = openReward();
        EditText question = reward.findViewById(R.id.et_reward_question);
        View save = reward.findViewById(R.id.tv_save);

        // A nine-character question is refused before the other inputs are checked.
        question.setText("Too short");
        assertTrue(save.performClick());
        assertToast(R.string.controller_revise_reward_question_warning_msg2);

        // A longer question passes that check, so the save stops at the next one, the missing
        // duration.
        question.setText("Which street is this corner on?");
        assertTrue(save.performClick());
        assertToast(R.string.error_no_input_duration);

        // Row 0 is the one-day duration.
        pickDuration(reward, 0);
        // 500 coins: more than the user has, so the tier can't be picked
        RecyclerView tiers = reward.findViewById(R.id.rv_reward);
        // Position 1 is the 500-coin tier, and the user has only 100 coins.
        assertTrue(tiers.findViewHolderForAdapterPosition(1).itemView.performClick());
        assertTrue(save.performClick());
        assertToast(R.string.error_no_input_reward_spend);
        // The screen stays open after all three refused saves.
        assertTrue(!reward.isFinishing());
    }

    @Test
    public void theFirstWorksGuideRebuiltByARotationClosesAndTheShareScreenStays() throws Exception {
        Object[] asked = new Object[1];
        // Waits for the guide check to end by a value, an error or completion, whichever comes
        // first.
        HomeApi.isGuideUser().subscribe(r -> asked[0] = r, e -> asked[0] = e, () -> asked[0] = "done");
        assertTrue(idleUntil(() -> asked[0] != null));
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        ComicShareActivity.open(editor, seedComic("First Light"), false);
        ActivityController<ComicShareActivity> share = Robolectric.buildActivity(ComicShareActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
        // a fresh user's back shows the first-works guide over the screen
        share.get().onBackPressed();
        assertTrue("no guide", idleUntil(() -> share.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GuideDialog)));
        // the device turns with the guide open: the screen is built anew, without the guide
        share.recreate();
        // A fixed wait of three rounds, 600 ms of looper time, for the rebuilt screen to settle.
        idleUntil(() -> false, 3);
        assertFalse(share.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof GuideDialog));
        // The rebuilt screen is still open, so the closed guide did not finish it.
        assertFalse(share.get().isFinishing());
    }

    /** The reward screen with the back end's options: two durations, a 20-gem and a 500-coin tier; the user has 30 gems. */
    private CreateRewardActivity openReward() throws Exception {
        synchronized (server) {
            user.put("gems", 30);
            user.put("coins", 100);
            // The options are seeded only while the list is empty, so the rows stay in the shared
            // store and later calls reuse them instead of adding duplicates.
            if (server.getStore().list("reward_tiers").isEmpty()) {
                server.getStore().list("reward_durations").add(Call.map("time", 24, "desc", "1 day"));
                server.getStore().list("reward_durations").add(Call.map("time", 72, "desc", "3 days"));
                server.getStore().list("reward_tiers").add(Call.map("reward_id", 2, "reward_type", 1, "reward_value", 20, "accept_value", 30, "exp_value", 5));
                // Matching the balances above, the first tier is payable and the second, at 500
                // against 100 coins, is not.
                server.getStore().list("reward_tiers").add(Call.map("reward_id", 3, "reward_type", 2, "reward_value", 500, "accept_value", 600, "exp_value", 8));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateRewardActivity.open(from, null);
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // The reward screen is started for a result with request code 1007.
        assertEquals(1007, request.requestCode);
        CreateRewardActivity reward = Robolectric.buildActivity(CreateRewardActivity.class, request.intent).setup().get();
        RecyclerView tiers = reward.findViewById(R.id.rv_reward);
        // Waiting for a bound row at position 1 means both tiers are on screen before any test
        // taps them.
        assertTrue("the options never loaded", idleUntil(() -> tiers.getAdapter() != null && tiers.findViewHolderForAdapterPosition(1) != null));
        // Balances show with an "x" prefix: 30 gems as "x30" and 100 coins as "x100".
        assertEquals("x30", ((TextView) reward.findViewById(R.id.tv_my_diamond)).getText().toString());
        assertEquals("x100", ((TextView) reward.findViewById(R.id.tv_my_coin)).getText().toString());
        return reward;
    }

    /** Opens the duration list and taps the row. */
    private void pickDuration(CreateRewardActivity reward, int row) throws Exception {
        // Tapping the duration row opens a dialog that lists the durations.
        assertTrue(reward.findViewById(R.id.ll_reward_time).performClick());
        idleUntil(() -> false, 3);
        ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // performItemClick on the list's shadow stands in for tapping the chosen row.
        shadowOf(rows).performItemClick(row);
        idleUntil(() -> false, 3);
        // Row 0 must show "1 day" and any other row "3 days", the desc values seeded in
        // openReward.
        assertEquals(row == 0 ? "1 day" : "3 days", ((TextView) reward.findViewById(R.id.tv_reward_time)).getText().toString());
    }

    private void assertToast(int message) throws InterruptedException {
        // Allows ten rounds, two seconds of looper time, for the latest toast to equal the
        // expected string, which also serves as the failure message.
        assertTrue(app.getString(message), idleUntil(() -> app.getString(message).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 10));
    }

    private String seedSerial(String title) {
        synchronized (server) {
            // newId gives a fresh store id, which becomes the serial's group_id and is returned so
            // tests can match it against the comic's row.
            String id = server.getStore().newId();
            server.getStore().list("comic_groups").add(Call.map("group_id", id, "title", title, "cover", "",
                    "author_id", user.get("user_id"), "created", "1700000000"));
            return id;
        }
    }

    /** A comic of the user just published outside any serial, as the editor hands it to the share screen. */
    private Comics seedComic(String title) {
        synchronized (server) {
            // newId is parsed as an int, so it must be numeric; the comic's id and comic_id both
            // take this value.
            int id = Integer.parseInt(server.getStore().newId());
            server.getStore().list("comics").add(Call.map("id", id, "comic_id", id, "title", title, "data_json", "app/comics/jsons/x.json",
                    "author_id", user.get("user_id"), "group_id", "0", "state", 1));
            Comics comic = new Comics();
            comic.setId(id);
            comic.setComic_id(id);
            comic.setTitle(title);
            // group_id is "0" both in the store and on the object, so the screen and the server
            // agree that the comic is outside any serial.
            comic.setGroup_id("0");
            comic.setTitle_image("app/comics/titles/x.png");
            return comic;
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Bounded by 20 seconds of wall-clock time rather than by rounds, and the condition is
        // checked before each round.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Background work posts back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            // Each round advances the main looper's clock by 200 ms, which runs the tasks due by
            // then, then sleeps 20 ms of real time so background threads can post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
