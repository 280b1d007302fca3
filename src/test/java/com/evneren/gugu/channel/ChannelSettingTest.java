/*
 * Tests a channel's settings screen against the stub server. Setup registers and logs in a user,
 * seeds two tags, and seeds one channel whose member row makes that user its chief editor. Tests
 * reach the settings through the channel page's settings button. Title and description go through
 * the shared text editor, whose result is passed back by hand. The cover goes through the picker
 * and the cropper, whose results are also faked by hand, and its upload is watched in the store's
 * files. Saving is checked on the very map that was seeded, since the assertions read that object
 * after the save. A last test demotes the user and checks that the settings button no longer opens
 * the screen.
 */
package com.evneren.gugu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.channel.ChannelMainActivity;
import com.evneren.gugu.modules.channel.ChannelSettingActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A channel's settings: its chief editor opens them from the channel page, changes them and saves. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h2000dp")
public class ChannelSettingTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Eleven digits, for example 13912345678, so each run gets its own channel id and title.
     */
    private final String phone = String.format("139%08d", System.nanoTime() / 1000 % 100_000_000L); // microseconds: their last digits, the tail, vary on every clock
    /**
     * The last four digits, 5678 in that example, keep titles such as Old Pier 5678 apart across
     * runs.
     */
    private final String tail = phone.substring(7);
    private String channelId;
    /**
     * The assertions read this map after saving, so they pass only if the store updates this same
     * object in place.
     */
    private Map<String, Object> channel;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            Map<String, Object> u = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Each tag is added only when no row with its tag_id exists yet, so repeated runs
            // never add the tag twice.
            for (String[] tag : new String[][]{{"31", "Fantasy"}, {"32", "Comedy"}}) {
                if (Call.where(server.getStore().list("tags"), "tag_id", tag[0]).isEmpty()) {
                    server.getStore().list("tags").add(Call.map("tag_id", tag[0], "tag_name", tag[1]));
                }
            }
            channelId = "set" + phone;
            channel = Call.map("channel_id", channelId, "user_id", u.get("user_id"), "title", "Old Pier " + tail,
                    "desc", "Stories from the pier", "title_image", "app/users/channel_cover/old" + phone + ".jpg",
                    "tags", "31,32", "allow_join", 0, "allow_pos", 1);
            server.getStore().list("channels").add(0, channel);
            // member_type 1 is what this test treats as chief; the lockout test rewrites it to 2.
            server.getStore().list("channel_members").add(Call.map("channel_id", channelId, "user_id", u.get("user_id"), "member_type", 1));
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void chiefChangesTitleCoverAndRecruitingThenTheChannelShowsThem() throws Exception {
        Activity setting = openSettings();
        RecyclerView rows = setting.findViewById(R.id.recycler_view);
        // Row 2 shows the description and row 1 the title; row 0 is the cover and row 4 the
        // recruiting switch.
        assertEquals("Stories from the pier", desc(rows, 2));

        // a new title through the title editor
        Activity editor = editTitle(setting, "Pier " + tail);
        // A finishing editor means the title was accepted; its result has already been delivered
        // to the settings screen by edit.
        assertTrue(editor.isFinishing());
        assertEquals("Pier " + tail, desc(rows, 1));
        // the recruiting switch turned on
        assertTrue(rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.on_off).performClick());
        // a new cover: picker, cropper, upload
        String cover = pickCover(setting, rows.findViewHolderForAdapterPosition(0).itemView);

        assertTrue(setting.findViewById(R.id.btn_save).performClick());
        // The settings screen finishes only after the save, so waiting for finishing also waits
        // for the server to take it.
        assertTrue("settings never saved", idleUntil(setting::isFinishing));
        synchronized (server) {
            assertEquals("Pier " + tail, channel.get("title"));
            assertEquals(cover, channel.get("title_image"));
            assertEquals(1, Call.num(channel.get("allow_join")));
            // The description and allow_pos were not touched and must survive the save unchanged.
            assertEquals("Stories from the pier", channel.get("desc"));
            assertEquals(1, Call.num(channel.get("allow_pos")));
        }
        // the channel page shows the new cover
        Activity main = openMain();
        View img = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sdv_img);
        // The page's cover is checked through its drawee controller's string form, which must
        // contain the uploaded key.
        assertTrue(String.valueOf(((com.facebook.drawee.view.SimpleDraweeView) img).getController()).contains(cover));
    }

    @Test
    public void blankTitleIsRefusedAndOnlyTheChiefMayOpenSettings() throws Exception {
        Activity setting = openSettings();
        Activity editor = editTitle(setting, "   ");
        // A blank title is refused: the editor stays open, shows the error401 toast, and row 1
        // keeps the old title.
        assertFalse(editor.isFinishing());
        assertEquals(app.getString(R.string.gugu_error401), String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("Old Pier " + tail, desc(setting.findViewById(R.id.recycler_view), 1));

        // an editor who is not the chief is kept out of the settings
        synchronized (server) {
            // The inner filter keeps this channel's member rows and the outer filter keeps this
            // user's row, which is then demoted to member_type 2.
            Call.where(Call.where(server.getStore().list("channel_members"), "channel_id", channelId),
                    "user_id", SettingsManagement.getUserId()).get(0).put("member_type", 2);
        }
        Activity main = openMain();
        View header = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(header.findViewById(R.id.btn_setting).performClick());
        // The boolean this returns is ignored; the following assertion is the one that fails if
        // the toast never appears.
        idleUntil(() -> "只有主编可以设置~".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("只有主编可以设置~", String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Drains every intent the tap started; none of them may target the settings screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(ChannelSettingActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void chiefRewritesTheDescriptionButNotWithABlankOne() throws Exception {
        Activity setting = openSettings();
        RecyclerView rows = setting.findViewById(R.id.recycler_view);
        Activity blank = edit(setting, 2, R.id.editIntro, "  ");
        assertFalse(blank.isFinishing());
        assertEquals(app.getString(R.string.gugu_error401), String.valueOf(ShadowToast.getTextOfLatestToast()));
        Activity editor = edit(setting, 2, R.id.editIntro, " Tales of the tide ");
        assertTrue(editor.isFinishing());
        assertEquals("Tales of the tide", desc(rows, 2));
        assertEquals("Old Pier " + tail, desc(rows, 1));
        assertTrue(setting.findViewById(R.id.btn_save).performClick());
        assertTrue("settings never saved", idleUntil(setting::isFinishing));
        synchronized (server) {
            assertEquals("Tales of the tide", channel.get("desc"));
            assertEquals("Old Pier " + tail, channel.get("title"));
        }
    }

    private Activity openMain() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelMainActivity.open(from, channelId);
        Activity main = Robolectric.buildActivity(ChannelMainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        View loading = main.findViewById(R.id.loading_layout);
        // The page counts as loaded once its loading layout is gone.
        assertTrue("channel page never loaded", idleUntil(() -> loading.getVisibility() == View.GONE));
        return main;
    }

    /** The channel page's settings button, as its chief editor taps it. */
    private Activity openSettings() throws Exception {
        Activity main = openMain();
        View header = ((RecyclerView) main.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(header.findViewById(R.id.btn_setting).performClick());
        Intent next = null;
        // The tap may start other activities first, so at most five started intents are examined
        // looking for the settings screen.
        for (int i = 0; i < 5 && (next == null || !ChannelSettingActivity.class.getName().equals(next.getComponent().getClassName())); i++) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("no settings screen", next);
        Activity setting = Robolectric.buildActivity(ChannelSettingActivity.class, next).setup().get();
        RecyclerView rows = setting.findViewById(R.id.recycler_view);
        // Waits until the title row is bound and shows the seeded title, so the screen has its
        // data before anything is edited.
        assertTrue("settings never loaded", idleUntil(() -> rows.findViewHolderForAdapterPosition(1) != null
                && ("Old Pier " + tail).equals(desc(rows, 1))));
        return setting;
    }

    private Activity editTitle(Activity setting, String title) throws Exception {
        return edit(setting, 1, R.id.editTitle, title);
    }

    /** Taps a settings row, types into its editor's field and confirms; a finished editor's result goes back. */
    private Activity edit(Activity setting, int position, int field, String text) throws Exception {
        RecyclerView rows = setting.findViewById(R.id.recycler_view);
        // The row tap must start the editor; its intent is reused below to deliver the editor's
        // result.
        assertTrue(rows.findViewHolderForAdapterPosition(position).itemView.performClick());
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertNotNull("no editor", intent);
        Activity editor = Robolectric.buildActivity(EditTitleAndIntroActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(field)).setText(text);
        View ok = ((com.evneren.gugu.common.widget.titlebar.TextActionTitleBar) editor.findViewById(R.id.title_bar)).getTextActionView();
        while (!ok.isClickable()) ok = (View) ok.getParent();
        assertTrue(ok.performClick());
        // Two 200 ms steps give the editor time to validate and finish, or to show its toast.
        idle(2);
        if (editor.isFinishing()) {
            // The result is handed back by hand, matched to the original request through the same
            // intent; a refused edit sends nothing back.
            shadowOf(setting).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            idle(2);
        }
        return editor;
    }

    /** Taps the cover row, answers the picker and the cropper as they do; returns the uploaded key. */
    private String pickCover(Activity setting, View row) throws Exception {
        assertTrue(row.performClick());
        Intent picker = shadowOf(setting).getNextStartedActivity();
        assertNotNull("no picker", picker);
        File photo = new File(app.getCacheDir(), "cover" + System.nanoTime() + ".png");
        // A real image file is written, because the settings screen reads the picked path.
        png(photo);
        ImageItem item = new ImageItem();
        item.path = photo.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // The picker's answer is faked with result code 1004 and a one-item list under
        // extra_result_items.
        shadowOf(setting).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));
        Intent crop = shadowOf(setting).getNextStartedActivity();
        assertNotNull("no cropper", crop);
        Uri out = crop.getParcelableExtra("com.evneren.gugu.crop.OutputUri");
        // The cropper's output is written at the Uri the settings screen asked for, so the upload
        // finds a file there.
        png(new File(out.getPath()));
        shadowOf(setting).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("com.evneren.gugu.crop.OutputUri", out));
        String[] key = new String[1];
        assertTrue("cover never uploaded", idleUntil(() -> {
            synchronized (server) {
                for (String k : server.getStore().files.keySet()) {
                    // Upload keys start with a prefix that contains the user id; if several match,
                    // the last key seen is kept.
                    if (k.startsWith("app/users/channel_cover/channel_cover_user_id_" + SettingsManagement.getUserId() + "_")) key[0] = k;
                }
            }
            return key[0] != null;
        }));
        // A few more looper steps let the settings screen take the upload result before saving.
        idle(3);
        return key[0];
    }

    private static String desc(RecyclerView rows, int position) {
        RecyclerView.ViewHolder h = rows.findViewHolderForAdapterPosition(position);
        // Returns null while the row is not bound, which lets polling conditions check it before
        // layout.
        return h == null ? null : ((TextView) h.itemView.findViewById(R.id.desc)).getText().toString();
    }

    private static void png(File f) throws Exception {
        // mkdirs covers the cropper's output path, whose directory may not exist yet.
        f.getParentFile().mkdirs();
        // A 40 by 40 bitmap in one solid colour; PNG is lossless, so the quality argument of 100
        // has no effect.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3399cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * A fixed number of 200 ms looper steps, each followed by a 20 ms sleep, with no condition to
     * meet.
     */
    private static void idle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
    }

    /**
     * Polls until the condition holds and returns false after 20 seconds of real time, without
     * checking the condition one last time.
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
