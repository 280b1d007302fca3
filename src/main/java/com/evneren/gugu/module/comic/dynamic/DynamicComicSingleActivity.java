/*
 * Screen that shows the comics of one group. open() puts the group ID and name into the intent,
 * and onCreate finishes at once if either is missing; otherwise it places a
 * DynamicComicSingleFragment for that group.
 */
package com.evneren.gugu.module.comic.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;

public class DynamicComicSingleActivity extends BaseActivity {
    private static final String EXTRA_GROUP_ID = "extra_group_id";
    private static final String EXTRA_GROUP_NAME = "extra_group_name";

    public static void open(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, DynamicComicSingleActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_NAME, groupName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_comic_single);
        String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        String groupName = getIntent().getStringExtra(EXTRA_GROUP_NAME);
        if (groupId == null || groupName == null) {
            // 非法启动
            finish();
            return;
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would create a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, DynamicComicSingleFragment.newInstance(groupId, groupName))
                    .commit();
        }
    }
}
