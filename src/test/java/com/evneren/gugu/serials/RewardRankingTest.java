/*
 * Robolectric tests of the works reward ranking screen, run against the hosted stub server. setUp
 * registers an author, a viewer and three givers, all sharing the run's phone digits. It adds a
 * comic group owned by the author and seeds gift rows in two currencies for that group. Most tests
 * log in, open the ranking through openForResult and poll until rows appear. They then check
 * podium names, currency totals, the personal rank line, the reward bar, paying for a gift, the
 * tap through to a giver's page and the load-failure state. One test instead reaches the ranking
 * from a movie serial's page.
 */
package com.evneren.gugu.serials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.data.model.gift.GiftItem;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A serial's reward ranking: who gave the most gifts to it, from its detail page's ranking entry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w480dp-h1600dp")
public class RewardRankingTest {
    /**
     * Store accesses below synchronize on this instance.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * E.g. nanoTime 9876543210987 gives 9876543210 microseconds, whose last eight digits make
     * "13576543210".
     */
    private final String phone = String.format("135%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * Derived from the phone, so each run's group id differs.
     */
    private final String groupId = "rrg" + phone;
    /**
     * Set in setUp; tests change the viewer's "gems" directly and read it back.
     */
    private Map<String, Object> author, viewer;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // The phone has 11 characters, so substring(7) is its last four digits and
            // substring(3) its last eight; other users swap the "135" prefix, e.g. the author gets
            // "134" plus those eight.
            author = user("Author" + phone.substring(7), "134" + phone.substring(3));
            viewer = user("Viewer" + phone.substring(7), phone);
            // This group row carries "title" and "author_id", unlike the app-made group later,
            // which uses "name" and "user_id".
            server.getStore().list("comic_groups").add(Call.map("group_id", groupId, "title", "Gift Tide " + phone, "author_id", author.get("user_id")));
            // Currency 1 totals: Gold 50, Silver 20, Bronze 10, Viewer 0, summing to 80; currency
            // 2 totals: Silver 300 and Viewer 40, summing to 340.
            gift(user("Gold" + phone.substring(7), "133" + phone.substring(3)), 1, 50);
            Map<String, Object> silver = user("Silver" + phone.substring(7), "132" + phone.substring(3));
            gift(silver, 1, 20);
            gift(silver, 2, 300);
            gift(user("Bronze" + phone.substring(7), "131" + phone.substring(3)), 1, 10);
            gift(viewer, 2, 40);
        }
    }

    @Test
    public void giversAreRankedByWhatTheyGave() throws Exception {
        login(phone);
        Activity screen = open(groupId);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        // Texts are read only once the list has at least two child views.
        assertTrue("ranking never shown", idleUntil(() -> list.getChildCount() >= 2));
        String tail = phone.substring(7);
        // The asserted order Gold, Silver, Bronze, Viewer matches the currency-1 amounts 50, 20,
        // 10, 0.
        assertEquals("Gold" + tail, text(list, R.id.tv_one_name));
        assertEquals("Silver" + tail, text(list, R.id.tv_second_name));
        assertEquals("Bronze" + tail, text(list, R.id.tv_third_name));
        // Sum of currency 1 (50 + 20 + 10).
        assertEquals("80", text(list, R.id.tv_diamond));
        // Sum of currency 2 (300 + 40).
        assertEquals("340", text(list, R.id.tv_coins));
        // the viewer is fourth: a row under the podium and the personal line
        assertEquals("Viewer" + tail, text(list, R.id.tv_name));
        // The row shows the bare number; the personal line shows the "NO." form.
        assertEquals("4", text(list, R.id.tv_rank));
        assertEquals("NO.4", text(list, R.id.tv_oneslef_rank));
        // The reward bar is visible to a viewer who is not the author.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.reward_view).getVisibility());
    }

    @Test
    public void giftGivenFromTheRankingIsPaidAndCounted() throws Exception {
        synchronized (server) {
            // first in the offer, so it is on the dialog's first page
            server.getStore().list("gift_catalogue").add(0, Call.map("id", "rg" + phone, "title", "Pearl", "price", 7, "currency_type", 1));
            // The Pearl costs 7 in currency 1, so paying leaves 23 gems and raises the diamond
            // total from 80 to 87.
            viewer.put("gems", 30);
        }
        login(phone);
        WorksRewardRankingActivity screen = (WorksRewardRankingActivity) open(groupId);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        assertTrue("ranking never shown", idleUntil(() -> list.getChildCount() >= 2 && "80".equals(text(list, R.id.tv_diamond))));
        // the gift dialog is offered on opening: its first page lists the gifts; pick one and give it
        View[] pearl = new View[1];
        // The array carries the tile out of the lambda; polling continues until a dialog page
        // binds a tile for this id.
        assertTrue("no gift offered", idleUntil(() -> (pearl[0] = giftView(screen, "rg" + phone)) != null));
        assertTrue(pearl[0].performClick());
        // Pay is found inside the dialog's own view.
        assertTrue(gifts(screen).getView().findViewById(R.id.pay).performClick());
        assertTrue("ranking not refreshed", idleUntil(() -> "87".equals(text(list, R.id.tv_diamond))));
        synchronized (server) {
            assertEquals(23, viewer.get("gems"));
            // The new gift row records the group as its comic_id.
            assertEquals(groupId, Call.where(server.getStore().list("gifts"), "gift_id", "rg" + phone).get(0).get("comic_id"));
        }
    }

    private static GivingGiftsDialog gifts(WorksRewardRankingActivity screen) {
        // Returns the first GivingGiftsDialog among the activity's fragments, or null while none
        // is added.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof GivingGiftsDialog) return (GivingGiftsDialog) f;
        }
        return null;
    }

    /** The gift's tile, as the dialog's gift pages bind it, once a page holds it. */
    @SuppressWarnings("unchecked")
    private static View giftView(WorksRewardRankingActivity screen, String id) {
        GivingGiftsDialog dialog = gifts(screen);
        // Each child fragment of the dialog is treated as a gift page; an absent dialog yields an
        // empty list.
        for (Fragment page : dialog == null ? new java.util.ArrayList<Fragment>() : dialog.getChildFragmentManager().getFragments()) {
            RecyclerView grid = page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.girdView);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid == null ? null : grid.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A fresh holder is created and bound for every position instead of reading
                // attached children, so gifts not laid out on screen are still found; the cast
                // assumes each tile is tagged with its GiftItem.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                if (id.equals(((GiftItem) holder.itemView.getTag()).id)) return holder.itemView;
            }
        }
        return null;
    }

    @Test
    public void tappingTheFirstGiverOpensTheirPage() throws Exception {
        login(phone);
        Activity screen = open(groupId);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        String gold = "Gold" + phone.substring(7);
        assertTrue("ranking never shown", idleUntil(() -> list.getChildCount() >= 2 && gold.equals(text(list, R.id.tv_one_name))));
        // The first giver's icon is the click target.
        assertTrue(list.findViewById(R.id.iv_one_icon).performClick());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // The next screen must be the user page, carrying Gold's user id as a string.
        assertEquals(AnotherNewActivity.class.getName(), next.getComponent().getClassName());
        synchronized (server) {
            // Gold is looked up by nickname across all registered users.
            assertEquals(String.valueOf(Call.where(new java.util.ArrayList<>(server.getStore().users.values()), "nickname", gold).get(0).get("user_id")),
                    next.getStringExtra("KEY_USER_ID"));
        }
    }

    @Test
    public void rankingOfASerialMadeInTheAppIsTitledWithItsName() throws Exception {
        // This group uses "name" and "user_id", and the screen is expected to show that name as
        // its title.
        String made = "rrn" + phone;
        synchronized (server) {
            server.getStore().list("comic_groups").add(Call.map("group_id", made, "user_id", author.get("user_id"),
                    "name", "Sea Glass " + phone, "title_image", "", "summary", "", "tags", "", "created", "1700000000"));
        }
        login(phone);
        Activity screen = open(made);
        // Requires an exact, visible text match anywhere in the window.
        assertTrue("no title", idleUntil(() -> shows(screen.getWindow().getDecorView(), "Sea Glass " + phone)));
    }

    @Test
    public void authorGetsNoRewardBarAndNoPersonalLine() throws Exception {
        // Logs in with the author's "134" number.
        login("134" + phone.substring(3));
        Activity screen = open(groupId);
        RecyclerView list = screen.findViewById(R.id.rv_list);
        assertTrue("ranking never shown", idleUntil(() -> list.getChildCount() >= 2));
        assertEquals(View.GONE, screen.findViewById(R.id.reward_view).getVisibility());
        // The personal line is in the list but gone for the author.
        assertEquals(View.GONE, list.findViewById(R.id.tv_oneslef_rank).getVisibility());
    }

    @Test
    public void unknownSerialShowsTheLoadFailure() throws Exception {
        login(phone);
        // No group has this id in the store.
        Activity screen = open("nosuch" + phone);
        View loading = screen.findViewById(R.id.loading);
        // The failure state is the loading view shown together with its retry text.
        assertTrue("no failure state", idleUntil(() -> loading.getVisibility() == View.VISIBLE
                && loading.findViewById(R.id.tv_loading_again).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.rv_list).getVisibility());
    }

    @Test
    public void movieSerialPageOpensTheRankingOfItsGivers() throws Exception {
        String movie = "rrm" + phone, tail = phone.substring(7);
        synchronized (server) {
            // Inserted at the head of "movie_groups", owned by the author.
            server.getStore().list("movie_groups").add(0, Call.map("group_id", movie, "user_id", author.get("user_id"),
                    "title", "Tide Drama " + phone, "desc", "", "tag_ids", new java.util.ArrayList<>()));
            // first in the offer, so it is on the dialog's first page
            server.getStore().list("gift_catalogue").add(0, Call.map("id", "mg" + phone, "title", "Shell", "price", 5, "currency_type", 1));
            // Shell costs 5, so the gift below leaves 7 gems.
            viewer.put("gems", 12);
            // Pearl gives 15 in currency 1 and Sand gives 200 in currency 2, both tied to the
            // movie by movie_group_id.
            server.getStore().list("gifts").add(0, Call.map("user_id", user("Pearl" + tail, "133" + phone.substring(3)).get("user_id"),
                    "price", 15, "currency_type", 1, "movie_group_id", movie));
            server.getStore().list("gifts").add(0, Call.map("user_id", user("Sand" + tail, "132" + phone.substring(3)).get("user_id"),
                    "price", 200, "currency_type", 2, "movie_group_id", movie));
        }
        login(phone);
        // the viewer gives one gift the way the movie serial's gift dialog sends it
        String[] out = new String[1];
        // Request built with the endpoint and body fields given here; the callback records "ok",
        // "failed" or the failure message, so the wait below ends on any outcome.
        Request.build("?m=Api&c=AdventureGame&a=give_group_gift").setMethod(1).addBodyParams("gift_id", "mg" + phone)
                .addBodyParams("receiver_id", String.valueOf(author.get("user_id"))).addBodyParams("group_id", movie)
                .setRequestCallback(new RequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        out[0] = result.isSuccess() ? "ok" : "failed";
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        out[0] = "failed " + msg;
                    }
                }).sendRequest();
        assertTrue(idleUntil(() -> out[0] != null));
        assertEquals("ok", out[0]);
        assertEquals(7, viewer.get("gems"));

        // the serial's page shows what it was given; tapping it opens the ranking
        MovieSerialActivity.read(new ContextProxy(app), movie, false);
        Activity page = Robolectric.buildActivity(MovieSerialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The reward holder must exist and be shown before it is clicked.
        assertTrue("gifts never shown", idleUntil(() -> page.findViewById(R.id.reward_holder) != null && page.findViewById(R.id.reward_holder).isShown()));
        assertTrue(page.findViewById(R.id.reward_holder).performClick());
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WorksRewardRankingActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(WorksRewardRankingActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_list);
        assertTrue("ranking never shown", idleUntil(() -> list.getChildCount() >= 1 && list.findViewById(R.id.tv_one_name) != null));
        // Order Pearl, Viewer, Sand matches the currency-1 amounts 15, 5, 0.
        assertEquals("Pearl" + tail, text(list, R.id.tv_one_name));
        assertEquals("Viewer" + tail, text(list, R.id.tv_second_name));
        assertEquals("Sand" + tail, text(list, R.id.tv_third_name));
        // Currency 1: 15 + 5; currency 2: Sand's 200.
        assertEquals("20", text(list, R.id.tv_diamond));
        assertEquals("200", text(list, R.id.tv_coins));
    }

    /**
     * Every user gets the password that login uses; callers hold the server lock.
     */
    private Map<String, Object> user(String nick, String ph) {
        Map<String, Object> u = server.getStore().register(server.getStore().newUser(), ph, "pass1234");
        u.put("nickname", nick);
        return u;
    }

    /**
     * Each gift is addressed to the author, uses gift id "1" and is tied to this run's group; it
     * is inserted at the head of "gifts".
     */
    private void gift(Map<String, Object> giver, int currency, int price) {
        server.getStore().list("gifts").add(0, Call.map("user_id", giver.get("user_id"), "to_user_id", author.get("user_id"),
                "gift_id", "1", "price", price, "currency_type", currency, "comic_id", groupId));
    }

    /**
     * The one-element array receives either the profile or the error; the wait ends on either, and
     * the isLogin assertion prints it.
     */
    private void login(String ph) throws Exception {
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(ph, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /**
     * Opens a comic-type ranking with the author's id and nickname, takes the intent the host
     * started, checks its target and builds the screen from it.
     */
    private Activity open(String group) throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        WorksRewardRankingActivity.openForResult(from, WorksRewardRankingActivity.TYPE_COMIC, group,
                String.valueOf(author.get("user_id")), String.valueOf(author.get("nickname")));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WorksRewardRankingActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WorksRewardRankingActivity.class, next).setup().get();
    }

    /**
     * Exact text equality and isShown, unlike a contains check.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return true;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String text(View root, int id) {
        // Assumes the id is present; a missing view throws NullPointerException, even inside a
        // polling lambda.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls for up to 20 real seconds, advancing the main looper 200 ms per round and sleeping 20
     * ms so background threads progress; returns false on timeout.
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
