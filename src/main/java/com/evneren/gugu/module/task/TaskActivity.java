/*
 * Hosts the daily task screen by laying out a title bar over a status-bar inset container and
 * adding a TaskDailyFragment on first creation. Other code can call updateTitleBar to fade the
 * title bar and status-bar background together, from fully transparent at 0 to opaque at 1.
 */
package com.evneren.gugu.module.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.module.task.fragment.TaskDailyFragment;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.StatusInsetFrameLayout;
import com.evneren.lib.app.widget.titlebar.TitleBar;

public class TaskActivity extends BaseActivity {

    private TitleBar mTitleBarView;
    private StatusInsetFrameLayout statusInsetFrameLayout;

    public static void open(Context context) {
        context.startActivity(new Intent(context, TaskActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_task_new);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        mTitleBarView = (TitleBar) findViewById(R.id.title_bar);
        statusInsetFrameLayout = (StatusInsetFrameLayout) findViewById(R.id.status_parent);
        // Only add the fragment on a fresh start; after recreation the fragment manager restores
        // it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            TaskDailyFragment fragment = TaskDailyFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).commit();
        }
        // Start with a fully transparent title bar and status bar.
        updateTitleBar(0);
    }


    /**
     * mAlpha is scaled by 255, so 0.5 gives 127; the null check makes calls before onCreate's view
     * lookups do nothing.
     */
    public void updateTitleBar(float mAlpha) {
        if (mTitleBarView != null && statusInsetFrameLayout != null) {
            int alpha = (int) (mAlpha * 255);
            statusInsetFrameLayout.setStatusColorAlpha(alpha);
            mTitleBarView.setBackgroundAlpha(alpha);
        }
    }
}
