/*
 * Robolectric tests of the app's file-host code against the stub server. logIn registers and logs
 * in a fresh user before each test. The tests upload through UpdateAvatarApi and QiniuManager,
 * download through RepositoryProvider's download repository, and compare bytes with the store's
 * files map. Test data comes from bytes, which seeds by size. await collects Observable results by
 * subscribing and then driving the main looper through idleUntil until a first item or an error
 * arrives. dialogs records loading-dialog calls, tagged by whether they ran on the main thread.
 */
package com.evneren.gugu.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evneren.gugu.common.api.users.UpdateAvatarApi;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.json2model.PhotoData;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.common.utils.qiniu.QiniuManager;
import com.evneren.gugu.common.utils.qiniu.SingleUploadTask;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.download.DownloadUtils;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.core.security.EncryptUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import stubserver.StubServer;

/** Uploads to the file host (Qiniu form upload) and downloads from it, checked by Qiniu's etag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class FileHostTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An 11-digit login unique to the run, starting with 137.
     */
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);

    @Before
    public void logIn() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The start screen launching its next activity marks the start flow as finished.
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
        synchronized (server) {
            server.getStore().register(server.getStore().newUser(), phone, "pass1234");
        }
        // A one-element array lets the lambdas hand back the profile or the error, and that
        // outcome becomes the assertion message.
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribeOn(Schedulers.io())
                .subscribe(profile -> login[0] = profile, failure -> login[0] = failure);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
    }

    /** The avatar upload the screens use: its loading dialog on the main thread, stored under a new key, set on the user, and it downloads back the same. */
    @Test
    public void uploadedAvatarIsSetAndDownloadsTheSameBytes() throws Exception {
        // 30,000 seeded random bytes stand in for the picture; the host only has to store them and
        // return them unchanged.
        byte[] picture = bytes(30_000);
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), picture);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> dialog = new ArrayList<>();
        PhotoData[] answer = new PhotoData[1];
        new UpdateAvatarApi(screen, new UpdateAvatarApi.IUpdateAvatarCallback() {
            @Override
            public void onUpdateAvatarSuccess(PhotoData photoData) {
                answer[0] = photoData;
            }

            @Override
            public void onUpdateAvatarError(Exception e, String message) {
                // Throwing here carries the callback's message and cause into the test failure.
                throw new AssertionError(message, e);
            }
        }).uploadUserAvatar(picked.getPath(), dialogs(dialog));

        assertTrue("the avatar was not set", idleUntil(() -> answer[0] != null));
        String key = answer[0].getAvatar();
        // The key sits under the avatar folder, whose prefix is the path built for an empty name.
        assertTrue(key, key.startsWith(QiniuUtil.newQiniuUserAvatarPath("")));
        // The user's avatar field holds the new key, and the next line checks the host stored
        // exactly the picked bytes under it.
        assertEquals(key, server.getStore().users.get(SettingsManagement.getUserId()).get("avatar"));
        assertArrayEquals(picture, server.getStore().files.get(key));
        // There must be exactly one show and then one dismiss, both on the main thread; a call
        // made off it is recorded with a suffix and breaks the match.
        assertEquals(List.of("show", "dismiss"), dialog);
        assertFalse("the picked file is moved to the upload", picked.exists());

        File saved = new File(app.getFilesDir(), "avatar-copy.png");
        // The key is turned into a full host URL, and a successful download emits the destination
        // File.
        Object got = await(RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(key), saved));
        assertEquals(saved, got);
        assertArrayEquals(picture, Files.readAllBytes(saved.toPath()));
    }

    /**
     * A download resumed over a corrupted partial file fails the etag and MD5 checks: the cache is
     * dropped and nothing is handed over; the next try fetches the whole file. A corrupted copy of a
     * finished download is then replaced from the checked cache.
     */
    @Test
    public void corruptedDownloadIsRefusedAndFetchedAgain() throws Exception {
        byte[] page = bytes(50_000);
        String key = "app/comics/page_" + System.nanoTime() + ".png";
        synchronized (server) {
            server.getStore().files.put(key, page);
        }
        String url = QiniuUtil.fixQiniuServerUrl(key);
        // The cache path is built from the MD5 of the URL, the name the downloader is expected to
        // resume from.
        File cache = DownloadUtils.getCacheFile("download/" + EncryptUtils.md5(url) + ".cache");
        cache.getParentFile().mkdirs();
        // A 20,000-byte partial file whose byte 100 is XORed with 0x5a, so it no longer matches
        // the start of the real page.
        byte[] broken = java.util.Arrays.copyOf(page, 20_000);
        broken[100] ^= 0x5a;
        Files.write(cache.toPath(), broken);
        File saved = new File(app.getFilesDir(), "page.png");

        Object failure = await(RepositoryProvider.providerDownload().download(url, saved));
        assertTrue(String.valueOf(failure), failure instanceof java.io.IOException);
        // The failure carries the downloader's exact check-failure message.
        assertEquals("下载文件校验失败", ((Throwable) failure).getMessage());
        // Both the bad cache and the target file are gone afterwards, so nothing corrupt is left.
        assertFalse(cache.exists());
        assertFalse(saved.exists());

        // With no partial cache left, the next download fetches all 50,000 bytes and hands over
        // the file.
        assertEquals(saved, await(RepositoryProvider.providerDownload().download(url, saved)));
        assertArrayEquals(page, Files.readAllBytes(saved.toPath()));

        Files.write(saved.toPath(), broken);
        synchronized (server) {
            // With the page removed from the host, the next download can only be served from the
            // local cache.
            server.getStore().files.remove(key);
        }
        // The corrupted copy is replaced by the cached bytes.
        assertEquals(saved, await(RepositoryProvider.providerDownload().download(url, saved)));
        assertArrayEquals(page, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Comic pages go up through QiniuManager; when the host refuses the held token (401) the
     * manager fetches a new one and uploads again.
     */
    @Test
    public void expiredTokenIsRenewedAndThePageUploadedAgain() throws Exception {
        byte[] first = bytes(4_000), second = bytes(6_000);
        String firstKey = "app/comics/json_" + System.nanoTime() + ".json";
        String secondKey = "app/comics/json_" + System.nanoTime() + "b.json";
        List<SingleUploadTask> done = new ArrayList<>();
        // Both callbacks record the task, so the list's size counts finished uploads whatever
        // their outcome.
        IUploadCallback<SingleUploadTask> callback = new IUploadCallback<SingleUploadTask>() {
            @Override
            public void onUploadSuccess(SingleUploadTask task) {
                done.add(task);
            }

            @Override
            public void onUploadFailure(SingleUploadTask task) {
                done.add(task);
            }
        };
        QiniuManager.getInstance().upload(new SingleUploadTask(first, firstKey, callback));
        assertTrue(idleUntil(() -> done.size() == 1));
        // The first upload succeeds with the token the manager holds.
        assertEquals(ITask.STATE_SUCCESS, done.get(0).getState());
        assertArrayEquals(first, server.getStore().files.get(firstKey));

        synchronized (server) {
            // Clearing the issued tokens makes the host refuse the one QiniuManager is holding.
            server.getStore().uploadTokens.clear();
        }
        QiniuManager.getInstance().upload(new SingleUploadTask(second, secondKey, callback));
        assertTrue(idleUntil(() -> done.size() == 2));
        assertEquals(ITask.STATE_SUCCESS, done.get(1).getState());
        // retryTimes of 1 shows the page went up on the second attempt, after the token was
        // renewed.
        assertEquals(1, done.get(1).retryTimes);
        assertArrayEquals(second, server.getStore().files.get(secondKey));
    }

    private static byte[] bytes(int size) {
        byte[] b = new byte[size];
        // Seeding by size makes the content repeat for a given size, while payloads of 4,000 and
        // 6,000 bytes still differ.
        new Random(size).nextBytes(b);
        return b;
    }

    private static IDialogManager dialogs(List<String> shown) {
        return new IDialogManager() {
            @Override
            public void showLoadingDialog() {
                // All three show overloads record the same "show" entry.
                shown.add(onMain("show"));
            }

            @Override
            public void showLoadingDialog(String msg, boolean isCancelable) {
                shown.add(onMain("show"));
            }

            @Override
            public void showLoadingDialog(String msg, boolean isCancelable, boolean isCanceledOnTouchOutside) {
                shown.add(onMain("show"));
            }

            @Override
            public void dismissLoadingDialog() {
                shown.add(onMain("dismiss"));
            }
        };
    }

    /** The call as recorded: a dialog may only be shown or dismissed on the main thread. */
    private static String onMain(String call) {
        // Comparing the current looper with the main one tells whether the caller is on the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper() ? call : call + " off the main thread";
    }

    /** The first item, or the error, of a call subscribed as the screens do. */
    private static Object await(Observable<?> call) throws InterruptedException {
        Object[] out = new Object[1];
        call.subscribe(v -> {
            // Only the first item is kept, but an error replaces whatever is stored, so a later
            // failure wins.
            if (out[0] == null) out[0] = v;
        }, e -> out[0] = e);
        // The subscription adds no schedulers; the looper is driven until a value arrives or 20 s
        // pass.
        assertTrue("the call did not end", idleUntil(() -> out[0] != null));
        return out[0];
    }

    /** Background calls post back to the main looper: let it run until done, a bounded number of rounds. */
    private static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // Each round checks done, advances the looper 200 ms and sleeps 20 ms, until 20 s of
        // wall-clock time have passed; one last check follows.
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; ) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
