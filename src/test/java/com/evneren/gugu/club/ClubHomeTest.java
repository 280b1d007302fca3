/*
 * Drives the club screens against the stub server: the club data that login stores, the home page
 * and its retry after a refusal, the shop, daily tasks and activity boxes, activity and
 * contribution rankings, recruitment notes, and scale upgrades. setUp only registers the user.
 * Each test seeds store rows, often through myOwnClub, which also sets mate. It then calls logIn,
 * waits until SettingsManagement holds the club id, and opens screens directly or via follow.
 * Assertions read views, toasts, dialogs, and store rows, the latter only inside synchronized
 * (server).
 */
package com.evneren.gugu.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.module.club.ComicClubActiveRankingActivity;
import com.evneren.gugu.data.model.club.ClubRecruitInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.module.club.ComicClubUpdateActivity;
import com.evneren.gugu.modules.club.activity.PublishRecruimentInfoActivity;
import com.evneren.gugu.modules.club.controller.ComicClubActivityContributionActivityController;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.module.club.ComicClubShopActivity;
import com.evneren.gugu.module.club.ComicClubSignInActivity;
import com.evneren.gugu.module.club.ComicClubTaskActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The club home (Club/club_home_page, read at every log-in too) and what it opens: the shop, the day's tasks, the activity ranking and recruitment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ClubHomeTest {
    /**
     * Every stub store access in this class goes through this object while synchronized on it.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "136" prefix and eight nanoTime digits give a phone number that is unlikely to repeat in
     * the store.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me;
    /** The other member of the club of myOwnClub. */
    private Map<String, Object> mate;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "pager" + me.get("user_id"));
        }
    }

    @Test
    public void loginOutsideAnyClubLearnsTheCreationPrice() throws Exception {
        logIn();
        // With no membership rows, the login's club answer stores a creation price of "100" and
        // leaves the club id at "0".
        assertTrue(idleUntil(() -> "100".equals(SettingsManagement.user().getString("create_club_coins"))));
        assertEquals("0", SettingsManagement.getComicClubId());
    }

    @Test
    public void clubHomeShowsTheClubOfTwoMembers() throws Exception {
        String id;
        synchronized (server) {
            // The owner is member type 1 and the user type 3. Two members with allow_member_num 30
            // give "2/30", and level 2 gives "LV2".
            Map<String, Object> owner = server.getStore().newUser();
            id = server.getStore().newId();
            server.getStore().list("clubs").add(Call.map("club_id", id, "name", "Pen Pals " + id, "descp", "",
                    "logo_url", "", "level", 2, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", owner.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        logIn();
        // The club id appears only after the login's club request has been answered with this
        // membership.
        assertTrue(idleUntil(() -> id.equals(SettingsManagement.getComicClubId())));

        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("Pen Pals " + id).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertEquals("2/30", ((TextView) home.findViewById(R.id.tv_member_num)).getText().toString());
        assertEquals("LV2", ((TextView) home.findViewById(R.id.tv_level)).getText().toString());
        // not signed in today: the sign-in dot shows
        assertEquals(View.VISIBLE, home.findViewById(R.id.v_sign_in_dot).getVisibility());
    }

    @Test
    public void aClubHomeThatFailedToLoadLoadsOnTheRetry() throws Exception {
        String club = myOwnClub();
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        // The row is kept in a variable so the same row can be removed before the retry.
        Map<String, Object> ban = Call.map("user_id", me.get("user_id"), "word", "%s", "key", "banned " + club);
        synchronized (server) {
            server.getStore().list("user_bans").add(ban);
        }
        // the server refuses the home page: it offers to load again
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        View again = home.findViewById(R.id.tv_loading_again);
        assertTrue("no failure shown", idleUntil(again::isShown));
        // The club name must not show while the home page request is refused.
        assertFalse(("Own " + club).equals(text(home, R.id.tv_club_name)));

        synchronized (server) {
            server.getStore().list("user_bans").remove(ban);
        }
        // After the ban is lifted, the retry button reloads the page. The name and the "2/30"
        // count of the user and mate then show.
        assertTrue(again.performClick());
        assertTrue(idleUntil(() -> ("Own " + club).equals(text(home, R.id.tv_club_name))));
        assertEquals("2/30", text(home, R.id.tv_member_num));
        // The loading view hides once the reload has succeeded.
        assertEquals(View.GONE, home.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void shopExchangesGoodsForActivityAndRefusesWhenShort() throws Exception {
        String cheap, dear;
        synchronized (server) {
            // 150 activity: the Ink Pot costs 100 and the Gold Nib 500. After one cheap exchange,
            // 150 - 100 leaves 50.
            me.put("active", 150);
            cheap = server.getStore().newId();
            dear = server.getStore().newId();
            server.getStore().list("club_goods").add(Call.map("goods_id", cheap, "goods_name", "Ink Pot " + cheap,
                    "goods_image", "", "exchange_desc", "a pot", "active_consume", 100, "gold_consume", 0, "diamond_consume", 0));
            server.getStore().list("club_goods").add(Call.map("goods_id", dear, "goods_name", "Gold Nib " + dear,
                    "goods_image", "", "exchange_desc", "a nib", "active_consume", 500, "gold_consume", 0, "diamond_consume", 0));
        }
        String club = myOwnClub();
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("Own " + club).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_shop).performClick());
        // follow picks the shop intent out of whatever the home page has started.
        Activity shop = follow(home, ComicClubShopActivity.class);
        assertTrue(idleUntil(() -> find(shop.getWindow().getDecorView(), "Gold Nib " + dear) != null));

        // short of activity: the exchange button of the dialog stays off
        assertTrue(goodsButton(shop, "Gold Nib " + dear).performClick());
        Dialog refused = ShadowDialog.getLatestDialog();
        // With 150 against 500, the dialog's exchange button is not clickable.
        assertFalse(refused.findViewById(R.id.tv_btn).isClickable());
        refused.dismiss();

        assertTrue(goodsButton(shop, "Ink Pot " + cheap).performClick());
        Dialog convert = ShadowDialog.getLatestDialog();
        // A new dialog for the cheap goods, whose button is clickable.
        assertTrue(convert != refused && convert.findViewById(R.id.tv_btn).isClickable());
        assertTrue(convert.findViewById(R.id.tv_btn).performClick());
        assertTrue(idleUntil(() -> app.getString(R.string.activity_comic_club_shop_goods_convert_success)
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            assertEquals(50, me.get("active"));
            // One exchange row for this user.
            assertEquals(1, Call.where(server.getStore().list("club_goods_exchanges"), "user_id", me.get("user_id")).size());
        }
    }

    @Test
    public void finishedTaskAwardIsTakenOnceAndAnUnfinishedOneIsRefused() throws Exception {
        String share;
        synchronized (server) {
            // A task type unique to this test, so its row is the only one with that title.
            share = "share_" + server.getStore().newId();
            // The sign-in task and its level-1 box are seeded only once per store, so repeated
            // runs do not list the task twice.
            if (Call.where(server.getStore().list("club_tasks"), "type", "sign_in").isEmpty()) {
                server.getStore().list("club_tasks").add(Call.map("type", "sign_in", "title", "Sign in today",
                        "title_image", "", "res_type", 1, "res_value", 5, "upper_res_value", 5, "active_value", 20));
                server.getStore().list("club_task_boxes").add(Call.map("level", 1, "active_value", 20));
            }
            server.getStore().list("club_tasks").add(Call.map("type", share, "title", "Share " + share,
                    "title_image", "", "res_type", 1, "res_value", 7, "upper_res_value", 7, "active_value", 10));
        }
        String club = myOwnClub();
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        // Opening the sign-in screen signs the user in. The wait ends when the membership row has
        // a sign_day.
        Robolectric.buildActivity(ComicClubSignInActivity.class).setup();
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return !"".equals(Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id")).get(0).get("sign_day"));
            }
        }));

        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(home.findViewById(R.id.iv_task).performClick());
        Activity tasks = follow(home, ComicClubTaskActivity.class);
        String finish = app.getString(R.string.match_award_button_finish);
        // The sign-in task shows the finish label once signing in has counted. The share task
        // stays unfinished.
        assertTrue(idleUntil(() -> finish.contentEquals(taskAction(tasks, "Sign in today").getText())));
        assertEquals(app.getString(R.string.creating_unfinish), taskAction(tasks, "Share " + share).getText().toString());

        // Clicking the unfinished task must not change its label or file a claim, as checked
        // below.
        assertTrue(taskAction(tasks, "Share " + share).performClick());
        Thread.sleep(1100);
        assertTrue(taskAction(tasks, "Sign in today").performClick());
        String taken = app.getString(R.string.match_award_button_receive);
        // After the claim, the label becomes the received text and the row no longer takes clicks.
        assertTrue(idleUntil(() -> taken.contentEquals(taskAction(tasks, "Sign in today").getText())));
        assertFalse(taskAction(tasks, "Sign in today").isClickable());
        assertEquals(app.getString(R.string.creating_unfinish), taskAction(tasks, "Share " + share).getText().toString());
        synchronized (server) {
            // The sign-in task's res_value 5 lands in gems and its active_value 20 in active.
            // There is exactly one claim row.
            assertEquals(5, me.get("gems"));
            assertEquals(20, me.get("active"));
            assertEquals(1, Call.where(server.getStore().list("club_task_claims"), "user_id", me.get("user_id")).size());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // words measured as a device measures them, so the title bar shares its width as there
    public void activityRankingOrdersTheMembersTodayAndInAll() throws Exception {
        String club = myOwnClub();
        // The mate from myOwnClub plays the member whose activity is all in the past.
        Map<String, Object> lead, late = mate;
        synchronized (server) {
            me.put("nickname", "me" + club);
            late.put("nickname", "late" + club);
            lead = server.getStore().newUser();
            lead.put("nickname", "lead" + club);
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", lead.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
            // Today's date as yyyy-MM-dd in the JVM's default time zone, matching the day format
            // of claim rows.
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date());
            // Today: lead 30, me 20, late nothing, so today's podium is lead, me, late. All time:
            // late 50, lead 30, me 20.
            claim(me, today, 20);
            claim(lead, today, 30);
            claim(late, "2020-01-01", 50);
        }
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));

        Activity rank = Robolectric.buildActivity(ComicClubActiveRankingActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("lead" + club).equals(text(rank, R.id.tv_one_name))));
        assertEquals("me" + club, text(rank, R.id.tv_second_name));
        assertEquals("late" + club, text(rank, R.id.tv_third_name));
        assertEquals("30", text(rank, R.id.tv_one_active));
        // nothing earned today: no value shown
        assertEquals(View.GONE, rank.findViewById(R.id.tv_third_active).getVisibility());

        // the title action switches to the ranking of all time
        View action = ((TextActionTitleBar) rank.findViewById(R.id.titleBar)).getTextActionView();
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        // the list lies under the title bar, whose title shows beside the action
        assertTrue("the first place is not on screen", Shown.inWindow(rank.findViewById(R.id.tv_one_name)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the bar's next layout, with its title and action set
        // Looks inside the title bar only, so the same title text elsewhere does not match.
        View title = find(rank.findViewById(R.id.titleBar), rank.getString(R.string.comic_club_active_ranking_bar_title));
        assertTrue("the title is not on screen", title != null && Shown.inWindow(title));
        assertTrue("the action is not on screen", Shown.inWindow(action));
        // Tapped through Shown after both views are confirmed on screen, rather than with
        // performClick.
        Shown.tap(action);
        // The all-time order puts late first with 50, then lead with 30, then the user with 20.
        assertTrue(idleUntil(() -> ("late" + club).equals(text(rank, R.id.tv_one_name))));
        assertEquals("lead" + club, text(rank, R.id.tv_second_name));
        assertEquals("me" + club, text(rank, R.id.tv_third_name));
    }

    @Test
    public void aMemberWhoLeftIsNotLeftOnThePodium() throws Exception {
        String club = myOwnClub();
        Map<String, Object> lead;
        synchronized (server) {
            lead = server.getStore().newUser();
            lead.put("nickname", "lead" + club);
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", lead.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
            // Only the mate has activity, all of it dated in the past.
            claim(mate, "2020-01-01", 50);
        }
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity rank = Robolectric.buildActivity(ComicClubActiveRankingActivity.class).setup().get();
        // Before leaving, the third member holds the third place.
        assertTrue(idleUntil(() -> ("lead" + club).equals(text(rank, R.id.tv_third_name))));

        // the third member leaves before the ranking of all time is asked for
        synchronized (server) {
            // Removes every membership row of that user in any club.
            server.getStore().list("club_members").removeIf(m -> lead.get("user_id").equals(m.get("user_id")));
        }
        View action = ((TextActionTitleBar) rank.findViewById(R.id.titleBar)).getTextActionView();
        while (!action.hasOnClickListeners()) action = (View) action.getParent();
        assertTrue(action.performClick());
        assertTrue(idleUntil(() -> mate.get("nickname").equals(text(rank, R.id.tv_one_name))));
        // With the member gone, the third slot is cleared: no name and no tag on its icon.
        assertEquals("", text(rank, R.id.tv_third_name));
        assertNull(rank.findViewById(R.id.iv_third_icon).getTag());
    }

    @Test
    public void contributionRankingBadgesGoldSilverCopperInOrder() throws Exception {
        String club = myOwnClub();
        synchronized (server) {
            Map<String, Object> third = server.getStore().newUser();
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", third.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
            // Claims of 30, 20 and 10 set the order: the user, the mate, then the third member.
            claim(me, "2020-01-01", 30);
            claim(mate, "2020-01-01", 20);
            claim(third, "2020-01-01", 10);
        }
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ComicClubActivityContributionActivityController.open(from);
        Activity rank = follow(from, BackTitleBarContainerActivity.class);
        RecyclerView list = recycler(rank.getWindow().getDecorView());
        // The list must have four items, and position 3 must have a bound view holder, meaning it
        // is laid out. The loop checks positions 1 to 3 and leaves position 0 out.
        assertTrue("ranking never listed", idleUntil(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null));
        int[] badges = {R.drawable.ranking_gold_38, R.drawable.ranking_silver_38, R.drawable.ranking_copper_38};
        for (int place = 1; place <= 3; place++) {
            ImageView sign = list.findViewHolderForAdapterPosition(place).itemView.findViewById(R.id.imageViewSign);
            // getCreatedFromResId gives the resource the drawable was loaded from, so places 1, 2
            // and 3 must show gold, silver and copper.
            assertEquals("place " + place, badges[place - 1], shadowOf(sign.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void leaderPublishesARecruitmentNoteAndTheListHasIt() throws Exception {
        String club = myOwnClub();
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        // extra_type 1 is passed as the screen's type extra.
        Intent open = new Intent(app, PublishRecruimentInfoActivity.class).putExtra("extra_type", 1);
        ActivityController<PublishRecruimentInfoActivity> publish = Robolectric.buildActivity(PublishRecruimentInfoActivity.class, open).setup();
        assertTrue(idleUntil(() -> publish.get().findViewById(R.id.et_input) != null));
        // the first time the screen asks about review; closed here
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();

        // nothing written: nothing published
        assertTrue(publish.get().findViewById(R.id.btn_publish).performClick());
        // Runs posted work and waits 1.1 s of real time. The screen must still be open after an
        // empty publish.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1100);
        assertFalse(publish.get().isFinishing());
        ((EditText) publish.get().findViewById(R.id.et_input)).setText("Inkers wanted " + club);
        assertTrue(publish.get().findViewById(R.id.btn_publish).performClick());
        assertTrue(idleUntil(() -> publish.get().isFinishing()));
        // Success is shown as a toast and the screen finishes.
        assertEquals(app.getString(R.string.create_publish_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            assertEquals(1, Call.where(server.getStore().list("club_recruits"), "club_id", club).size());
        }

        Object[] list = new Object[1];
        // Reads page 1 through the app's club repository. The array holds the list or, on failure,
        // the error, which the cast on the next lines would then reject.
        RepositoryProvider.providerClub().getRecruitList(1, "").subscribeOn(Schedulers.io())
                .subscribe(l -> list[0] = l, e -> list[0] = e);
        assertTrue(idleUntil(() -> list[0] != null));
        ClubRecruitInfo first = ((java.util.List<ClubRecruitInfo>) list[0]).get(0);
        assertEquals("Inkers wanted " + club, first.content);
        // The note carries the club it belongs to, named "Own " plus the id.
        assertEquals("Own " + club, first.club.name);
    }

    @Test
    public void leaderUpgradesTheClubWithGemsAndIsRefusedWithoutCoins() throws Exception {
        String club = myOwnClub();
        // small falls in 40 to 89 when nanoTime is positive, and big is 100 more. This makes both
        // row texts unique to this test.
        int small = 40 + (int) (System.nanoTime() % 50), big = small + 100;
        synchronized (server) {
            // Gems 80 and coins 10. The level-2 size costs 50 of currency 1, and the level-3 size
            // costs 500 of currency 2. The assertions show currency 2 refused with 10 coins and
            // the gems going from 80 - 50 to 30.
            me.put("gems", 80);
            me.put("coins", 10);
            server.getStore().list("club_scales").add(Call.map("id", "s" + server.getStore().newId(), "club_level", 2, "member_num", small,
                    "price", 50, "currency", 1, "border_color", "#fc6970"));
            server.getStore().list("club_scales").add(Call.map("id", "s" + server.getStore().newId(), "club_level", 3, "member_num", big,
                    "price", 500, "currency", 2, "border_color", "#3a8ee6"));
        }
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("Own " + club).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        assertTrue(home.findViewById(R.id.iv_update).performClick());
        Activity update = follow(home, ComicClubUpdateActivity.class);
        // Row texts are built with the same format the screen uses, from level and member count.
        String smallRow = app.getString(R.string.comic_club_upgrade_item_member_count, 2, small);
        String bigRow = app.getString(R.string.comic_club_upgrade_item_member_count, 3, big);
        assertTrue("no sizes", idleUntil(() -> find(update.getWindow().getDecorView(), smallRow) != null
                && find(update.getWindow().getDecorView(), bigRow) != null));
        assertEquals("LV1", text(update, R.id.tv_level));

        // 500 coins with 10: refused, the club stays as it is
        assertTrue(upgradeButton(update, bigRow).performClick());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.findViewById(R.id.textViewConfirm).performClick());
        // After confirming, a different dialog replaces the question. The level stays 1 and the
        // coins stay 10.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != ask));
        synchronized (server) {
            assertEquals(1, Call.num(Call.where(server.getStore().list("clubs"), "club_id", club).get(0).get("level")));
            assertEquals(10, Call.num(me.get("coins")));
        }
        // Closes the dialog left by the refusal, so the next button click is not behind it.
        ShadowDialog.getLatestDialog().dismiss();

        Thread.sleep(1100);
        assertTrue(upgradeButton(update, smallRow).performClick());
        Dialog ask2 = ShadowDialog.getLatestDialog();
        assertTrue(ask2.findViewById(R.id.textViewConfirm).performClick());
        // A successful upgrade shows LV2, drops the size row that was bought, and shows the
        // success toast.
        assertTrue(idleUntil(() -> "LV2".equals(text(update, R.id.tv_level))));
        assertNull(find(update.getWindow().getDecorView(), smallRow));
        assertEquals(app.getString(R.string.comic_club_upgrade_tab_scale_buy_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            Map<String, Object> c = Call.where(server.getStore().list("clubs"), "club_id", club).get(0);
            assertEquals(2, Call.num(c.get("level")));
            // The club's member cap becomes the bought size, and 80 - 50 leaves 30 gems.
            assertEquals(small, Call.num(c.get("allow_member_num")));
            assertEquals(30, Call.num(me.get("gems")));
        }
    }

    /** The upgrade button in the size row with this text. */
    private static View upgradeButton(Activity update, String rowText) {
        // findViewById searches a view's own subtree. The climb therefore stops at the first
        // ancestor containing a tv_update, which is the row holding this text.
        View row = find(update.getWindow().getDecorView(), rowText);
        while (row.findViewById(R.id.tv_update) == null) row = (View) row.getParent();
        return row.findViewById(R.id.tv_update);
    }

    private void claim(Map<String, Object> u, String day, int active) {
        // The type is "rank_" plus the day, and active_value is the activity counted for that day.
        // The ranking tests build today's and all-time totals from these rows.
        server.getStore().list("club_task_claims").add(Call.map("user_id", u.get("user_id"), "type", "rank_" + day,
                "day", day, "active_value", active));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // Returns null when the screen has no view with this id.
        return v == null ? null : v.getText().toString();
    }

    private static TextView taskAction(Activity tasks, String title) {
        View row = find(tasks.getWindow().getDecorView(), title);
        // A detached, empty TextView keeps idleUntil conditions false, rather than throwing, while
        // the list is still loading.
        if (row == null) return new TextView(tasks); // not listed (yet)
        while (row.findViewById(R.id.tv_action) == null) row = (View) row.getParent();
        return row.findViewById(R.id.tv_action);
    }

    /** A club led by the user, with a second member. */
    private String myOwnClub() {
        // Makes the user the leader (type 1) of a new level-1 club with room for 30. A fresh mate
        // is added as member type 3. The mate field is overwritten on each call, and the club id
        // is returned.
        synchronized (server) {
            String id = server.getStore().newId();
            mate = server.getStore().newUser();
            mate.put("nickname", "mate" + id);
            server.getStore().list("clubs").add(Call.map("club_id", id, "name", "Own " + id, "descp", "",
                    "logo_url", "", "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", me.get("user_id"),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", mate.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
            return id;
        }
    }

    /** The exchange button in the shop row of these goods. */
    private static View goodsButton(Activity shop, String goodsName) {
        View row = find(shop.getWindow().getDecorView(), goodsName);
        while (row.findViewById(R.id.tv_btn) == null) row = (View) row.getParent();
        return row.findViewById(R.id.tv_btn);
    }

    /**
     * Consumes started intents in order, skipping any for other activities. It asserts that one
     * targets expected and builds that activity from it.
     */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !expected.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Depth-first search that returns the first RecyclerView under v, or null.
     */
    private static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void logIn() throws Exception {
        Object[] login = new Object[1];
        // The result slot holds the profile or the error, whichever arrives first, and stays null
        // until then.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    /**
     * Each round advances the main looper 200 ms and sleeps 20 ms real, for at most 20 seconds of
     * wall-clock time. It returns false on timeout.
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

    /** A box of the day's activity that the member reached opens once with its reward; one not reached, or opened, is refused. */
    @Test
    public void reachedActivityBoxOpensOnceWithItsReward() throws Exception {
        int level, far;
        String club = myOwnClub();
        synchronized (server) {
            // newId must parse as an int here. A fresh level keeps these boxes apart from boxes
            // seeded by other tests, such as level 1.
            level = Integer.parseInt(server.getStore().newId());
            far = level + 1;
            // Today's 40 activity reaches the box needing 37, whose reward is 4 of res_type 1. The
            // box needing 100000 stays out of reach.
            server.getStore().list("club_task_boxes").add(Call.map("level", level, "active_value", 37, "res_type", 1, "res_value", 4));
            server.getStore().list("club_task_boxes").add(Call.map("level", far, "active_value", 100000, "res_type", 2, "res_value", 9));
            claim(me, new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date()), 40);
        }
        logIn();
        assertTrue(idleUntil(() -> club.equals(SettingsManagement.getComicClubId())));
        Activity tasks = Robolectric.buildActivity(ComicClubTaskActivity.class).setup().get();
        // The reached box is found by its "37" threshold text, then the climb goes up to the view
        // holding iv_box.
        assertTrue("no box", idleUntil(() -> find(tasks.getWindow().getDecorView(), "37") != null));
        View box = find(tasks.getWindow().getDecorView(), "37");
        while (box.findViewById(R.id.iv_box) == null) box = (View) box.getParent();
        assertTrue(box.findViewById(R.id.iv_box).performClick());
        assertTrue("no reward", idleUntil(() -> {
            synchronized (server) {
                // Call.num reads the balance whatever numeric type the stub stored it as.
                return Call.num(me.get("gems")) == 4;
            }
        }));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // The repeat open of the reached box and the open of the unreached box are both refused
        // with these codes. The checks below show no second reward and a single box claim.
        assertEquals("error_1106", lottery(level));
        assertEquals("error_4602", lottery(far));
        synchronized (server) {
            assertEquals(4, me.get("gems"));
            assertEquals(1, Call.where(server.getStore().list("club_task_box_claims"), "user_id", me.get("user_id")).size());
        }
    }

    /** Opens a box through the app's club repository: "ok" or the back end's error code. */
    private String lottery(int level) throws Exception {
        Object[] out = new Object[1];
        // Without subscribeOn, the call runs on whatever thread the repository chooses. An
        // ApiException yields its code, and any other error is stringified as is.
        RepositoryProvider.providerClub().getClubTaskLottery(level)
                .subscribe(o -> out[0] = "ok", e -> out[0] = e instanceof com.evneren.lib.core.exception.ApiException
                        ? ((com.evneren.lib.core.exception.ApiException) e).getCode() : e);
        assertTrue(idleUntil(() -> out[0] != null));
        return String.valueOf(out[0]);
    }
}
