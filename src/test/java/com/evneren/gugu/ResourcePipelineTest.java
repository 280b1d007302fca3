/*
 * Robolectric tests that run with a plain Application and check that generated R ids resolve to
 * the app's own string and layout resources.
 */
package com.evneren.gugu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource step: aapt's R and resource package are what Robolectric reads and inflates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void appResourcesResolveThroughR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Gugu", context.getString(R.string.app_name));
        // The package name must match the one R was generated for, or the ids above would not
        // belong to this app.
        assertEquals("com.evneren.gugu", context.getPackageName());
    }

    @Test
    public void appLayoutInflatesWithItsViews() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null parent, the root's layout parameters are not applied. Only the inflated view
        // tree is checked.
        View root = LayoutInflater.from(context).inflate(R.layout.view_home_follow_tab, null);
        // instanceof is false for null, so a missing id fails the test just as a wrong view type
        // does.
        assertTrue(root.findViewById(R.id.tab_text) instanceof TextView);
    }
}
