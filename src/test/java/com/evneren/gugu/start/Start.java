/*
 * Grants all requested permissions, then builds one explicit intent from the activity property or,
 * when that is empty, from the first launcher activity the package manager resolves, and adds the
 * extras property as String extras. launch() builds each activity and gives it 10 s of looper
 * time. After the first, up to five further activities are taken from the application shadow's
 * queue of started intents, in order, and each is launched in turn. The last one built is
 * reported, its visible tree is printed, and its decor view is drawn to a PNG.
 */
package com.evneren.gugu.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The start: runs the app under Robolectric, its host. Not a test (surefire runs it only when named):
 * <pre>mvn -q test -Dtest=Start [-Dactivity=fully.qualified.Activity] [-Dextras=key=value,key2=value2]</pre>
 * The app is pointed at the replacement back end (see HostedApplication). It launches the manifest's launcher (or the named activity), lets the main looper run, follows the
 * activities that the app starts, prints where it landed and the visible view tree, and saves
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the person at the device accepts the app's permission prompts
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent intent = new Intent();
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            // The first resolved launcher is used, so the manifest must declare at least one
            // launcher activity.
            name = found.get(0).activityInfo.name;
        }
        intent.setClassName(app, name);
        // Each pair is split at its first '=', so "a=1,b=x=y" gives a to "1" and b to "x=y". Pairs
        // with no '=' or an empty key are skipped, including the single "" pair produced when the
        // property is empty.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        Activity activity = launch(intent);
        for (int hop = 0; hop < 5; hop++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            // An intent without a component (an implicit one) ends the chain, because launch()
            // needs a class name to build.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("started: " + next.getComponent().getClassName());
            activity = launch(next);
        }
        // The finishing marker shows when the landed screen has already finished itself.
        System.out.println("landed on: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "");
        save(root, new File("target/start-screen.png"));
    }

    private static Activity launch(Intent intent) throws Exception {
        // asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The 20 rounds give 10 s of looper time and about 2 s of real sleep.
        for (int i = 0; i < 20; i++) {
            // background work (network on io threads) posts back to the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        return activity;
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are printed without their subtrees.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException noName) {
                line.append(" #").append(view.getId());
            }
        }
        // A line reads like: TextView #title 300x48 "Hello".
        line.append(' ').append(view.getWidth()).append('x').append(view.getHeight());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // A root that never got a size is drawn at 1080x1920, so a file is still written.
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates the target directory if it is missing; PNG is lossless, so the quality of 100
        // does not change the output.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + file.getAbsolutePath());
    }
}
