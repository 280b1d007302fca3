package com.evneren.gugu.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.StartActivity;
import com.evneren.gugu.modules.user.valid.PhoneValidActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.gugu.start.HostedApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Changing the account's phone: a code is texted to the new number, the wrong code and a missing password are refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class PhoneBindTest {
    private final StubServer server = HostedApplication.server();
    private final Application app = RuntimeEnvironment.getApplication();
    private final String phone = String.format("137%08d", System.nanoTime() % 100_000_000L);
    private final String newPhone = String.format("138%08d", System.nanoTime() % 100_000_000L);

    private static long lastTap;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(idleUntil(() -> shadowOf(app).getNextStartedActivity() != null));
    }

    @After
    public void letTheTapGuardLapse() throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
    }

    @Test
    public void aNewNumberIsBoundWithItsTextedCodeOnly() throws Exception {
        String me = loggedIn();
        // opened from the account screen, as its change-number entry does
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneValidActivity.open(host);
        Activity valid = Robolectric.buildActivity(PhoneValidActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) valid.findViewById(R.id.editTextPhone)).setText(newPhone);
        tap(valid, R.id.btn_Finish);
        // the code page follows once the code is sent; it asks for a password, as the number is new
        assertTrue(idleUntil(() -> valid.findViewById(R.id.editTextValidate) != null));
        String code;
        synchronized (server) {
            code = server.lastCodeFor(newPhone);
        }
        assertNotNull(code);
        assertEquals(View.VISIBLE, valid.findViewById(R.id.layout_password).getVisibility());

        // a code but no password: refused on the screen
        ((EditText) valid.findViewById(R.id.editTextValidate)).setText(code);
        tap(valid, R.id.complete);
        assertEquals(app.getString(R.string.input_new_password), ShadowToast.getTextOfLatestToast());

        // the wrong code: the back end refuses and nothing is bound
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((EditText) valid.findViewById(R.id.editTextValidate)).setText(wrong);
        ((EditText) valid.findViewById(R.id.password)).setText("newpass99");
        tap(valid, R.id.complete);
        assertTrue(idleUntil(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(valid.isFinishing());
        synchronized (server) {
            assertNull(server.getStore().phones.get(newPhone));
            assertEquals(me, server.getStore().phones.get(phone));
        }

        // the texted code: the number is the account's now, with the new password, and the screen closes
        ((EditText) valid.findViewById(R.id.editTextValidate)).setText(code);
        tap(valid, R.id.complete);
        assertTrue(idleUntil(valid::isFinishing));
        synchronized (server) {
            assertEquals(me, server.getStore().phones.get(newPhone));
            assertNull(server.getStore().phones.get(phone));
            assertEquals("newpass99", server.getStore().passwords.get(me));
        }
    }

    /** A registered user, logged in through the login screen's own call. */
    private String loggedIn() throws Exception {
        String id;
        synchronized (server) {
            id = (String) server.getStore().register(server.getStore().newUser(), phone, "pass1234").get("user_id");
        }
        Object[] login = new Object[1];
        AccountRepository.get().loginByPhone(phone, "pass1234").subscribe(p -> login[0] = p, e -> login[0] = e);
        assertTrue(idleUntil(() -> login[0] != null));
        assertTrue(String.valueOf(login[0]), SettingsManagement.isLogin());
        return id;
    }

    /** A tap, a second after the last one (the app ignores taps closer than that, on the wall clock). */
    private static void tap(Activity a, int id) throws InterruptedException {
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
        lastTap = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
    }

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
