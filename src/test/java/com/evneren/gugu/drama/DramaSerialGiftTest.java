/*
 * Covers three flows of the DramaSerialsActivity page, each against StubServer rows seeded under
 * the server's lock. The first pays for a gift to the serial's author from the page's gift dialog.
 * The second opens a drama in H5PlaysActivity from Start. The third takes ticked dramas out of a
 * serial on the manage view. setUp registers and logs in a fresh user, whose row is kept in me;
 * serial and drama add rows that the tests read back later. Views are reached by searching the
 * fragment tree or the view tree for given text, and idleUntil advances the main looper until a
 * condition holds.
 */
package com.evneren.gugu.drama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.gift.GiftItem;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.manage.DramaDeleteListFragment;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostWebView;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.gugu.start.Shown;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import io.reactivex.schedulers.Schedulers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.Call;
import stubserver.StubServer;

/** A drama serial's page takes a gift for its author and its Start reads the first drama; its manage page's outline takes dramas out of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DramaSerialGiftTest {
    /**
     * The store on this server is read and written only inside synchronized (server) blocks in
     * this class.
     */
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own number. The number also
     * suffixes gift ids and titles so that store lookups match one row.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    /**
     * The logged-in user's row as register returned it. The gift test sets gems on it and reads
     * the balance back from it after paying.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        // Grants every permission the manifest requests before any screen is built.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // Waits until the start screen has queued its next activity; that intent is popped and
        // dropped.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            me = server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            me.put("nickname", "giver" + me.get("user_id"));
        }
        // Filled by either callback, so the wait ends on success or failure and the assert below
        // prints which one came.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    @Test
    public void aGiftFromTheSerialsPageIsPaidAndKept() throws Exception {
        String group;
        synchronized (server) {
            // A second user, the author, owns the serial, so the gift goes from me to someone
            // else.
            Map<String, Object> author = server.getStore().newUser();
            author.put("nickname", "Kite" + author.get("user_id"));
            group = serial(author.get("user_id"), "Kite Plays " + phone);
            // A catalogue entry unique to this run, with price 5 and currency_type 1, put at the
            // head of the list. With 40 gems the balance expected after paying is 40 - 5 = 35.
            server.getStore().list("gift_catalogue").add(0, Call.map("id", "dg" + phone, "title", "Shell", "price", 5, "currency_type", 1));
            me.put("gems", 40);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaSerialsActivity.openDetail(from, group);
        // Built from the intent openDetail queued, and made visible so the button's isShown can
        // become true.
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(DramaSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        // The test clicks only once the gift button exists, is shown and has a click listener.
        assertTrue("serial never shown", idleUntil(() -> page.findViewById(R.id.shang_btn) != null && page.findViewById(R.id.shang_btn).isShown()
                && page.findViewById(R.id.shang_btn).hasOnClickListeners()));
        assertTrue(page.findViewById(R.id.shang_btn).performClick());
        View[] shell = new View[1];
        // Each round assigns the lookup to shell[0], so when the wait ends the tile found last is
        // the one clicked.
        assertTrue("no gift offered", idleUntil(() -> (shell[0] = giftView(page, "dg" + phone)) != null));
        assertTrue(shell[0].performClick());
        // The gift dialog is looked up in the activity's fragment tree, child managers included.
        View gifts = find(page.getSupportFragmentManager(), GivingGiftsDialog.class).getView();
        // the pay checks the wallet, which the dialog's wealth answer fills: it may come after the gift list
        assertTrue("gems never shown", idleUntil(() -> ((TextView) gifts.findViewById(R.id.tv_gems)).getText().toString().contains("40")));
        assertTrue(gifts.findViewById(R.id.pay).performClick());
        // Success is judged in the store: a gifts row with this gift_id must appear.
        assertTrue("gift never given", idleUntil(() -> {
            synchronized (server) {
                return !Call.where(server.getStore().list("gifts"), "gift_id", "dg" + phone).isEmpty();
            }
        }));
        synchronized (server) {
            // 40 gems less the price of 5 leaves 35, and the gift row must point at the serial
            // through drama_group_id.
            assertEquals(35, Call.num(me.get("gems")));
            assertEquals(group, Call.where(server.getStore().list("gifts"), "gift_id", "dg" + phone).get(0).get("drama_group_id"));
        }
    }

    /** Start on a serial's page opens its first drama in the reader, which shows the drama's title and lines in the window. */
    @Test
    public void startReadsTheFirstDramaInTheReader() throws Exception {
        String group;
        synchronized (server) {
            // Both dramas belong to me. Neap Tide has group_index 2 and Spring Tide has 1, and
            // only Spring Tide carries lines.
            group = serial(me.get("user_id"), "Reef Plays " + phone);
            drama(group, 2, "Neap Tide " + phone);
            // drama returns the same map it added to the dramas list, so the lines put here are
            // part of the stored row.
            drama(group, 1, "Spring Tide " + phone).put("lines", Arrays.asList("Mira: The water is rising.", "Oren: Then we row."));
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        DramaSerialsActivity.openDetail(from, group);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(DramaSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        Intent[] reader = new Intent[1];
        // Start reads the first drama once the serial's info has come; a person taps again until then
        assertTrue("Start opened no reader", idleUntil(() -> {
            View start = page.findViewById(R.id.btn_read);
            if (start == null || !Shown.inWindow(start)) return false;
            Shown.tap(start);
            // getNextStartedActivity pops the queue, so a started intent is taken only once and
            // kept in reader[0].
            return (reader[0] = shadowOf(page).getNextStartedActivity()) != null;
        }));
        assertEquals(H5PlaysActivity.class.getName(), reader[0].getComponent().getClassName());
        // The reader is built from that intent and made visible. Its web view's shadow is
        // extracted as a HostWebView so its shownText can be polled.
        GuguWebActivity read = Robolectric.buildActivity(H5PlaysActivity.class, reader[0]).setup().visible().get();
        HostWebView web = Shadow.extract(read.getWebView());
        // Passes only when the web view is in the window and its shown text holds the title and
        // both lines. The failure message carries the text as last read.
        assertTrue("the drama is not shown: " + web.shownText(), idleUntil(() -> Shown.inWindow(read.getWebView())
                && web.shownText().contains("Spring Tide " + phone) && web.shownText().contains("Mira: The water is rising.")
                && web.shownText().contains("Oren: Then we row.")));
    }

    @Test
    public void tickedDramasLeaveTheSerialAndTheOthersCloseUp() throws Exception {
        String group;
        synchronized (server) {
            group = serial(me.get("user_id"), "Harbour Plays " + phone);
            // Three dramas with group_index 1, 2 and 3. Taking out the middle one should leave Low
            // Tide at 1 and move Slack Water from 3 to 2.
            drama(group, 1, "Low Tide " + phone);
            drama(group, 2, "High Tide " + phone);
            drama(group, 3, "Slack Water " + phone);
        }
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // openToManage queues the intent that opens the same activity on its manage view.
        DramaSerialsActivity.openToManage(from, group);
        FragmentActivity page = (FragmentActivity) Robolectric.buildActivity(DramaSerialsActivity.class, shadowOf(from).getNextStartedActivity()).setup().visible().get();
        DramaDeleteListFragment[] outline = new DramaDeleteListFragment[1];
        // Waits until the manage fragment exists, has a view, and shows the High Tide row.
        assertTrue("outline never made", idleUntil(() -> (outline[0] = find(page.getSupportFragmentManager(), DramaDeleteListFragment.class)) != null
                && outline[0].getView() != null && row(outline[0].getView(), "High Tide " + phone) != null));
        View list = outline[0].getView();
        TextView remove = list.findViewById(R.id.tv_delete);
        // The first click on tv_delete starts ticking. High Tide is then ticked, and the same view
        // is expected to carry the label asserted next before the second click.
        assertTrue(remove.performClick());
        assertTrue(row(list, "High Tide " + phone).performClick());
        assertEquals("移除", remove.getText().toString());
        assertTrue(remove.performClick());
        // The second click opens a confirmation dialog, taken as the latest one Robolectric
        // recorded.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // The view showing the confirm text need not be the clickable one, so the walk goes up to
        // the nearest ancestor with a click listener.
        View ok = find(confirm.getWindow().getDecorView(), "确认");
        while (!ok.hasOnClickListeners()) ok = (View) ok.getParent();
        assertTrue(ok.performClick());
        // A taken-out drama keeps its row, but its group_id becomes empty.
        assertTrue("never taken out", idleUntil(() -> {
            synchronized (server) {
                return "".equals(dramaRow("High Tide " + phone).get("group_id"));
            }
        }));
        synchronized (server) {
            // The remaining dramas close up: Slack Water moves from 3 to 2, and Low Tide stays at
            // 1.
            assertEquals(2, Call.num(dramaRow("Slack Water " + phone).get("group_index")));
            assertEquals(1, Call.num(dramaRow("Low Tide " + phone).get("group_index")));
        }
        // The count view is polled until it shows exactly the asserted text, which holds the new
        // count of 2.
        assertTrue(idleUntil(() -> "共2章".contentEquals(((TextView) list.findViewById(R.id.count_view)).getText())));
    }

    /**
     * Adds a drama_groups row at the head of the list and returns its fresh id. It takes no lock
     * itself, and every caller here runs it inside synchronized (server).
     */
    private String serial(Object owner, String title) {
        String id = server.getStore().newId();
        server.getStore().list("drama_groups").add(0, Call.map("group_id", id, "user_id", owner, "title", title,
                "title_image", "", "category", "", "desc", "", "created", String.valueOf(System.currentTimeMillis() / 1000)));
        return id;
    }

    /**
     * Adds a released drama owned by me, in the given serial at the given index, at the head of
     * dramas. It returns the stored map so callers can add fields, and like serial it is only
     * called under the lock.
     */
    private Map<String, Object> drama(String group, int index, String title) {
        Map<String, Object> drama = Call.map("drama_id", server.getStore().newId(), "user_id", me.get("user_id"), "group_id", group,
                "group_index", index, "title", title, "title_image", "", "category", "", "is_release", "1",
                "created", String.valueOf(System.currentTimeMillis() / 1000));
        server.getStore().list("dramas").add(0, drama);
        return drama;
    }

    /**
     * Returns the one dramas row with that title. Titles carry the phone, so a second match fails
     * the assert; callers hold the lock.
     */
    private Map<String, Object> dramaRow(String title) {
        List<Map<String, Object>> found = Call.where(server.getStore().list("dramas"), "title", title);
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** The first fragment of the type among those the manager holds and theirs. */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first: each fragment is checked before its children. A fragment's child manager is
        // searched only when the fragment has a host, since an unattached fragment cannot give
        // one.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The gift's tile, as the dialog's gift pages bind it, once a page holds it. */
    @SuppressWarnings("unchecked")
    private static View giftView(FragmentActivity page, String id) {
        // Returns null while the dialog or its pages are missing, letting idleUntil retry.
        GivingGiftsDialog dialog = find(page.getSupportFragmentManager(), GivingGiftsDialog.class);
        for (Fragment p : dialog == null ? new java.util.ArrayList<Fragment>() : dialog.getChildFragmentManager().getFragments()) {
            RecyclerView grid = p.getView() == null ? null : (RecyclerView) p.getView().findViewById(R.id.girdView);
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid == null ? null : grid.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                // A fresh holder is created and bound for each adapter position, so tiles not yet
                // laid out are found too. A match is made by the GiftItem set as the item view's
                // tag.
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(grid, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                if (id.equals(((GiftItem) holder.itemView.getTag()).id)) return holder.itemView;
            }
        }
        return null;
    }

    /** The list row (a clickable item of a RecyclerView) showing the text, or null. */
    private static View row(View root, String text) {
        // Climbs from the text to the view whose parent is a RecyclerView. It returns null when
        // the text is absent or no RecyclerView sits above it.
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    private static View find(View v, String text) {
        // Depth-first search for the first TextView whose text equals the string exactly;
        // contentEquals also compares styled text by its characters.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Idles the main looper until done, for at most 20 s of wall-clock time. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is kept with nanoTime. Once it has passed, the condition is checked one
        // last time before returning.
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (System.nanoTime() < end) {
            if (done.getAsBoolean()) return true;
            // Each round advances the main looper's clock by 200 ms, then sleeps 20 ms so work on
            // other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
