/*
 * Tests the tribe's tutor and trainee screens with Robolectric against the stub server: applying,
 * being refused for lack of places, listing ties, ending a tie, the application record, and the
 * tutor's settings. setUp registers and logs in a fresh user. Each test seeds users and
 * tutor_joins rows under the server's lock, opens a screen through its static open method and
 * follow or next, taps views it finds by text or id, and polls with idleUntil. It then checks both
 * the screen and the store. In tutor_joins, the tests treat status 1 as waiting, 2 as accepted, 3
 * as refused and 4 as ended, and type 1 as an application and type 2 as an invitation.
 */
package com.evneren.gugu.tribe;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.tribe.activity.AcceptApprenticeSetActivity;
import com.evneren.gugu.modules.tribe.activity.ApplyTutorActivity;
import com.evneren.gugu.modules.tribe.activity.ApplyTutorRecordActivity;
import com.evneren.gugu.modules.tribe.activity.MyTutorActivity;
import com.evneren.gugu.modules.prestige.MyApprenticeActivity;
import com.evneren.gugu.modules.tribe.activity.MyTraineeActivity;
import com.evneren.gugu.modules.tribe.activity.TribeMainActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** The tribe: finding a tutor and applying to them (a tutor may not apply); my tutors and trainees, ending a tie; the application record; the tutor's settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class TutorTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Makes a per-run 11-digit phone number starting with 133, so that repeated registrations on
     * the shared server do not clash.
     */
    private final String phone = String.format("133%08d", System.nanoTime() % 100_000_000L);
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants all manifest permissions up front, so that no permission dialog becomes the
        // latest dialog a test inspects.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until StartActivity starts its next activity before seeding, which the test takes
        // as the end of app startup.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Gives the user a nickname that ends with their id, so it is unique in lists that
            // other tests share.
            me.put("nickname", "trainee" + me.get("user_id"));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void applicationToATutorWaitsForTheirConfirmation() throws Exception {
        // The nanoTime suffix keeps these nicknames distinct from tutors created by earlier tests
        // on the same server.
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000), pen = tutor("penmaster" + System.nanoTime() % 100000);
        Activity find = openFindTutor();
        // Also waits for the count line formatted with 3, so the header data has loaded as well as
        // the tutor list.
        assertTrue(idleUntil(() -> shows(find, (String) ink.get("nickname")) && shows(find, (String) pen.get("nickname"))
                && shows(find, app.getString(R.string.my_last_coach_count, 3))));

        // Finds the status button in pen's row. Before any application, it reads apply_tutor.
        View status = statusOf(find(find.getWindow().getDecorView(), (String) pen.get("nickname")));
        assertEquals(app.getString(R.string.apply_tutor), ((TextView) status).getText().toString());
        assertTrue(status.performClick());
        // The confirmation message names the chosen tutor. confirm checks that message before
        // tapping OK.
        confirm(app.getString(R.string.msg_will_send_tutor_apply, pen.get("nickname")));

        // The row's button switching to wait_to_confirm is the on-screen sign that the application
        // was sent.
        assertTrue("not applied", idleUntil(() -> app.getString(R.string.wait_to_confirm).contentEquals(((TextView) status).getText())));
        synchronized (server) {
            List<Map<String, Object>> joins = Call.where(server.getStore().list("tutor_joins"), "trainee_id", me.get("user_id"));
            // Exactly one join is expected for this trainee, and it points at pen, not ink.
            assertEquals(1, joins.size());
            assertEquals(pen.get("user_id"), joins.get(0).get("tutor_id"));
        }
    }

    @Test
    public void aTutorIsOfferedToChangeRoleInsteadOfApplying() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000);
        Activity find = openFindTutor();
        assertTrue(idleUntil(() -> shows(find, (String) ink.get("nickname"))));
        synchronized (server) {
            // The user becomes a tutor on the server only after the screen has loaded, so the row
            // still offers to apply.
            me.put("is_tutor", 1);
        }
        assertTrue(statusOf(find(find.getWindow().getDecorView(), (String) ink.get("nickname"))).performClick());
        confirm(app.getString(R.string.msg_will_send_tutor_apply, ink.get("nickname")));

        // Instead of sending an application, the app is expected to show a dialog with this
        // literal English text offering a change of role.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tutors cannot apply to a tutor. Become a trainee instead?") != null));
        synchronized (server) {
            // No join may be created for this user when the application is turned into the role
            // offer.
            assertTrue(Call.where(server.getStore().list("tutor_joins"), "trainee_id", me.get("user_id")).isEmpty());
        }
    }

    @Test
    public void myTutorsListsTheTutorsWhoTookMe() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000), pen = tutor("penmaster" + System.nanoTime() % 100000);
        Map<String, Object> quill = tutor("quillmaster" + System.nanoTime() % 100000);
        synchronized (server) {
            // two applications the tutors accepted, one still waiting
            for (Map<String, Object> t : new Map[]{ink, pen, quill}) {
                server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                        "tutor_id", t.get("user_id"), "status", t == quill ? 1 : 2));
            }
        }
        Activity tutors = Robolectric.buildActivity(MyTutorActivity.class).setup().get();
        assertTrue(idleUntil(() -> shows(tutors, (String) ink.get("nickname")) && shows(tutors, (String) pen.get("nickname"))));
        // Checked after the wait, so the list has loaded and quill's absence is not just an
        // unfinished load.
        assertFalse(shows(tutors, (String) quill.get("nickname")));
    }

    @Test
    public void aTutorsMoreMenuClosesWithItsOwnButton() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000);
        synchronized (server) {
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", ink.get("user_id"), "status", 2));
        }
        Activity tutors = Robolectric.buildActivity(MyTutorActivity.class).setup().get();
        assertTrue(idleUntil(() -> shows(tutors, (String) ink.get("nickname"))));
        View more = tutors.findViewById(R.id.iv_menu_more), menu = tutors.findViewById(R.id.ll_menu);
        // The same more button opens and closes the menu. The first tap shows ll_menu and the
        // second hides it.
        assertTrue(more.performClick());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(more.performClick());
        assertEquals(View.GONE, menu.getVisibility());
    }

    @Test
    public void theTribesMainPageShowsMyTutorsAndFameAndLeadsToFindingMore() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000), pen = tutor("penmaster" + System.nanoTime() % 100000);
        Map<String, Object> quill = tutor("quillmaster" + System.nanoTime() % 100000);
        synchronized (server) {
            // The fame value set here is what the header must show as "35".
            me.put("fame_value", 35);
            for (Map<String, Object> t : new Map[]{ink, pen, quill}) {
                server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                        "tutor_id", t.get("user_id"), "status", t == quill ? 1 : 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TribeMainActivity.open(from);
        Activity tribe = follow(from, TribeMainActivity.class);
        RecyclerView header = tribe.findViewById(R.id.header);
        // The header is loaded once it has three items and the fame text reads "35".
        assertTrue("not loaded", idleUntil(() -> header.getAdapter().getItemCount() == 3
                && "35".contentEquals(((TextView) tribe.findViewById(R.id.fame_value)).getText())));
        // below the two cards, the strip of my tutors: the two who took me, not the one still deciding
        header.scrollToPosition(2);
        // Scrolls to the third header item so it is bound and its nested list exists before the
        // strip is read.
        assertTrue(idleUntil(() -> shows(tribe, "导师") && header.findViewById(R.id.list) != null));
        RecyclerView strip = header.findViewById(R.id.list);
        // The strip counts the two accepted tutors only. quill's tie is still at status 1.
        assertEquals(2, strip.getAdapter().getItemCount());
        assertFalse(shows(tribe, "暂无导师"));
        // Scrolls back so the first card is laid out again before it is searched for by text.
        header.scrollToPosition(0);

        // the apprenticeship card opens finding a tutor, as a trainee
        assertTrue(idleUntil(() -> shows(tribe, "拜师")));
        View card = find(tribe.getWindow().getDecorView(), "拜师");
        while (!card.isClickable()) card = (View) card.getParent();
        assertTrue(card.performClick());
        Intent next = shadowOf(tribe).getNextStartedActivity();
        // Drains the queue of started intents until ApplyTutorActivity appears, passing over any
        // other screens the tribe page started.
        while (next != null && !ApplyTutorActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(tribe).getNextStartedActivity();
        }
        assertNotNull(next);
    }

    @Test
    public void asATutorTheTribesMainPageShowsMyApprenticesAndTheOneWaiting() throws Exception {
        Map<String, Object> ann = trainee("annpupil"), bob = trainee("bobpupil"), cy = trainee("cypupil");
        synchronized (server) {
            me.put("is_tutor", 1);
            me.put("is_expert", 1);
            me.put("allow_trainee", 5);
            me.put("fame_value", 240);
            for (Map<String, Object> t : new Map[]{ann, bob, cy}) {
                // ann and bob are accepted trainees, and cy's application is still waiting.
                server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", t.get("user_id"),
                        "tutor_id", me.get("user_id"), "status", t == cy ? 1 : 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TribeMainActivity.open(from);
        Activity tribe = follow(from, TribeMainActivity.class);
        RecyclerView header = tribe.findViewById(R.id.header);
        assertTrue("not loaded", idleUntil(() -> header.getAdapter().getItemCount() == 3
                && "240".contentEquals(((TextView) tribe.findViewById(R.id.fame_value)).getText())));
        // the apprentice card tells of the one application waiting, and opens my apprentices with it
        assertTrue(idleUntil(() -> shows(tribe, "收徒")));
        View card = find(tribe.getWindow().getDecorView(), "收徒");
        while (!card.isClickable()) card = (View) card.getParent();
        assertTrue(card.performClick());
        Intent apprentices = next(tribe, MyApprenticeActivity.class);
        // The apprentice screen is opened with a message count of "1", the one waiting
        // application.
        assertEquals("1", apprentices.getStringExtra(MyApprenticeActivity.EXTRA_APPRENTICE_MSG_COUNT));
        assertTrue(apprentices.getBooleanExtra(MyApprenticeActivity.EXTRA_HAS_STUDENTS, false));

        // below the two cards, the strip of my apprentices: the two I took, not the one waiting
        header.scrollToPosition(2);
        assertTrue(idleUntil(() -> shows(tribe, "学徒") && header.findViewById(R.id.list) != null));
        RecyclerView strip = header.findViewById(R.id.list);
        assertEquals(2, strip.getAdapter().getItemCount());
        assertFalse(shows(tribe, "暂无学徒"));
        View list = strip;
        while (!list.hasOnClickListeners()) list = (View) list.getParent();
        assertTrue(list.performClick());
        next(tribe, MyTraineeActivity.class);
    }

    @Test
    public void myTraineesListsTheTraineesITookNotTheOneWaiting() throws Exception {
        Map<String, Object> ann = trainee("annpupil"), bob = trainee("bobpupil"), cy = trainee("cypupil");
        synchronized (server) {
            me.put("is_tutor", 1);
            for (Map<String, Object> t : new Map[]{ann, bob, cy}) {
                server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", t.get("user_id"),
                        "tutor_id", me.get("user_id"), "status", t == cy ? 1 : 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyTraineeActivity.open(from);
        Activity trainees = follow(from, MyTraineeActivity.class);
        assertTrue(idleUntil(() -> shows(trainees, (String) ann.get("nickname")) && shows(trainees, (String) bob.get("nickname"))));
        // cy's tie is still at status 1, so cy must not appear among the trainees.
        assertFalse(shows(trainees, (String) cy.get("nickname")));
    }

    @Test
    public void aTutorEndsTheTieWithOneOfTwoTrainees() throws Exception {
        Map<String, Object> ann = trainee("annpupil"), bob = trainee("bobpupil");
        synchronized (server) {
            me.put("is_tutor", 1);
            for (Map<String, Object> t : new Map[]{ann, bob}) {
                server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", t.get("user_id"),
                        "tutor_id", me.get("user_id"), "status", 2));
            }
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyTraineeActivity.open(from);
        Activity trainees = follow(from, MyTraineeActivity.class);
        assertTrue(idleUntil(() -> shows(trainees, (String) ann.get("nickname")) && shows(trainees, (String) bob.get("nickname"))));
        // Taps the unbind button in ann's row only.
        assertTrue(inRow(find(trainees.getWindow().getDecorView(), (String) ann.get("nickname")), R.id.tv_unbind_relationship).performClick());
        confirm(app.getString(R.string.unbind_relationship_will_clean_talking_record));

        // ann's row disappears while bob's stays. In the store, ann's tie becomes status 4 and
        // bob's stays 2.
        assertTrue("not ended", idleUntil(() -> !shows(trainees, (String) ann.get("nickname"))));
        assertTrue(shows(trainees, (String) bob.get("nickname")));
        synchronized (server) {
            assertEquals(4, Call.num(Call.where(server.getStore().list("tutor_joins"), "trainee_id", ann.get("user_id")).get(0).get("status")));
            assertEquals(2, Call.num(Call.where(server.getStore().list("tutor_joins"), "trainee_id", bob.get("user_id")).get(0).get("status")));
        }
    }

    @Test
    public void aTraineeWhoEndsTheTieWithTheirOnlyTutorIsOfferedToApplyAgain() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000);
        synchronized (server) {
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", ink.get("user_id"), "status", 2));
        }
        Activity tutors = Robolectric.buildActivity(MyTutorActivity.class).setup().get();
        assertTrue(idleUntil(() -> shows(tutors, (String) ink.get("nickname"))));
        View name = find(tutors.getWindow().getDecorView(), (String) ink.get("nickname"));
        // The unbind button sits behind the row's more menu, so the menu is opened first.
        assertTrue(inRow(name, R.id.iv_menu_more).performClick());
        assertTrue(inRow(name, R.id.tv_unbind_relationship).performClick());
        confirm(app.getString(R.string.unbind_relationship_will_clean_talking_record));

        // With no tutor left, the list is expected to offer going to apply for a tutor.
        assertTrue("not ended", idleUntil(() -> shows(tutors, app.getString(R.string.go_to_apply_tutor))));
        assertFalse(shows(tutors, (String) ink.get("nickname")));
        synchronized (server) {
            assertEquals(4, Call.num(Call.where(server.getStore().list("tutor_joins"), "trainee_id", me.get("user_id")).get(0).get("status")));
        }
    }

    @Test
    public void theApplicationRecordShowsMyApplicationAndTakesATutorsInvitation() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000), pen = tutor("penmaster" + System.nanoTime() % 100000);
        String invitation;
        synchronized (server) {
            invitation = server.getStore().newId();
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", ink.get("user_id"), "status", 1, "type", 1, "create_time", Call.now()));
            server.getStore().list("tutor_joins").add(Call.map("join_id", invitation, "trainee_id", me.get("user_id"),
                    "tutor_id", pen.get("user_id"), "status", 1, "type", 2, "create_time", Call.now()));
        }
        Activity records = openRecords();
        assertTrue("no records", idleUntil(() -> shows(records, (String) ink.get("nickname")) && shows(records, (String) pen.get("nickname"))));
        View inkName = find(records.getWindow().getDecorView(), (String) ink.get("nickname"));
        // The user's own application shows wait_to_confirm in its status view.
        assertEquals(app.getString(R.string.wait_to_confirm), ((TextView) inRow(inkName, R.id.tv_msg_status)).getText().toString());

        View penName = find(records.getWindow().getDecorView(), (String) pen.get("nickname"));
        assertEquals(app.getString(R.string.msg_invite_you_to_be_its_student), ((TextView) inRow(penName, R.id.tv_msg)).getText().toString());
        assertTrue(inRow(penName, R.id.tv_accept).performClick());
        // Looks the row up again on every poll, since the list may rebuild its rows after the
        // accept.
        assertTrue("not taken", idleUntil(() -> {
            View status = inRow(find(records.getWindow().getDecorView(), (String) pen.get("nickname")), R.id.tv_msg_status);
            return status.isShown() && app.getString(R.string.have_accepted).contentEquals(((TextView) status).getText());
        }));
        synchronized (server) {
            // Accepting the invitation moves its join from status 1 to 2.
            assertEquals(2, Call.num(Call.where(server.getStore().list("tutor_joins"), "join_id", invitation).get(0).get("status")));
        }
    }

    @Test
    public void anInvitationIsNotTakenWithoutATutorPlaceLeft() throws Exception {
        Map<String, Object> pen = tutor("penmaster" + System.nanoTime() % 100000);
        String invitation;
        synchronized (server) {
            // Three accepted ties, which the test expects to use up every tutor place. tutor()
            // locks the server again, which is allowed because Java monitors are reentrant.
            for (int i = 0; i < 3; i++) {
                server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                        "tutor_id", tutor("quillmaster" + i).get("user_id"), "status", 2, "type", 1, "create_time", Call.now()));
            }
            invitation = server.getStore().newId();
            server.getStore().list("tutor_joins").add(Call.map("join_id", invitation, "trainee_id", me.get("user_id"),
                    "tutor_id", pen.get("user_id"), "status", 1, "type", 2, "create_time", Call.now()));
        }
        Activity records = openRecords();
        assertTrue("no records", idleUntil(() -> shows(records, (String) pen.get("nickname"))));
        View penName = find(records.getWindow().getDecorView(), (String) pen.get("nickname"));
        assertTrue(inRow(penName, R.id.tv_accept).performClick());

        // The refusal arrives as this literal toast text.
        assertTrue("not refused", idleUntil(() -> "no tutor places left".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // The accept button stays visible and the invitation stays at status 1, so nothing was
        // taken.
        assertTrue(inRow(penName, R.id.tv_accept).isShown());
        synchronized (server) {
            assertEquals(1, Call.num(Call.where(server.getStore().list("tutor_joins"), "join_id", invitation).get(0).get("status")));
        }
    }

    @Test
    public void aTutorStopsTakingTraineesAndWritesANewDeclaration() throws Exception {
        synchronized (server) {
            me.put("is_tutor", 1);
            me.put("trainee_desc", "inks and panels");
        }
        // the settings button of my apprentices, as the tribe's apprentice card opens it for an expert
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Opens the apprentice screen with the same arguments the tribe's apprentice card passes
        // for an expert.
        MyApprenticeActivity.open(from, true, false, "");
        Activity apprentices = follow(from, MyApprenticeActivity.class);
        // Picks the last image-holding clickable view under the title bar, expected to be the
        // settings button.
        View settings = clickableImage(apprentices.findViewById(R.id.title_bar_view));
        assertNotNull(settings);
        assertTrue(settings.performClick());
        Activity set = Robolectric.buildActivity(AcceptApprenticeSetActivity.class, next(apprentices, AcceptApprenticeSetActivity.class)).setup().get();
        OnOffView taking = set.findViewById(R.id.onOffViewAcceptApprentice);
        TextView declaration = set.findViewById(R.id.textViewDeclaration);
        // The switch's tag is non-null once settings have loaded. The declaration must show the
        // seeded text.
        assertTrue("not loaded", idleUntil(() -> taking.getTag() != null && "inks and panels".contentEquals(declaration.getText())));
        assertEquals(OnOffView.TYPE_ON, taking.getType());

        assertTrue(taking.performClick());
        assertTrue("not switched off", idleUntil(() -> taking.getType() == OnOffView.TYPE_OFF));
        synchronized (server) {
            // Switching off is expected to store take_trainee as 2 for the user.
            assertEquals(2, Call.num(me.get("take_trainee")));
        }

        assertTrue(declaration.performClick());
        // Tapping the declaration opens an edit dialog prefilled with the current text.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("inks and panels", ((EditText) dialog.findViewById(R.id.editTextDeclaration)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editTextDeclaration)).setText("tones and lines");
        assertTrue(dialog.findViewById(R.id.textViewBtn).performClick());
        // Waits until the new declaration appears on the settings screen. The store's trainee_desc
        // must then match it.
        assertTrue("not written", idleUntil(() -> "tones and lines".contentEquals(declaration.getText())));
        synchronized (server) {
            assertEquals("tones and lines", me.get("trainee_desc"));
        }
    }

    @Test
    public void aTraineeWhoTurnsOnTakingTraineesBecomesATutorAndLeavesTheirTutor() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000);
        synchronized (server) {
            server.getStore().list("tutor_joins").add(Call.map("join_id", server.getStore().newId(), "trainee_id", me.get("user_id"),
                    "tutor_id", ink.get("user_id"), "status", 2));
        }
        // Opened without extras, straight from the activity class.
        Activity set = Robolectric.buildActivity(AcceptApprenticeSetActivity.class).setup().get();
        OnOffView taking = set.findViewById(R.id.onOffViewAcceptApprentice);
        // a trainee sees the switch off, and a tap offers to become a tutor instead
        assertTrue("not loaded", idleUntil(() -> taking.getTag() != null && taking.getType() == OnOffView.TYPE_OFF));
        assertTrue(taking.performClick());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // textViewEnter accepts the offer to become a tutor.
        assertTrue(dialog.findViewById(R.id.textViewEnter).performClick());

        assertTrue("not a tutor", idleUntil(() -> taking.getType() == OnOffView.TYPE_ON));
        synchronized (server) {
            assertEquals(1, Call.num(me.get("is_tutor")));
            // Becoming a tutor sets is_tutor to 1 and ends the user's tie with ink (status 4).
            assertEquals(4, Call.num(Call.where(server.getStore().list("tutor_joins"), "trainee_id", me.get("user_id")).get(0).get("status")));
        }
    }

    /** The application record, opened by the find-a-tutor screen's title bar action (its word: Records). */
    private Activity openRecords() {
        Activity find = openFindTutor();
        // Reads the find-a-tutor title bar's action text through BackTitleBar.
        TextView action = ((com.evneren.gugu.common.widget.titlebar.BackTitleBar) find.findViewById(R.id.titleBar)).getActionTextView();
        assertEquals("Records", action.getText().toString());
        // Taps the action text's parent, where the test expects the click listener to be.
        assertTrue(((View) action.getParent()).performClick());
        return Robolectric.buildActivity(ApplyTutorRecordActivity.class, next(find, ApplyTutorRecordActivity.class)).setup().get();
    }

    /** The view of this id in the list row that holds the given view. */
    private static View inRow(View inside, int id) {
        View v = inside;
        while (v.getParent() instanceof View && v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** The last view under a title bar that takes taps and holds an image: its rightmost image button. */
    private static View clickableImage(View v) {
        // In a depth-first walk, each match found later replaces the one before. So a child beats
        // its parent, and the last image button in layout order wins.
        View found = v.hasOnClickListeners() && holdsImage(v) ? v : null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = clickableImage(((ViewGroup) v).getChildAt(i));
                if (f != null) found = f;
            }
        }
        return found;
    }

    /**
     * True when the view is an ImageView or has one anywhere among its descendants.
     */
    private static boolean holdsImage(View v) {
        if (v instanceof ImageView) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holdsImage(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }

    /** The started intent of the expected class, passing over others in the queue. */
    private static Intent next(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Throws away intents for other classes. An expected intent is consumed, so a second call
        // finds the next one.
        while (next != null && !expected.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("not started: " + expected.getName(), next);
        return next;
    }

    private Map<String, Object> trainee(String name) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            // The id suffix makes the nickname unique, for example "annpupil" plus the new user's
            // id.
            u.put("nickname", name + u.get("user_id"));
            return u;
        }
    }

    /** The find-a-tutor screen, opened as the tribe's top item opens it for a user who is not a tutor. */
    private Activity openFindTutor() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The two false flags are the arguments the tribe's top item passes for a user who is not
        // a tutor.
        ApplyTutorActivity.open(from, false, false);
        return follow(from, ApplyTutorActivity.class);
    }

    /** Confirms the message dialog that shows this message. */
    private void confirm(String message) throws Exception {
        // Idles two rounds first so that a dialog started by the previous tap is showing. It fails
        // with NullPointerException if no dialog was ever shown.
        idle(2);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(find(dialog.getWindow().getDecorView(), message));
        // textViewConfirm is the confirm button of these message dialogs.
        assertTrue(dialog.findViewById(R.id.textViewConfirm).performClick());
    }

    /** The status button (R.id.tv_status) of the list row that shows this name. */
    private static View statusOf(View name) {
        View v = name;
        while (v.getParent() instanceof View && v.findViewById(R.id.tv_status) == null) v = (View) v.getParent();
        return v.findViewById(R.id.tv_status);
    }

    private Map<String, Object> tutor(String nickname) {
        synchronized (server) {
            Map<String, Object> u = server.getStore().newUser();
            u.put("nickname", nickname);
            u.put("is_tutor", 1);
            // Each seeded tutor gets fame 120 and the declaration text the settings test reads
            // back.
            u.put("fame_value", 120);
            u.put("trainee_desc", "inks and panels");
            return u;
        }
    }

    /** The activity the given one started, of the expected class, set up. */
    private static Activity follow(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Only the next started intent is checked, and it must be of exactly the expected class,
        // not just somewhere in the queue.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static View find(View v, String text) {
        // Depth-first search for the first visible TextView with exactly this text. isShown also
        // requires visible ancestors.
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
        return find(a.getWindow().getDecorView(), text) != null;
    }

    private static void idle(int rounds) throws InterruptedException {
        // A condition that is never true, so this always runs exactly the given number of rounds.
        // Two rounds move the looper 400 ms.
        idleUntil(() -> false, rounds);
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time (a loaded machine is slow). */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Uses nanoTime, which does not jump when the system clock is changed.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // Checks one last time after the deadline, so a condition met during the final sleep still
        // counts.
        return done.getAsBoolean();
    }

    private static boolean idleUntil(BooleanSupplier done, int rounds) throws InterruptedException {
        // Same loop as idleUntil, but bounded by rounds instead of time. It returns false without
        // a final check.
        for (int i = 0; i < rounds; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return false;
    }

    /** The tutor's record lists a trainee's application; refused, it shows refused. */
    @Test
    public void aTutorRefusesAnApplicationInTheRecord() throws Exception {
        Map<String, Object> ann = trainee("annasks");
        String join;
        synchronized (server) {
            me.put("is_tutor", 1);
            join = server.getStore().newId();
            // A waiting application (status 1, type 1) from ann to the user, who is a tutor.
            server.getStore().list("tutor_joins").add(Call.map("join_id", join, "trainee_id", ann.get("user_id"), "tutor_id", me.get("user_id"),
                    "status", 1, "type", 1, "create_time", "2026-01-02 10:00:00"));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        com.evneren.gugu.modules.tribe.controller.AcceptApprenticeRecordActivityController.open(from);
        // The record screen is hosted in BackTitleBarContainerActivity, built from the intent the
        // controller started.
        Activity record = Robolectric.buildActivity(com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        assertTrue("no application", idleUntil(() -> shows(record, (String) ann.get("nickname"))));
        View row = find(record.getWindow().getDecorView(), (String) ann.get("nickname"));
        while (row.findViewById(R.id.tv_refuse) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.tv_refuse).performClick());
        assertTrue("not refused", idleUntil(() -> shows(record, app.getString(R.string.comic_club_has_refused))));
        synchronized (server) {
            // Refusing moves the join to status 3.
            assertEquals(3, Call.where(server.getStore().list("tutor_joins"), "join_id", join).get(0).get("status"));
        }
    }

    /** An expert who is no tutor becomes one from the empty apprentice list and publishes the declaration, read back as theirs. */
    @Test
    public void anExpertBecomesATutorAndPublishesTheDeclaration() throws Exception {
        synchronized (server) {
            // The user is marked an expert but is not a tutor, so the apprentice list starts empty
            // with a become-tutor entry.
            me.put("is_expert", 1);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MyApprenticeActivity.open(from, true, false, "");
        Activity apprentices = follow(from, MyApprenticeActivity.class);
        assertTrue("no empty row", idleUntil(() -> shows(apprentices, "成为导师")));
        assertTrue(find(apprentices.getWindow().getDecorView(), "成为导师").performClick());
        android.app.Dialog declaration = ShadowDialog.getLatestDialog();
        ((EditText) declaration.findViewById(R.id.editTextDeclaration)).setText("ink daily");
        assertTrue(declaration.findViewById(R.id.textViewBtn).performClick());
        // Publishing as a non-tutor is expected to first offer becoming a tutor through a dialog
        // with textViewEnter.
        assertTrue("not offered", idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textViewEnter) != null));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.textViewEnter).performClick());
        assertTrue("not a tutor", idleUntil(() -> {
            synchronized (server) {
                // Reads the user's map under the server's lock, as every store access in these
                // tests does.
                return Call.num(me.get("is_tutor")) == 1;
            }
        }));
        // Lets the role change settle for three rounds before tapping publish again on the
        // declaration dialog that is still open.
        idle(3);
        assertTrue(declaration.findViewById(R.id.textViewBtn).performClick());
        assertTrue("not published", idleUntil(() -> {
            synchronized (server) {
                return "ink daily".equals(me.get("trainee_desc"));
            }
        }));
    }

    /** A tutor who confirms the change of role offered instead of applying becomes a trainee, their trainee let go. */
    @Test
    public void aTutorChangesRoleAndLetsTheTraineeGo() throws Exception {
        Map<String, Object> ink = tutor("inkmaster" + System.nanoTime() % 100000), ann = trainee("annpupil");
        String tie;
        synchronized (server) {
            tie = server.getStore().newId();
            // ann is the user's accepted trainee, and this tie is expected to end when the user
            // stops being a tutor.
            server.getStore().list("tutor_joins").add(Call.map("join_id", tie, "trainee_id", ann.get("user_id"), "tutor_id", me.get("user_id"), "status", 2));
        }
        Activity find = openFindTutor();
        assertTrue(idleUntil(() -> shows(find, (String) ink.get("nickname"))));
        synchronized (server) {
            // Becoming a tutor after the screen has loaded makes the tap on apply lead to the role
            // offer instead.
            me.put("is_tutor", 1);
        }
        assertTrue(statusOf(find(find.getWindow().getDecorView(), (String) ink.get("nickname"))).performClick());
        confirm(app.getString(R.string.msg_will_send_tutor_apply, ink.get("nickname")));
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Tutors cannot apply to a tutor. Become a trainee instead?") != null));
        confirm("Tutors cannot apply to a tutor. Become a trainee instead?");
        assertTrue("role not changed", idleUntil(() -> {
            synchronized (server) {
                return Call.num(me.get("is_tutor")) == 0;
            }
        }));
        synchronized (server) {
            // Changing role sets is_tutor back to 0 and ends the user's tie with ann (status 4).
            assertEquals(4, Call.where(server.getStore().list("tutor_joins"), "join_id", tie).get(0).get("status"));
        }
    }
}
