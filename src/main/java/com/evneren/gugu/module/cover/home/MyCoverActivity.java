/*
 * Shows the user's own or bought covers in a MyCoverFragment under a title taken from the
 * launching intent. If the user creates a cover in the editor from here, the image address is
 * passed back to the caller as "extra_img". Callers launch this screen with openForResult and read
 * the result with onHandleChoiceCover; both use the same private request code.
 */
package com.evneren.gugu.module.cover.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.home.fragment.MyCoverFragment;

public class MyCoverActivity extends BaseActivity {

    /**
     * One of these values travels in "extra_tag" to choose the fragment's list; when the extra is
     * absent, STATE_MY_COVER is used.
     */
    public static final int STATE_MY_COVER = 1010;
    public static final int STATE_BOUGHT_COVER = 1011;

    private static final int REQUEST_CODE = 888;

    public static void openForResult(Context context, String name, int state) {
        Intent intent = new Intent(context, MyCoverActivity.class);
        intent.putExtra("extra_name", name);
        intent.putExtra("extra_tag", state);
        // Only an Activity can receive a result; any other context starts the screen plainly, so
        // no result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cover);

        BackTitleBar titleBar = findViewById(R.id.title_bar);
        String name = getIntent().getStringExtra("extra_name");
        titleBar.setTitle(name);

        int state = getIntent().getIntExtra("extra_tag", STATE_MY_COVER);

        // The fragment is added only on first creation. On recreation the fragment manager
        // restores the existing fragment, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content, MyCoverFragment.newInstance(state))
                    .commit();
        }
    }

    /**
     * Follows the same rules as CoverHomeActivity's handler, but for this class's request code.
     */
    public static boolean onHandleChoiceCover(int requestCode, int resultCode, Intent data, OnResultCallback<String> callback) {
        if (callback == null) return false;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra("extra_img");
            if (!TextUtils.isEmpty(url)) {
                callback.onResult(url);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从页面编辑界面返回
        CoverEditorActivity.onHandleCreateCover(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String result) {
                Intent intent = new Intent();
                intent.putExtra("extra_img", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }


}
