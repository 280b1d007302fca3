/*
 * Base for the store screens. It installs a shared frame with an action bar and a content area,
 * then redirects setContentView so each subclass layout is inflated into that content area. Back
 * and home clicks are routed to overridable hooks. Resume, pause and destroy resume, pause or
 * destroy the TaskQueue tasks registered for this activity.
 */
package com.evneren.gugu.activity.store;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.image.TaskQueue;

public class LeiLeiBaseActivity extends BaseActivity implements View.OnClickListener {

    protected View mBack;
    protected TextView mBarTitle;
    protected FrameLayout mContent;
    protected FrameLayout mBaseBar;
    protected ImageView mHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly because the override below needs mContent, which
        // exists only after this frame is set and initView has run.
        super.setContentView(R.layout.activity_base);
        initView();
    }

    private void initView() {
        mBack = findViewById(R.id.actionBar_back);
        mHome = (ImageView) findViewById(R.id.actionBar_home);
        mBarTitle = (TextView) findViewById(R.id.actionBar_title);
        mContent = (FrameLayout) findViewById(R.id.content);
        mBaseBar = (FrameLayout) findViewById(R.id.base_action_bar);

        mBack.setOnClickListener(this);
        mHome.setOnClickListener(this);

    }

    @Override
    public void setContentView(int layoutResID) {

        // Subclasses must call this after super.onCreate, because mContent is null before then.
        // Each call adds another child, so two calls stack two layouts.
        View v = View.inflate(this, layoutResID, null);
        mContent.addView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TaskQueue.TASK_QUEUE.resumeAllTask(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaskQueue.TASK_QUEUE.pauseAllTask(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TaskQueue.TASK_QUEUE.destroyAllTask(this);
    }

    //子类可以重写这三个方法
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionBar_back:
                onActionBarBack();
                break;
            case R.id.actionBar_home:
                onActionBarHome();
                break;
        }
    }

    protected void onActionBarHome() {
        // By default both bar buttons just finish the activity.
        finish();
    }

    protected void onActionBarBack() {
        finish();
    }

    protected void setBarTitle(String title) {
        mBarTitle.setText(title);
    }

    protected void setBarTitle(int title) {
        mBarTitle.setText(title);
    }

    protected void setHomeIcon(int icon) {
        mHome.setImageResource(icon);
    }
}
