/*
 * Runs the cooperation and club screens against the stub server that HostedApplication provides.
 * Each test seeds users, author cards, serials, cooperations and clubs straight into the server's
 * store while holding the server lock. It then logs in through AccountRepository, opens screens
 * from the intents that the shadows recorded, and checks both what is shown and what the store
 * ends up with. The suffix n, derived from nanoTime, goes into every id, title and nickname, so
 * the rows of one test do not collide with rows other tests leave in the store. The helpers find
 * only text that is shown, and poll the main looper until answers arrive.
 */
package com.evneren.gugu.cooperation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.module.cooperation.apply.ApplyCooperationActivity;
import com.evneren.gugu.module.cooperation.applydetail.ApplyDetailActivity;
import com.evneren.gugu.module.cooperation.artselector.CooperationSelectOnlySerializeActivity;
import com.evneren.gugu.module.cooperation.artselector.CooperationSelectTwoSerializeActivity;
import com.evneren.gugu.module.cooperation.card.create.CreateCardActivity;
import com.evneren.gugu.module.cooperation.card.info.CardDialog;
import com.evneren.gugu.module.cooperation.detail.CooperationDetailActivity;
import com.evneren.gugu.module.cooperation.home.CooperationHomeActivity;
import com.evneren.gugu.module.cooperation.list.SeekCooperationListActivity;
import com.evneren.gugu.module.cooperation.message.CooperationMessageActivity;
import com.evneren.gugu.module.cooperation.works.CooperationWorksActivity;
import com.evneren.gugu.module.cooperation.search.CooperationSearchActivity;
import com.evneren.gugu.module.cooperation.publish.PublishCooperationActivity;
import com.evneren.gugu.modules.StartActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** Publishing a cooperation, finding it in the seek list and applying to it, against the replacement back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class CooperationTest {
    /**
     * Every use of the store here is inside synchronized (server), since requests from the screens
     * are answered while the test thread reads and seeds.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime modulo 100000000 gives at most eight digits; they are appended to ids, titles and
     * nicknames.
     */
    private final long n = System.nanoTime() % 100_000_000L;
    /**
     * Title of the comic serial most tests give their owner.
     */
    private final String serial = "Star Bridge " + n;
    /**
     * Title of the drama serial of the applicant and writer roles.
     */
    private final String play = "Moon Talk " + n;

    @Before
    public void setUp() throws Exception {
        // Grants every requested permission, so the screens' permission checks pass without a
        // prompt.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Runs the start screen and waits until it has started its next screen, so that its
        // start-up work is done before any test seeds or logs in.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
    }

    @Test
    public void publishedCooperationShowsInTheSeekList() throws Exception {
        // Owner with a card and the comic serial g+n of 5 chapters.
        String owner = author("owner", "g" + n, serial, "comic_groups", 5);
        String other = author("other", "h" + n, "Other Serial " + n, "comic_groups", 8);
        synchronized (server) {
            // An older cooperation (created 1) of the other author, which the seek list must show
            // beside the one published below.
            server.getStore().list("cooperations").add(Call.map("id", "co-other" + n, "user_id", users(other), "cooperation_type", 1,
                    "update_rate", "0", "obj_id", "h" + n, "obj_type", 3, "desc", "seeking a writer " + n, "created", 1L));
        }
        login(owner);

        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The publish screen is started only after open has finished its own work, so the started
        // intent is polled for up to 100 idle rounds.
        PublishCooperationActivity.open(from);
        Intent open = null;
        for (int i = 0; i < 100 && open == null; i++) {
            idle(1);
            open = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("the publish screen did not open", open);
        PublishCooperationActivity publish = Robolectric.buildActivity(PublishCooperationActivity.class, open).setup().get();
        idle(10);
        // The owner has a card, so the prompt to create one stays hidden.
        assertEquals(View.GONE, publish.findViewById(R.id.no_card_view).getVisibility());

        // step 1: the script cooperation (type 1) brings a comic serial
        publish.findViewById(R.id.drama_area).performClick();
        idle(3);
        // Step 2 is the fragment tagged Fragment#2, which the step helper looks up.
        View step2 = step(publish, 2);
        step2.findViewById(R.id.button).performClick();
        // Going on without a serial is refused with a toast, and the step stays.
        assertEquals("添加你想要合作的漫画连载！", ShadowToast.getTextOfLatestToast());
        // The add button opens the one-tab serial picker for result, which pick follows.
        step2.findViewById(R.id.add_btn).performClick();
        pick(publish, serial);
        assertEquals(serial, ((TextView) step2.findViewById(R.id.title)).getText().toString());
        step2.findViewById(R.id.button).performClick();
        idle(3);

        // step 3: the message, too short first
        View step3 = step(publish, 3);
        ((EditText) step3.findViewById(R.id.edit)).setText("hey");
        // "hey" is under the minimum length, so the message is refused and nothing reaches the
        // store, as the next assertion shows.
        step3.findViewById(R.id.button).performClick();
        assertEquals("至少 5 个字哦！", ShadowToast.getTextOfLatestToast());
        assertTrue(cooperationsOf(owner).isEmpty());
        ((EditText) step3.findViewById(R.id.edit)).setText("Looking for a script writer " + n);
        step3.findViewById(R.id.button).performClick();
        // A successful publish finishes the screen, so finishing is the signal that the request
        // was answered.
        assertTrue("not published", idleUntil(publish::isFinishing));
        List<Map<String, Object>> stored = cooperationsOf(owner);
        assertEquals(1, stored.size());
        assertEquals("g" + n, stored.get(0).get("obj_id"));
        // obj_id is the picked serial and cooperation_type is 1, the type chosen by the drama
        // area.
        assertEquals(1, stored.get(0).get("cooperation_type"));

        // the comic seek list shows both cooperations, newest first
        Activity list = openList();
        // The list is loaded asynchronously; both descriptions must be shown before the check
        // passes.
        assertTrue("not listed", idleUntil(() -> find(list, "Looking for a script writer " + n) != null
                && find(list, "seeking a writer " + n) != null));
        // The row shows the title of the serial next to the description.
        assertNotNull(find(list, serial));
    }

    @Test
    public void withoutAnAuthorCardPublishingAsksForOneAndTheWizardMakesIt() throws Exception {
        String nick = "nocard" + n;
        synchronized (server) {
            // A registered user with a nickname but no card, so publishing must ask for one.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone(nick), "pass1234");
            u.put("nickname", nick);
            for (String t : new String[] {"Ink", "Gag", "Noir"}) {
                server.getStore().list("tags").add(Call.map("id", t + n, "name", t + " " + n));
            }
            // Two comic serials of 4 and 6 chapters, so the card wizard should count 2 and
            // preselect comic.
            server.getStore().list("comic_groups").add(Call.map("group_id", "g" + n, "title", serial, "user_id", u.get("user_id"),
                    "title_image", "", "content_num", 4));
            server.getStore().list("comic_groups").add(Call.map("group_id", "k" + n, "title", "Kite Days " + n, "user_id", u.get("user_id"),
                    "title_image", "", "content_num", 6));
        }
        login(nick);
        Activity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PublishCooperationActivity.open(from);
        Intent open = null;
        for (int i = 0; i < 100 && open == null; i++) {
            idle(1);
            open = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(open);
        PublishCooperationActivity publish = Robolectric.buildActivity(PublishCooperationActivity.class, open).setup().get();
        // Without a card the publish screen shows the prompt once the card lookup has answered.
        assertTrue("no card prompt", idleUntil(() -> publish.findViewById(R.id.no_card_view).getVisibility() == View.VISIBLE));
        assertTrue(cooperationsOf(nick).isEmpty());

        // the prompt's button opens the card wizard; step 1 counts the two comic serials and picks comic
        shadowOf(app).clearNextStartedActivities();
        // The earlier started activities were cleared, so the next intent on the application
        // shadow is the one this click started.
        publish.findViewById(R.id.textViewConfirm).performClick();
        Intent toCard = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateCardActivity.class.getName(), toCard.getComponent().getClassName());
        CreateCardActivity card = Robolectric.buildActivity(CreateCardActivity.class, toCard).setup().get();
        View type = step(card, 1);
        // The serial count reads 2 from the two seeded serials, and the comic block is selected by
        // default.
        assertTrue("no serial count", idleUntil(() -> text(type, R.id.comic_art_num).contains("2") && type.findViewById(R.id.comic_block).isSelected()));
        type.findViewById(R.id.button).performClick();
        idle(3);

        // step 2: one tag is refused, two go on
        View tags = step(card, 2);
        assertTrue("no tags", idleUntil(() -> find(tags, "Gag " + n) != null));
        // A single tag is below the wizard's minimum of two, so going on is refused with a toast.
        find(tags, "Gag " + n).performClick();
        tags.findViewById(R.id.button).performClick();
        assertEquals("我不信！你擅长的至少有 2 个！", ShadowToast.getTextOfLatestToast());
        find(tags, "Noir " + n).performClick();
        tags.findViewById(R.id.button).performClick();
        idle(3);

        // step 3: two works from the serial picker; a work already picked is not offered again
        View arts = step(card, 3);
        arts.findViewById(R.id.add_btn).performClick();
        // The first pick has nothing to leave out.
        pickSerial(card, serial, null);
        assertTrue(idleUntil(() -> find(arts, serial) != null));
        arts.findViewById(R.id.add_btn).performClick();
        // Passing serial as leftOut checks that the work picked before is no longer offered.
        pickSerial(card, "Kite Days " + n, serial);
        assertTrue(idleUntil(() -> find(arts, "Kite Days " + n) != null));
        arts.findViewById(R.id.button).performClick();

        // stored as the user's card, and the success dialog shows the tags by name
        Map<String, Object> stored = storedCard(nick);
        assertEquals(1, stored.get("user_type"));
        // Tags are stored as ids (no space) in the order they were tapped; the names carry a
        // space, as the seeding shows.
        assertEquals(java.util.Arrays.asList("Gag" + n, "Noir" + n), stored.get("tags"));
        assertEquals(2, ((List<?>) stored.get("works")).size());
        // The success dialog is a CardDialog, and it shows the tag by its name, not by its id.
        assertTrue("no card shown", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CardDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Noir " + n) != null));
    }

    /** Waits until the user's card is stored, and gives it. */
    private Map<String, Object> storedCard(String nick) throws InterruptedException {
        // Polls the store under the lock until a card of the user appears.
        assertTrue("no card stored", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(server.getStore().list("cooperation_cards"), "user_id", users(nick)).isEmpty();
            }
        }));
        synchronized (server) {
            // Gives the first card stored for the user.
            return Call.where(server.getStore().list("cooperation_cards"), "user_id", users(nick)).get(0);
        }
    }

    /** The serial picker, as the publish screen's work step opens it. */
    private static Activity openThePicker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An empty fragment added with commitNow, so openComicSerialize can start for result from
        // a fragment that is attached right away.
        Fragment step = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(step, "step").commitNow();
        CooperationSelectOnlySerializeActivity.openComicSerialize(step);
        // A start for result from the fragment is recorded on its host activity's shadow.
        Intent toPicker = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(CooperationSelectOnlySerializeActivity.class, toPicker).setup().get();
        return picker;
    }

    /** Follows the two-tab serial picker that the card wizard started, checks a work is left out, and hands the pick back. */
    private void pickSerial(CreateCardActivity card, String title, String leftOut) throws Exception {
        // The card wizard starts the two-tab picker for result; the shadow gives back the request
        // intent.
        ShadowActivity.IntentForResult forResult = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(CooperationSelectTwoSerializeActivity.class.getName(), forResult.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CooperationSelectTwoSerializeActivity.class, forResult.intent).setup().get();
        assertTrue("work not offered", idleUntil(() -> find(picker, title) != null));
        if (leftOut != null) {
            // The work given as leftOut must not be offered at all.
            assertNull(find(picker, leftOut));
        }
        // A tap on the whole row picks the work and finishes the picker.
        row(find(picker, title)).performClick();
        assertTrue(picker.isFinishing());
        // receiveResult passes the picker's answer back under the wizard's own request intent.
        shadowOf(card).receiveResult(forResult.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(3);
    }

    @Test
    public void applyingFromTheSeekListOpensTheApplyDetail() throws Exception {
        String owner = author("owner", "g" + n, serial, "comic_groups", 5);
        // Applicant with a drama serial of 1200 chapters; the comic cooperation below takes a
        // drama serial.
        String applicant = author("applicant", "d" + n, play, "drama_groups", 1200);
        synchronized (server) {
            // Added at index 0 with created 2, so it is the newest cooperation of this test.
            server.getStore().list("cooperations").add(0, Call.map("id", "co" + n, "user_id", users(owner), "cooperation_type", 1,
                    "update_rate", "0", "obj_id", "g" + n, "obj_type", 3, "desc", "Need a writer for " + n, "created", 2L));
        }
        login(applicant);

        // list -> detail -> apply
        Activity list = openList();
        assertTrue(idleUntil(() -> find(list, "Need a writer for " + n) != null));
        // The click listener sits on the row's rootView, not on the row itself.
        row(find(list, "Need a writer for " + n)).findViewById(R.id.rootView).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        assertEquals(CooperationDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CooperationDetailActivity.class, toDetail).setup().get();
        assertTrue(idleUntil(() -> ("Need a writer for " + n).equals(text(detail, R.id.user_content))));
        // The detail names the owner, by the nickname set in author.
        assertEquals(owner, text(detail, R.id.user_name));
        detail.findViewById(R.id.apply_btn).performClick();
        Intent toApply = shadowOf(detail).getNextStartedActivity();
        assertEquals(ApplyCooperationActivity.class.getName(), toApply.getComponent().getClassName());
        Activity apply = Robolectric.buildActivity(ApplyCooperationActivity.class, toApply).setup().get();
        // The apply screen loads the applicant's profile first; the hidden loading view marks that
        // it has answered.
        assertTrue(idleUntil(() -> apply.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        // The screen shows the applicant's own name.
        assertEquals(applicant, text(apply, R.id.my_name));

        // no work picked yet: refused
        View send = (View) ((TextActionTitleBar) apply.findViewById(R.id.title_bar)).getTextActionView().getParent();
        send.performClick();
        // Sending without a work is refused with a toast, and nothing is stored.
        assertEquals("请添加合作作品！", ShadowToast.getTextOfLatestToast());

        // the comic cooperation takes a drama serial of the applicant's
        apply.findViewById(R.id.selected_art).findViewById(R.id.add_btn).performClick();
        // The picker for the comic cooperation offers the applicant's drama serial.
        pick(apply, play);
        ((EditText) apply.findViewById(R.id.message)).setText("I write dialogue dramas " + n);
        send.performClick();
        // A successful apply finishes the screen.
        assertTrue("not applied", idleUntil(apply::isFinishing));
        List<Map<String, Object>> applies;
        synchronized (server) {
            applies = Call.where(server.getStore().list("cooperation_applies"), "cooperation_id", "co" + n);
        }
        assertEquals(1, applies.size());
        // The application is stored with obj_id d+n, the drama serial that was picked.
        assertEquals("d" + n, applies.get(0).get("obj_id"));

        // the list now marks it applied and opens the application
        Activity again = openList();
        assertTrue(idleUntil(() -> find(again, "Need a writer for " + n) != null));
        View row = row(find(again, "Need a writer for " + n));
        // Once the application is stored, the row's button shows the applied label.
        assertEquals("已申请", ((TextView) row.findViewById(R.id.btn_operate)).getText().toString());
        Thread.sleep(600); // the row ignores a tap within half a second of the last one (TPUtil.isFastClick500, wall clock)
        row.findViewById(R.id.rootView).performClick();
        // An applied row opens the apply detail, not the cooperation detail.
        Intent toApplyDetail = shadowOf(again).getNextStartedActivity();
        assertEquals(ApplyDetailActivity.class.getName(), toApplyDetail.getComponent().getClassName());
        Activity applyDetail = Robolectric.buildActivity(ApplyDetailActivity.class, toApplyDetail).setup().get();
        // The apply detail shows the message sent, the cooperation description and both names.
        assertTrue(idleUntil(() -> ("I write dialogue dramas " + n).equals(text(applyDetail, R.id.message))));
        assertEquals("Need a writer for " + n, text(applyDetail, R.id.user_content));
        assertEquals(owner, text(applyDetail, R.id.user_name));
        assertEquals(applicant, text(applyDetail, R.id.my_name));
    }

    @Test
    public void homeShowsTheNewestCooperationsAndClubsCallingForMembers() throws Exception {
        // script cooperations (type 2), so that the comic seek list of the other tests is left as it is
        String owner = author("owner", "g" + n, serial, "comic_groups", 5);
        String other = author("other", "h" + n, "Harbor Lights " + n, "comic_groups", 8);
        String visitor = author("visitor", "v" + n, "Visitor Work " + n, "comic_groups", 2);
        synchronized (server) {
            // Two type-2 cooperations with created 5 and 6, both added at index 0 of the shared
            // list.
            server.getStore().list("cooperations").add(0, Call.map("id", "coa" + n, "user_id", users(owner), "cooperation_type", 2,
                    "update_rate", "0", "obj_id", "g" + n, "obj_type", 3, "desc", "one " + n, "created", 5L));
            server.getStore().list("cooperations").add(0, Call.map("id", "cob" + n, "user_id", users(other), "cooperation_type", 2,
                    "update_rate", "0", "obj_id", "h" + n, "obj_type", 3, "desc", "two " + n, "created", 6L));
            String club = "cl" + n;
            // no_audit 1 here, unlike the clubs made by club(); the club is seeded with one member
            // and one recruit post of type 1.
            server.getStore().list("clubs").add(Call.map("club_id", club, "name", "Ink Club " + n, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 1, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", club, "user_id", users(other),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
            server.getStore().list("club_recruits").add(0, Call.map("recruit_id", "r" + n, "type", "1", "club_id", club,
                    "user_id", users(other), "content", "join us " + n, "work_id", "", "tags", "", "create_time", "1700000000"));
        }
        login(visitor);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CooperationHomeActivity.open(from);
        Intent toHome = shadowOf(from).getNextStartedActivity();
        assertEquals(CooperationHomeActivity.class.getName(), toHome.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(CooperationHomeActivity.class, toHome).setup().get();
        // The home shows the titles of the two serials and the name of the recruiting club once
        // its requests have answered.
        assertTrue("home not filled", idleUntil(() -> find(home, serial) != null && find(home, "Harbor Lights " + n) != null
                && find(home, "Ink Club " + n) != null));
    }

    @Test
    public void worksListRunningCooperationsAndEndsOneWithAReason() throws Exception {
        String owner = author("owner", "g" + n, serial, "comic_groups", 5);
        String writer = author("writer", "d" + n, play, "drama_groups", 1200);
        String inker = author("inker", "h" + n, "Ink Lane " + n, "comic_groups", 7);
        synchronized (server) {
            server.getStore().list("cooperations").add(0, Call.map("id", "co" + n, "user_id", users(owner), "cooperation_type", 2,
                    "update_rate", "0", "obj_id", "g" + n, "obj_type", 3, "desc", "Need hands " + n, "created", 2L));
            // Two accepted applications (status 1) to the owner's cooperation: the writer's drama
            // serial (obj_type 13) and the inker's comic serial (obj_type 3).
            server.getStore().list("cooperation_applies").add(Call.map("id", "apw" + n, "cooperation_id", "co" + n, "user_id", users(writer),
                    "obj_id", "d" + n, "obj_type", 13, "message", "me", "status", 1, "created", 3L));
            server.getStore().list("cooperation_applies").add(Call.map("id", "api" + n, "cooperation_id", "co" + n, "user_id", users(inker),
                    "obj_id", "h" + n, "obj_type", 3, "message", "me too", "status", 1, "created", 4L));
        }
        login(owner);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CooperationWorksActivity.open(from);
        Activity works = Robolectric.buildActivity(CooperationWorksActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The owner's works screen lists each running cooperation by the partner's work.
        assertTrue("works not listed", idleUntil(() -> find(works, play) != null && find(works, "Ink Lane " + n) != null));
        // The writer's row names the writer on its right side.
        assertEquals(writer, ((TextView) row(find(works, play)).findViewById(R.id.tv_right_username)).getText().toString());

        // the row's menu: end the cooperation, first without a reason
        row(find(works, play)).findViewById(R.id.tv_right_menu).performClick();
        // The row menu is a dialog; its end item is found by its text in the dialog's decor view.
        assertTrue("no menu", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "终止合作") != null));
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "终止合作").performClick();
        // The latest dialog is now the reason dialog, opened by the end item.
        android.app.Dialog reason = ShadowDialog.getLatestDialog();
        // Submitting an empty reason is refused with a toast, and the dialog stays.
        reason.findViewById(R.id.tv_submit).performClick();
        assertEquals("给对方一个终止理由吧！", ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.et_content)).setText("schedule clash");
        // A reason is given; the submit opens a confirm dialog, which becomes the latest dialog.
        reason.findViewById(R.id.tv_submit).performClick();
        Thread.sleep(1100); // the confirm button drops a tap within a second of another (TPUtil.isFastClick)
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewConfirm).performClick();
        // The ended row leaves the list while the other cooperation stays listed.
        assertTrue("still listed", idleUntil(() -> find(works, play) == null && find(works, "Ink Lane " + n) != null));
        synchronized (server) {
            Map<String, Object> ended = Call.where(server.getStore().list("cooperation_applies"), "id", "apw" + n).get(0);
            // status 3 marks the ended application and end_message keeps the reason; the inker's
            // application stays at 1.
            assertEquals(3, ended.get("status"));
            assertEquals("schedule clash", ended.get("end_message"));
            assertEquals(1, Call.where(server.getStore().list("cooperation_applies"), "id", "api" + n).get(0).get("status"));
        }
    }

    @Test
    public void messagesAcceptOneClubInvitationAndRefuseTheOther() throws Exception {
        String joiner = author("joiner", "j" + n, "Joiner Work " + n, "comic_groups", 3);
        String leadA = author("leada", "la" + n, "Lead A Work " + n, "comic_groups", 3);
        String leadB = author("leadb", "lb" + n, "Lead B Work " + n, "comic_groups", 3);
        // Two clubs, each with its leader as its only member.
        club("ca" + n, "Amber Club " + n, leadA);
        club("cb" + n, "Birch Club " + n, leadB);
        // invitations of both clubs' leaders, as club/add_join keeps them
        invite("ja" + n, "ca" + n, leadA, joiner);
        invite("jb" + n, "cb" + n, leadB, joiner);
        // The joiner logs in while holding two pending invitations.
        login(joiner);

        // as the cooperation home's message button opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // ContextProxy wraps the activity as the screens pass it; the start is still recorded on
        // the activity's shadow.
        CooperationMessageActivity.open(new ContextProxy(from));
        Intent toMessages = shadowOf(from).getNextStartedActivity();
        assertEquals(CooperationMessageActivity.class.getName(), toMessages.getComponent().getClassName());
        Activity messages = Robolectric.buildActivity(CooperationMessageActivity.class, toMessages).setup().get();
        assertTrue("not listed", idleUntil(() -> find(messages, "Amber Club " + n) != null && find(messages, "Birch Club " + n) != null));

        // Accepting the first invitation marks its row as accepted.
        row(find(messages, "Amber Club " + n)).findViewById(R.id.tv_agree).performClick();
        assertTrue("not accepted", idleUntil(() -> find(messages, "accepted") != null));
        // already in a club: accepting the other invitation is answered false and changes nothing
        ShadowDialog.reset();
        row(find(messages, "Birch Club " + n)).findViewById(R.id.tv_agree).performClick();
        // Waits for a dialog that showed and was dismissed, the sign that the accept request has
        // been answered.
        assertTrue("no answer", idleUntil(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing()));
        // The refused accept leaves the second invitation pending at status 1.
        assertEquals(1, join("jb" + n).get("status"));
        // The row keeps its buttons, so the invitation can still be answered.
        assertTrue("buttons gone", idleUntil(() -> find(messages, "Birch Club " + n) != null
                && row(find(messages, "Birch Club " + n)).findViewById(R.id.rl_buttons).isShown()));

        row(find(messages, "Birch Club " + n)).findViewById(R.id.tv_refuse).performClick();
        assertTrue("not refused", idleUntil(() -> find(messages, "refused") != null));
        // The first invitation ends as accepted (status 2) and the second as refused (status 3).
        assertEquals(2, join("ja" + n).get("status"));
        assertEquals(3, join("jb" + n).get("status"));
        synchronized (server) {
            List<Map<String, Object>> in = Call.where(server.getStore().list("club_members"), "user_id", users(joiner));
            // The joiner is a member of one club only, the accepted one.
            assertEquals(1, in.size());
            assertEquals("ca" + n, in.get(0).get("club_id"));
        }
    }

    @Test
    public void homeShowsAClubMemberTheUsersLookingForAClub() throws Exception {
        String leader = author("leader", "ld" + n, "Leader Work " + n, "comic_groups", 3);
        String seekerA = author("seekera", "sa" + n, "Seeker A Work " + n, "comic_groups", 3);
        String seekerB = author("seekerb", "sb" + n, "Seeker B Work " + n, "comic_groups", 3);
        club("cm" + n, "Maple Club " + n, leader);
        synchronized (server) {
            // Two recruit posts of type 2 with an empty club id, the form of users looking for a
            // club.
            for (String seeker : new String[] {seekerA, seekerB}) {
                server.getStore().list("club_recruits").add(0, Call.map("recruit_id", "rs" + seeker, "type", "2", "club_id", "",
                        "user_id", users(seeker), "content", "take me in " + seeker, "work_id", "", "tags", "", "create_time", "1700000000"));
            }
        }
        login(leader);
        SettingsManagement.user().put("comicClubId", "cm" + n); // as joining or creating a club keeps it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CooperationHomeActivity.open(from);
        Activity home = Robolectric.buildActivity(CooperationHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The home shows the seekers' block to a club member once it has loaded.
        assertTrue("no apply block", idleUntil(() -> find(home, seekerA) != null && find(home, "take me in " + seekerB) != null));
        // Each seeker's button is labelled as an invitation.
        assertEquals("邀请", text(row(find(home, seekerA)), R.id.btn_join_text));

        // inviting opens the invitation for that user; one who joined another club meanwhile is refused
        shadowOf(app).clearNextStartedActivities();
        row(find(home, seekerA)).findViewById(R.id.btn_join).performClick();
        // A one-element array lets the lambda keep the intent it polled.
        Intent[] invite = new Intent[1];
        assertTrue("no invitation opened", idleUntil(() -> (invite[0] = shadowOf(app).getNextStartedActivity()) != null));
        // The user id travels as an int extra, so it is compared as text with the stored id.
        assertEquals(users(seekerA), String.valueOf(invite[0].getIntExtra("join_user_id", 0)));
        assertEquals("cm" + n, invite[0].getStringExtra("club_id"));
        // After the home has loaded, seekerB becomes leader of another club, so inviting them is
        // refused.
        club("co" + n, "Oak Club " + n, seekerB);
        row(find(home, seekerB)).findViewById(R.id.btn_join).performClick();
        assertTrue("not refused", idleUntil(() -> "already in a club".equals(ShadowToast.getTextOfLatestToast())));
        // The refusal starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * A club that needs approval (no_audit 0), with the leader as its only member (member_type_id
     * 1).
     */
    private void club(String id, String name, String leader) {
        synchronized (server) {
            server.getStore().list("clubs").add(Call.map("club_id", id, "name", name, "descp", "", "logo_url", "",
                    "level", 1, "allow_member_num", 30, "allow_apply", 1, "no_audit", 0, "created", "0"));
            server.getStore().list("club_members").add(Call.map("club_id", id, "user_id", users(leader),
                    "member_type_id", 1, "join_time", "", "sign_day", "", "sign_award", "0"));
        }
    }

    private void invite(String joinId, String clubId, String from, String to) {
        synchronized (server) {
            // A pending invitation (type 2, status 1) from one user to another, added at the front
            // of the list.
            server.getStore().list("club_joins").add(0, Call.map("join_id", joinId, "type", 2, "club_id", clubId, "user_id", users(to),
                    "from_user_id", users(from), "content", "come along", "tags", "", "status", 1, "deal_user_id", "",
                    "create_date", Call.now()));
        }
    }

    private Map<String, Object> join(String joinId) {
        synchronized (server) {
            // The first join row with this id; get(0) throws if there is none.
            return Call.where(server.getStore().list("club_joins"), "join_id", joinId).get(0);
        }
    }

    /** An author with a card and one serial; returns the nickname. */
    private String author(String role, String groupId, String title, String listName, int contentNum) {
        // The nickname is the role plus the suffix, for example owner plus n; the phone number is
        // derived from it.
        String nick = role + n;
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone(nick), "pass1234");
            u.put("nickname", nick);
            // A card of user_type 1 with one tag, so author never sees the no-card prompt.
            server.getStore().list("cooperation_cards").add(Call.map("user_id", u.get("user_id"), "user_type", 1,
                    "tags", new java.util.ArrayList<>(java.util.Arrays.asList("热血"))));
            // listName chooses the store list, comic_groups or drama_groups, and contentNum is the
            // serial's chapter count.
            server.getStore().list(listName).add(Call.map("group_id", groupId, "title", title, "user_id", u.get("user_id"),
                    "title_image", "", "content_num", contentNum));
        }
        return nick;
    }

    private String users(String nick) {
        // Linear scan of the registered users; the id of the first nickname that matches is
        // returned.
        for (Map<String, Object> u : server.getStore().users.values()) {
            if (nick.equals(u.get("nickname"))) {
                return (String) u.get("user_id");
            }
        }
        // A nickname that was never registered fails the test with the nickname as its message.
        throw new AssertionError(nick);
    }

    private static String phone(String nick) {
        // "139" followed by eight zero-padded digits of the hash modulo 100000000, so a hash of
        // 123 gives 13900000123. The same nickname always gives the same number, for register and
        // for login alike.
        return String.format("139%08d", Math.abs(nick.hashCode()) % 100_000_000);
    }

    private void login(String nick) throws Exception {
        Object[] login = new Object[1];
        // The login runs on the io scheduler. Either the profile or the error lands in login[0],
        // so a failure ends the wait too.
        AccountRepository.get().loginByPhone(phone(nick), "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The stored value is the message, so a failed login shows its error; success must store
        // the user's id.
        assertEquals(String.valueOf(login[0]), users(nick), SettingsManagement.getUserId());
        // the login's own club request is answered (its answer stores the user's club) before a test seeds one
        assertTrue(idleUntil(() -> !SettingsManagement.user().getString("create_club_coins").isEmpty()));
    }

    private List<Map<String, Object>> cooperationsOf(String nick) {
        synchronized (server) {
            // The user's cooperations, read under the lock.
            return Call.where(server.getStore().list("cooperations"), "user_id", users(nick));
        }
    }

    private Activity openList() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The comic seek list, started as its open does.
        SeekCooperationListActivity.open(from, WorksClassify.Comic);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(SeekCooperationListActivity.class, intent).setup().get();
    }

    /** The view of the publish step's fragment. */
    private static View step(FragmentActivity a, int step) {
        // Each step fragment is added with the tag Fragment# followed by its number.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("Fragment#" + step);
        assertNotNull("no step " + step, f);
        return f.getView();
    }

    @Test
    public void searchFindsCooperationsByTheirWorkAndRefusesAnEmptyKeyword() throws Exception {
        String owner = author("owner", "g" + n, serial, "comic_groups", 5);
        String other = author("other", "h" + n, "Other Serial " + n, "comic_groups", 8);
        synchronized (server) {
            server.getStore().list("cooperations").add(0, Call.map("id", "co-s" + n, "user_id", users(owner), "cooperation_type", 1,
                    "update_rate", "0", "obj_id", "g" + n, "obj_type", 3, "desc", "bridge needs a writer " + n, "created", 1L));
            server.getStore().list("cooperations").add(0, Call.map("id", "co-t" + n, "user_id", users(other), "cooperation_type", 1,
                    "update_rate", "0", "obj_id", "h" + n, "obj_type", 3, "desc", "other needs a writer " + n, "created", 2L));
        }
        // as the seek list's search button opens it
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CooperationSearchActivity.open(from, WorksClassify.Comic);
        Activity search = Robolectric.buildActivity(CooperationSearchActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Three idle rounds let the search screen finish its setup before the first tap.
        idle(3);
        search.findViewById(R.id.tv_search).performClick();
        // An empty keyword is refused with a toast, and the result list stays hidden.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.refreshlayout_result_list).getVisibility());
        ((EditText) search.findViewById(R.id.et_search)).setText(serial);
        search.findViewById(R.id.tv_search).performClick();
        // Searching by the serial's title finds the cooperation on that work and not the other
        // author's.
        assertTrue("no result", idleUntil(() -> find(search, "bridge needs a writer " + n) != null));
        assertNull(find(search, "other needs a writer " + n));
    }

    @Test
    public void theOwnerCannotApplyToTheirOwnCooperation() throws Exception {
        String owner = author("owner", "g" + n, serial, "comic_groups", 5);
        synchronized (server) {
            server.getStore().list("cooperations").add(Call.map("id", "co-own" + n, "user_id", users(owner), "cooperation_type", 2,
                    "update_rate", "0", "obj_id", "g" + n, "obj_type", 3, "desc", "my own call " + n, "created", 1L));
        }
        // The owner views their own cooperation.
        login(owner);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened straight by cooperation id, not through the list.
        CooperationDetailActivity.open(from, "co-own" + n);
        Activity detail = Robolectric.buildActivity(CooperationDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("detail not shown", idleUntil(() -> ("my own call " + n).equals(text(detail, R.id.user_content))));
        assertEquals(owner, text(detail, R.id.user_name));
        detail.findViewById(R.id.apply_btn).performClick();
        // Applying to one's own cooperation is refused with a toast; nothing is started and the
        // screen stays.
        assertEquals("你不能跟自己合作哦！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void thePickerRefusesASerialOfFewerThanThreeChapters() throws Exception {
        String me = author("picker", "p" + n, "Long Road " + n, "comic_groups", 5);
        synchronized (server) {
            // a serial as the app's own create action stores it (tag ids, no chapter count), with its two comics
            server.getStore().list("comic_groups").add(Call.map("group_id", "q" + n, "name", "Short Walk " + n, "title", "Short Walk " + n,
                    "user_id", users(me), "author_id", users(me), "title_image", "", "tags", "t" + n));
            // Two comics of the short serial, as the only way to tell its chapter count, since it
            // has no content_num.
            for (int k = 1; k <= 2; k++) {
                server.getStore().list("comics").add(Call.map("id", "qc" + k + n, "title", "Step " + k, "author_id", users(me), "state", "1",
                        "group_id", "q" + n, "group_index", k));
            }
        }
        login(me);
        // The one-tab picker, opened from a fragment as the publish screen's work step opens it.
        Activity picker = openThePicker();
        assertTrue("works not offered", idleUntil(() -> find(picker, "Short Walk " + n) != null && find(picker, "Long Road " + n) != null));

        // The short serial has two chapters, so picking it is refused with the warning and the
        // picker stays open.
        row(find(picker, "Short Walk " + n)).performClick();
        assertEquals(app.getString(R.string.frgment_cooperation_select_comic_serialize_warn), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        // The long serial has 5 chapters, so it is taken and the picker finishes.
        row(find(picker, "Long Road " + n)).performClick();
        assertTrue(picker.isFinishing());
        String[] picked = new String[1];
        // 101 is the request code the picker's answer is read under; it returns true and gives the
        // picked work, here p+n.
        assertTrue(CooperationSelectOnlySerializeActivity.handleChooseOnResult(101, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent(), art -> picked[0] = art.id));
        assertEquals("p" + n, picked[0]);
    }

    @Test
    public void thePickerAddsTheNextPageOfSerialsOnce() throws Exception {
        // One serial here plus 20 below makes 21 for the user.
        String me = author("pager", "pg-" + n, "Page Work 0 " + n, "comic_groups", 5);
        synchronized (server) {
            for (int k = 1; k <= 20; k++) {
                server.getStore().list("comic_groups").add(Call.map("group_id", "pg" + k + "-" + n, "title", "Page Work " + k + " " + n,
                        "user_id", users(me), "title_image", "", "content_num", 5));
            }
        }
        login(me);
        Activity picker = openThePicker();
        BaseRecyclerAdapter shown = (BaseRecyclerAdapter) ((RecyclerView) picker.findViewById(R.id.rv_list)).getAdapter();
        // The first page holds 20 serials.
        assertTrue("first page not shown", idleUntil(() -> shown.getSrcDataCount() == 20));
        ((ChuManRefreshLayout) picker.findViewById(R.id.refresh)).startLoadMore();
        // Load more adds what is left. The count must then be exactly 21, which shows that the
        // last serial was added once, not twice.
        assertTrue("next page not shown", idleUntil(() -> shown.getSrcDataCount() != 20));
        assertEquals(21, shown.getSrcDataCount());
    }

    @Test
    public void theCardWizardSubmitsItsTagsAfterTheScreenIsMadeAgain() throws Exception {
        String nick = "turn" + n;
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone(nick), "pass1234");
            u.put("nickname", nick);
            for (String t : new String[] {"Ink", "Gag"}) {
                server.getStore().list("tags").add(Call.map("id", t + n, "name", t + " " + n));
            }
        }
        login(nick);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the wizard as a new card with no prior data.
        CreateCardActivity.open(from, null, false);
        ActivityController<CreateCardActivity> wizard =
                Robolectric.buildActivity(CreateCardActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        View type = step(wizard.get(), 1);
        assertTrue(idleUntil(() -> type.findViewById(R.id.comic_block).isSelected()));
        type.findViewById(R.id.button).performClick();
        idle(3);
        View tags = step(wizard.get(), 2);
        assertTrue("no tags", idleUntil(() -> find(tags, "Gag " + n) != null));
        // Ink is tapped before Gag; the stored tags keep this order.
        find(tags, "Ink " + n).performClick();
        find(tags, "Gag " + n).performClick();
        tags.findViewById(R.id.button).performClick();
        idle(3);

        // the screen is made again (as on a rotation) on step 3, then submitted
        CreateCardActivity card = wizard.recreate().get();
        idle(3);
        step(card, 3).findViewById(R.id.button).performClick();
        Map<String, Object> stored = storedCard(nick);
        assertEquals(1, stored.get("user_type"));
        // The tags chosen before the recreation are still submitted, as ids in the order they were
        // tapped.
        assertEquals(java.util.Arrays.asList("Ink" + n, "Gag" + n), stored.get("tags"));
    }

    @Test
    public void theCardWizardShowsAFewTagsOnTheScreen() throws Exception {
        String nick = "few" + n;
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone(nick), "pass1234");
            u.put("nickname", nick);
            for (String t : new String[] {"Ink", "Gag"}) {
                server.getStore().list("tags").add(Call.map("id", t + n, "name", t + " " + n));
            }
        }
        login(nick);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CreateCardActivity.open(from, null, false);
        CreateCardActivity card = Robolectric.buildActivity(CreateCardActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View type = step(card, 1);
        assertTrue(idleUntil(() -> type.findViewById(R.id.comic_block).isSelected()));
        type.findViewById(R.id.button).performClick();
        idle(3);
        View tags = step(card, 2);
        assertTrue("no tags", idleUntil(() -> find(tags, "Gag " + n) != null));
        // Extra rounds let the tag view finish its layout before positions are read.
        idle(3);

        // the tags take less than the screen's width: the view is not scrolled, so each of them shows
        ViewGroup tagView = (ViewGroup) find(tags, "Gag " + n).getParent();
        // getGlobalVisibleRect returns false for a tag lying wholly off screen, so each tag must
        // be at least partly visible.
        for (int i = 0; i < tagView.getChildCount(); i++) {
            assertTrue(((TextView) tagView.getChildAt(i)).getText() + " off the screen",
                    tagView.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }

    @Test
    public void publishingWorksAfterTheScreenIsMadeAgainOnTheMessageStep() throws Exception {
        String owner = author("turner", "g" + n, serial, "comic_groups", 5);
        login(owner);
        // Built from a plain intent, so there is no polling for the screen that open starts.
        ActivityController<PublishCooperationActivity> publish =
                Robolectric.buildActivity(PublishCooperationActivity.class, new Intent(app, PublishCooperationActivity.class)).setup();
        // Five rounds give the card lookup time to answer before the drama area is tapped.
        idle(5);
        publish.get().findViewById(R.id.drama_area).performClick();
        idle(3);
        View step2 = step(publish.get(), 2);
        step2.findViewById(R.id.add_btn).performClick();
        pick(publish.get(), serial);
        step2.findViewById(R.id.button).performClick();
        idle(3);

        // the screen is made again (as on a rotation) on step 3, then the message is sent
        PublishCooperationActivity again = publish.recreate().get();
        idle(3);
        View step3 = step(again, 3);
        ((EditText) step3.findViewById(R.id.edit)).setText("Looking for a script writer " + n);
        step3.findViewById(R.id.button).performClick();
        assertTrue("not published", idleUntil(again::isFinishing));
        List<Map<String, Object>> stored = cooperationsOf(owner);
        assertEquals(1, stored.size());
        assertEquals("g" + n, stored.get(0).get("obj_id"));
        // The cooperation is stored as if the screen had never been made again: serial g+n and
        // type 1.
        assertEquals(1, stored.get(0).get("cooperation_type"));
    }

    /** Follows the work picker that the screen started, taps the work titled so, and hands the pick back. */
    private void pick(Activity screen, String title) throws Exception {
        // The screen started the one-tab picker for result; its request intent is reused to pass
        // the answer back.
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CooperationSelectOnlySerializeActivity.class.getName(), toPicker.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CooperationSelectOnlySerializeActivity.class, toPicker).setup().get();
        assertTrue("work not offered", idleUntil(() -> find(picker, title) != null));
        // A tap on the row picks the work and finishes the picker.
        row(find(picker, title)).performClick();
        assertTrue(picker.isFinishing());
        // The answer is passed back under the screen's own request intent, then handled during the
        // idle rounds.
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle(3);
    }

    private static String text(Activity a, int id) {
        // Text of the view with this id; a missing view makes the cast or the call fail.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The list row (a RecyclerView's child) holding the view. */
    private static View row(View v) {
        // Climbs parents until the view is a direct child of a RecyclerView, which is the row its
        // adapter bound.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static TextView find(Activity a, String text) {
        // Searches the whole window from the decor view down.
        return find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        // Depth-first with an exact text match. isShown skips views that are hidden or sit under a
        // hidden parent, so an ended or removed row no longer counts. Returns null when nothing
        // matches.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // A check that is always false just idles rounds times 200 ms of looper time.
        idleUntil(() -> false, rounds);
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs until the check holds or 20 seconds of wall clock pass. Each round advances the
        // main looper by 200 ms and sleeps 20 ms, so answers from the io threads can be posted.
        // The last check after the deadline decides.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // The same loop bounded by a number of rounds; returns whether the check holds at the end.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
