/*
 * Shows a titled screen whose list rows come from the sga_textview_title string array and are
 * rendered by SetGeneralAdapter; the title bar's back button finishes the activity. It reuses the
 * activity_setnotify layout, so it shares the title_bar and anLLLVNotify ids with
 * SetNotifyActivity.
 */
package com.evneren.gugu.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.setting.adapter.SetGeneralAdapter;

public class SetGeneralActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnotify);
        initView();
    }

    private void initView() {
        BackTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.sga_title);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                SetGeneralActivity.this.finish();
            }
        });
        ListView listView = findViewById(R.id.anLLLVNotify);
        String[] LLLVNotify_item_Text = this.getResources().getStringArray(R.array.sga_textview_title);
        listView.setAdapter(new SetGeneralAdapter(this, LLLVNotify_item_Text));
        // The activity itself is registered as the list's item click listener.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
