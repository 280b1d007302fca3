/*
 * Drives the author's works screens end to end under Robolectric. Each test seeds rows into the
 * server's store, opens an activity from a plain host activity, then polls the view tree and the
 * started intents until the expected state appears. setUp starts the app, registers a user with a
 * fresh phone number and logs in, so every test runs as a signed-in author whose id
 * SettingsManagement reports. The seed helpers write maps into named store lists while holding the
 * server's monitor. The view helpers (find, row, singleRow, taskRow, action) locate views by their
 * shown text, while idleUntil and next advance the main looper until a condition or an expected
 * launch holds.
 */
package com.evneren.gugu.works;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evneren.gugu.start.Rows.scrolledTo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.module.works.manage.MyComicActivity;
import com.evneren.gugu.module.works.manage.MyWorksActivity;
import com.evneren.gugu.module.works.manage.MyWorksSingleActivity;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.module.works.serials.track.SerialsTrackActivity;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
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
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The works page of a logged-in author: their comic, drama and movie serials, each opening its page; its count of channel messages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MyWorksTest {
    /**
     * Shared with the application through HostedApplication; every seeded row lives in its store,
     * which this class reads and changes only inside synchronized (server) blocks.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "137" plus the low eight digits of nanoTime, zero padded: a remainder of 4521 yields
     * 13700004521, so each test instance registers under a phone number that is very likely new.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests, so screens that check permissions go
        // ahead without a prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Starting StartActivity runs the app's launch path; the wait below holds until it has
        // started its next activity, which is taken as the sign that startup is done.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registers a new user in the store under the phone and password the login below uses;
            // the nickname built from its user_id gives the account a display name.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "author" + u.get("user_id"));
        }
        Object[] login = new Object[1];
        // The login runs on the io scheduler and puts either the profile or the error in login[0],
        // so the wait also ends on failure, and the next assertion's message then shows what came
        // back.
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void worksListTheAuthorsSerialsAndOpenThem() throws Exception {
        // Two serials owned by the signed-in author and one owned by user "1"; only the author's
        // two should be listed.
        String first = seedSerial(SettingsManagement.getUserId(), "Harbor Days");
        String second = seedSerial(SettingsManagement.getUserId(), "Night Market");
        seedSerial("1", "Someone Else's");
        // Both comics go to the second serial, which is why its row's description is formatted
        // with 2.
        seedComic(second, "Market Chapter 1", 1);
        seedComic(second, "Market Chapter 2", 2);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyWorksActivity.open(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(MyWorksActivity.class.getName(), intent.getComponent().getClassName());
        Activity works = Robolectric.buildActivity(MyWorksActivity.class, intent).setup().get();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        // rowTitles only sees rows with a title view, and exactly two must appear, so the serial
        // of user "1" must be absent.
        assertTrue("works never loaded", idleUntil(() -> rowTitles(list).size() == 2));
        // Each seedSerial inserts at the head of comic_groups, and the list is expected in that
        // order, with the later-seeded Night Market first.
        assertEquals("[Night Market, Harbor Days]", rowTitles(list).toString());
        assertEquals(app.getString(R.string.fragment_subscribe_works_item_update, 2), rowText(list, 0, R.id.desc));

        // a serial opens its page to manage
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 is Night Market, so the launch must carry its id and mode 1.
        assertTrue(row.performClick());
        Intent serial = shadowOf(works).getNextStartedActivity();
        assertEquals(ComicSerialsActivity.class.getName(), serial.getComponent().getClassName());
        assertEquals(second, serial.getStringExtra(ComicSerialsActivity.USER_COMIC_SERIALS_ID));
        assertEquals(1, serial.getIntExtra(ComicSerialsActivity.USER_COMIC_SERIALS_MODE, 0));
        // Only checks that the first serial got an id; its row was already counted above.
        assertNotNull(first);

        // and the new-serial button opens the create screen
        assertTrue(works.findViewById(R.id.new_comic).performClick());
        // The lambda stores each polled intent in next[0], so the wait ends holding the launch
        // that the button's click produced, even if that launch comes after some delay.
        Intent[] next = new Intent[1];
        assertTrue(idleUntil(() -> (next[0] = shadowOf(works).getNextStartedActivity()) != null));
        assertEquals(CreateComicSerialActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void worksListTheDramaAndMovieSerialsTooAndADramaSerialIsDeleted() throws Exception {
        String me = SettingsManagement.getUserId();
        seedSerial(me, "Tin Lantern");
        // The drama and movie serials are written straight to their store lists, with two dramas
        // in the drama serial.
        String drama, movie;
        synchronized (server) {
            drama = server.getStore().newId();
            server.getStore().list("drama_groups").add(0, Call.map("group_id", drama, "user_id", me, "title", "Paper Stage",
                    "title_image", "", "category", "", "desc", "", "created", "1700000000"));
            for (String title : new String[]{"Act One", "Act Two"}) {
                server.getStore().list("dramas").add(Call.map("drama_id", server.getStore().newId(), "user_id", me, "group_id", drama,
                        "title", title, "created", "1700000000"));
            }
            // The movie serial's id is prefixed with "G" and kept as is in the store, and it is
            // used later to check that the movie serial survives.
            movie = "G" + server.getStore().newId();
            server.getStore().list("movie_groups").add(0, Call.map("group_id", movie, "user_id", me, "title", "Reel Harbour",
                    "title_image", "", "create_time", "1700000000"));
        }
        Activity works = openWorks();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        // All three kinds are looked up by title through scrolledTo, since they need not all be
        // attached at once.
        assertTrue("serials never listed", idleUntil(() -> scrolledTo(list, "Tin Lantern") != null && scrolledTo(list, "Paper Stage") != null
                && scrolledTo(list, "Reel Harbour") != null));
        // The drama serial's row shows its count of dramas, 2, through the movie-update string.
        assertEquals(app.getString(R.string.activity_my_works_movie_item_update, 2),
                ((TextView) row(list, "Paper Stage").findViewById(R.id.desc)).getText().toString());

        // a drama serial opens its page to manage
        assertTrue(row(list, "Paper Stage").performClick());
        // next waits for the DramaSerialsActivity launch, which must carry the drama serial's id.
        assertEquals(drama, next(works, DramaSerialsActivity.class).getStringExtra(DramaSerialsActivity.EXTRA_DRAMA_SERIAL_ID));

        // and a long press deletes it; its dramas stay, in no serial
        assertTrue(row(list, "Paper Stage").performLongClick());
        // The delete button is looked up by its text in the latest dialog's window, the menu that
        // the long press opened.
        View delete = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.delete));
        assertTrue(delete.performClick());
        assertTrue("never deleted", idleUntil(() -> scrolledTo(list, "Paper Stage") == null));
        synchronized (server) {
            // After deletion the drama serial's entry is gone from the store, its two dramas
            // remain with an empty group_id, and the movie serial is untouched.
            assertTrue(Call.where(server.getStore().list("drama_groups"), "group_id", drama).isEmpty());
            assertEquals(2, Call.where(Call.where(server.getStore().list("dramas"), "user_id", me), "group_id", "").size());
            assertEquals(1, Call.where(server.getStore().list("movie_groups"), "group_id", movie).size());
        }
        assertNotNull(scrolledTo(list, "Reel Harbour"));
    }

    /** The list's row (its direct child) that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Throws NullPointerException when no view shows the text, so callers first wait until
        // scrolledTo finds it.
        View v = scrolledTo(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    @Test
    public void singleWorksRowOpensTheAuthorsSingleComicsWithTheirDraft() throws Exception {
        seedSerial(SettingsManagement.getUserId(), "Kite Serial");
        // Group "0" puts a comic outside every serial; Paper Boat is then turned into a draft by
        // setting state "0".
        seedComic("0", "Lone Kite", 1);
        seedComic("0", "Paper Boat", 2);
        synchronized (server) {
            Call.where(server.getStore().list("comics"), "title", "Paper Boat").get(0).put("state", "0");
        }
        Activity works = openWorks();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        // the single works row heads the list when the author has comics outside any serial
        String single = app.getString(R.string.p7_works_single);
        assertTrue("no single works row", idleUntil(() -> rowTitles(list).contains("Kite Serial") && find(list, single) != null));
        // The single works row is found by its label, then raised to the list's direct child so it
        // can be clicked.
        View row = find(list, single);
        while (row.getParent() != list) row = (View) row.getParent();
        assertTrue(row.performClick());
        // next picks the MyWorksSingleActivity launch from the works screen, and that intent
        // builds the single comics page.
        Activity singles = Robolectric.buildActivity(MyWorksSingleActivity.class, next(works, MyWorksSingleActivity.class)).setup().get();
        assertTrue("no single comics", idleUntil(() -> find(singles.getWindow().getDecorView(), "Lone Kite") != null
                && find(singles.getWindow().getDecorView(), "Paper Boat") != null));
        // the draft offers its publish button, the published comic does not
        assertTrue(singleRow(singles, "Paper Boat").findViewById(R.id.fl_publish).isShown());
        assertTrue(!singleRow(singles, "Lone Kite").findViewById(R.id.fl_publish).isShown());
    }

    @Test
    public void myComicsPageShowsTheSerialsThenTheSingleComics() throws Exception {
        seedSerial(SettingsManagement.getUserId(), "Cloud Serial");
        seedComic("0", "Lone Cloud", 1);
        seedComic("0", "Rain Draft", 2);
        synchronized (server) {
            Call.where(server.getStore().list("comics"), "title", "Rain Draft").get(0).put("state", "0");
        }
        // as the pencil page's footer opens it, on its serials tab
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened for a result with request code 0; next picks up the launch it makes on the host.
        MyComicActivity.openForResult(from, 0);
        Activity mine = Robolectric.buildActivity(MyComicActivity.class, next(from, MyComicActivity.class)).setup().get();
        assertTrue("no serials", idleUntil(() -> find(mine.getWindow().getDecorView(), "Cloud Serial") != null));
        // its head row starts a new serial
        View head = find(mine.getWindow().getDecorView(), app.getString(R.string.fragment_works_group_item_comic_group_add));
        assertNotNull("no new serial row", head);
        while (!head.hasOnClickListeners()) head = (View) head.getParent();
        assertTrue(head.performClick());
        assertNotNull(next(mine, CreateComicSerialActivity.class));

        // The single-comics tab is matched only inside the tab strip, so a view with the same text
        // elsewhere on the page can't be picked.
        View tab = find(mine.findViewById(R.id.tabStrip), app.getString(R.string.dynamic_comic_single));
        while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
        assertTrue(tab.performClick());
        assertTrue("no single comics", idleUntil(() -> find(mine.getWindow().getDecorView(), "Lone Cloud") != null
                && find(mine.getWindow().getDecorView(), "Rain Draft") != null));
        assertTrue(singleRow(mine, "Rain Draft").findViewById(R.id.fl_publish).isShown());
    }

    /** The row of the single works list that shows the title. */
    private static View singleRow(Activity singles, String title) {
        // Throws when the title is not shown, so callers wait for it first.
        View v = find(singles.getWindow().getDecorView(), title);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void gradePageOfASerialLeadsToItsTrack() throws Exception {
        String serial = seedSerial(SettingsManagement.getUserId(), "Tide Works");
        seedComic(serial, "Tide Chapter 1", 1);
        seedComic(serial, "Tide Chapter 2", 2);
        synchronized (server) {
            // One track entry for the serial; its content text is what the track page must list.
            server.getStore().list("group_tracks").add(0, Call.map("id", "t" + serial, "group_id", serial, "type", 1,
                    "content", "Tide Chapter 2 is up", "created", "2026-12-02 10:00"));
        }
        Activity works = openWorks();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        assertTrue("works never loaded", idleUntil(() -> rowTitles(list).size() == 1));
        // The serial row's level icon opens the grade page, not the row itself.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.level_icon).performClick());
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, next(works, SerialsGradeTaskActivity.class)).setup().get();
        android.view.ViewGroup records = grade.findViewById(R.id.layout_all_update_record);
        // Two update records are expected, one per seeded comic.
        assertTrue("grade page never loaded", idleUntil(() -> records.getChildCount() == 2));
        // the newest update first
        assertEquals("Tide Chapter 2", ((TextView) ((android.view.ViewGroup) records.getChildAt(0)).getChildAt(0)).getText().toString());

        View toTrack = action(grade, "轨迹");
        // Shown checks that the action is on screen before it is tapped through Shown.
        assertTrue("the track action is not on screen", Shown.inWindow(toTrack));
        Shown.tap(toTrack);
        Activity track = Robolectric.buildActivity(SerialsTrackActivity.class, next(grade, SerialsTrackActivity.class)).setup().get();
        RecyclerView rows = track.findViewById(R.id.recyclerView);
        assertTrue("track never listed", idleUntil(() -> find(rows, "Tide Chapter 2 is up") != null));
    }

    @Test
    public void gradePageOfAnotherUsersSerialFailsAndHasNoTrack() throws Exception {
        // Owned by user "1", so the grade request for it is expected to fail for the signed-in
        // author.
        String serial = seedSerial("1", "Not Mine");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SerialsGradeTaskActivity.open(from, WorksClassify.Comic, serial);
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, next(from, SerialsGradeTaskActivity.class)).setup().get();
        View failed = grade.findViewById(R.id.loading_widget);
        // Both signs of failure are awaited together: a toast, and the loading widget left
        // visible.
        assertTrue("no failure shown", idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && failed.getVisibility() == View.VISIBLE));
        assertTrue(action(grade, "轨迹").performClick());
        // idleUntil here only waits: its condition turns true after two seconds of wall-clock
        // time, which gives the tap a chance to launch anything, and its result is ignored.
        long quiet = System.currentTimeMillis() + 2000;
        idleUntil(() -> System.currentTimeMillis() > quiet);
        Intent next;
        // Drains every intent started from the grade page; none of them may be the track page.
        while ((next = shadowOf(grade).getNextStartedActivity()) != null) {
            assertTrue(!SerialsTrackActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void messageButtonCountsTheChannelMessagesNotSeenAndOpensThem() throws Exception {
        String me = SettingsManagement.getUserId();
        String serial = seedSerial(me, "Lantern Town");
        synchronized (server) {
            // The channel is owned by user "1", and the messages below are addressed to the
            // author.
            server.getStore().list("channels").add(0, Call.map("channel_id", "ch" + serial, "user_id", "1", "title", "Lantern Desk " + serial,
                    "desc", "", "title_image", "", "tags", "", "allow_pos", 1, "need_audit", 1));
            // two invitations to the serial and one review of it count; a manuscript still waiting does not
            for (int i = 0; i < 2; i++) {
                server.getStore().list("channel_invites").add(0, Call.map("log_id", server.getStore().newId(), "channel_id", "ch" + serial,
                        "obj_id", serial, "obj_type", 1, "column_id", "", "comment", "", "inviter", "1", "user_id", me, "status", 0,
                        "time", Call.nowToMinute()));
            }
            // The status 2 manuscript counts and the status 1 one does not, giving 2 + 1 = 3
            // unseen.
            server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", "ch" + serial, "obj_id", serial, "obj_type", "1",
                    "user_id", me, "status", 2, "log_id", server.getStore().newId(), "time", Call.nowToMinute()));
            server.getStore().list("channel_manuscripts").add(0, Call.map("channel_id", "ch" + serial, "obj_id", serial, "obj_type", "1",
                    "user_id", me, "status", 1, "log_id", server.getStore().newId(), "time", Call.nowToMinute()));
        }
        Activity works = openWorks();
        View bar = works.findViewById(R.id.view_title_bar);
        // find matches by substring, so "3" would also match a text such as "13"; the exact check
        // follows.
        assertTrue("no unread count", idleUntil(() -> find(bar, "3") != null));
        TextView dot = (TextView) find(bar, "3");
        assertEquals("3", dot.getText().toString());

        View button = dot;
        while (!button.hasOnClickListeners()) button = (View) button.getParent();
        assertTrue(button.performClick());
        // Tapping clears the badge at once, before the message page is even built.
        assertEquals(View.GONE, dot.getVisibility());
        Intent messages = next(works, com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity.class);
        // extra_type 0 selects the page that the badge leads to.
        assertEquals(0, messages.getIntExtra("extra_type", -1));

        // the works put forward, listed there, are seen: the page counts the two invitations left
        Activity shown = Robolectric.buildActivity(com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity.class, messages).setup().get();
        assertTrue("reviews not listed", idleUntil(() -> find(shown.getWindow().getDecorView(), "Lantern Desk " + serial) != null));
        // A fresh works screen reloads the count: with the reviewed manuscript now seen, 3 - 1 = 2
        // remain.
        Activity again = openWorks();
        View bar2 = again.findViewById(R.id.view_title_bar);
        assertTrue("unread count not lowered", idleUntil(() -> find(bar2, "2") != null));
    }

    @Test
    public void gradeTaskRewardsAreClaimedOneByOne() throws Exception {
        String serial = seedSerial(SettingsManagement.getUserId(), "Reward Works");
        // The two tasks with status 1 can be claimed; the status 0 one cannot.
        seedTasks(serial, "Daily tasks", task("rw1" + serial, "Post a chapter", 1), task("rw2" + serial, "Get ten likes", 1),
                task("rw3" + serial, "Get a comment", 0));
        Activity works = openWorks();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        assertTrue("works never loaded", idleUntil(() -> rowTitles(list).size() == 1));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.level_icon).performClick());
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, next(works, SerialsGradeTaskActivity.class)).setup().get();
        assertTrue("tasks never listed", idleUntil(() -> taskRow(grade, "Get ten likes") != null));
        // The status 0 task is listed but offers no gain button.
        assertEquals(View.GONE, taskRow(grade, "Get a comment").findViewById(R.id.tv_gain).getVisibility());

        for (String title : new String[]{"Post a chapter", "Get ten likes"}) {
            // Waits over a second of real time before each tap, so the two claims are apart in
            // wall-clock time as well as in looper time.
            Thread.sleep(1100);
            assertTrue(taskRow(grade, title).findViewById(R.id.tv_gain).performClick());
            // A claim is done when the task's row shows iv_already; the row is looked up again on
            // each poll, since the panel may rebuild its children.
            assertTrue(title, idleUntil(() -> taskRow(grade, title) != null
                    && taskRow(grade, title).findViewById(R.id.iv_already).getVisibility() == View.VISIBLE));
        }
        synchronized (server) {
            // Each task pays reward_value "1", so the two claims leave cur_star_num at 2.
            assertEquals(2, Call.num(Call.where(server.getStore().list("comic_groups"), "group_id", serial).get(0).get("cur_star_num")));
        }
        // claimed, the page gives its opener the serial to reload
        grade.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(grade).getResultCode());
        assertEquals(serial, shadowOf(grade).getResultIntent().getStringExtra("EXTRA_SERIALS_ID"));
    }

    @Test
    public void dramaSerialsGradePageListsItsDramasAndPaysItsTask() throws Exception {
        String me = SettingsManagement.getUserId(), drama;
        synchronized (server) {
            drama = server.getStore().newId();
            server.getStore().list("drama_groups").add(0, Call.map("group_id", drama, "user_id", me, "title", "Stage Grade",
                    "title_image", "", "category", "", "desc", "", "created", "1700000000"));
            // Scene i gets group_index i and a created value 86400 larger per index, so Scene 2 is
            // the newest and is listed first.
            for (int i = 1; i <= 2; i++) {
                server.getStore().list("dramas").add(Call.map("drama_id", server.getStore().newId(), "user_id", me, "group_id", drama,
                        "title", "Scene " + i, "group_index", i, "created", String.valueOf(1764576000 + i * 86400)));
            }
        }
        // The drama serial's id keys its tasks just as a comic serial's id does.
        seedTasks(drama, "Daily tasks", task("dg1" + drama, "Write a scene", 1));
        Activity works = openWorks();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        // The drama serial's row is found through scrolledTo, then raised by row so that its level
        // icon can be tapped.
        assertTrue("works never loaded", idleUntil(() -> scrolledTo(list, "Stage Grade") != null));
        assertTrue(row(list, "Stage Grade").findViewById(R.id.level_icon).performClick());
        Intent open = next(works, SerialsGradeTaskActivity.class);
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, open).setup().get();
        android.view.ViewGroup records = grade.findViewById(R.id.layout_all_update_record);
        assertTrue("grade page never loaded", idleUntil(() -> records.getChildCount() == 2 && taskRow(grade, "Write a scene") != null));
        assertEquals("Scene 2", ((TextView) ((android.view.ViewGroup) records.getChildAt(0)).getChildAt(0)).getText().toString());

        assertTrue(taskRow(grade, "Write a scene").findViewById(R.id.tv_gain).performClick());
        assertTrue("never claimed", idleUntil(() -> taskRow(grade, "Write a scene") != null
                && taskRow(grade, "Write a scene").findViewById(R.id.iv_already).getVisibility() == View.VISIBLE));
        synchronized (server) {
            // The star lands on the drama serial's entry in drama_groups, not in comic_groups.
            assertEquals(1, Call.num(Call.where(server.getStore().list("drama_groups"), "group_id", drama).get(0).get("cur_star_num")));
        }
    }

    @Test
    public void gradeTaskRewardClaimedElsewhereIsRefused() throws Exception {
        String serial = seedSerial(SettingsManagement.getUserId(), "Twice Works");
        // The task map is kept because seedTasks copies the references into a new list, so
        // changing this map changes the stored task.
        Map<String, Object> claimed = task("tw1" + serial, "Share a chapter", 1);
        seedTasks(serial, "Daily tasks", claimed);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SerialsGradeTaskActivity.open(from, WorksClassify.Comic, serial);
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, next(from, SerialsGradeTaskActivity.class)).setup().get();
        assertTrue("tasks never listed", idleUntil(() -> taskRow(grade, "Share a chapter") != null));
        synchronized (server) {
            // Marks the task claimed in the store after the page listed it as claimable, so the
            // screen and the store disagree when the tap arrives.
            claimed.put("status", 2);
        }
        // Clears earlier toasts, so the wait below sees only a toast raised by this tap.
        ShadowToast.reset();
        assertTrue(taskRow(grade, "Share a chapter").findViewById(R.id.tv_gain).performClick());
        assertTrue("no refusal shown", idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        // The refused claim leaves the gain button visible and the star count at 0.
        assertEquals(View.VISIBLE, taskRow(grade, "Share a chapter").findViewById(R.id.tv_gain).getVisibility());
        synchronized (server) {
            assertEquals(0, Call.num(Call.where(server.getStore().list("comic_groups"), "group_id", serial).get(0).get("cur_star_num")));
        }
    }

    /** A serial with its five star icons lit gains a sixth star: it flies to the star count, which then shows 6. */
    @Test
    public void aSixthStarGainedShowsTheStarCount() throws Exception {
        String serial = seedSerial(SettingsManagement.getUserId(), "Star Works");
        synchronized (server) {
            Map<String, Object> g = Call.where(server.getStore().list("comic_groups"), "group_id", serial).get(0);
            // Five stars of eight are already lit, so one claim makes six.
            g.put("cur_star_num", 5);
            g.put("max_star_num", 8);
        }
        seedTasks(serial, "Daily tasks", task("st1" + serial, "Post a chapter", 1));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SerialsGradeTaskActivity.open(from, WorksClassify.Comic, serial);
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, next(from, SerialsGradeTaskActivity.class)).setup().get();
        assertTrue("tasks never listed", idleUntil(() -> taskRow(grade, "Post a chapter") != null));
        assertTrue(taskRow(grade, "Post a chapter").findViewById(R.id.tv_gain).performClick());
        TextView count = grade.findViewById(R.id.tv_grade_star_number_value);
        // Waits for the text "6" and the count being shown together; neither alone ends the wait.
        assertTrue("the count never showed", idleUntil(() -> "6".contentEquals(count.getText()) && count.isShown()));
    }

    /**
     * Builds a task with one-step progress (0 of 1), a reward of 1 and today's date; in these
     * tests status 1 is claimable, 0 is not, and 2 means claimed.
     */
    private static Map<String, Object> task(String id, String title, int status) {
        return Call.map("task_id", id, "title", title, "desc", title + " today", "reward_value", "1", "status", status,
                "progress_bar", Call.map("current", 0, "total", 1), "level", 0, "date", Call.today());
    }

    @SafeVarargs
    private final void seedTasks(String serial, String listName, Map<String, Object>... tasks) {
        synchronized (server) {
            server.getStore().list("group_tasks").add(Call.map("group_id", serial, "list_name", listName,
                    "task_list", new ArrayList<>(java.util.Arrays.asList(tasks))));
        }
    }

    /** The task row (a child of the task panel) with the title. */
    private static View taskRow(Activity grade, String title) {
        // Only direct children of the task panel are checked, and the title must equal the text
        // rather than contain it; null means the task is not listed yet.
        android.view.ViewGroup tasks = grade.findViewById(R.id.layout_all_task);
        for (int i = 0; i < tasks.getChildCount(); i++) {
            View row = tasks.getChildAt(i);
            TextView t = row.findViewById(R.id.tv_title);
            if (t != null && title.contentEquals(t.getText())) return row;
        }
        return null;
    }

    private Activity openWorks() {
        // A plain host activity launches the works screen, and its first started intent is used as
        // is.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyWorksActivity.open(from);
        return Robolectric.buildActivity(MyWorksActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The title bar's action with the text, as the view that takes its taps. */
    private static View action(Activity a, String text) {
        // Fails with the text as its message when the title bar shows no such text.
        View v = find(a.findViewById(R.id.title_bar), text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners() && v.getId() != R.id.title_bar) v = (View) v.getParent();
        return v;
    }

    private Intent next(Activity from, Class<?> cls) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls the host's started intents, dropping those of other classes, until one of cls
        // appears; on timeout the assertion message names the class.
        assertTrue(cls.getName(), idleUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Once next[0] is set it stays set, since later polls may return null.
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) next[0] = i;
            return next[0] != null;
        }));
        return next[0];
    }

    private static View find(View v, String text) {
        // Depth-first: the first shown TextView whose text contains the string wins, and isShown
        // excludes hidden or detached views.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private String seedSerial(String userId, String title) {
        synchronized (server) {
            // Each serial gets a fresh store id and is inserted at index 0 of comic_groups, owned
            // by userId, with empty image, summary and tags.
            String id = server.getStore().newId();
            server.getStore().list("comic_groups").add(0, Call.map("group_id", id, "user_id", userId,
                    "name", title, "title_image", "", "summary", "", "tags", "", "created", "1700000000"));
            return id;
        }
    }

    private void seedComic(String groupId, String title, int place) {
        synchronized (server) {
            String id = server.getStore().newId();
            // The id is parsed as an int, so newId must return a decimal string; the comic's
            // author is always the signed-in user, whatever serial it joins.
            server.getStore().list("comics").add(Call.map("id", Integer.parseInt(id), "title", title, "group_id", groupId,
                    "group_index", String.valueOf(place), "author_id", SettingsManagement.getUserId(), "state", 1,
                    "last_updated", String.valueOf(1796032800L + place * 86400L),
                    "created", String.valueOf(1764576000 + place * 86400)));
        }
    }

    /** The titles of the serial rows shown. */
    private static List<String> rowTitles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only rows currently attached as children are read, and children without an R.id.title
        // view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Throws NullPointerException if the position has no bound view holder, so callers wait
        // for the rows first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Checks the condition first, then runs the main looper 200 ms ahead and sleeps 20 ms of
        // real time so that io-thread work can post back; after 20 s of wall-clock time it gives
        // up and returns false.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void aDraftIsPublishedFromTheSingleWorksList() throws Exception {
        seedComic("0", "Storm Draft", 1);
        synchronized (server) {
            Call.where(server.getStore().list("comics"), "title", "Storm Draft").get(0).put("state", "0");
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Started with a plain Intent rather than a helper, and then built from the captured
        // intent.
        from.startActivity(new Intent(from, MyWorksSingleActivity.class));
        Activity singles = Robolectric.buildActivity(MyWorksSingleActivity.class, next(from, MyWorksSingleActivity.class)).setup().get();
        assertTrue("no draft", idleUntil(() -> find(singles.getWindow().getDecorView(), "Storm Draft") != null));
        assertTrue(singleRow(singles, "Storm Draft").findViewById(R.id.fl_publish).performClick());
        // Publishing hides the row's publish frame and sets the stored state to 1.
        assertTrue("not published", idleUntil(() -> !singleRow(singles, "Storm Draft").findViewById(R.id.fl_publish).isShown()));
        synchronized (server) {
            assertEquals(1, Call.num(Call.where(server.getStore().list("comics"), "title", "Storm Draft").get(0).get("state")));
        }
    }

    @Test
    public void theSingleWorksListStaysOneListWhenTheScreenIsRecreated() throws Exception {
        seedComic("0", "Turn Kite", 1);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        from.startActivity(new Intent(from, MyWorksSingleActivity.class));
        ActivityController<MyWorksSingleActivity> screen = Robolectric.buildActivity(MyWorksSingleActivity.class, next(from, MyWorksSingleActivity.class)).setup();
        // The screen is kept as a controller so the same activity can be recreated below.
        assertTrue("no single comics", idleUntil(() -> find(screen.get().getWindow().getDecorView(), "Turn Kite") != null));
        // as on turning the device: the list comes back once, not a second list over the first
        screen.recreate();
        assertTrue("no single comics again", idleUntil(() -> find(screen.get().getWindow().getDecorView(), "Turn Kite") != null));
        // After recreate, the content container must hold exactly one child.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_content)).getChildCount());
    }

    @Test
    public void theWorksBoxPaysTheOperatorsRewardsOnce() throws Exception {
        Map<String, Object> me;
        synchronized (server) {
            me = server.getStore().users.get(SettingsManagement.getUserId());
            // The author starts at 4 coins; the two rewards sum to 15 + 5 = 20 coins and 1 + 0 = 1
            // gem, shown as x20.
            me.put("coins", 4);
            server.getStore().list("works_rewards").add(Call.map("user_id", me.get("user_id"), "coins", 15, "gems", 1));
            server.getStore().list("works_rewards").add(Call.map("user_id", me.get("user_id"), "coins", 5, "gems", 0));
        }
        Activity works = openWorks();
        View box = works.findViewById(R.id.iv_box);
        // The reward text is read on each poll, since it fills in only after the works screen's
        // request answers.
        assertTrue("no reward", idleUntil(() -> ((TextView) works.findViewById(R.id.tv_reward)).getText().toString().contains("x20")));
        assertTrue(box.performClick());
        assertTrue("no award dialog", idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog award = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's tv_btn is tapped to claim, and success is read from the toast text.
        assertTrue(award.findViewById(R.id.tv_btn).performClick());
        assertTrue("not paid", idleUntil(() -> "领取成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
        synchronized (server) {
            // 4 + 20 = 24 coins and 1 gem after the claim.
            assertEquals(24, Call.num(me.get("coins")));
            assertEquals(1, Call.num(me.get("gems")));
        }
        // claimed, nothing is left to claim
        assertEquals("failed", claim("?m=Api&c=GroupTask&a=gain_user_reward", new String[0]));
        synchronized (server) {
            assertEquals(24, Call.num(me.get("coins")));
        }
    }

    @Test
    public void aSerialsUpgradeBoxIsClaimedOnce() throws Exception {
        String serial = seedSerial(SettingsManagement.getUserId(), "Upgrade Works");
        Map<String, Object> me;
        synchronized (server) {
            Map<String, Object> g = Call.where(server.getStore().list("comic_groups"), "group_id", serial).get(0);
            // Phase 4 and level 3 match the one grade_awards entry, worth 30 coins and 2 gems.
            g.put("phase", 4);
            g.put("level", 3);
            server.getStore().list("grade_awards").add(Call.map("phase", 4, "level", 3, "coins", 30, "gems", 2));
            me = server.getStore().users.get(SettingsManagement.getUserId());
        }
        Activity works = openWorks();
        RecyclerView list = works.findViewById(R.id.recycler_view);
        assertTrue("works never loaded", idleUntil(() -> rowTitles(list).size() == 1));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.level_icon).performClick());
        Activity grade = Robolectric.buildActivity(SerialsGradeTaskActivity.class, next(works, SerialsGradeTaskActivity.class)).setup().get();
        View box = grade.findViewById(R.id.iv_box);
        // the box takes taps once the grade page's answer has bound it
        assertTrue("no box", idleUntil(() -> box.isShown() && box.hasOnClickListeners()));
        assertTrue(box.performClick());
        assertTrue("not paid", idleUntil(() -> {
            synchronized (server) {
                return Call.num(me.get("coins")) == 30;
            }
        }));
        synchronized (server) {
            assertEquals(2, Call.num(me.get("gems")));
        }
        // A second claim for the same serial, with obj_type 3, is refused, and the coins stay at
        // 30.
        assertEquals("failed", claim("?m=Api&c=GroupTask&a=gain_group_reward", new String[]{"obj_type", "3", "obj_id", serial}));
        synchronized (server) {
            assertEquals(30, Call.num(me.get("coins")));
        }
    }

    /** Sends a claim as the app's request layer does: "ok", or "failed" with the back end's refusal. */
    private String claim(String action, String[] params) throws Exception {
        String[] out = new String[1];
        // params alternate name and value, so an odd length throws ArrayIndexOutOfBoundsException
        // at the pairing loop.
        com.evneren.gugu.common.api.core.Request r = com.evneren.gugu.common.api.core.Request.build(action).setMethod(1);
        for (int i = 0; i < params.length; i += 2) r.addBodyParams(params[i], params[i + 1]);
        r.setRequestCallback(new com.evneren.gugu.common.api.core.callback.RequestCallback() {
            @Override
            protected void onSuccess(com.evneren.gugu.common.api.core.model.ApiResult result) {
                // A reply that arrives but is not a success counts as failed, the same as a
                // transport failure.
                out[0] = result.isSuccess() ? "ok" : "failed";
            }

            @Override
            protected void onFail(Exception e, String msg) {
                out[0] = "failed";
            }
        }).sendRequest();
        // Waits for either callback; if neither runs within 20 s, the assertion fails.
        assertTrue(idleUntil(() -> out[0] != null));
        return out[0];
    }

    @Test
    public void theComicsPageBadgesUnseenChannelNotices() throws Exception {
        String serial = seedSerial(SettingsManagement.getUserId(), "Strip Serial");
        synchronized (server) {
            // One invitation for the serial, with only the user, object type and object id set.
            server.getStore().list("channel_invites").add(Call.map("user_id", SettingsManagement.getUserId(), "obj_type", 1, "obj_id", serial));
        }
        // as the Me tab's comics entry opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // "1,0" is passed as given to the comics page's open helper.
        com.evneren.gugu.modules.new_user.activity.NewUserComicActivity.open(from, "1,0");
        Activity comics = Robolectric.buildActivity(com.evneren.gugu.modules.new_user.activity.NewUserComicActivity.class,
                next(from, com.evneren.gugu.modules.new_user.activity.NewUserComicActivity.class)).setup().visible().get();
        TextView badge = comics.findViewById(R.id.tv_red_dot_num);
        // The badge must be shown and must read exactly 1.
        assertTrue("no badge", idleUntil(() -> badge.isShown() && "1".contentEquals(badge.getText())));
    }

    @Test
    public void theComicsPagesSerialsTabListsMySerials() throws Exception {
        seedSerial(SettingsManagement.getUserId(), "Tide Serial");
        // as the Me tab's comics entry opens it: the serials tab first
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.modules.new_user.activity.NewUserComicActivity.open(from, "1,0");
        Activity comics = Robolectric.buildActivity(com.evneren.gugu.modules.new_user.activity.NewUserComicActivity.class,
                next(from, com.evneren.gugu.modules.new_user.activity.NewUserComicActivity.class)).setup().visible().get();
        View[] row = new View[1];
        assertTrue("serial never listed", idleUntil(() -> {
            // Cleared on every poll so that a row from an earlier layout is not kept.
            row[0] = null;
            // The grid is looked up on each poll because it may not exist yet; a null grid just
            // yields no match.
            android.widget.GridView grid = comics.findViewById(R.id.gridview);
            for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                TextView t = grid.getChildAt(i).findViewById(R.id.gcci_ll_tvTitleBottom);
                if (t != null && "Tide Serial".contentEquals(t.getText())) row[0] = grid.getChildAt(i);
            }
            return row[0] != null;
        }));
        // Shown.inWindow confirms that the matched row lies within the window.
        assertTrue("the serial is off screen", com.evneren.gugu.start.Shown.inWindow(row[0]));
    }
}
