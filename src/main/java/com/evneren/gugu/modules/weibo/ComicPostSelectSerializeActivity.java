/*
 * Hosts ArtSerialSelectFragment under a titled bar so the user can pick one work. Callers start it
 * with open when no result is needed. To receive the pick, they start it with openForResult and
 * then pass their onActivityResult arguments to handlerActivityResult. That method unpacks the
 * VipProductionData stored under extra_data.
 */
package com.evneren.gugu.modules.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.modules.weibo.fragment.ArtSerialSelectFragment;

/**
 * 选择作品: picks one of my works to attach. The pick is posted as ArtSelectedEvent and also
 * returned as the activity result under "extra_data".
 */
public class ComicPostSelectSerializeActivity extends BaseActivity {
    public static final int REQUEST_CODE_SELECT_SERIALIZE = 1012;
    private static final String EXTRA_DATA = "extra_data";

    public static void open(Context context) {
        Intent intent = new Intent(context, ComicPostSelectSerializeActivity.class);
        // Starting an activity from a non-Activity context, such as an application or service,
        // needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openForResult(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ComicPostSelectSerializeActivity.class), REQUEST_CODE_SELECT_SERIALIZE);
    }

    /**
     * Hands the picked work to the callback when the result is this screen's and successful.
     */
    public static void handlerActivityResult(int requestCode, int resultCode, Intent data, OnResultCallback<VipProductionData> callback) {
        // Results from other request codes are ignored, as are cancelled results and results
        // without data. A missing extra, an extra of another type or a null callback also does
        // nothing.
        if (requestCode == REQUEST_CODE_SELECT_SERIALIZE && resultCode == Activity.RESULT_OK && data != null) {
            Object result = data.getSerializableExtra(EXTRA_DATA);
            if (result instanceof VipProductionData && callback != null) {
                callback.onResult((VipProductionData) result);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_title_bar_container);
        TextActionTitleBar titleBar = (TextActionTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.activity_comic_post_select_serialize_title));
        // After recreation the FragmentManager restores the fragment itself. Replacing only on a
        // fresh start keeps a second copy from being added.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, ArtSerialSelectFragment.newInstance()).commit();
        }
    }
}
