/*
 * Shows a titled list built from the sna_textview_title string array through SetNotifyAdapter, on
 * the same activity_setnotify layout that SetGeneralActivity uses. The title bar's back button
 * finishes the activity, and no item click handling is set up here.
 */
package com.evneren.gugu.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.setting.adapter.SetNotifyAdapter;

public class SetNotifyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnotify);
        initView();
    }

    private void initView() {
        BackTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.sna_title);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                SetNotifyActivity.this.finish();
            }
        });

        ListView listView = findViewById(R.id.anLLLVNotify);
        String[] LLLVNotify_item_Text = this.getResources().getStringArray(R.array.sna_textview_title);
        listView.setAdapter(new SetNotifyAdapter(this, LLLVNotify_item_Text));
    }
}
