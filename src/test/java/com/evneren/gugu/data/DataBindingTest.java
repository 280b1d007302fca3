/*
 * Checks the generated data-binding mapper against the layouts in R.layout. The mapper is built by
 * reflection, and its non-public getLayoutId and getDataBinder methods are called directly. Each
 * layout whose root tag the mapper recognises is inflated twice, through DataBindingUtil and
 * plainly, and both paths must yield the binding class derived from the layout name. A second test
 * passes an unknown tag, a null tag and an untagged view, and expects a zero id, an
 * IllegalArgumentException and a null binder.
 */
package com.evneren.gugu.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.start.HostedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** The app's DataBinderMapper: every binding layout is found from its layout id and from its root tag. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class DataBindingTest {

    @Test
    public void everyBindingLayoutInflatesToItsBindingClass() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object mapper = mapper();
        // getDataBinder is looked up by its exact parameter types (component, view, int layout
        // id); setAccessible lets the test call it whatever its visibility.
        Method byLayout = mapper.getClass().getDeclaredMethod("getDataBinder", DataBindingComponent.class, View.class, int.class);
        Method byTag = mapper.getClass().getDeclaredMethod("getLayoutId", String.class);
        byLayout.setAccessible(true);
        byTag.setAccessible(true);

        List<String> found = new ArrayList<>();
        // Every public int field of R.layout is tried, including layouts that use no binding; the
        // zero check below skips those.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            int layoutId = field.getInt(null);
            // the layouts the mapper lists, found from their root tag
            if ((int) byTag.invoke(mapper, "layout/" + name + "_0") == 0) continue;
            // A listed tag must map back to the id of the layout it was built from, e.g.
            // layout/activity_image_selector_0 to R.layout.activity_image_selector.
            assertEquals(name, layoutId, byTag.invoke(mapper, "layout/" + name + "_0"));
            Class<?> bindingClass = bindingClassOf(name);

            // attachToParent is false, so the FrameLayout only supplies layout params and the
            // binding's root comes back unattached.
            ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), layoutId,
                    new FrameLayout(activity), false);
            assertEquals(name, bindingClass, binding.getClass());
            // a bound root gives its binding back
            assertSame(name, binding, DataBindingUtil.bind(binding.getRoot()));
            // the layout's root carries the tag the mapper reads, and the mapper binds it by layout id
            View raw = LayoutInflater.from(activity).inflate(layoutId, null);
            assertEquals(name, "layout/" + name + "_0", raw.getTag());
            // The DataBindingComponent is passed as null, and the mapper is asked directly with
            // the plainly inflated view that has no binding yet.
            assertEquals(name, bindingClass, byLayout.invoke(mapper, null, raw, layoutId).getClass());
            found.add(name);
        }
        // The count pins the number of binding layouts, so adding or removing one means changing
        // 63 here; the message lists the names that were found.
        assertEquals(found.toString(), 63, found.size());
    }

    @Test
    public void aViewOfNoBindingLayoutIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object mapper = mapper();
        Method byTag = mapper.getClass().getDeclaredMethod("getLayoutId", String.class);
        byTag.setAccessible(true);
        assertEquals(0, byTag.invoke(mapper, "layout/no_such_layout_0"));
        // The cast to Object makes null a single argument rather than a null varargs array.
        assertEquals(0, byTag.invoke(mapper, (Object) null));

        View plain = new FrameLayout(activity);
        try {
            DataBindingUtil.bind(plain);
            fail("a view without a binding tag was bound");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("not a binding layout"));
        }
        Method byLayout = mapper.getClass().getDeclaredMethod("getDataBinder", DataBindingComponent.class, View.class, int.class);
        byLayout.setAccessible(true);
        // The view carries no layout tag, so even with a real binding layout id the mapper is
        // expected to return null rather than throw.
        assertNull(byLayout.invoke(mapper, null, plain, R.layout.activity_image_selector));
    }

    /**
     * Loads the mapper by class name and calls its no-arg constructor after making it accessible,
     * giving a fresh instance on each call.
     */
    private static Object mapper() throws Exception {
        Class<?> type = Class.forName("android.databinding.DataBinderMapper");
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /** com.evneren.gugu.databinding.<LayoutNameInCamelCase>Binding. */
    private static Class<?> bindingClassOf(String layout) throws ClassNotFoundException {
        // Drops each underscore, upper-cases the first letter and each letter after an underscore,
        // then appends Binding: activity_image_selector gives
        // com.evneren.gugu.databinding.ActivityImageSelectorBinding. If no class has that name,
        // ClassNotFoundException fails the test.
        StringBuilder name = new StringBuilder("com.evneren.gugu.databinding.");
        boolean upper = true;
        for (char c : layout.toCharArray()) {
            // A run of underscores just keeps the flag set; a character with no upper case, such
            // as a digit, passes through unchanged and still clears it.
            if (c == '_') {
                upper = true;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return Class.forName(name.append("Binding").toString());
    }
}
