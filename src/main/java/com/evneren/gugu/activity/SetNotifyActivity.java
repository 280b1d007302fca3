/*
 * Shows the notification settings screen: rows from sna_textview_title go through SetNotifyAdapter
 * in the activity_setnotify layout. No item click listener is set, and the back view closes the
 * screen.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.adapter.SetNotifyAdapter;
import com.evneren.gugu.utils.TPUtil;

/**
 * 设置界面--消息通知
 *
 */
public class SetNotifyActivity extends BaseActivity implements View.OnClickListener
{
    private ListView anLLLVNotify;
    private TextView ct_rl_tvTitle;
    private String[] _arrayData;

    private SetNotifyAdapter _adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnotify);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView()
    {
        anLLLVNotify = (ListView) findViewById(R.id.anLLLVNotify);
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        // The back view is the only one given this listener, so onClick does not need to check
        // which view was tapped.
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);

        ct_rl_tvTitle.setText(R.string.sna_title);
        _arrayData = getResources().getStringArray(R.array.sna_textview_title);

        _adapter = new SetNotifyAdapter(this, _arrayData);
        anLLLVNotify.setAdapter(_adapter);
    }

    /** 点击事件 */
    @Override
    public void onClick(View v)
    {
        TPUtil.closeActivity(this);
    }
}
