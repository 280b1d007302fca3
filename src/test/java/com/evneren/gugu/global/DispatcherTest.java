/*
 * Sends view intents with app-scheme URIs to DispatcherActivity and checks which screens it
 * starts, reading them back one at a time from the application's queue of started activities.
 * setUp empties that queue first, so only what the dispatcher starts is seen. Each test runs the
 * dispatcher only through create(), then compares class names and looks for the expected value
 * among the intent's extras with carries().
 */
package com.evneren.gugu.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.evneren.gugu.modules.serials.activity.ComicSerialsActivity;
import com.evneren.gugu.module.global.DispatcherActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Links into the app: the port names the screen, the query its id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DispatcherTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Otherwise the application's own start screens would be read as if the dispatcher had
        // started them.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the application started
        }
    }

    @Test
    public void linksOpenTheScreensTheyName() {
        // a serial link (2) then a post link (5); the home screen is started first when it is not up
        Activity first = follow("gugu://link:2/?id=group77");
        // The dispatcher finishes itself after handing the link on.
        assertTrue(first.isFinishing());
        Intent serial = next();
        assertEquals(ComicSerialsActivity.class.getName(), serial.getComponent().getClassName());
        // The extras are the assertion message, so a miss shows what was carried instead.
        assertTrue(String.valueOf(serial.getExtras()), carries(serial, "group77"));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());

        follow("gugu://link:5/?id=post88");
        Intent post = next();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(String.valueOf(post.getExtras()), carries(post, "post88"));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void webLinkOpensOnlyItsPage() {
        // a web link (9) carries its page in s, Base64; its id opens nothing more
        follow("gugu://link:9/?id=room31&s=aHR0cHM6Ly9leGFtcGxlLmNvbS9wYWdl");
        Intent web = next();
        assertEquals(GuguWebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(String.valueOf(web.getExtras()), carries(web, "https://example.com/page"));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // A null here means no further screen was started for the id.
        assertNull(next());
    }

    @Test
    public void linkWithoutIdOrNotAViewOpensNoScreen() {
        // Without an id query, the dispatcher still starts the home screen and nothing else.
        Activity noId = follow("gugu://link:2/");
        assertTrue(noId.isFinishing());
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());

        // The same URI without ACTION_VIEW: the dispatcher finishes without starting even the home
        // screen.
        Intent notView = new Intent(app, DispatcherActivity.class).setData(Uri.parse("gugu://link:2/?id=group77"));
        Activity plain = Robolectric.buildActivity(DispatcherActivity.class, notView).create().get();
        assertTrue(plain.isFinishing());
        assertNull(next());
    }

    private Activity follow(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, DispatcherActivity.class);
        // Only create() runs; the assertions check what the dispatcher started and whether it
        // finished by that point.
        return Robolectric.buildActivity(DispatcherActivity.class, view).create().get();
    }

    /** The most recently started screen not yet looked at. */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean carries(Intent intent, String value) {
        // Compares each extra's String.valueOf to the value, so the key name does not matter and
        // non-string extras match by their string form.
        for (String key : intent.getExtras().keySet()) {
            if (value.equals(String.valueOf(intent.getExtras().get(key)))) {
                return true;
            }
        }
        return false;
    }
}
