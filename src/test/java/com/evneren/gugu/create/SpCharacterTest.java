/*
 * Robolectric tests of the sp-DIY character screens: sorting characters, editing a role card's
 * name, introduction, tags and style, the character gallery, and the prepare screen, all against
 * the stub server the hosted application serves. setUp registers and logs in a new user, and each
 * test then seeds rows owned by that user into the server's store. Each screen is reached through
 * its static open method on a bare host activity, and the captured intent is built into the real
 * activity. idleUntil advances the main looper while the app's io-thread work finishes. Every
 * store access holds the server's lock, because the app's background threads use the same store.
 */
package com.evneren.gugu.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.activity.SpDIYActivity;
import com.evneren.gugu.modules.spdiy.activity.SpDIYPrepareActivity;
import com.evneren.gugu.modules.spdiy.card.edit.style.EditStyleActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditIntroduceActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditNicknameActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditTagActivity;
import com.evneren.gugu.modules.spdiy.card.edit.userinfo.EditUserinfoActivity;
import com.evneren.gugu.modules.spdiy.sort.CharacterSortActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.app.ContextProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.CreationActions;
import stubserver.StubServer;

/** sp-DIY characters: their order, and the role card's name, introduction and tags. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class SpCharacterTest {
    /**
     * One stub server shared by the whole application. Tests and the app's io threads both touch
     * its store, which is why every read and write below sits in synchronized (server).
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "135" followed by the last eight decimal digits of nanoTime, zero-padded. For example,
     * nanoTime 123456789012 gives 56789012 and the phone "13556789012". Each test instance
     * therefore registers under a different number.
     */
    private final String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
    /**
     * Set by setUp. It is used as author_id for seeded characters and names the per-user
     * "role_card_<userId>" list that the role card tests read.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the app's manifest requests, so screens that check runtime
        // permissions go straight on.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The launcher must have finished its start, shown by it starting its next activity,
        // before the login below. Waiting for that start also removes its intent from the
        // application's started-activity queue.
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            // Registration and the nickname are written under the store lock, because the app may
            // already be reading users on another thread.
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            u.put("nickname", "maker" + u.get("user_id"));
            userId = (String) u.get("user_id");
        }
        // A one-slot array lets the lambdas store a result. Either the profile or the failure
        // lands in it, so the wait below ends on a failed login too.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        // The assertion message is the profile or the throwable, so a failed login shows its
        // cause.
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void draggingACharacterToTheEndSavesTheNewOrder() throws Exception {
        String aki = seedCharacter("Aki"), ben = seedCharacter("Ben"), cleo = seedCharacter("Cleo");
        CharacterSortActivity sort = openSort();
        RecyclerView grid = sort.findViewById(R.id.rv_content);
        assertTrue("the characters never showed", idleUntil(() -> names(grid).equals("[Aki, Ben, Cleo]")));

        // Dragging Aki from position 0 onto position 2 shifts Ben and Cleo up one place each.
        drag(grid, 0, 2);
        assertEquals("[Ben, Cleo, Aki]", names(grid));
        done(sort);
        assertTrue("the order was never saved", idleUntil(sort::isFinishing));
        // The screen reports to its caller that the order changed.
        assertTrue(shadowOf(sort).getResultIntent().getBooleanExtra("extra_has_changed", false));
        // the list, read again, comes in the new order
        CharacterSortActivity again = openSort();
        RecyclerView reread = again.findViewById(R.id.rv_content);
        assertTrue(idleUntil(() -> names(reread).equals("[Ben, Cleo, Aki]")));
        synchronized (server) {
            // Stored sort values are the 1-based positions in the new order: Ben 1, Cleo 2, Aki 3.
            assertEquals(3, Call.where(server.getStore().list("sp_characters"), "id", aki).get(0).get("sort"));
            assertEquals(1, Call.where(server.getStore().list("sp_characters"), "id", ben).get(0).get("sort"));
            assertEquals(2, Call.where(server.getStore().list("sp_characters"), "id", cleo).get(0).get("sort"));
        }
    }

    @Test
    public void aSingleCharacterHasNoOrderToSave() throws Exception {
        String only = seedCharacter("Dora");
        CharacterSortActivity sort = openSort();
        RecyclerView grid = sort.findViewById(R.id.rv_content);
        assertTrue(idleUntil(() -> names(grid).equals("[Dora]")));
        done(sort);
        // Checked without waiting: with one character, done finishes the screen inside the tap
        // itself.
        assertTrue(sort.isFinishing());
        // The default passed is true, so this passes only if the screen wrote the extra explicitly
        // as false.
        assertFalse(shadowOf(sort).getResultIntent().getBooleanExtra("extra_has_changed", true));
        synchronized (server) {
            // No sort key was ever written for the lone character.
            assertNull(Call.where(server.getStore().list("sp_characters"), "id", only).get(0).get("sort"));
        }
    }

    @Test
    public void roleCardTakesTheEditedNameIntroductionAndTagsAndIsSaved() throws Exception {
        EditUserinfoActivity card = openCard();
        // all four fields are needed before the card is sent
        done(card);
        // Only name and birthday are set by openCard, so done is refused with the
        // incomplete-information toast.
        assertToast(R.string.spdiy_card_edit_userinfo_toast_not_incomplete_information);

        EditNicknameActivity nickname = (EditNicknameActivity) edit(card, R.id.tv_nickname, EditNicknameActivity.class);
        // The nickname editor opens prefilled with the card's current name.
        assertEquals("Mika", ((TextView) nickname.findViewById(R.id.editIntro)).getText().toString());
        returnText(card, nickname, "Mika Rose");
        assertEquals("Mika Rose", ((TextView) card.findViewById(R.id.tv_nickname)).getText().toString());

        EditIntroduceActivity introduce = (EditIntroduceActivity) edit(card, R.id.tv_introduce, EditIntroduceActivity.class);
        returnText(card, introduce, "Paints rainy streets");
        assertEquals("Paints rainy streets", ((TextView) card.findViewById(R.id.tv_introduce)).getText().toString());

        EditTagActivity tags = (EditTagActivity) edit(card, R.id.tv_tag, EditTagActivity.class);
        ViewGroup suggestions = tags.findViewById(R.id.flow_layout_tags);
        assertTrue("the suggested tags never showed", idleUntil(() -> suggestions.getChildCount() == 3));
        assertTrue(suggestions.getChildAt(0).performClick());
        assertTrue(suggestions.getChildAt(2).performClick());
        done(tags);
        assertTrue(tags.isFinishing());
        // Results between separately built activities are handed over by hand. This takes the
        // card's pending request, which edit only peeked at, and feeds back the tag editor's
        // result code and intent.
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());

        done(card);
        assertTrue("the card was never saved", idleUntil(card::isFinishing));
        synchronized (server) {
            Map<String, Object> saved = server.getStore().list("role_card_" + userId).get(0);
            assertEquals("Mika Rose", saved.get("name"));
            assertEquals("Paints rainy streets", saved.get("desc"));
            assertEquals("Calm,Bold", saved.get("tags"));
            // The birthday is never edited; it travels from the RoleCardInfo that openCard built.
            assertEquals("2001-04-05", saved.get("birthday"));
        }
    }

    @Test
    public void emptyOrFilteredNicknameAndNoTagAreRefused() throws Exception {
        EditUserinfoActivity card = openCard();
        EditNicknameActivity nickname = (EditNicknameActivity) edit(card, R.id.tv_nickname, EditNicknameActivity.class);
        EditText field = nickname.findViewById(R.id.editIntro);
        // Whitespace alone counts as an empty name.
        field.setText("   ");
        done(nickname);
        assertToast(R.string.gugu_error401);
        // the back end masks a banned word: the name is refused and the field cleared
        field.setText("Mika spam");
        done(nickname);
        assertToast(R.string.eia_illegal_nickname);
        // The refused name is wiped from the field, and the editor stays open for another try.
        assertEquals("", field.getText().toString());
        assertFalse(nickname.isFinishing());

        EditTagActivity tags = (EditTagActivity) edit(card, R.id.tv_tag, EditTagActivity.class);
        done(tags);
        // With no tag chosen, done keeps the tag editor open.
        assertToast(R.string.spdiy_card_edit_tags_input_error_no_tag);
        assertFalse(tags.isFinishing());
    }

    @Test
    public void freeStyleIsAppliedToTheCardAndAMembersOnlyOneAsksForMembership() throws Exception {
        synchronized (server) {
            // The store outlives a single test, so the styles are seeded only the first time. Two
            // have sex 1 (Sea, and Gold which has is_vip_int 1) and one has sex 0. A sex-1 card
            // therefore lists two styles.
            if (server.getStore().list("card_styles").isEmpty()) {
                server.getStore().list("card_styles").add(Call.map("style_id", "s-sea", "title", "Sea", "sex", 1, "is_vip_int", 0, "is_active", 0));
                server.getStore().list("card_styles").add(Call.map("style_id", "s-gold", "title", "Gold", "sex", 1, "is_vip_int", 1, "is_active", 0));
                server.getStore().list("card_styles").add(Call.map("style_id", "s-rock", "title", "Rock", "sex", 0, "is_vip_int", 0, "is_active", 0));
            }
        }
        RoleCardInfo info = card("Mika", "Paints rainy streets", "Calm,Bold");
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        EditStyleActivity.open(new ContextProxy(editor), info);
        // The style screen is built from the intent the host activity started for a result.
        EditStyleActivity style = Robolectric.buildActivity(EditStyleActivity.class, shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView styles = style.findViewById(R.id.rv_style);
        // the styles for the card's sex
        assertTrue("the styles never showed", idleUntil(() -> styles.getAdapter().getItemCount() == 2
                && styles.findViewHolderForAdapterPosition(1) != null));
        // Position 1 is the members-only Gold style, and position 0 is the free Sea style.
        assertEquals("Gold", ((TextView) styles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_style_name)).getText().toString());

        assertTrue(styles.findViewHolderForAdapterPosition(0).itemView.performClick());
        // Tapping the free style writes its style_id into the user's role card list. The wait
        // polls the store under its lock.
        assertTrue("the style was never saved", idleUntil(() -> {
            synchronized (server) {
                List<Map<String, Object>> saved = server.getStore().list("role_card_" + userId);
                return !saved.isEmpty() && "s-sea".equals(saved.get(0).get("style_id"));
            }
        }));
        // a members-only style for a user who is no member: the membership offer, nothing saved
        assertTrue(styles.findViewHolderForAdapterPosition(1).itemView.performClick());
        // The dialog is matched by its simple class name.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().getClass().getSimpleName().equals("BuyVipDialog")));
        synchronized (server) {
            // Tapping the members-only style leaves the saved style unchanged.
            assertEquals("s-sea", server.getStore().list("role_card_" + userId).get(0).get("style_id"));
        }
    }

    @Test
    public void galleryShowsTheCharactersDropsAnUnsavedOneAndDeletesTheChosen() throws Exception {
        String aki = seedCharacter("Aki"), ben = seedCharacter("Ben");
        String unsaved = seedCharacter("Draft");
        synchronized (server) {
            // A json_data of "tmp" marks a character whose editor never saved it.
            Call.where(server.getStore().list("sp_characters"), "id", unsaved).get(0).put("json_data", "tmp");
        }
        SpCharacterGalleryActivity gallery = openGallery();
        TextView name = gallery.findViewById(R.id.tv_name);
        assertTrue("the characters never showed", idleUntil(() -> "Aki".contentEquals(name.getText())));
        // The counters show position 1 of 2: Aki, Ben and Draft were seeded, but the draft is not
        // counted.
        assertEquals("1", ((TextView) gallery.findViewById(R.id.counter_current)).getText().toString());
        assertEquals("/2", ((TextView) gallery.findViewById(R.id.counter_total)).getText().toString());
        // a character never saved by its editor is removed on the back end
        assertTrue(idleUntil(() -> characters().equals("[" + aki + ", " + ben + "]")));

        // Deleting the character currently shown, Aki, takes a tap on the confirm button of the
        // dialog that opens.
        assertTrue(gallery.findViewById(R.id.iv_delete).performClick());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.tv_confirm).performClick());
        assertTrue("the character was never deleted", idleUntil(() -> "Ben".contentEquals(name.getText())));
        // After the delete, Ben is shown and the total drops from 2 to 1.
        assertEquals("/1", ((TextView) gallery.findViewById(R.id.counter_total)).getText().toString());
        assertEquals("[" + ben + "]", characters());
    }

    @Test
    public void galleryOffersTheQCharactersUnlessOpenedFromTheEditorsCharacterMenu() throws Exception {
        seedCharacter("Qiqi");
        seedCharacter("Rin");
        SpCharacterGalleryActivity gallery = openGallery();
        View q = gallery.findViewById(R.id.tv_q_character);
        assertTrue("the Q entry never showed", idleUntil(() -> q.getVisibility() == View.VISIBLE));
        assertTrue(q.performClick());
        // started() reads the application-wide queue, because the Q-DIY screen may be started from
        // any context.
        assertTrue("the Q-DIY prepare screen never opened", idleUntil(() -> started(DIYPrepareActivity.class)));

        // the comic editor's character menu lists the Q characters itself: its gallery has no Q entry
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        // Opened through the create-menu entry with request code 3001, which makes the gallery
        // hide its Q entry.
        SpCharacterGalleryActivity.openFromCreateMenu(editor, 3001);
        SpCharacterGalleryActivity fromMenu = Robolectric.buildActivity(SpCharacterGalleryActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        TextView name = fromMenu.findViewById(R.id.tv_name);
        assertTrue("the characters never showed", idleUntil(() -> "Qiqi".contentEquals(name.getText())));
        assertEquals(View.GONE, fromMenu.findViewById(R.id.tv_q_character).getVisibility());
    }

    /** Whether the app started the given screen (the started-activity queue is shared). */
    private boolean started(Class<?> screen) {
        // Drains the application's started-activity queue until a matching component turns up.
        // Intents taken before the match are consumed, so a later check will not see them.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noNewCharacterPastTheLimit() throws Exception {
        // Seeding exactly CreationActivities.SP_CHARACTER_LIMIT characters fills the quota, so the
        // next create is refused.
        for (int i = 0; i < CreationActions.SP_CHARACTER_LIMIT; i++) {
            seedCharacter("C" + i);
        }
        SpCharacterGalleryActivity gallery = openGallery();
        TextView name = gallery.findViewById(R.id.tv_name);
        assertTrue(idleUntil(() -> "C0".contentEquals(name.getText())));
        assertTrue(gallery.findViewById(R.id.tv_new_character).performClick());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_create_girl).performClick());
        assertToast(R.string.sp_diy_character_fill);
        // After the refusal toast the gallery has started nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void prepareScreenMakesACharacterForItsEditorAndDeletesTheChosen() throws Exception {
        seedCharacter("Aki");
        String second = seedCharacter("Ben");
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        SpDIYPrepareActivity.open(create);
        SpDIYPrepareActivity prepare = Robolectric.buildActivity(SpDIYPrepareActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
        GridView grid = prepare.findViewById(R.id.gridView);
        // The grid holds the two seeded characters, and the name field shows the first one.
        assertTrue("the characters never showed", idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2));
        assertEquals("Aki", ((TextView) prepare.findViewById(R.id.textViewName)).getText().toString());

        assertTrue(prepare.findViewById(R.id.create_male).performClick());
        // peek leaves the intent in the queue for the getNextStartedActivity call that follows.
        assertTrue("the character was never made", idleUntil(() -> shadowOf(prepare).peekNextStartedActivity() != null));
        Intent editor = shadowOf(prepare).getNextStartedActivity();
        assertEquals(SpDIYActivity.class.getName(), editor.getComponent().getClassName());
        // The new id comes as an int extra and is turned into a string to match the store's string
        // ids. A missing extra would read as 0.
        String made = String.valueOf(editor.getIntExtra(Constants.KEY_DIY_CHAR_ID, 0));
        assertEquals("male", editor.getStringExtra(Constants.KEY_DIY_GENDER));
        synchronized (server) {
            // The character made for the editor starts with the "tmp" marker, like the unsaved
            // draft in the gallery test.
            assertEquals("tmp", Call.where(server.getStore().list("sp_characters"), "id", made).get(0).get("json_data"));
        }

        Thread.sleep(1100); // delete ignores taps within a second of the last (TPUtil.isFastClick)
        assertTrue(prepare.findViewById(R.id.delete_diy).performClick());
        assertTrue("the character was never deleted", idleUntil(() -> "Ben".contentEquals(((TextView) prepare.findViewById(R.id.textViewName)).getText())));
        // Deleting the shown character, Aki, leaves Ben and then the new character, in store
        // insertion order.
        assertEquals("[" + second + ", " + made + "]", characters());
    }

    /** The gallery as the create tab opens it. */
    private SpCharacterGalleryActivity openGallery() {
        Activity create = Robolectric.buildActivity(Activity.class).setup().get();
        // The gallery may be launched with either startActivity or startActivityForResult, so both
        // queues are checked below, the plain one first.
        SpCharacterGalleryActivity.open(new ContextProxy(create));
        Intent started = shadowOf(create).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(create).getNextStartedActivityForResult().intent;
        }
        assertEquals(SpCharacterGalleryActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SpCharacterGalleryActivity.class, started).setup().get();
    }

    /** The user's characters on the back end, by id. */
    private String characters() {
        synchronized (server) {
            List<String> ids = new ArrayList<>();
            // Filtering by author_id keeps out characters that other tests seeded into the shared
            // store. The ids come back in store order.
            for (Map<String, Object> c : Call.where(server.getStore().list("sp_characters"), "author_id", userId)) {
                ids.add((String) c.get("id"));
            }
            return ids.toString();
        }
    }

    private RoleCardInfo card(String name, String desc, String tags) {
        synchronized (server) {
            server.getStore().files.put("app/spdiy/cards/" + userId + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        RoleCardInfo info = new RoleCardInfo();
        // The card needs a character on the server, so one is seeded under the card's name.
        info.characterId = seedCharacter(name);
        info.name = name;
        info.sex = 1;
        info.birthday = "2001-04-05";
        info.desc = desc;
        info.tags = tags;
        info.imageUrl = "app/spdiy/cards/" + userId + ".png";
        info.styleId = "style1";
        return info;
    }

    /** The role card editor for a character with its picture on the file host, a name and a birthday. */
    private EditUserinfoActivity openCard() throws Exception {
        synchronized (server) {
            server.getStore().files.put("app/spdiy/cards/" + userId + ".png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            // The tags and the banned word "spam" are seeded only once, because the store is
            // shared across tests.
            if (server.getStore().list("sp_character_tags").isEmpty()) {
                for (String t : new String[]{"Calm", "Shy", "Bold"}) {
                    server.getStore().list("sp_character_tags").add(Call.map("id", t.toLowerCase(), "name", t));
                }
                server.getStore().list("banned_words").add(Call.map("word", "spam"));
            }
        }
        RoleCardInfo info = new RoleCardInfo();
        info.characterId = seedCharacter("Mika");
        info.name = "Mika";
        info.sex = 1;
        info.birthday = "2001-04-05";
        info.imageUrl = "app/spdiy/cards/" + userId + ".png";
        info.styleId = "style1";
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // The third argument is false, and the editor is started for a result on the host
        // activity.
        EditUserinfoActivity.open(new ContextProxy(gallery), info, false);
        Intent started = shadowOf(gallery).getNextStartedActivityForResult().intent;
        EditUserinfoActivity card = Robolectric.buildActivity(EditUserinfoActivity.class, started).setup().get();
        // A condition that is never true makes this run exactly five rounds, letting the card's
        // asynchronous loads land before the name is checked. The return value is ignored on
        // purpose.
        idleUntil(() -> false, 5);
        assertEquals("Mika", ((TextView) card.findViewById(R.id.tv_nickname)).getText().toString());
        return card;
    }

    /** Taps a row of the card editor; returns the editor it opens for a result. */
    private static Activity edit(Activity card, int row, Class<? extends Activity> editor) {
        assertTrue(card.findViewById(row).performClick());
        // peek rather than get: returnText and the tag step later take the same request with
        // getNextStartedActivityForResult.
        ShadowActivity.IntentForResult request = shadowOf(card).peekNextStartedActivityForResult();
        assertEquals(editor.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(editor, request.intent).setup().get();
    }

    /** Types the text, taps done, waits for the back end's check and hands the result back to the card. */
    private void returnText(Activity card, Activity editor, String text) throws Exception {
        ((EditText) editor.findViewById(R.id.editIntro)).setText(text);
        done(editor);
        // The editor finishes only after the back end has checked the text, so the wait covers
        // that round trip.
        assertTrue("the text was never accepted", idleUntil(editor::isFinishing));
        shadowOf(card).receiveResult(shadowOf(card).getNextStartedActivityForResult().intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private void assertToast(int message) throws InterruptedException {
        // Polls for up to 20 rounds. On failure the message shows the expected text beside the
        // latest toast, which may be null.
        assertTrue(app.getString(message) + " <> " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> app.getString(message).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20));
    }

    private String seedCharacter(String name) {
        synchronized (server) {
            String id = server.getStore().newId();
            // json_data points at a normal saved file path, not "tmp", so the gallery keeps these
            // characters.
            server.getStore().list("sp_characters").add(Call.map("id", id, "name", name, "thumbnail", "",
                    "json_data", "app/spdiy/" + id + ".json", "author_id", userId));
            return id;
        }
    }

    /** The sort screen, as the editors' character menus open it. */
    private CharacterSortActivity openSort() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        CharacterSortActivity.open(new ContextProxy(menu));
        // Sort is opened for a result, so its request is read from the host's for-result queue.
        ShadowActivity.IntentForResult request = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(CharacterSortActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(CharacterSortActivity.class, request.intent).setup().get();
    }

    private static String names(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(i);
            // An item without a bound view holder, such as one off screen or not yet laid out,
            // gives "?". The name list then cannot equal the expected one until every cell is laid
            // out.
            View name = h == null ? null : h.itemView.findViewById(R.id.tv_name);
            out.add(name instanceof TextView ? ((TextView) name).getText().toString() : "?");
        }
        return out.toString();
    }

    /** A finger presses the cell, holds it (the long press starts the drag), moves over the other cell and lifts. */
    private static void drag(RecyclerView grid, int from, int to) throws InterruptedException {
        View a = grid.findViewHolderForAdapterPosition(from).itemView;
        View b = grid.findViewHolderForAdapterPosition(to).itemView;
        // The drag runs from the centre of the source cell to the centre of the target cell, in
        // grid coordinates.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        float tx = b.getLeft() + b.getWidth() / 2f, ty = b.getTop() + b.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The long press is what starts the drag; the ACTION_DOWN above gives the grid a touch to
        // follow.
        assertTrue(a.performLongClick());
        // the cell passes over the cells between, one at a time, then rests over the target
        for (int i = 1; i <= 20; i++) {
            // For moves 1 to 10 the finger walks in tenths toward the target, reaching it at move
            // 10. Moves 11 to 20 stay on the target. The i % 2 term shifts x by one pixel on odd
            // moves, so every event is a real movement.
            int step = Math.min(i, 10);
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    x + (tx - x) * step / 10 + (i % 2), y + (ty - y) * step / 10, 0));
            // Each move is followed by 100 ms of looper time so swap animations and scrolling can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, tx, ty, 0));
        // Five rounds let the drop and its animations settle before the order is read.
        idleUntil(() -> false, 5);
    }

    /** Taps the title bar's done action (the last one added on the right). */
    private static void done(Activity screen) {
        List<View> clickable = new ArrayList<>();
        collectClickable(screen.findViewById(R.id.title_bar), clickable);
        // The last visible clickable view in the title bar, in depth-first order. The call fails
        // with an index error if the bar has no clickable view.
        assertTrue(clickable.get(clickable.size() - 1).performClick());
    }

    private static void collectClickable(View v, List<View> out) {
        // Hidden views with listeners are skipped, but their children are still walked.
        if (v.hasOnClickListeners() && v.getVisibility() == View.VISIBLE) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectClickable(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Runs for up to 20 s of wall time. Each round advances the main looper by 200 ms, then
        // sleeps 20 ms so io threads can post their results. One last check is made after the time
        // is up.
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
        // Runs a fixed number of rounds rather than a time limit. With a condition that is never
        // true it serves as a plain settle, as in openCard and drag.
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
