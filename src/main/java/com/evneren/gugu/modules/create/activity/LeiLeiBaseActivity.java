/*
 * Provides a base screen with a shared action bar for subclasses. onCreate loads the activity_base
 * frame and wires up the back and home buttons. The overridden setContentView then inflates a
 * subclass layout into the content frame below the bar, instead of replacing the whole window. By
 * default both bar buttons finish the screen; subclasses can override onActionBarBack and
 * onActionBarHome to change that.
 */
package com.evneren.gugu.modules.create.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

public class LeiLeiBaseActivity extends BaseActivity implements View.OnClickListener {

    protected TextView mBarTitle;
    protected FrameLayout mContent;
    protected FrameLayout mBaseBar;
    protected View mBack;
    protected ImageView mHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls super directly because the override below adds views into mContent, which is still
        // null at this point.
        super.setContentView(R.layout.activity_base);
        initView();
    }

    private void initView() {
        mBack = findViewById(R.id.actionBar_back);
        mHome = (ImageView) findViewById(R.id.actionBar_home);
        mBarTitle = (TextView) findViewById(R.id.tv_title_bar);
        mContent = (FrameLayout) findViewById(R.id.content);
        mBaseBar = (FrameLayout) findViewById(R.id.base_action_bar);
        mBack.setOnClickListener(this);
        mHome.setOnClickListener(this);
    }

    /**
     * Needs mContent, so subclasses must call it only after super.onCreate has run initView. Each
     * call adds another view to the frame and does not replace the earlier one.
     */
    @Override
    public void setContentView(int layoutResID) {
        View view = View.inflate(this, layoutResID, null);
        mContent.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBar_back:
                onActionBarBack();
                break;
            case R.id.actionBar_home:
                onActionBarHome();
                break;
        }
    }

    protected void onActionBarHome() {
        finish();
    }

    protected void onActionBarBack() {
        finish();
    }

    protected void setBarTitle(String title) {
        mBarTitle.setText(title);
    }

    protected void setBarTitle(int strId){
        mBarTitle.setText(strId);
    }

    protected void setHomeIcon(int id) {
        mHome.setImageResource(id);
    }
}
