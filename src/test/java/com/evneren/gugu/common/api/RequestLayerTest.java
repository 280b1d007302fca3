/*
 * Checks the app's LoginApi and Request builder against the hosted stub server on both result
 * paths. Install and login answers are read through an RxJava TestObserver, and the phone check
 * through a SingleTypeCallback. Tests seed users into the stub's store directly. They then inspect
 * both what reached the caller and what the stub recorded, including its sessions and user
 * records. The static helpers await, run and registeredPhone are not private.
 */
package com.evneren.gugu.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.CheckPhone;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.gugu.modules.welcome.domain.InstallResult;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import stubserver.Store;

/** The request layer (Request, ApiResult, callbacks, NetClient) against the stub back end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class RequestLayerTest {

    /** Waits (bounded) while network threads post their answers back to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The wait is at most 200 rounds of 100 ms looper time and 20 ms real sleep, about 4 s of
        // wall clock plus the looper work. The final assert fails the test if the condition still
        // does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("no answer reached the caller", done.getAsBoolean());
    }

    /**
     * Subscribes through a TestObserver and waits for either a value or an error, so callers can
     * inspect whichever path was taken. A stream that completes with no value fails the wait.
     */
    static <T> TestObserver<T> run(Observable<T> stream) throws InterruptedException {
        TestObserver<T> observer = stream.test();
        await(() -> observer.valueCount() > 0 || !observer.errors().isEmpty());
        return observer;
    }

    static String registeredPhone(String password) {
        // Builds an 11-digit number starting with 139. The suffix runs from 10000000 to 99999998,
        // so it always has eight digits. For example, a random value of 0.5 gives 13954999999.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        Store store = HostedApplication.server().getStore();
        // Registration takes the same server lock the other tests use around the store.
        synchronized (HostedApplication.server()) {
            store.register(store.newUser(), phone, password);
        }
        return phone;
    }

    @Test
    public void rxInstallReachesTheStubAndItsResultReachesTheCaller() throws Exception {
        TestObserver<InstallResult> observer = run(LoginApi.install("device-rx", "en"));

        observer.assertNoErrors();
        InstallResult result = observer.values().get(0);
        assertNotNull(result.getInstall_token());
        // the token handed back is the stub's session for the new device user, stored with what was sent
        String userId = HostedApplication.server().getStore().sessions.get(result.getInstall_token());
        assertEquals(result.getUser_id(), userId);
        // The language passed to install is stored on the new user's record.
        assertEquals("en", HostedApplication.server().getStore().users.get(userId).get("language"));
    }

    @Test
    public void errorAnswersReachTheRxErrorPathWithTheirCode() throws Exception {
        String phone = registeredPhone("secret1");

        // A wrong password comes back on the error path as an ApiException with code error_303 and
        // the server's message text.
        Throwable wrong = run(LoginApi.loginByPhone(phone, "wrong")).errors().get(0);
        assertEquals("error_303", ((ApiException) wrong).getErrorCode());
        assertEquals("wrong password", wrong.getMessage());

        // An empty password gives a different code, error_888.
        Throwable missing = run(LoginApi.loginByPhone(phone, "")).errors().get(0);
        assertEquals("error_888", ((ApiException) missing).getErrorCode());
    }

    @Test
    public void singleTypeCallbackGetsTheParsedDataOrTheErrorMessage() throws Exception {
        String phone = registeredPhone("secret2");
        AtomicReference<CheckPhone> found = new AtomicReference<>();
        AtomicReference<String> failed = new AtomicReference<>();

        // The callback is built with a null argument. Both of its methods write to the atomics
        // that the await polls.
        LoginApi.checkPhone(phone, new SingleTypeCallback<CheckPhone>(null) {
            @Override
            public void onSuccess(CheckPhone result) {
                found.set(result);
            }

            @Override
            public void onFail(String errorMsg) {
                failed.set(errorMsg);
            }
        });
        await(() -> found.get() != null || failed.get() != null);
        assertTrue(found.get().getCheckFlag());

        // Reset so that the next wait ends only on the second call's failure.
        failed.set(null);
        LoginApi.checkPhone("", new SingleTypeCallback<CheckPhone>(null) {
            @Override
            public void onSuccess(CheckPhone result) {
                // Clearing found on success would make the final assertNotNull fail if an empty
                // phone were accepted.
                found.set(null);
            }

            @Override
            public void onFail(String errorMsg) {
                failed.set(errorMsg);
            }
        });
        await(() -> failed.get() != null);
        assertEquals("missing parameter: phone_num", failed.get());
        // found still holds the first result, which shows the second callback's onSuccess never
        // ran.
        assertNotNull(found.get());
    }

    @Test
    public void noNetworkReachesTheErrorPathAndTellsTheUser() throws Exception {
        // Binds a free port on loopback and then closes it, so the request is sent to a port with
        // nothing listening.
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }

        TestObserver<ApiResult> observer = run(Request.build("http://127.0.0.1:" + port + "/secure/?m=Api&c=User&a=check_phone")
                .setMethod(Request.HTTP_METHOD_GET).addUrlParams("phone_num", "13900000000").rx());

        // A connection failure reaches the Rx error path as an IOException, and the request layer
        // also toasts the network-broken text.
        assertTrue(observer.errors().get(0) instanceof IOException);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network_broken),
                ShadowToast.getTextOfLatestToast());
    }
}
