/*
 * Checks what HostedApplication's start-up leaves in place, and that the invite rules screen binds
 * its data. The first test probes the data layer's Retrofit with a throwaway interface and reads
 * the built request's url. It then checks the installed HTTP response cache, Fresco, the IM cache
 * directory and the ImagePicker defaults. The second test builds an InviteInfo with two award
 * grades and two rules, opens InviteRuleActivity through its open helper, idles the looper and
 * reads the list and rule views.
 */
package com.evneren.gugu.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.loader.GlideImageLoader;
import com.evneren.gugu.modules.invite_activity.InviteRuleActivity;
import com.evneren.gugu.modules.invite_activity.value.InviteInfo;
import com.evneren.gugu.start.HostedApplication;
import com.evneren.lib.data.DataLayer;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedApplication.class)
public class GuguApplicationTest {

    /** Any action path: the request's address shows which base url the data layer's Retrofit uses. */
    interface Probe {
        @GET("?m=Api&c=App&a=install")
        Call<ResponseBody> install();
    }

    @Test
    public void onCreateSetsUpDataLayerImagesImAndPicker() {
        Application app = RuntimeEnvironment.getApplication();
        // request() builds the OkHttp request without sending it, so the url shows the base url
        // with the action path appended.
        String url = DataLayer.getApiProvider().provideApi(Probe.class).install().request().url().toString();
        assertTrue(url, url.startsWith(HostedApplication.server().getApiUrl()));
        assertNotNull(HttpResponseCache.getInstalled());
        assertTrue(Fresco.hasBeenInitialized());
        // IM's cache directory must be FileUtil's IM cache, not the application's plain cache
        // directory.
        assertEquals(FileUtil.getIMCacheDir(), IM.get().getIMCacheDir());
        assertNotEquals(app.getCacheDir(), IM.get().getIMCacheDir());
        ImagePicker picker = ImagePicker.getInstance();
        // The picker loads images with Glide, shows the camera entry and does not crop.
        assertTrue(picker.getImageLoader() instanceof GlideImageLoader);
        assertTrue(picker.isShowCamera());
        assertFalse(picker.isCrop());
    }

    /** The rules screen is built by data binding: its layout through the binding naming rule, its rows through DataBinderMapper. */
    @Test
    public void inviteRuleScreenBindsItsLayoutAndRows() {
        InviteInfo info = new InviteInfo();
        info.award_grade = new ArrayList<>();
        // Grades for k=1 and k=2 get num 5 and 10 and gems 50 and 100.
        for (int k = 1; k <= 2; k++) {
            // AwardGrade is an inner class, so each grade is created through the info instance.
            InviteInfo.AwardGrade grade = info.new AwardGrade();
            grade.num = k * 5;
            grade.gems = k * 50;
            info.award_grade.add(grade);
        }
        info.award_rule = new String[]{"invite a friend", "both get gems"};
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InviteRuleActivity.open(host, info);
        Intent started = shadowOf(host).getNextStartedActivity();
        InviteRuleActivity activity = Robolectric.buildActivity(InviteRuleActivity.class, started).setup().get();
        // Advances the main looper 100 ms so work posted during setup runs before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.invite_recycler_view);
        // Three adapter items for two grades, with the second grade (num 10, gems 100) expected at
        // position 2.
        assertEquals(3, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns only holders that are laid out, so position 2
        // must be on screen after setup.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(2);
        assertEquals("10", ((TextView) second.itemView.findViewById(R.id.invite_num)).getText().toString());
        assertEquals("100", ((TextView) second.itemView.findViewById(R.id.gem_num)).getText().toString());
        ViewGroup rules = (ViewGroup) activity.findViewById(R.id.text_list);
        // One row per rule string. Each row's first child holds the rule's number with a dot, "2."
        // for the second rule, and its second child holds the rule text.
        assertEquals(2, rules.getChildCount());
        ViewGroup row = (ViewGroup) rules.getChildAt(1);
        assertEquals("2.", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("both get gems", ((TextView) row.getChildAt(1)).getText().toString());
    }
}
