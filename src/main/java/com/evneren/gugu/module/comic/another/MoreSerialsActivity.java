/*
 * Hosts a SerialsFragment that lists the groups for the id passed to open(). The id travels as an
 * intent extra under SerialsFragment.EXTRA_ID and becomes the fragment's argument.
 */
package com.evneren.gugu.module.comic.another;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;

public class MoreSerialsActivity extends BaseActivity {


    public static void open(Context context, String groupId) {
        Intent intent = new Intent(context, MoreSerialsActivity.class);
        intent.putExtra(SerialsFragment.EXTRA_ID, groupId);
        IntentUtil.startActivity(context, intent);
    }

    private SerialsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_single_draft);
        ((OldBackTitleBar)findViewById(R.id.titleBar)).setTitle(R.string.activity_more_serials_title);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A fragment is created only when the container has none, so after recreation the restored
        // fragment is reused instead of adding a second copy.
        fragment = (SerialsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (fragment == null) {
            fragment = SerialsFragment.newInstance(getIntent().getStringExtra(SerialsFragment.EXTRA_ID));
            fragmentTransaction.add(R.id.fragment_content, fragment).commit();
        }
    }
}
