/*
 * Robolectric tests that open older screens with the extras their callers pass, and check what
 * they show and what they write back to the stub server. Most tests log in, seed the server's
 * store under its lock with rows whose names or ids carry a per-run suffix, open a screen through
 * open(), and wait with idleUntil from CreateEditorTest. They then assert on visible text gathered
 * by texts(), on the server's store, or on the local database. Screens that guard against double
 * taps are driven through tap(), which waits out that guard first.
 */
package com.evneren.gugu.legacy;

import static com.evneren.gugu.legacy.CreateEditorTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.EditInfoActivity;
import com.evneren.gugu.activity.FansActivity;
import com.evneren.gugu.activity.FollowActivity;
import com.evneren.gugu.activity.GroupActivity;
import com.evneren.gugu.activity.MyInfoActivity;
import com.evneren.gugu.activity.WebActivity;
import com.evneren.gugu.activity.message.MessageInfoListActivity;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.model.GeTui;
import com.evneren.gugu.activity.topic.TopicDetailActivity;
import com.evneren.gugu.activity.topic.SelectComicActivity;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.evneren.gugu.activity.user.UserComicStripActivity;
import com.evneren.gugu.model.production.Group;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.widget.CustomDialog;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.Call;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;
import static stubserver.Call.map;

/**
 * Older-version screens that read their callers' extras: the fans and follows lists (opened by
 * AnotherActivity and the user header with the user's id), a serial's comics (GroupActivity.open),
 * the nickname editor (opened by MyInfoActivity with the row's position), a message list
 * (MessageActivity, with its title and type) and a news item (WebActivity.open, with its id).
 * the nickname editor (opened by MyInfoActivity with the row's position) and a topic opened by its id.
 * the nickname editor (opened by MyInfoActivity with the row's position) and a topic's comic
 * picker (SelectComicActivity.open with the topic).
 * the author's own serial (UserComicStripActivity.open) and the nickname editor (opened by MyInfoActivity
 * with the row's position).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class OldScreensWithExtrasTest {
    /**
     * The shared stub server; the store edits below hold its lock because the app's requests are
     * served from other threads.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void fansFollowsAndNicknameEditShowAndStoreTheServersData() throws Exception {
        CreateEditorTest.logIn(server, app);
        String me = Settings.getUserProfile().getUser_id();
        synchronized (server) {
            String[] names = {"Fan Ann", "Fan Bo", "Idol Cy"};
            List<String> ids = new ArrayList<>();
            for (String name : names) {
                Map<String, Object> u = server.getStore().newUser();
                u.put("nickname", name);
                ids.add((String) u.get("user_id"));
            }
            List<Map<String, Object>> follows = server.getStore().list("follow_objs");
            // Two seeded users follow the logged-in user and the user follows the third, so the
            // fans list must hold only the first two names and the follows list only the third.
            follows.add(map("follower_id", ids.get(0), "obj_type", 1, "obj_id", Long.parseLong(me)));
            follows.add(map("follower_id", ids.get(1), "obj_type", 1, "obj_id", Long.parseLong(me)));
            follows.add(map("follower_id", me, "obj_type", 1, "obj_id", Long.parseLong(ids.get(2))));
        }

        Activity fans = open(new Intent(app, FansActivity.class).putExtra(Constants.KEY_FANSACTIVITY_USERID, me));
        assertTrue(idleUntil(() -> texts(fans).contains("Fan Ann") && texts(fans).contains("Fan Bo")));
        assertFalse(texts(fans).contains("Idol Cy"));
        Activity follows = open(new Intent(app, FollowActivity.class).putExtra(Constants.KEY_FOLLOWACTIVITY_USERID, me));
        assertTrue(idleUntil(() -> texts(follows).contains("Idol Cy")));

        synchronized (server) {
            String[] titles = {"Tide one", "Tide two", "Elsewhere"};
            for (int k = 0; k < titles.length; k++) {
                // Inserted at the head of the comics list. Ids 880 and 881 go to serial "55" and
                // 882 to "56", so a screen for "55" must show the first two titles and not
                // "Elsewhere".
                server.getStore().list("comics").add(0, map("id", 880 + k, "comic_id", 880 + k, "title", titles[k],
                        "author_id", me, "group_id", k < 2 ? "55" : "56", "state", 1, "created", "2026-12-01 10:00:00",
                        "data_json", "", "title_image", ""));
            }
        }
        // as GroupActivity.open(context, userId, title, groupId, isEdit)
        Activity group = open(new Intent(app, GroupActivity.class).putExtra(Constants.KEY_GROUPACTIVITY_TITLE, "Tides")
                .putExtra(Constants.KEY_GROUPACTIVITY_GROUPID, "55").putExtra(Constants.KEY_GROUPACTIVITY_USERID, me)
                .putExtra(Constants.KEY_GROUPACTIVITY_COMICS_ISEDIT, false));
        assertTrue(idleUntil(() -> texts(group).contains("Tide one") && texts(group).contains("Tide two")));
        assertTrue(texts(group).contains("Tides"));
        assertFalse(texts(group).contains("Elsewhere"));

        // Position 1 of the info list is the row whose editor changes the nickname, as the save
        // below shows.
        Activity edit = open(new Intent(app, EditInfoActivity.class).putExtra(Constants.KEY_MYINFOACTIVITY_POSITION, 1));
        ((EditText) edit.findViewById(R.id.aeLLEditCommon)).setText("Inker");
        edit.findViewById(R.id.ct_rl_tvRightBtn).performClick();
        // Saving must reach both the server's user record and the locally stored profile.
        assertTrue(idleUntil(() -> "Inker".equals(server.getStore().users.get(me).get("nickname"))));
        assertTrue(idleUntil(() -> "Inker".equals(Settings.getUserProfile().getNickname())));
    }

    @Test
    public void serialWithoutTitleClosesAndBlankNicknameIsRefused() throws Exception {
        Activity group = open(new Intent(app, GroupActivity.class).putExtra(Constants.KEY_GROUPACTIVITY_GROUPID, "55")
                .putExtra(Constants.KEY_GROUPACTIVITY_USERID, "1"));
        // A serial screen opened with no title extra closes itself straight away.
        assertTrue(group.isFinishing());

        CreateEditorTest.logIn(server, app);
        String me = Settings.getUserProfile().getUser_id();
        Object before = server.getStore().users.get(me).get("nickname");
        Activity edit = open(new Intent(app, EditInfoActivity.class).putExtra(Constants.KEY_MYINFOACTIVITY_POSITION, 1));
        ((EditText) edit.findViewById(R.id.aeLLEditCommon)).setText("   ");
        edit.findViewById(R.id.ct_rl_tvRightBtn).performClick();
        // Fixed settle of 10 rounds, so any request the save might send would have landed before
        // the nickname is compared.
        idleUntil(() -> false, 10);
        // A blank nickname is refused with the gugu_error401 message, and the server value stays
        // as read before the save.
        assertEquals(app.getString(R.string.gugu_error401), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertEquals(before, server.getStore().users.get(me).get("nickname"));
    }

    @Test
    public void nicknameTheServerRefusesIsNotShownAsMine() throws Exception {
        CreateEditorTest.logIn(server, app);
        String mine = Settings.getUserProfile().getNickname();
        String taken = "Taken" + System.nanoTime() / 1000 % 1_000_000;
        synchronized (server) {
            // Another user already holds this nickname, so the server refuses it for the logged-in
            // user.
            server.getStore().newUser().put("nickname", taken);
        }
        // as the user page keeps the profile's nickname for the profile screen
        Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, mine);
        ActivityController<MyInfoActivity> info = Robolectric.buildActivity(MyInfoActivity.class).setup();
        ListView rows = info.get().findViewById(R.id.listViewMyInFo);
        // Clicking row 1 only queues a launch; the intent is taken from the application's queue
        // and opened by hand.
        rows.performItemClick(null, 1, 1);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), next.getComponent().getClassName());
        // Pauses the info screen as if covered by the editor, so that resume below rebuilds its
        // rows as on a real return.
        info.pause();

        int toasts = ShadowToast.shownToastCount();
        Activity edit = open(next);
        ((EditText) edit.findViewById(R.id.aeLLEditCommon)).setText(taken);
        edit.findViewById(R.id.ct_rl_tvRightBtn).performClick();
        // Waits for any new toast, then checks that the editor stays open on the refusal.
        assertTrue(idleUntil(() -> ShadowToast.shownToastCount() > toasts));
        assertFalse(edit.isFinishing());
        edit.finish();
        info.resume();
        idleUntil(() -> false, 2);
        // After returning, the info list must show the kept nickname and not the refused one.
        assertTrue(texts(info.get()).contains(mine));
        assertFalse(texts(info.get()).contains(taken));
    }

    @Test
    public void tabsOfSomeonesPageTurnItsPages() throws Exception {
        CreateEditorTest.logIn(server, app);
        String them;
        String name = "Inky" + System.nanoTime() / 1000 % 1_000_000;
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", name);
            them = (String) u.get("user_id");
        }
        // as a fans or follows row opens the user's page
        Activity page = open(new Intent(app, AnotherActivity.class).putExtra(Constants.KEY_ANOTHERACTIVITY_USERID, them));
        assertTrue(idleUntil(() -> texts(page).contains(name)));
        ViewPager pages = page.findViewById(R.id.aaVPList);
        page.findViewById(R.id.aaLLTVUserInfo).performClick();
        // The user-info tab turns the pager to page 1 and the production tab turns it back to page
        // 0.
        assertEquals(1, pages.getCurrentItem());
        page.findViewById(R.id.aaLLTVUserProduction).performClick();
        assertEquals(0, pages.getCurrentItem());
    }

    @Test
    public void clearingNoticesDeletesOnlyThisUsersNoticesOfEveryListedType() throws Exception {
        CreateEditorTest.logIn(server, app);
        String me = Settings.getUserId();
        String other = "9" + System.nanoTime() / 1000 % 100_000_000L;
        // stored as the push receiver stores them: the push's JSON, stamped with the user and time
        DBManage db = new DBManage(app);
        // Each pair is a message type and an owner. The logged-in user gets types 2 and 16 and
        // another id gets type 2, so clearing must remove both of the user's rows whatever their
        // type and leave the other user's row.
        String[][] rows = {{"2", me}, {"16", me}, {"2", other}};
        for (String[] row : rows) {
            GeTui g = new Gson().fromJson("{\"messageType\":\"" + row[0] + "\",\"type\":\"1\",\"message\":\"Notice "
                    + row[1] + "\"}", GeTui.class);
            g.setGuguUserId(row[1]);
            g.setDatetime("2026-12-01 10:00:00");
            db.insertTable(g);
        }
        // as MessageActivity.onItemClick opens the notices: MessageInfoListActivity.open(this, title, 2)
        Activity list = open(new Intent(app, MessageInfoListActivity.class)
                .putExtra(Constants.KEY_MESSAGEINFOLISTACTIVITY_TITLE, "Notices").putExtra("type", 2));
        // The right title-bar button clears the notices; the checks read the local database
        // straight away.
        list.findViewById(R.id.ct_rl_tvRightBtn).performClick();
        assertTrue(db.readTable(GeTui.class, WhereBuilder.b("guguUserId", "=", me), "datetime", true).isEmpty());
        assertEquals(1, db.readTable(GeTui.class, WhereBuilder.b("guguUserId", "=", other), "datetime", true).size());
    }

    @Test
    public void likeOnNewsTheUserAlreadyLikedKeepsTheLike() throws Exception {
        CreateEditorTest.logIn(server, app);
        // as the older version's login (utils.ThirdPartyLogin.loadData) marks the user registered
        Settings.setVal(Constants.KEY_REGISTERED, Constants.TRUE);
        String me = Settings.getUserProfile().getUser_id();
        String id = "news" + System.nanoTime() / 1000;
        synchronized (server) {
            server.getStore().list("news").add(map("news_id", id, "title", "Inks " + id, "body", "<p>Inks</p>"));
            // Seeds the server so the user has already liked this news item.
            server.getStore().list("news_likes").add(map("news_id", id, "user_id", me));
        }
        // as ChoicenessNewFragment opens a news item: WebActivity.open(context, title, id, body, likes, comments)
        Activity web = open(new Intent(app, WebActivity.class).putExtra(Constants.KEY_WEB_WORD, "Inks " + id)
                .putExtra(Constants.KEY_WEB_ID, id).putExtra(Constants.KEY_WEB_BODY, "<p>Inks</p>")
                .putExtra(Constants.KEY_WEB_LIKES, "1").putExtra(Constants.KEY_WEB_COMMENTS, "0"));
        TextView like = web.findViewById(R.id.aw_ll_tvLike);
        // the news info shows the item as liked
        assertTrue(idleUntil(() -> like.getCurrentTextColor() == app.getResources().getColor(R.color.data4)));
        like.performClick();
        idleUntil(() -> false, 10);
        // After the tap, exactly one like row remains for this item and user: the tap neither
        // removes the like nor adds a second one.
        assertEquals(1, Call.where(Call.where(server.getStore().list("news_likes"), "news_id", id), "user_id", me).size());
    }

    @Test
    public void topicOpenedByIdZeroShows() throws Exception {
        // as TopicDetailActivity.open(context, topicId)
        Activity topic = open(new Intent(app, TopicDetailActivity.class).putExtra(TopicDetailActivity.KEY_TOPIC_ID, "0"));
        assertFalse(topic.isFinishing());
        // An id of "0" must still open the topic, with its follow control visible.
        assertTrue(topic.findViewById(R.id.topic_follow).isShown());
    }

    /** On a phone's screen, where the picker's load-more cell lies below its first page. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void comicPickerShowsTheFirstPageAgainWhenReturnedToAfterLoadingMore() throws Exception {
        CreateEditorTest.logIn(server, app);
        String me = Settings.getUserProfile().getUser_id();
        String tail = String.valueOf(System.nanoTime() / 1000 % 1_000_000);
        synchronized (server) {
            // 30 comics in no topic, newest (Pick 30) first: a full page of 23, then 7
            for (int k = 1; k <= 30; k++) {
                server.getStore().list("comics").add(0, map("id", 9100 + k, "comic_id", 9100 + k, "title", "Pick " + k + " " + tail,
                        "author_id", me, "group_id", "0", "state", 1, "created", "2026-12-01 10:00:00",
                        "data_json", "", "title_image", ""));
            }
        }
        SelectComicActivity.open(app, new TopicModel());
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<SelectComicActivity> picker = Robolectric.buildActivity(SelectComicActivity.class, intent).setup();
        GridView grid = picker.get().findViewById(R.id.gridView);
        // 25 cells: the first page of 23 comics plus two extra cells.
        assertTrue(idleUntil(() -> grid.getCount() == 25));
        // the next page, as the grid's load-more cell asks for it when scrolled to: the add cell and all 30
        picker.get().onLoadMore();
        // 31 cells: the add cell plus all 30 comics.
        assertTrue(idleUntil(() -> grid.getCount() == 31));

        // a comic made meanwhile heads the first page the picker shows again when returned to
        synchronized (server) {
            server.getStore().list("comics").add(0, map("id", 9131, "comic_id", 9131, "title", "Pick 31 " + tail,
                    "author_id", me, "group_id", "0", "state", 1, "created", "2026-12-01 10:00:00",
                    "data_json", "", "title_image", ""));
        }
        // Runs the stop and return lifecycle; the picker must reload its first page, with the new
        // comic right after the add cell at position 0.
        picker.pause().stop().restart().start().resume();
        assertTrue(idleUntil(() -> ("Pick 31 " + tail).equals(((comics) grid.getItemAtPosition(1)).getTitle())));
    }

    @Test
    public void deletingCheckedComicsOfASerialDeletesOnlyTheOnesCheckedNow() throws Exception {
        CreateEditorTest.logIn(server, app);
        String me = Settings.getUserProfile().getUser_id();
        // With tail 12345 the serial is "712345" and the comic ids are 7123450 to 7123452, so the
        // rows stay apart from other runs.
        long tail = System.nanoTime() / 1000 % 100_000L; // microseconds: their last digits vary on every clock
        String serial = String.valueOf(700_000 + tail);
        String[] titles = {"Reef one " + tail, "Reef two " + tail, "Reef three " + tail};
        synchronized (server) {
            for (int k = 0; k < titles.length; k++) {
                long id = 7_000_000 + tail * 10 + k;
                server.getStore().list("comics").add(map("id", id, "comic_id", id, "title", titles[k], "author_id", me,
                        "group_id", serial, "state", 1, "created", "2026-12-01 10:00:00", "data_json", "", "title_image", ""));
            }
        }
        // as SerialComicAdapter opens the author's serial
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserComicStripActivity.open(host, new Gson().fromJson("{\"id\":\"" + serial + "\",\"name\":\"Reefs\",\"status\":\"1\"}", Group.class));
        // Builds the screen from the intent that UserComicStripActivity.open queued on the host.
        Activity strip = Robolectric.buildActivity(UserComicStripActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> texts(strip).containsAll(Arrays.asList(titles))));
        ListView list = strip.findViewById(R.id.listview);
        // the first comic checked, then sorting chosen instead, which leaves the check boxes
        tap(strip.findViewById(R.id.delete));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Switching to sort mode ends the first delete round. The first comic's check from that
        // round must not carry into the next, or the delete below would also remove titles[0].
        tap(strip.findViewById(R.id.drag));
        // the second comic checked and deleted
        tap(strip.findViewById(R.id.delete));
        list.performItemClick(list.getChildAt(1), 1, 0);
        tap(strip.findViewById(R.id.delete));
        // The delete asks for confirmation in a CustomDialog before anything is removed.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.gugu_vcd_ll_btnConfirm).performClick();
        assertTrue(idleUntil(() -> !texts(strip).contains(titles[1])));
        assertTrue(texts(strip).contains(titles[0]));
        assertTrue(texts(strip).contains(titles[2]));
    }

    @Test
    public void renameTheServerRefusesKeepsTheSerialsTitle() throws Exception {
        CreateEditorTest.logIn(server, app);
        long tail = System.nanoTime() / 1000 % 100_000L;
        // a serial the server does not hold (as one deleted meanwhile), so it refuses the rename
        String serial = String.valueOf(800_000 + tail);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserComicStripActivity.open(host, new Gson().fromJson("{\"id\":\"" + serial + "\",\"name\":\"Shoals\",\"status\":\"1\"}", Group.class));
        Activity strip = Robolectric.buildActivity(UserComicStripActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextView title = strip.findViewById(R.id.group_title);
        assertEquals("Shoals", title.getText().toString());
        title.performClick();
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.gugu_ved_editComicName).setText("Sandbanks");
        // The dialog's confirm button sends the new name.
        ShadowDialog.getLatestDialog().findViewById(R.id.gugu_ved_ll_tvEnter).performClick();
        // the app's failure toast once the answer is in
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null
                && "修改名字失败".equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString())));
        // On failure both the title view and the action bar keep the old name.
        assertEquals("Shoals", title.getText().toString());
        assertEquals("Shoals", ((TextView) strip.findViewById(R.id.actionBar_title)).getText().toString());
    }

    /** Taps a view after the app's one-second guard against double taps (TPUtil.isFastClick). */
    private static void tap(View v) throws InterruptedException {
        long after = System.currentTimeMillis() + 1100;
        idleUntil(() -> System.currentTimeMillis() > after);
        v.performClick();
        idleUntil(() -> false, 2);
    }

    /**
     * Builds whatever activity the intent names, so a queued intent can be opened without knowing
     * its class; setup takes it through create, start and resume.
     */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Lists the text of each shown TextView under the content view, depth first; a TextView counts
     * only when it and all its ancestors are visible, so hidden pages and rows are left out.
     */
    private static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.findViewById(android.R.id.content), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) collect(((ViewGroup) v).getChildAt(k), out);
        }
    }
}
