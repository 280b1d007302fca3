/*
 * Screen that reads three extras from its starting intent, uses the enable flag to build the title
 * bar, and hosts a list fragment built for MyApprenticeController with all three values as
 * arguments. open is the entry point that packs the extras. onCreate decodes them before the title
 * bar and the fragment are set up, because both read the decoded fields. The fragment field links
 * creation to onActivityResult, which reaches the controller through it.
 */
package com.evneren.gugu.modules.prestige;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.tribe.activity.AcceptApprenticeSetActivity;

public class MyApprenticeActivity extends BaseActivity {
    public static final String EXTRA_HAS_ENABLE_APPRENTICE = "EXTRA_HAS_ENABLE_APPRENTICE";
    public static final String EXTRA_APPRENTICE_MSG_COUNT = "EXTRA_APPRENTICE_MSG_COUNT";
    public static final String EXTRA_HAS_STUDENTS = "EXTRA_HAS_STUDENTS";
    private boolean mApprenticeEnable;
    private String mUnreadMessageCount;
    private boolean mHasStudent;
    private Fragment fragment;


    /**
     * count travels as a String. The two booleans are read back in decodeBundleData with false as
     * their default.
     */
    public static void open(Context context, boolean enable, boolean hasStudent, String count) {
        Intent starter = new Intent(context, MyApprenticeActivity.class);
        starter.putExtra(EXTRA_HAS_ENABLE_APPRENTICE, enable);
        starter.putExtra(EXTRA_APPRENTICE_MSG_COUNT, count);
        starter.putExtra(EXTRA_HAS_STUDENTS, hasStudent);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_apprentice);
        decodeBundleData(getIntent());
        setupTitleBar();
        // On a fresh start the fragment is created here. After recreation the fragment manager
        // restores the fragment into R.id.fragment by itself, so it is only looked up and stored,
        // which avoids adding a second copy.
        if (savedInstanceState == null) {
            attachFragment();
        } else {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        }
    }

    private void decodeBundleData(Intent intent) {
        // Missing extras give false for both flags and null for the count string.
        mApprenticeEnable = intent.getBooleanExtra(EXTRA_HAS_ENABLE_APPRENTICE, false);
        mHasStudent = intent.getBooleanExtra(EXTRA_HAS_STUDENTS, false);
        mUnreadMessageCount = intent.getStringExtra(EXTRA_APPRENTICE_MSG_COUNT);
    }

    private void setupTitleBar() {
        ImageActionTitleBarView titleBar = (ImageActionTitleBarView) findViewById(R.id.title_bar_view);
        titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The settings action, which opens AcceptApprenticeSetActivity, is added only when the
        // enable flag is true.
        if (mApprenticeEnable) {
            titleBar.addImageButton(R.drawable.icon_tb_light_setting,
                    ContextCompat.getColor(this, R.color.color_222222),
                    new ImageActionTitleBarView.OnActionClickListener() {
                        @Override
                        public void onClick(View v) {
                            IntentUtil.startActivity(MyApprenticeActivity.this, AcceptApprenticeSetActivity.class);
                        }
                    });
        }
    }

    /**
     * The arguments reuse the activity's extra keys, so the fragment side reads them under the
     * same names. replace removes anything already held in the container.
     */
    private void attachFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_HAS_ENABLE_APPRENTICE, mApprenticeEnable);
        bundle.putBoolean(EXTRA_HAS_STUDENTS, mHasStudent);
        bundle.putString(EXTRA_APPRENTICE_MSG_COUNT, mUnreadMessageCount);
        fragment = RefreshAndLoadMoreFragment.newInstance(MyApprenticeController.class, bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1722 with RESULT_OK logs the tracking event and refreshes the list.
        // The cast assumes the field holds the fragment built in attachFragment or restored after recreation.
        if (requestCode == 1722 && resultCode == RESULT_OK) {
            UmengTrackUtils.readHomework();
            // 更新作业列表
            ((RefreshAndLoadMoreFragment)fragment).getController().onRefresh();
        }
    }
}
