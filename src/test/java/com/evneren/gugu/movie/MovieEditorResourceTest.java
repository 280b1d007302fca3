/*
 * Checks the movie editor's background menu at the repository level, with no screens. setUp seeds
 * one column, one package and one resource with a single atom, all keyed by a run suffix, then
 * registers and logs in a user. One test walks from column to package to resource to atom, then
 * creates, lists and deletes a background of the user's own. The other checks
 * ActionOp.findLastActionByType on a one-action list. await runs each call on the io scheduler and
 * waits on the main looper for its first item, its error or its completion.
 */
package com.evneren.gugu.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.Resource;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.TemplateResourceList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import stubserver.Call;
import stubserver.StubServer;

/** The movie editor's background menu: the operator's columns, packages, resources and atoms, and the user's own backgrounds saved, listed first as 自制背景 and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class MovieEditorResourceTest {
    private final StubServer server = HostedApplication.server();
    /**
     * Six digits from nanoTime, used in ids and names so this run's column and package can be
     * picked out of the store.
     */
    private final String run = String.valueOf(System.nanoTime() % 1_000_000L);

    @Before
    public void setUp() throws Exception {
        // The 135 prefix plus eight zero-padded digits from nanoTime gives a fresh number each
        // run.
        String phone = String.format("135%08d", System.nanoTime() % 100_000_000L);
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
            // Category 1 is the one every menu call in the test asks for.
            server.getStore().list("movie_resource_columns").add(Call.map("category_id", 1, "column_id", "k" + run, "name", "Streets " + run));
            server.getStore().list("movie_resource_packages").add(Call.map("package_id", "p" + run, "category_id", 1, "column_id", "k" + run,
                    "package_type", 1, "name", "Night streets"));
            server.getStore().list("movie_resources").add(Call.map("id", "r" + run, "package_id", "p" + run, "name", "Lamp post",
                    "atoms", Arrays.asList(Call.map("resatom_id", "a" + run, "title", "Lamp glow", "filename", "bg/lamp.png", "resatom_type", 2,
                            "motion_data", Arrays.asList()))));
        }
        // Returns the profile or the Throwable; the message shows which if login did not happen.
        Object login = await(AccountRepository.get().loginByPhone(phone, "pass1234"));
        assertTrue(String.valueOf(login), SettingsManagement.isLogin());
    }

    @Test
    public void theBackgroundMenuReadsTheCatalogueAndTheUsersOwnBackgrounds() throws Exception {
        // cast fails with the call's actual result, for example an error, when no list came back.
        List<MenuColumn> columns = cast(await(RepositoryProvider.providerMovieMenu().listResourceColumnByCategory(1)));
        assertTrue(columns.stream().anyMatch(c -> ("Streets " + run).equals(c.name)));
        List<PackageInfo> inColumn = cast(await(RepositoryProvider.providerMovieMenu().listResourcePackageAndTemplateByColumn(1, "k" + run, 1)));
        assertEquals(Arrays.asList("Night streets"), Arrays.asList(inColumn.stream().map(p -> p.name).toArray()));
        List<Resource> resources = cast(await(RepositoryProvider.providerMovieMenu().listResourceByPackage("p" + run, 1)));
        assertEquals("Lamp post", resources.get(0).name);
        // Looks the atom up by the resource id and the id of the resource's first atom.
        ResourceAtom atom = (ResourceAtom) await(RepositoryProvider.providerMovieMenu().findResourceAtom("r" + run, resources.get(0).atoms.get(0).id));
        assertEquals("Lamp glow", atom.name);

        // a background of my own: the first page of "all" opens with the 自制背景 entry, and it is gone once deleted
        String id = (String) await(RepositoryProvider.getMovieRepository().createOrEditCustomResource(null, "1", "My harbour", "bg/mine.png", "bg/mine.json"));
        // A null column asks for "all", whose first page opens with the user's own entry.
        List<PackageInfo> all = cast(await(RepositoryProvider.providerMovieMenu().listResourcePackageAndTemplateByColumn(1, null, 1)));
        assertEquals("自制背景", all.get(0).name);
        // packageType -2 marks that entry, and the check after deletion relies on this.
        assertEquals(-2, all.get(0).packageType);
        TemplateResourceList mine = (TemplateResourceList) await(RepositoryProvider.providerMovieMenu().listTemplateResource(1, 1));
        // Exactly one own background, the one just created.
        assertEquals(1, mine.list.size());
        assertEquals(id, mine.list.get(0).id);
        assertEquals("bg/mine.json", mine.list.get(0).dataJson);

        await(RepositoryProvider.providerMovieMenu().deleteTemplateResource(id));
        List<PackageInfo> after = cast(await(RepositoryProvider.providerMovieMenu().listResourcePackageAndTemplateByColumn(1, null, 1)));
        // No entry with packageType -2 remains once the only own background is gone.
        assertTrue(after.stream().noneMatch(p -> p.packageType == -2));
        // a deleted template is no longer there to delete
        assertTrue(await(RepositoryProvider.providerMovieMenu().deleteTemplateResource(id)) instanceof Throwable);
    }

    @Test
    public void theMusicOfASceneWithOneActionIsInUse() {
        // the music menu asks for the last music up to the editing point, here the first and only action
        MusicAction music = new MusicAction();
        List<BaseAction> actions = Collections.singletonList(music);
        // Editing point 0,0 is the first action, so the only action, the music, is the one found.
        assertSame(music, ActionOp.findLastActionByType(actions, ActionType.Music, 0, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> cast(Object o) {
        // The message shows the result that failed the check.
        assertTrue(String.valueOf(o), o instanceof List);
        return (List<T>) o;
    }

    /** The first item, the error, or "done" of a call of the app's repository. */
    private static Object await(Observable<?> call) throws Exception {
        Object[] out = new Object[1];
        // An error is stored as the Throwable. Completion stores "done" only when no item came
        // first, so out[0] is non-null once the call ends either way.
        call.subscribeOn(Schedulers.io()).subscribe(v -> out[0] = v, e -> out[0] = e, () -> {
            if (out[0] == null) out[0] = "done";
        });
        assertTrue(idleUntil(() -> out[0] != null));
        return out[0];
    }

    /**
     * Polls for at most 20 seconds of wall clock. Each round advances the main looper by 200 ms
     * and sleeps 20 ms so io-thread results can come in.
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
