/*
 * Hosts one of two full-screen views, chosen by the "extra_type" extra: a resource operation view
 * or a music material view. The two static openers write the same extra keys, but "extra_data" is
 * a String in normal mode and an int in music mode, so each branch reads it with the matching
 * type. The activity finishes when its view is dismissed, when required extras are missing, or
 * when the mode is unknown. Music playback is paused in onStop and continued in onStart.
 */
package com.evneren.gugu.module.global;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.global.createguide.view.MusicMaterialView;
import com.evneren.gugu.modules.creation.menu.operation.ChooseResourceOperationView;
import com.evneren.lib.core.common.TypeParseUtil;

public class MaterialViewerActivity extends BaseActivity {
    /**
     * Mode values stored under "extra_type".
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_MUSIC = 2;
    /**
     * Set only in music mode; it stays null otherwise, so the lifecycle hooks skip it.
     */
    private MusicMaterialView musicMaterialView;

    public static void openMaterialViewer(Context context, String resourceId, String type, int materialType) {
        Intent intent = new Intent();
        intent.setClass(context, MaterialViewerActivity.class);
        intent.putExtra("extra_id", resourceId);
        // Written as a String here and read back with getStringExtra.
        intent.putExtra("extra_data", type);
        intent.putExtra("extra_tag", materialType);
        intent.putExtra("extra_type", TYPE_NORMAL);
        context.startActivity(intent);
    }

    public static void openMusicMaterial(Context context, String musicId, int source) {
        Intent intent = new Intent();
        intent.setClass(context, MaterialViewerActivity.class);
        intent.putExtra("extra_id", musicId);
        // Written as an int here; reading it with getStringExtra would give null, so the music
        // branch reads it with getIntExtra.
        intent.putExtra("extra_data", source);
        intent.putExtra("extra_type", TYPE_MUSIC);
        context.startActivity(intent);
    }

    private int getType() {
        // A missing mode defaults to normal.
        return getIntent().getIntExtra("extra_type", TYPE_NORMAL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getType() == TYPE_NORMAL) {
            String resourceId = getIntent().getStringExtra("extra_id");
            String type = getIntent().getStringExtra("extra_data");
            // -1 when "extra_tag" is absent.
            int materialType = getIntent().getIntExtra("extra_tag", -1);
            // An empty id or type closes the screen before any content is set.
            if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(type)) {
                finish();
                return;
            }

            // A successful purchase tracks analytics event "xqb138", and dismissing the view
            // finishes the activity.
            setContentView(new ChooseResourceOperationView(this).bindDataFromPencil(resourceId, type, materialType).setBuySuccessCallback(() -> AnalyticsUtil.trackEvent("xqb138")).setOnDismissListener(v -> {
                finish();
            }));
        } else if (getType() == TYPE_MUSIC) {
            String musicId = getIntent().getStringExtra("extra_id");
            int source = getIntent().getIntExtra("extra_data", 0);
            // The music id is parsed to an int by TypeParseUtil; the source defaults to 0 when
            // absent.
            musicMaterialView = new MusicMaterialView(MaterialViewerActivity.this).withData(TypeParseUtil.parseInt(musicId), source).dismissListener(() -> finish());
            setContentView(musicMaterialView);
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (musicMaterialView != null) {
            // Restarts playback each time the activity becomes visible again.
            musicMaterialView.continueMusic();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (musicMaterialView != null) {
            musicMaterialView.pauseMusic();
        }
    }
}
