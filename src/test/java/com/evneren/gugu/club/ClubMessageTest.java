/*
 * Exercises the club screens under Robolectric against a stub server whose in-memory store the
 * tests seed, then checks both what the screens show and what the store holds. The screens covered
 * are the message list, gift boxes, the welfare shop, honours, a magazine's pages and its
 * instalment editor. setUp registers a fresh user by phone, creates a club led by a second user
 * with the new user as an ordinary member, logs in through the account repository and waits until
 * the app knows the club. Tests change the store inside synchronized(server) blocks, build
 * activities with Robolectric, find views by their shown text and tap them, and follow each
 * started intent with next(). Waiting goes through idleUntil, which alternates short real sleeps
 * with advancing the main looper, because server answers arrive off the main thread.
 */
package com.evneren.gugu.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.club.activity.ClubShopActivity;
import com.evneren.gugu.modules.club.activity.ComicClubAddMagazineActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMagazineVolReadActivity;
import com.evneren.gugu.modules.club.activity.ComicClubSerialsDragActivity;
import com.evneren.gugu.modules.club.activity.MagazineFollowListActivity;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.club.activity.ComicClubMsgActivity;
import com.evneren.gugu.modules.club.activity.GiftBoxActivity;
import com.evneren.gugu.modules.club.activity.MagazineActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageAddComicUserListActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageMgrActivity;
import com.evneren.gugu.modules.club.activity.MagazineUserComicGroupListActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.module.club.ComicClubMainActivity;
import com.evneren.gugu.modules.club.controller.ComicClubMsgActivityController;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The club's message list: the gift box a message opens and the welfare shop that gives it, the honours and the magazine one opens; the magazine's editor page, its instalments, followers and reading. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class ClubMessageTest {
    /**
     * The stub server the app talks to; its store is seeded and inspected here inside
     * synchronized(server) blocks.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit number, "136" then the nanosecond clock modulo 10^8 zero-padded to eight digits;
     * for example, a remainder of 4217 gives "13600004217". A fresh number per run keeps the
     * registration from meeting an earlier user with the same phone.
     */
    private final String phone = String.format("136%08d", System.nanoTime() % 100_000_000L);
    /**
     * The registered user's store record; tests set nickname, coins and gems on it and read coins
     * back to see what the server gave or took.
     */
    private Map<String, Object> me;
    /**
     * The id of the club seeded in setUp, also appended to names and titles so that every seeded
     * text is unique to this test run.
     */
    private String clubId;
    /**
     * The user id of the club's leader (member_type_id 1 in setUp), who sends the seeded notices
     * and owns the "Sea tale" serials.
     */
    private Object leaderId;

    /**
     * Runs before every test, and ends only once the app is logged in and its stored club id
     * equals the seeded club.
     */
    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so that no screen stops at a
        // permission prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The start screen must hand off to another activity before login is attempted; idleUntil
        // gives it up to 20 seconds.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        // The seeding is done under one lock so that the club, its leader and both memberships
        // appear to the server together.
        synchronized (server) {
            // register() takes the new user record, the phone and password, and its result is kept
            // as me; the 10 coins it starts with are the base figure the gift tests add their
            // share to.
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "reader" + me.get("user_id"));
            me.put("coins", 10);
            Map<String, Object> leader = server.getStore().newUser();
            leader.put("nickname", "boss" + leader.get("user_id"));
            leaderId = leader.get("user_id");
            clubId = server.getStore().newId();
            // allow_apply 1 and no_audit 1 are seeded with the club; member_type_id 1 marks the
            // leader and 3 a plain member, the same codes magazineOfTwoInstalments documents.
            server.getStore().list("clubs").add(Call.map("club_id", clubId, "name", "Gift Club " + clubId, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 1, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", leaderId,
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", clubId, "user_id", me.get("user_id"),
                    "member_type_id", 3, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
        // A one-slot array, because the lambdas below can only write to an effectively final
        // local; it ends up holding either the profile or the error.
        Object[] login = new Object[1];
        // The login runs on the io scheduler so the main looper stays free for idleUntil to drive.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // On failure the message is the stored error or profile, which shows why the login did not
        // take.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
        // Fails the setup if, within 20 seconds, the app's stored club id has not become the
        // seeded club.
        assertTrue("club not known", idleUntil(() -> clubId.equals(SettingsManagement.getComicClubId())));
    }

    /**
     * A 100-coin box split in 2 parts: opening it gives 50, taking me from 10 to 60 coins, with
     * one draw recorded under the box's index.
     */
    @Test
    public void giftBoxFromTheListIsOpenedOnceForAShare() throws Exception {
        // 3600 seconds left, so the box is still open for the whole test.
        String box = giftBox(100, 2, 3600);
        // Type 3 with target type 0 and no target is a plain notice; its text must appear beside
        // the gift message.
        notice(3, 0, "", "meeting tonight " + clubId);

        Activity list = openMessages();
        // the leader's messages are shown as the president's
        String meeting = app.getString(R.string.gift_msg_by_user, app.getString(R.string.president), "meeting tonight " + clubId);
        // Both the leader's notice and the unopened box's label must be on screen before the box
        // is tapped.
        assertTrue("no messages", idleUntil(() -> shows(list, meeting)
                && shows(list, app.getString(R.string.click_to_open))));
        assertTrue(click(find(list.getWindow().getDecorView(), app.getString(R.string.click_to_open))));
        // The tap must start the gift box screen, carrying the box's transaction index as
        // extra_data.
        Intent intent = next(list, GiftBoxActivity.class);
        assertEquals(box, intent.getStringExtra("extra_data"));

        // The box screen is built from the very intent the list started, so it opens the same box.
        Activity gift = Robolectric.buildActivity(GiftBoxActivity.class, intent).setup().get();
        TextView count = gift.findViewById(R.id.tv_gift_count);
        // the opening box stays up at least 2 s of the wall clock, and other threads can move the looper's clock
        // ahead of it: let 2 s of wall clock pass before the looper runs the answer or the box's timer
        Thread.sleep(2100);
        // 40 rounds with 250 ms of real sleep each wait up to about ten seconds for the count to
        // read 50, which is 100 split in 2.
        assertTrue("no share shown", idleUntil(() -> "50".contentEquals(count.getText()), 40, 250));
        assertEquals(app.getString(R.string.congratulation_get_gift), ((TextView) gift.findViewById(R.id.tv_msg)).getText().toString());
        assertTrue("the share is off the window", Shown.inWindow(count) && Shown.inWindow(gift.findViewById(R.id.tv_msg)));
        // RESULT_OK is the result the box screen sets after a successful draw.
        assertEquals(Activity.RESULT_OK, shadowOf(gift).getResultCode());
        synchronized (server) {
            // 10 starting coins plus a share of 50.
            assertEquals(60, me.get("coins"));
            // Exactly one draw record under this transaction index: the share is taken once, not
            // once per screen.
            assertEquals(1, Call.where(server.getStore().list("club_reward_draws"), "transaction_index", box).size());
        }

        // the list now shows it opened
        Activity list2 = openMessages();
        assertTrue(idleUntil(() -> shows(list2, app.getString(R.string.have_open))));
    }

    /**
     * A box whose end time passed a minute ago: the list marks it timed out and opening it gives
     * nothing.
     */
    @Test
    public void anExpiredGiftBoxGivesNothing() throws Exception {
        // secondsLeft of -60 puts end_time one minute before now in epoch seconds.
        giftBox(100, 2, -60);
        Activity list = openMessages();
        assertTrue(idleUntil(() -> shows(list, app.getString(R.string.gift_time_out))));
        assertTrue(click(find(list.getWindow().getDecorView(), app.getString(R.string.gift_time_out))));
        Intent intent = next(list, GiftBoxActivity.class);
        // getBooleanExtra returns the default of true only when the extra is absent, so false here
        // proves the list set extra_is_first to false for an expired box.
        assertEquals(false, intent.getBooleanExtra("extra_is_first", true));

        Activity gift = Robolectric.buildActivity(GiftBoxActivity.class, intent).setup().get();
        // The screen's message must equal this literal text, and the count below must stay at "0".
        assertTrue(idleUntil(() -> "已过期，未获得金币".contentEquals(((TextView) gift.findViewById(R.id.tv_msg)).getText())));
        assertEquals("0", ((TextView) gift.findViewById(R.id.tv_gift_count)).getText().toString());
        synchronized (server) {
            // Unchanged from the 10 coins given in setUp.
            assertEquals(10, me.get("coins"));
        }
    }

    /**
     * As an administrator (type 2) with 50 coins and no gems: the 5-gem chest is refused, the
     * 30-coin chest is bought, and its 100 coins in 2 parts reach the club's messages as a box
     * worth 50.
     */
    @Test
    public void anAdministratorBuysAGiftBoxInTheWelfareShopAndDrawsAShare() throws Exception {
        String tag = clubId;
        synchronized (server) {
            // Promotes me from member to administrator in the club.
            Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id")).get(0).put("member_type_id", 2);
            me.put("coins", 50);
            me.put("gems", 0);
            // The coin chest costs 30 gold and yields reward_type 1, 100 coins in 2 parts; the gem
            // chest costs 5 diamonds and yields reward_type 2, 20 in 4 parts.
            server.getStore().list("club_welfare").add(Call.map("goods_id", "coin" + tag, "goods_name", "Coin chest " + tag,
                    "goods_desc", "coins for the club", "goods_image", "", "gold_consume", 30, "reward_type", 1,
                    "reward_total", 100, "reward_parts", 2, "hours", 24));
            server.getStore().list("club_welfare").add(Call.map("goods_id", "gem" + tag, "goods_name", "Gem chest " + tag,
                    "goods_desc", "gems for the club", "goods_image", "", "diamond_consume", 5, "reward_type", 2,
                    "reward_total", 20, "reward_parts", 4, "hours", 24));
        }
        // A bare activity serves only as the launcher whose startActivity call next() then reads.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ClubShopActivity.open(from, clubId);
        Activity shop = Robolectric.buildActivity(ClubShopActivity.class, next(from, ClubShopActivity.class)).setup().get();
        assertTrue("no goods", idleUntil(() -> shows(shop, "Coin chest " + tag) && shows(shop, "Gem chest " + tag)));

        // with no gems the gem chest is refused, and nothing is given
        android.app.Dialog buying = buy(shop, "Gem chest " + tag);
        // A second dialog, distinct from the purchase one and showing, is the shortage notice.
        assertTrue("no shortage shown", idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != buying
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        synchronized (server) {
            assertEquals(0, me.get("gems"));
            // The refused purchase leaves the gem count at 0 and records no club transaction.
            assertTrue(Call.where(server.getStore().list("club_transactions"), "club_id", clubId).isEmpty());
        }

        // More than a second of real time passes before the second purchase; the instalment test
        // pauses the same way before its finish tap.
        Thread.sleep(1100);
        buy(shop, "Coin chest " + tag);
        // After a successful purchase the row shows the bought-today label.
        assertTrue("not bought", idleUntil(() -> shows(shop, app.getString(R.string.spcloud_has_buy_today))));
        synchronized (server) {
            // 50 coins less the chest's price of 30.
            assertEquals(20, me.get("coins"));
        }
        // the purchase is in the shop's buy record
        assertTrue(click(find(shop.getWindow().getDecorView(), app.getString(R.string.club_shop_buy_record))));
        // The buy record opens inside the back-title-bar container activity, which must list the
        // goods and the buyer's nickname.
        Activity record = Robolectric.buildActivity(BackTitleBarContainerActivity.class, next(shop, BackTitleBarContainerActivity.class)).setup().get();
        assertTrue("no buy record", idleUntil(() -> shows(record, "Coin chest " + tag) && shows(record, (String) me.get("nickname"))));

        // the box is in the club's messages, named as an administrator's, and a share of it is drawn
        // (the welfare shop has no entry from the start: its only opener is in the unused DailyComicClubHasJoinedFragment)
        Activity list = openMessages();
        // Names the sender as an administrator, unlike the first test where the leader's messages
        // are shown as the president's.
        String message = app.getString(R.string.gift_msg_by_user, app.getString(R.string.administrator), "Coin chest " + tag);
        assertTrue("no gift box", idleUntil(() -> shows(list, message) && shows(list, app.getString(R.string.click_to_open))));
        assertTrue(click(find(list.getWindow().getDecorView(), app.getString(R.string.click_to_open))));
        Activity gift = Robolectric.buildActivity(GiftBoxActivity.class, next(list, GiftBoxActivity.class)).setup().get();
        TextView count = gift.findViewById(R.id.tv_gift_count);
        // 100 coins in 2 parts gives 50.
        assertTrue("no share shown", idleUntil(() -> "50".contentEquals(count.getText()), 40, 250));
        synchronized (server) {
            // 20 left after the purchase plus the 50 share.
            assertEquals(70, me.get("coins"));
        }
    }

    /**
     * After a purchase, a tap on the same goods row must not bring the buy dialog back.
     */
    @Test
    public void goodsBoughtTodayAreNotOfferedAgain() throws Exception {
        // The club id doubles as a suffix for the goods id and name, keeping them apart from goods
        // seeded by other tests.
        String tag = clubId;
        synchronized (server) {
            Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id")).get(0).put("member_type_id", 2);
            me.put("coins", 50);
            server.getStore().list("club_welfare").add(Call.map("goods_id", "coin" + tag, "goods_name", "Coin chest " + tag,
                    "goods_desc", "coins for the club", "goods_image", "", "gold_consume", 30, "reward_type", 1,
                    "reward_total", 100, "reward_parts", 2, "hours", 24));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ClubShopActivity.open(from, clubId);
        Activity shop = Robolectric.buildActivity(ClubShopActivity.class, next(from, ClubShopActivity.class)).setup().get();
        assertTrue("no goods", idleUntil(() -> shows(shop, "Coin chest " + tag)));
        // The first purchase, confirmed through the buy dialog.
        android.app.Dialog buying = buy(shop, "Coin chest " + tag);
        assertTrue("not bought", idleUntil(() -> shows(shop, app.getString(R.string.spcloud_has_buy_today))));

        // the row now shows the goods as bought today, and a tap on it offers no second purchase
        assertTrue(click(find(shop.getWindow().getDecorView(), "Coin chest " + tag)));
        // Runs everything the second tap posted before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(buying.isShowing());
    }

    /** Taps the welfare goods row showing this name, then the buy dialog's confirm button. */
    private android.app.Dialog buy(Activity shop, String goods) {
        // Fails at once if no row with this name is visible or none of its ancestors can take a
        // click.
        assertTrue(click(find(shop.getWindow().getDecorView(), goods)));
        // The dialog the row tap just opened is taken as the latest one.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // textViewConfirm is the dialog's buy button.
        assertTrue(dialog.findViewById(R.id.textViewConfirm).performClick());
        // Returned so that callers can compare it with whatever dialog shows later.
        return dialog;
    }

    /**
     * A type-1 honour with sp_type 2 names a magazine; its dialog's action opens MagazineActivity
     * on that magazine, and the follow button stores one subscription for me.
     */
    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough for the magazine's header and its six rows
    public void aMagazineHonourOpensTheMagazineWithItsInstalmentsAndIsSubscribed() throws Exception {
        String mag, tag = clubId;
        synchronized (server) {
            // The magazine id, plus two serials: "Sea tale" owned by the leader and "Hill tale"
            // owned by me.
            mag = server.getStore().newId();
            String sea = server.getStore().newId(), hill = server.getStore().newId();
            server.getStore().list("comic_groups").add(Call.map("group_id", sea, "user_id", leaderId, "name", "Sea tale " + tag, "title_image", ""));
            server.getStore().list("comic_groups").add(Call.map("group_id", hill, "user_id", me.get("user_id"), "name", "Hill tale " + tag, "title_image", ""));
            server.getStore().list("magazines").add(Call.map("magazine_id", mag, "club_id", clubId, "title", "Tide Weekly " + tag,
                    "title_image", "", "desc", "stories of the coast"));
            // VOL.1 holds only the sea serial; VOL.2 holds both, so the newest instalment is the
            // one with two serials.
            server.getStore().list("magazine_instalments").add(Call.map("instalments_id", server.getStore().newId(), "magazine_id", mag,
                    "num", 1, "title", "Spring issue " + tag, "title_image", "", "views", 7, "like", 3, "group_ids", List.of(sea)));
            server.getStore().list("magazine_instalments").add(Call.map("instalments_id", server.getStore().newId(), "magazine_id", mag,
                    "num", 2, "title", "Summer issue " + tag, "title_image", "", "views", 0, "like", 0, "group_ids", List.of(sea, hill)));
            // has_new 0, so this honour starts out already seen.
            server.getStore().list("club_honors").add(Call.map("club_id", clubId, "type", 1, "sp_type", 2, "magazine_id", mag,
                    "magazine_name", "Tide Weekly " + tag, "content", "the magazine of the month", "has_new", 0));
        }
        Activity list = openMessages();
        // The honour's card title is the magazine name passed through the format_book string.
        String honour = app.getString(R.string.format_book, "Tide Weekly " + tag);
        assertTrue("no honour", idleUntil(() -> shows(list, honour)));
        View card = find(list.getWindow().getDecorView(), honour);
        while (card.findViewById(R.id.rl_honor_type) == null) card = (View) card.getParent();
        assertTrue(card.findViewById(R.id.rl_honor_type).performClick());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The honour's dialog offers read_magazine as its action.
        assertEquals(app.getString(R.string.read_magazine), ((TextView) dialog.findViewById(R.id.tv_action)).getText().toString());
        assertTrue(dialog.findViewById(R.id.tv_action).performClick());
        Intent intent = next(list, MagazineActivity.class);
        // The magazine screen is opened with the magazine's id in extra_magazine_id.
        assertEquals(mag, intent.getStringExtra("extra_magazine_id"));

        Activity page = Robolectric.buildActivity(MagazineActivity.class, intent).setup().get();
        // the newest instalment with its two serials, then the earlier one
        assertTrue("no instalments", idleUntil(() -> shows(page, "VOL.2  Summer issue " + tag) && shows(page, "Sea tale " + tag)
                && shows(page, "Hill tale " + tag) && shows(page, "Spring issue " + tag)));
        // Hill tale is mine, so my nickname appears in its author line.
        assertTrue(shows(page, app.getString(R.string.comic_club_add_magazine_serial_author, me.get("nickname"))));
        assertTrue(shows(page, "Tide Weekly " + tag));

        assertTrue(page.findViewById(R.id.tv_read_follow).performClick());
        // Polls the store until exactly one subscription links me to this magazine.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Call.where(Call.where(server.getStore().list("magazine_subscribes"), "magazine_id", mag), "user_id", me.get("user_id")).size() == 1;
            }
        }));
    }

    /** A gift box of coins the leader sends to the club, with its message; answers its transaction index. */
    private String giftBox(int total, int parts, int secondsLeft) {
        // The reward and its notice are added under one lock, so the server never lists one
        // without the other.
        synchronized (server) {
            String index = server.getStore().newId();
            // end_time is in epoch seconds: for example, secondsLeft 3600 gives now/1000 + 3600,
            // one hour ahead.
            server.getStore().list("club_rewards").add(Call.map("club_id", clubId, "transaction_index", index, "reward_type", 1,
                    "total", total, "parts", parts, "end_time", System.currentTimeMillis() / 1000 + secondsLeft));
            // Type 2 with target type 5 links the notice to this transaction index, which the list
            // passes on as extra_data when the box is opened.
            notice(2, 5, index, "coins for all");
            return index;
        }
    }

    /**
     * A notice from the leader (user_type 1) to the club; type and target say what it points at,
     * as giftBox's type 2 and target 5 point at a box.
     */
    private void notice(int type, int targetType, String target, String content) {
        synchronized (server) {
            server.getStore().list("club_notices").add(Call.map("club_id", clubId, "type", type, "target_type", targetType,
                    "target_id", target, "user_id", leaderId, "user_type", 1, "content", content, "mtime", "just now", "dispose", ""));
        }
    }

    /** The message list, opened as the club home's message button opens it. */
    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough for the editor's two serial rows
    public void theLeaderRenamesAnInstalmentAndTakesASerialOutOfIt() throws Exception {
        String mag, issue, tag = clubId;
        synchronized (server) {
            for (Map<String, Object> m : Call.where(server.getStore().list("club_members"), "club_id", clubId)) {
                m.put("member_type_id", me.get("user_id").equals(m.get("user_id")) ? 1 : 3);
            }
            mag = server.getStore().newId();
            issue = server.getStore().newId();
            // Ids for the sea serial, the hill serial and the "Coast" tag; all three are attached
            // to the one instalment below.
            String sea = server.getStore().newId(), hill = server.getStore().newId(), coast = server.getStore().newId();
            server.getStore().list("tags").add(Call.map("tag_id", coast, "tag_name", "Coast " + tag));
            server.getStore().list("comic_groups").add(Call.map("group_id", sea, "user_id", leaderId, "name", "Sea tale " + tag, "title_image", ""));
            server.getStore().list("comic_groups").add(Call.map("group_id", hill, "user_id", me.get("user_id"), "name", "Hill tale " + tag, "title_image", ""));
            server.getStore().list("magazines").add(Call.map("magazine_id", mag, "club_id", clubId, "title", "Tide Weekly " + tag,
                    "title_image", "", "desc", ""));
            // The cover path and the tag are given here so the test can check they survive the
            // rename.
            server.getStore().list("magazine_instalments").add(Call.map("instalments_id", issue, "magazine_id", mag, "num", 1,
                    "title", "Spring", "title_image", "cover/spring.png", "views", 0, "like", 0, "group_ids", List.of(sea, hill),
                    "tag_ids", List.of(coast)));
        }
        // my club's home tells the app that I lead the club
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        // The app learns my part in the club by loading this screen; the wait ends once the club's
        // name is shown.
        assertTrue(idleUntil(() -> ("Gift Club " + clubId).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        // The instalment id is passed as an int, so the store's ids must parse as decimal integers
        // or parseInt throws.
        MagazineStageMgrActivity.editMagazineStage(home, mag, Integer.parseInt(issue));
        Activity stage = Robolectric.buildActivity(MagazineStageMgrActivity.class, next(home, MagazineStageMgrActivity.class)).setup().get();
        assertTrue("not loaded", idleUntil(() -> shows(stage, "Sea tale " + tag) && shows(stage, "Hill tale " + tag)
                && shows(stage, "Spring") && shows(stage, "Coast " + tag)));

        // a new title, from the title editor
        assertTrue(stage.findViewById(R.id.tv_stage_theme).performClick());
        // The title tap starts a text editor; its result is handed straight back, carrying the new
        // title in result_text.
        Intent edit = shadowOf(stage).getNextStartedActivity();
        shadowOf(stage).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result_text", "Autumn"));
        // Waits for the new title to reach the store.
        assertTrue("not renamed", idleUntil(() -> "Autumn".equals(instalment(issue).get("title"))));
        synchronized (server) {
            // The cover path is unchanged and the one tag is still there, so the rename sends the
            // instalment's other fields along.
            assertEquals("cover/spring.png", instalment(issue).get("title_image"));
            assertEquals(1, ((List<?>) instalment(issue).get("tag_ids")).size());
        }

        // the hill tale taken out, after a confirmation
        View hillRow = find(stage.getWindow().getDecorView(), "Hill tale " + tag);
        while (hillRow.findViewById(R.id.comic_club_magazine_serial_ban) == null) hillRow = (View) hillRow.getParent();
        assertTrue(hillRow.findViewById(R.id.comic_club_magazine_serial_ban).performClick());
        assertTrue(idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        // The dialog's confirm button carries the same text as the remove action.
        assertTrue(click(find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.comic_club_add_magazine_serial_ban))));
        // Waits until the hill row is gone, then checks that the store keeps one group and that
        // Sea tale still shows.
        assertTrue("not taken out", idleUntil(() -> !shows(stage, "Hill tale " + tag)));
        synchronized (server) {
            assertEquals(1, ((List<?>) instalment(issue).get("group_ids")).size());
        }
        assertTrue(shows(stage, "Sea tale " + tag));
    }

    /** The instalment editor's sort page: a serial dragged down and confirmed; readers see the new order. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void theLeaderDragsTheInstalmentsSerialsIntoANewOrderThatReadersSee() throws Exception {
        // Me as leader (type 1) with a magazine that is not applied for featuring (state 0).
        String mag = magazineOfTwoInstalments(1, 0);
        // The instalment numbered 1 ("Spring"), whose group_ids are [sea, hill] before the drag.
        Map<String, Object> spring = Call.where(Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag), "num", 1).get(0);
        Activity drag = openSort(mag, spring);
        // Moving row 0 onto row 1 swaps them, giving [hill, sea].
        drag(drag, 0, 1);
        // The title bar's text action saves the order; the screen finishes only once the server
        // has accepted it.
        assertTrue(click(((TextActionTitleBarView) drag.findViewById(R.id.title_bar)).getTextActionView()));
        assertTrue("not saved", idleUntil(drag::isFinishing));
        synchronized (server) {
            List<?> order = (List<?>) spring.get("group_ids");
            // The first group in the stored order must now be Hill tale, with both groups still
            // present.
            assertEquals("Hill tale " + clubId, Call.where(server.getStore().list("comic_groups"), "group_id", order.get(0)).get(0).get("name"));
            assertEquals(2, order.size());
        }

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The reading screen takes the instalment id as an int.
        ComicClubMagazineVolReadActivity.open(from, Integer.parseInt(String.valueOf(spring.get("instalments_id"))));
        Activity vol = Robolectric.buildActivity(ComicClubMagazineVolReadActivity.class, next(from, ComicClubMagazineVolReadActivity.class)).setup().get();
        assertTrue("no serials", idleUntil(() -> shows(vol, "Sea tale " + clubId) && shows(vol, "Hill tale " + clubId)));
        List<String> texts = texts(vol.getWindow().getDecorView(), new ArrayList<>());
        // Because texts() collects in layout order, Hill tale must come before Sea tale on the
        // reading page.
        assertTrue(texts.toString(), texts.indexOf("Hill tale " + clubId) < texts.indexOf("Sea tale " + clubId));
    }

    /** A leader who has stepped down meanwhile: the server refuses the new order and the sort page stays open. */
    @Test
    @Config(qualifiers = "h1600dp")
    public void aSortByOneNoLongerLeadingIsRefused() throws Exception {
        String mag = magazineOfTwoInstalments(1, 0);
        Map<String, Object> spring = Call.where(Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag), "num", 1).get(0);
        Activity drag = openSort(mag, spring);
        synchronized (server) {
            // Sets me to administrator (type 2) while the sort page is still open.
            Call.where(Call.where(server.getStore().list("club_members"), "club_id", clubId), "user_id", me.get("user_id")).get(0).put("member_type_id", 2);
        }
        // Moving row 1 onto row 0 would put Hill tale first if it were saved.
        drag(drag, 1, 0);
        assertTrue(click(((TextActionTitleBarView) drag.findViewById(R.id.title_bar)).getTextActionView()));
        // The server's refusal text reaches the screen as a toast, matched word for word.
        assertTrue("no answer", idleUntil(() -> "only the club's leader edits its magazine".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(drag.isFinishing());
        synchronized (server) {
            // The stored order still starts with Sea tale, as seeded.
            assertEquals("Sea tale " + clubId, Call.where(server.getStore().list("comic_groups"), "group_id",
                    ((List<?>) spring.get("group_ids")).get(0)).get(0).get("name"));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough for the editor's rows
    public void theLeaderAddsAnInstalmentWithACoverATagAndTwoSerialsOfTwoMembers() throws Exception {
        String mag, dune, tag = clubId;
        synchronized (server) {
            // Makes me the only leader, as in the rename test.
            for (Map<String, Object> m : Call.where(server.getStore().list("club_members"), "club_id", clubId)) {
                m.put("member_type_id", me.get("user_id").equals(m.get("user_id")) ? 1 : 3);
            }
            mag = server.getStore().newId();
            dune = server.getStore().newId();
            // The "Dune" tag id is kept for the final check; the two serials get ids that are
            // never needed again.
            server.getStore().list("tags").add(Call.map("tag_id", dune, "tag_name", "Dune " + tag));
            server.getStore().list("comic_groups").add(Call.map("group_id", server.getStore().newId(), "user_id", leaderId, "name", "Sea tale " + tag, "title_image", ""));
            server.getStore().list("comic_groups").add(Call.map("group_id", server.getStore().newId(), "user_id", me.get("user_id"), "name", "Hill tale " + tag, "title_image", ""));
            server.getStore().list("magazines").add(Call.map("magazine_id", mag, "club_id", clubId, "title", "Tide Weekly " + tag,
                    "title_image", "", "desc", ""));
        }
        // my club's home tells the app that I lead the club; the magazine's editor page adds an instalment
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        // This wait and the ones after it use the round-count form: 1000 rounds of a 20 ms sleep
        // and 200 ms of looper time.
        assertTrue(idleUntil(() -> ("Gift Club " + clubId).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText()), 1000));
        MagazineActivity.openEdit(home, mag);
        // The controller is kept so that the page can be paused and resumed at the end to make it
        // reload.
        org.robolectric.android.controller.ActivityController<MagazineActivity> pageCtl =
                Robolectric.buildActivity(MagazineActivity.class, next(home, MagazineActivity.class)).setup();
        MagazineActivity page = pageCtl.get();
        assertTrue("no magazine", idleUntil(() -> shows(page, "Tide Weekly " + tag), 1000));
        // The add area on the editor page opens an empty instalment editor.
        assertTrue(page.findViewById(R.id.comic_club_magazine_add_layout).performClick());
        Activity stage = Robolectric.buildActivity(MagazineStageMgrActivity.class, next(page, MagazineStageMgrActivity.class)).setup().get();

        // without a title nothing is sent
        assertTrue(stage.findViewById(R.id.btn_finish).performClick());
        // Finishing without a title shows this toast and sends nothing, as the empty instalment
        // list below confirms.
        assertTrue(idleUntil(() -> app.getString(R.string.error_magazine_create_stage_without_theme).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag).isEmpty());
        }

        // Discards any intent still queued on the editor, so the next read returns the one the
        // title tap starts.
        shadowOf(stage).getNextStartedActivity();
        assertTrue(stage.findViewById(R.id.tv_stage_theme).performClick());
        Intent edit = shadowOf(stage).getNextStartedActivity();
        shadowOf(stage).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("result_text", "Dunes"));
        assertTrue(shows(stage, "Dunes"));

        // the cover: picked, cropped and uploaded to the file host
        assertTrue(stage.findViewById(R.id.add).performClick());
        // The add button starts the image picker; its result is built by hand below.
        Intent picker = shadowOf(stage).getNextStartedActivity();
        // A fresh 40x40 PNG in the cache directory stands in for the picked photo, with the
        // nanosecond clock keeping the name unique.
        File photo = new File(app.getCacheDir(), "stage" + System.nanoTime() + ".png");
        png(photo);
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>(List.of(item));
        // 1004 is the result code the editor accepts from the picker, with the chosen images in
        // extra_result_items.
        shadowOf(stage).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
        Intent crop = shadowOf(stage).getNextStartedActivity();
        // The crop screen is told where to write its output; a PNG is written there and the same
        // Uri is handed back with RESULT_OK.
        Uri out = crop.getParcelableExtra("com.evneren.gugu.crop.OutputUri");
        png(new File(out.getPath()));
        shadowOf(stage).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.evneren.gugu.crop.OutputUri", out));
        // The add button is hidden once a cover is in place.
        assertTrue("cover not shown", idleUntil(() -> !stage.findViewById(R.id.add).isShown(), 1000));

        // a tag from the tag dialog
        assertTrue(stage.findViewById(R.id.label_layout).performClick());
        android.app.Dialog tags = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The tag dialog's grid fills from the server, so the code waits until it has at least one
        // item.
        android.support.v7.widget.RecyclerView grid = tags.findViewById(R.id.recycler_view);
        assertTrue("no tags", idleUntil(() -> grid.getAdapter().getItemCount() > 0, 1000));
        // Scrolls to the end, so that the seeded tag's row is bound and shown before find() looks
        // for it.
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        assertTrue(idleUntil(() -> find(grid, "Dune " + tag) != null, 1000));
        assertTrue(click(find(grid, "Dune " + tag)));
        // Closes the tag dialog; the chosen tag must then show on the editor.
        assertTrue(tags.findViewById(R.id.tag_cancel).performClick());
        assertTrue(idleUntil(() -> shows(stage, "Dune " + tag), 1000));

        // two serials, one of each member's
        assertTrue(stage.findViewById(R.id.tv_add_comic_strip).performClick());
        // Opens the member list the serials are chosen from.
        Intent toUsers = next(stage, MagazineStageAddComicUserListActivity.class);
        // the extras cross to the other screen as a copy, as they do between activities on a device
        Activity users = Robolectric.buildActivity(MagazineStageAddComicUserListActivity.class, parcelled(toUsers)).setup().get();
        // One serial per member: Hill tale under my nickname and Sea tale under the leader's.
        addSerial(users, (String) me.get("nickname"), "Hill tale " + tag);
        addSerial(users, "boss" + leaderId, "Sea tale " + tag);
        // The member list's result, which holds both choices, goes back to the editor as its
        // answer.
        shadowOf(stage).receiveResult(toUsers, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertTrue(idleUntil(() -> shows(stage, "Hill tale " + tag) && shows(stage, "Sea tale " + tag)));

        // More than a second of real time passes before the finish tap, as in the welfare shop
        // test.
        Thread.sleep(1100);
        assertTrue(stage.findViewById(R.id.btn_finish).performClick());
        // The editor finishes only after the server has accepted the new instalment.
        assertTrue("not created", idleUntil(stage::isFinishing, 1000));
        Map<String, Object> made;
        synchronized (server) {
            made = Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag).get(0);
            assertEquals("Dunes", made.get("title"));
            // The stored cover must be a key of the server's uploaded files, which shows that the
            // cropped PNG was uploaded.
            assertTrue(server.getStore().files.containsKey(String.valueOf(made.get("title_image"))));
            assertEquals(List.of(dune), made.get("tag_ids"));
            assertEquals(2, ((List<?>) made.get("group_ids")).size());
        }
        // back on the magazine's page the new instalment is listed
        pageCtl.pause().resume();
        assertTrue("not listed", idleUntil(() -> shows(page, "Dunes")
                && shows(page, String.format(app.getString(R.string.magazine_edit_instalments), 1)), 1000));
    }

    @Test
    @Config(qualifiers = "h1600dp") // a screen tall enough for the editor's header and its rows
    public void theLeaderDeletesAnInstalmentOnTheMagazinesEditorPage() throws Exception {
        // Me as leader, magazine not applied for featuring.
        String mag = magazineOfTwoInstalments(1, 0);
        MagazineActivity page = openEditor(mag);
        assertTrue("no instalments", idleUntil(() -> shows(page, "Spring " + clubId) && shows(page, "Summer " + clubId)));
        // A long press on the instalment's title starts the delete dialog.
        assertTrue(longClick(find(page.getWindow().getDecorView(), "Spring " + clubId)));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.magazine_delete_instalments), ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        // On this dialog the button with the cancel id is the one that deletes, as the wait below
        // proves.
        assertTrue(dialog.findViewById(R.id.textViewCancel).performClick());

        assertTrue("not deleted", idleUntil(() -> !shows(page, "Spring " + clubId)));
        assertTrue(shows(page, "Summer " + clubId));
        // The instalment count tag drops from 2 to 1.
        assertTrue(shows(page, String.format(app.getString(R.string.magazine_edit_instalments_tag), 1)));
        synchronized (server) {
            List<Map<String, Object>> left = Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag);
            assertEquals(1, left.size());
            assertEquals("Summer " + clubId, left.get(0).get("title"));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theLeaderDeletesBothInstalmentsOneAfterTheOther() throws Exception {
        String mag = magazineOfTwoInstalments(1, 0);
        MagazineActivity page = openEditor(mag);
        assertTrue("no instalments", idleUntil(() -> shows(page, "Spring " + clubId) && shows(page, "Summer " + clubId)));
        assertTrue(longClick(find(page.getWindow().getDecorView(), "Spring " + clubId)));
        // The same dialog button as in the single delete carries out the delete.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancel).performClick());
        assertTrue("not deleted", idleUntil(() -> !shows(page, "Spring " + clubId)));
        // the second delete removes its own row, not the one the first delete was made from
        assertTrue(longClick(find(page.getWindow().getDecorView(), "Summer " + clubId)));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancel).performClick());
        assertTrue("not deleted", idleUntil(() -> !shows(page, "Summer " + clubId)));
        synchronized (server) {
            assertTrue(Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag).isEmpty());
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void anAdministratorMayNotDeleteAnInstalment() throws Exception {
        // Type 2: an administrator of the club, not its leader.
        String mag = magazineOfTwoInstalments(2, 0);
        MagazineActivity page = openEditor(mag);
        assertTrue("no instalments", idleUntil(() -> shows(page, "Spring " + clubId)));
        assertTrue(longClick(find(page.getWindow().getDecorView(), "Spring " + clubId)));
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancel).performClick());
        // The delete is refused with the magazine_apply_member toast; both instalments stay on
        // screen and in the store.
        assertTrue(idleUntil(() -> app.getString(R.string.magazine_apply_member).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertTrue(shows(page, "Spring " + clubId));
        synchronized (server) {
            assertEquals(2, Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag).size());
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theLeaderAsksForTheMagazineToBeFeatured() throws Exception {
        // Apply status 0: the submit tap applies at once, with no dialog in between.
        String mag = magazineOfTwoInstalments(1, 0);
        MagazineActivity page = openEditor(mag);
        assertTrue("no magazine", idleUntil(() -> shows(page, "Tide Weekly " + clubId) && shows(page, app.getString(R.string.magazine_submit))));
        assertTrue(click(find(page.getWindow().getDecorView(), app.getString(R.string.magazine_submit))));
        // The contribute-state view turns selected once the application has been stored.
        assertTrue("not applied", idleUntil(() -> page.findViewById(R.id.tv_contribute_state).isSelected()));
        synchronized (server) {
            // Call.num reads the stored status as a number; 1 is what the application stores.
            assertEquals(1, Call.num(magazine(mag).get("apply_status")));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aMagazineInStateFiveIsOnlyOfferedAfterAConfirmation() throws Exception {
        // Apply status 5: submitting first shows a hint dialog, and nothing is sent until it is
        // confirmed.
        String mag = magazineOfTwoInstalments(1, 5);
        MagazineActivity page = openEditor(mag);
        assertTrue("no magazine", idleUntil(() -> shows(page, "Tide Weekly " + clubId) && shows(page, app.getString(R.string.magazine_submit))));
        assertTrue(click(find(page.getWindow().getDecorView(), app.getString(R.string.magazine_submit))));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.magazine_apply_hint), ((TextView) dialog.findViewById(R.id.textViewTitle)).getText().toString());
        synchronized (server) {
            // Still 5 while the dialog is open: nothing has been sent yet.
            assertEquals(5, Call.num(magazine(mag).get("apply_status")));
        }
        // As on the delete dialog, the cancel-id button is the one that goes ahead.
        assertTrue(dialog.findViewById(R.id.textViewCancel).performClick());
        assertTrue("not applied", idleUntil(() -> page.findViewById(R.id.tv_contribute_state).isSelected()));
        synchronized (server) {
            // After the confirmation the status is 1, the same as an application made from state
            // 0.
            assertEquals(1, Call.num(magazine(mag).get("apply_status")));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theLeaderRenamesTheMagazineAndWritesANewIntro() throws Exception {
        String mag = magazineOfTwoInstalments(1, 0);
        // Opens the magazine's own editor, already showing the seeded title and intro.
        Activity edit = openMagazineEdit(mag);
        assertTrue(shows(edit, "Tide Weekly " + clubId) && shows(edit, "stories of the coast"));
        // Each field opens the text editor and takes its result_text.
        write(edit, R.id.title_layout, "Tide Monthly " + clubId);
        write(edit, R.id.tv_intro, "longer stories of the coast");
        assertTrue(edit.findViewById(R.id.btn_finish).performClick());
        assertTrue("not saved", idleUntil(edit::isFinishing));
        synchronized (server) {
            assertEquals("Tide Monthly " + clubId, magazine(mag).get("title"));
            assertEquals("longer stories of the coast", magazine(mag).get("desc"));
            // The seeded cover path survives the save unchanged.
            assertEquals("cover/tide.png", magazine(mag).get("title_image"));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aMagazineWithoutAnIntroIsNotSaved() throws Exception {
        String mag = magazineOfTwoInstalments(1, 0);
        Activity edit = openMagazineEdit(mag);
        write(edit, R.id.title_layout, "Tide Monthly " + clubId);
        // An empty intro must block the save.
        write(edit, R.id.tv_intro, "");
        assertTrue(edit.findViewById(R.id.btn_finish).performClick());
        assertTrue(idleUntil(() -> app.getString(R.string.comic_club_add_magazine_no_intro).equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The editor stays open, and the stored title keeps its seeded value.
        assertFalse(edit.isFinishing());
        synchronized (server) {
            assertEquals("Tide Weekly " + clubId, magazine(mag).get("title"));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void aReaderOpensAnEarlierInstalmentWithItsSerialsAndTheReadingIsCounted() throws Exception {
        // Type 3: a plain member, who opens the magazine for reading rather than editing.
        String mag = magazineOfTwoInstalments(3, 0);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineActivity.openRead(from, mag);
        Activity page = Robolectric.buildActivity(MagazineActivity.class, next(from, MagazineActivity.class)).setup().get();
        assertTrue("no instalments", idleUntil(() -> shows(page, "Spring " + clubId)));
        // A tap on the earlier instalment, Spring, opens its reading screen.
        assertTrue(click(find(page.getWindow().getDecorView(), "Spring " + clubId)));
        Activity vol = Robolectric.buildActivity(ComicClubMagazineVolReadActivity.class, next(page, ComicClubMagazineVolReadActivity.class)).setup().get();
        assertTrue("no serials", idleUntil(() -> shows(vol, "Sea tale " + clubId) && shows(vol, "Hill tale " + clubId)));
        // Spring holds two serials, sea and hill.
        assertTrue(shows(vol, String.format(app.getString(R.string.magazine_read_serials_count), 2)));
        // The count shown is one more than the seeded 7, and the store holds the same 8.
        assertTrue(shows(vol, "8"));
        synchronized (server) {
            assertEquals(8, Call.num(Call.where(Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag), "num", 1).get(0).get("views")));
        }
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void anInstalmentWithoutSerialsReadsAsEmpty() throws Exception {
        String mag = magazineOfTwoInstalments(3, 0);
        synchronized (server) {
            // Replaces Spring's serial list with an empty one before anyone opens it.
            Call.where(Call.where(server.getStore().list("magazine_instalments"), "magazine_id", mag), "num", 1).get(0).put("group_ids", new ArrayList<>());
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineActivity.openRead(from, mag);
        Activity page = Robolectric.buildActivity(MagazineActivity.class, next(from, MagazineActivity.class)).setup().get();
        assertTrue("no instalments", idleUntil(() -> shows(page, "Spring " + clubId)));
        assertTrue(click(find(page.getWindow().getDecorView(), "Spring " + clubId)));
        Activity vol = Robolectric.buildActivity(ComicClubMagazineVolReadActivity.class, next(page, ComicClubMagazineVolReadActivity.class)).setup().get();
        // With no serials the reading screen shows the null_data text and a serial count of 0.
        assertTrue("not empty", idleUntil(() -> shows(vol, app.getString(R.string.null_data))));
        assertTrue(shows(vol, String.format(app.getString(R.string.magazine_read_serials_count), 0)));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void theMagazinesFollowersAreListedFromItsEditorPage() throws Exception {
        String mag = magazineOfTwoInstalments(1, 0);
        Map<String, Object> fan;
        synchronized (server) {
            // A third user who follows the magazine alongside the leader, so that two followers
            // are listed.
            fan = server.getStore().newUser();
            fan.put("nickname", "fan" + fan.get("user_id"));
            server.getStore().list("magazine_subscribes").add(Call.map("user_id", fan.get("user_id"), "magazine_id", mag));
            server.getStore().list("magazine_subscribes").add(Call.map("user_id", leaderId, "magazine_id", mag));
        }
        MagazineActivity page = openEditor(mag);
        // Two subscriptions are seeded, so the follow count must read "2".
        assertTrue("no magazine", idleUntil(() -> "2".contentEquals(((TextView) page.findViewById(R.id.tv_follow_count)).getText())));
        // The follow count's button opens the follower list, which must name both followers.
        assertTrue(page.findViewById(R.id.btn_club_and_follow).performClick());
        Activity fans = Robolectric.buildActivity(MagazineFollowListActivity.class, next(page, MagazineFollowListActivity.class)).setup().get();
        assertTrue("no followers", idleUntil(() -> shows(fans, "boss" + leaderId) && shows(fans, (String) fan.get("nickname"))));
    }

    /**
     * A magazine of my club with two instalments, "Spring" (VOL.1, two serials, seen 7 times) and "Summer" (VOL.2), my part in
     * the club (1 leader, 2 administrator, 3 member) and the magazine's featured state.
     */
    private String magazineOfTwoInstalments(int myType, int applyStatus) {
        // The memberships, serials, magazine and instalments are all seeded under one lock.
        synchronized (server) {
            for (Map<String, Object> m : Call.where(server.getStore().list("club_members"), "club_id", clubId)) {
                if (me.get("user_id").equals(m.get("user_id"))) m.put("member_type_id", myType);
                else if (myType == 1) m.put("member_type_id", 3);
            }
            String mag = server.getStore().newId();
            String sea = server.getStore().newId(), hill = server.getStore().newId();
            server.getStore().list("comic_groups").add(Call.map("group_id", sea, "user_id", leaderId, "name", "Sea tale " + clubId, "title_image", ""));
            server.getStore().list("comic_groups").add(Call.map("group_id", hill, "user_id", me.get("user_id"), "name", "Hill tale " + clubId, "title_image", ""));
            // The cover path "cover/tide.png" is what the magazine rename test expects to find
            // unchanged after saving.
            server.getStore().list("magazines").add(Call.map("magazine_id", mag, "club_id", clubId, "title", "Tide Weekly " + clubId,
                    "title_image", "cover/tide.png", "desc", "stories of the coast", "apply_status", applyStatus));
            server.getStore().list("magazine_instalments").add(Call.map("instalments_id", server.getStore().newId(), "magazine_id", mag,
                    "num", 1, "title", "Spring " + clubId, "title_image", "", "views", 7, "like", 3, "group_ids", List.of(sea, hill)));
            server.getStore().list("magazine_instalments").add(Call.map("instalments_id", server.getStore().newId(), "magazine_id", mag,
                    "num", 2, "title", "Summer " + clubId, "title_image", "", "views", 0, "like", 0, "group_ids", List.of(sea)));
            return mag;
        }
    }

    /** The magazine's editor page, after my club's home has told the app my part in the club. */
    private MagazineActivity openEditor(String mag) throws Exception {
        // Waits for the club's name on its home screen, after which the magazine is opened in edit
        // mode.
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("Gift Club " + clubId).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        MagazineActivity.openEdit(home, mag);
        return Robolectric.buildActivity(MagazineActivity.class, next(home, MagazineActivity.class)).setup().get();
    }

    /** The instalment's editor, opened after my club's home has told the app my part, and its sort button's page. */
    private Activity openSort(String mag, Map<String, Object> issue) throws Exception {
        // Same preparation as openEditor, but it opens this instalment in the instalment editor.
        Activity home = Robolectric.buildActivity(ComicClubMainActivity.class).setup().get();
        assertTrue(idleUntil(() -> ("Gift Club " + clubId).contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText())));
        MagazineStageMgrActivity.editMagazineStage(home, mag, Integer.parseInt(String.valueOf(issue.get("instalments_id"))));
        Activity stage = Robolectric.buildActivity(MagazineStageMgrActivity.class, next(home, MagazineStageMgrActivity.class)).setup().get();
        assertTrue("not loaded", idleUntil(() -> shows(stage, "Sea tale " + clubId) && shows(stage, "Hill tale " + clubId)));
        // The sort button starts the drag page; its intent is parcelled so the page reads a copy
        // of the serial list, as it would across processes.
        assertTrue(stage.findViewById(R.id.tv_sort).performClick());
        Intent sort = parcelled(next(stage, ComicClubSerialsDragActivity.class));
        Activity drag = Robolectric.buildActivity(ComicClubSerialsDragActivity.class, sort).setup().get();
        // Returns only once both serials are shown on the drag page.
        assertTrue(idleUntil(() -> shows(drag, "Sea tale " + clubId) && shows(drag, "Hill tale " + clubId)));
        return drag;
    }

    /** Moves a row as the page's touch helper does when a dragged row passes another. */
    private static void drag(Activity page, int from, int to) throws Exception {
        // The touch helper is found among the list's item decorations; if there are several, the
        // last one wins.
        RecyclerView list = page.findViewById(R.id.recyclerView);
        ItemTouchHelper helper = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        assertNotNull("no drag helper", helper);
        // The helper's callback sits in its private mCallback field, so it is read by reflection.
        java.lang.reflect.Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
        f.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) f.get(helper);
        // Calls the callback's onMove with the two view holders, as a real drag does; this needs
        // both positions bound, and fails unless the callback accepts the move.
        assertTrue(callback.onMove(list, list.findViewHolderForAdapterPosition(from), list.findViewHolderForAdapterPosition(to)));
        // Gives the list 500 ms of looper time to play out the moved rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The shown texts under v, in the order the views are laid out. */
    private static List<String> texts(View v, List<String> out) {
        // Only TextViews that are shown are collected, parents before children, so the list
        // follows the view tree's order.
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The magazine's own editor, opened by the edit button of its editor page. */
    private Activity openMagazineEdit(String mag) throws Exception {
        // The edit button on the editor page opens the magazine's own editor.
        MagazineActivity page = openEditor(mag);
        assertTrue("no magazine", idleUntil(() -> shows(page, "Tide Weekly " + clubId)));
        assertTrue(page.findViewById(R.id.btn_edit).performClick());
        return Robolectric.buildActivity(ComicClubAddMagazineActivity.class, next(page, ComicClubAddMagazineActivity.class)).setup().get();
    }

    /** Opens the text editor the view of this id opens and hands the text back. */
    private void write(Activity edit, int id, String text) {
        assertTrue(edit.findViewById(id).performClick());
        // The text editor's intent is taken from the activity's queue and answered with RESULT_OK
        // and the text, without ever building the editor.
        Intent editor = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("result_text", text));
    }

    private Map<String, Object> magazine(String id) {
        synchronized (server) {
            // Returns the first magazine with this id; get(0) throws if there is none, and callers
            // read its fields under their own lock.
            return Call.where(server.getStore().list("magazines"), "magazine_id", id).get(0);
        }
    }

    private static boolean longClick(View found) {
        while (found != null && !found.isLongClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performLongClick();
    }

    /** Opens the member's serials from the member list, switches the serial on and hands the choice back. */
    private void addSerial(Activity users, String member, String serial) throws Exception {
        // Uses the round-count wait, up to 1000 rounds, for the member list to fill.
        assertTrue("no members", idleUntil(() -> shows(users, member), 1000));
        assertTrue(click(find(users.getWindow().getDecorView(), member)));
        // The member row's tap starts the serial list for a result; the request and its intent are
        // kept so the result can be delivered.
        ShadowActivity.IntentForResult toSerials = shadowOf(users).getNextStartedActivityForResult();
        Activity serials = Robolectric.buildActivity(MagazineUserComicGroupListActivity.class, toSerials.intent).setup().get();
        assertTrue("no serials", idleUntil(() -> shows(serials, serial), 1000));
        assertTrue(switchOf(serials, serial).performClick());
        // The row's switch turns selected once the serial is chosen.
        assertTrue("not switched on", idleUntil(() -> switchOf(serials, serial).isSelected(), 1000));
        // The serial list's result, code and intent, goes back to the member list as its answer.
        shadowOf(users).receiveResult(toSerials.intent, shadowOf(serials).getResultCode(), shadowOf(serials).getResultIntent());
    }

    private static Intent parcelled(Intent intent) {
        // Writes the intent to a parcel and reads it back, giving a copy of its extras; the parcel
        // is recycled even when reading fails.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Rewinds the parcel before reading, since writing left its position at the end.
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static View switchOf(Activity serials, String serial) {
        // Climbs from the serial's name to the row that holds its on-off switch.
        View row = find(serials.getWindow().getDecorView(), serial);
        while (row.findViewById(R.id.onOffView) == null) row = (View) row.getParent();
        return row.findViewById(R.id.onOffView);
    }

    private static void png(File f) throws Exception {
        // Makes the parent directory first, since the crop output path may not exist yet.
        f.getParentFile().mkdirs();
        // A blank 40x40 ARGB bitmap is enough to be a valid PNG for the picker and crop steps.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    private Map<String, Object> instalment(String id) {
        synchronized (server) {
            // Returns the first instalment with this id; get(0) throws if there is none.
            return Call.where(server.getStore().list("magazine_instalments"), "instalments_id", id).get(0);
        }
    }

    private Activity openMessages() {
        // The screen is given its controller through the intent, as its opener does; without it
        // the activity has no controller.
        Intent intent = new Intent(app, ComicClubMsgActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, ComicClubMsgActivityController.class);
        return Robolectric.buildActivity(ComicClubMsgActivity.class, intent).setup().get();
    }

    private Intent next(Activity from, Class<? extends Activity> expected) {
        // Reads up to 10 started intents, first from this activity's queue and then from the
        // application's, and skips any that are for other screens; each one read is consumed.
        for (int i = 0; i < 10; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent == null) intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) break;
            // Intents are matched by the class name of their component.
            if (expected.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        // Thrown when neither queue holds a match within 10 reads.
        throw new AssertionError("not started: " + expected.getName());
    }

    private static boolean click(View found) {
        while (found != null && !found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found != null && found.performClick();
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first shown TextView whose text equals the given
        // string exactly; hidden views and partial matches are skipped.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean shows(Activity a, String text) {
        // Searches the whole window, so a dialog's window is not included.
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 20 seconds of wall clock; each round checks the condition, then runs 200 ms
        // of the main looper and sleeps 20 ms so other threads can answer.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // False on timeout, which lets the caller's assertTrue show its message.
        return false;
    }

    /**
     * A round-count wait with 20 ms sleeps: for example, 1000 rounds allow about 20 seconds of
     * sleep plus 200 seconds of looper time.
     */
    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        return idleUntil(done, rounds, 20);
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds, long sleepMs) throws InterruptedException {
        // Unlike the timed form, this one sleeps before advancing the looper, so a reply from
        // another thread can arrive before the looper runs.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(sleepMs);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return false;
    }

    /**
     * The recruit tab lists the applications to the club; an admin refuses one and it shows refused. The post tab lists
     * the posts to the club's post bar and opens one.
     */
    @Test
    public void recruitTabRefusesAnApplicationAndThePostTabOpensAPost() throws Exception {
        String join, post;
        synchronized (server) {
            Call.where(server.getStore().list("club_members"), "user_id", me.get("user_id")).get(0).put("member_type_id", 2);
            Map<String, Object> asker = server.getStore().newUser();
            asker.put("nickname", "asker" + clubId);
            join = server.getStore().newId();
            // The application and the post are added at the front of their lists; status 1 is the
            // unhandled state before the refusal.
            server.getStore().list("club_joins").add(0, Call.map("join_id", join, "type", 1, "club_id", clubId, "user_id", asker.get("user_id"),
                    "from_user_id", asker.get("user_id"), "content", "let me in " + clubId, "tags", "", "status", 1, "deal_user_id", "",
                    "create_date", "2026-01-02 10:00:00"));
            post = server.getStore().newId();
            server.getStore().list("region_posts").add(0, Call.map("post_id", post, "region_id", clubId, "user_id", leaderId,
                    "type", 2, "title", "Night walk " + clubId, "content", "", "img_list", new ArrayList<>(), "publish_time", "2026-01-02 10:00"));
        }
        // JUMP_PAGE 3 opens the message screen directly on the recruit tab.
        Intent intent = new Intent(app, ComicClubMsgActivity.class).putExtra(ComicClubMsgActivity.JUMP_PAGE, 3);
        ControllerBuilder.attachControllerToIntent(intent, ComicClubMsgActivityController.class);
        Activity list = Robolectric.buildActivity(ComicClubMsgActivity.class, intent).setup().get();
        assertTrue("no application", idleUntil(() -> shows(list, "let me in " + clubId) && shows(list, "asker" + clubId)));
        View row = find(list.getWindow().getDecorView(), "let me in " + clubId);
        while (row.findViewById(R.id.iv_refuse) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.iv_refuse).performClick());
        assertTrue("not refused", idleUntil(() -> shows(list, "refused")));
        synchronized (server) {
            // A refusal stores status 3.
            assertEquals(3, Call.where(server.getStore().list("club_joins"), "join_id", join).get(0).get("status"));
        }

        // the post tab's word, beside the others in the strip
        View postTab = find(list.getWindow().getDecorView(), app.getString(R.string.publish_post));
        // The tab must lie inside the window and be at least as wide as its word's measured width,
        // so the word is not cut off.
        assertTrue("post tab not on screen", Shown.inWindow(postTab)
                && postTab.getWidth() >= ((TextView) postTab).getPaint().measureText(app.getString(R.string.publish_post)));
        Shown.tap(postTab);
        assertTrue("no post", idleUntil(() -> shows(list, "posted Night walk " + clubId)));
        assertTrue(click(find(list.getWindow().getDecorView(), "posted Night walk " + clubId)));
        // The post row opens the post detail screen with the post id in extra_id.
        assertEquals(post, next(list, com.evneren.gugu.module.post.detail.PostDetailActivity.class).getStringExtra("extra_id"));
    }

    /** The leader's comment on a plan of the club is a message of the plans tab, and the message opens the plan's discussion. */
    @Test
    public void aCommentOnTheClubsPlanShowsInThePlansTab() throws Exception {
        String work;
        synchronized (server) {
            work = server.getStore().newId();
            server.getStore().list("club_works").add(0, Call.map("work_id", work, "club_id", clubId, "name", "Lantern tale " + clubId,
                    "title_image", "", "comment_num", 0, "status", 1, "comment_num_new", "0", "work_status", 1));
            // Maps a session token to the leader's id, so that a request carrying this token is
            // made as the leader.
            server.getStore().sessions.put("boss" + clubId, String.valueOf(leaderId));
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server.getApiUrl()
                + "?m=Api&c=Work&a=add_work_comment").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        // The token goes in the MAuthorization header after "app:".
        http.setRequestProperty("MAuthorization", "app:boss" + clubId);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // A form body in which "+" stands for a space, so the message is "ink by Sunday".
        http.getOutputStream().write(("work_id=" + work + "&message=ink+by+Sunday").getBytes("UTF-8"));
        // Reading the response sends the request; its JSON must report status ok.
        String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(body, body.contains("\"status\":\"ok\""));

        Activity list = openMessages();
        Shown.tap(find(list.getWindow().getDecorView(), app.getString(R.string.plan_title)));
        String said = "boss" + leaderId + " said: ink by Sunday";
        // the pager slides to the tab as the screen draws its frames
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888);
        assertTrue("no plan message", idleUntil(() -> {
            list.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            // The message must both exist and lie inside the window, since the pager may still be
            // moving.
            return shows(list, said) && Shown.inWindow(find(list.getWindow().getDecorView(), said));
        }));
        Shown.tap(find(list.getWindow().getDecorView(), said));
        Intent plan = next(list, com.evneren.gugu.modules.comic_project.ComicProjectActivity.class);
        // The work id arrives as an int extra and is compared as text with the store's id.
        assertEquals(work, String.valueOf(plan.getIntExtra("project_work_id", 0)));
        // The plans message opens the project on block 5.
        assertEquals(5, plan.getIntExtra("project_block_id", 0));
    }

    /** A new honour of the club, opened from the list, is new no more. */
    @Test
    public void openedNewHonourIsNewNoMore() throws Exception {
        // has_new 1 marks the honour as new; type 2 with sp_type 1 points at a serial rather than
        // a magazine.
        Map<String, Object> honour = Call.map("club_id", clubId, "type", 2, "sp_type", 1, "group_id", "g" + clubId,
                "group_name", "Star tale " + clubId, "content", "serial of the week", "has_new", 1);
        synchronized (server) {
            // Added at the front of the honour list, with the map kept so its has_new can be
            // checked after the click.
            server.getStore().list("club_honors").add(0, honour);
        }
        Activity list = openMessages();
        String title = app.getString(R.string.format_book, "Star tale " + clubId);
        assertTrue("no honour", idleUntil(() -> shows(list, title)));
        View card = find(list.getWindow().getDecorView(), title);
        while (card.findViewById(R.id.rl_honor_type) == null) card = (View) card.getParent();
        assertTrue(card.findViewById(R.id.rl_honor_type).performClick());
        // Polls under the lock until the stored honour's has_new reads 0.
        assertTrue(idleUntil(() -> {
            synchronized (server) {
                return Call.num(honour.get("has_new")) == 0;
            }
        }));
    }
}
