/*
 * Lets the user pick a works to attach to a reward and returns it to the caller as a WorksInfo.
 * Three tabs hold two ChooseWorksFragment pages (Comic and Plays) and one
 * ChooseMovieSerializeFragment, and each page calls back into onChooseWorks. For a Suggest reward,
 * a serial works goes to RewardChooseWorksBySerialsActivity, whose result comes back through
 * onActivityResult; every other choice is confirmed in a dialog. Both paths end in
 * finishForResult, and the caller reads the result with handleOnResult.
 */
package com.evneren.gugu.modules.reward.publish.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;
import com.evneren.gugu.modules.reward.publish.choose.dialog.RewardConfimDialog;
import com.evneren.gugu.modules.reward.publish.choose.fragment.ChooseMovieSerializeFragment;
import com.evneren.gugu.modules.reward.publish.choose.fragment.ChooseWorksFragment;

import java.util.Arrays;
import java.util.List;

public class RewardChooseWorksActivity extends BaseActivity implements ChooseWorksFragment.OnChooseWorksListener, ChooseMovieSerializeFragment.OnChooseWorksListener {

    private static final int REQUEST_CODE = 100;
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_WORKS = "EXTRA_WORKS";
    /**
     * Titles pair with mPagerFragments by index, so both must keep the same order and length.
     */
    private static final String[] PAGER_TITLES = new String[]{"漫画", "漫剧", "对话剧"};

    private MPagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private List<Fragment> mPagerFragments;
    private RewardConfimDialog mConfimDialog;

    private RewardType mRewardType;

    public static void openForResult(Activity activity, RewardType type) {
        Intent intent = new Intent(activity, RewardChooseWorksActivity.class);
        intent.putExtra(RewardChooseWorksActivity.EXTRA_TYPE, type.ordinal());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Calls back only for request code 100 with RESULT_OK and a non-null Intent. The WorksInfo is
     * read from EXTRA_WORKS, where finishForResult puts it.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<WorksInfo> callback) {
        if (callback == null) {
            return false;
        }

        if (requestCode != RewardChooseWorksActivity.REQUEST_CODE) {
            return false;
        }

        if (resultCode != RESULT_OK || data == null) {
            return false;
        }

        callback.onResult((WorksInfo) data.getParcelableExtra(RewardChooseWorksActivity.EXTRA_WORKS));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_publish_choose_works);
        // A missing type defaults to the first RewardType constant.
        mRewardType = RewardType.values()[getIntent().getIntExtra(EXTRA_TYPE, 0)];
        mPagerFragments = Arrays.asList(
                ChooseWorksFragment.newInstance(mRewardType, WorksClassify.Comic),
                ChooseMovieSerializeFragment.newInstance(mRewardType),
                ChooseWorksFragment.newInstance(mRewardType, WorksClassify.Plays)
        );
        mTabStrip = findViewById(R.id.tabStrip);
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), getFragments(), this));
        // The limit equals the tab count, so all three pages stay created while the user swipes.
        mViewPager.setOffscreenPageLimit(getTitles().length);
        mTabStrip.setViewPager(mViewPager);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The serials page's handleOnResult ignores results that are not its own. On a match, this
        // page finishes with the WorksInfo that page returned.
        RewardChooseWorksBySerialsActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<WorksInfo>() {
            @Override
            public void onResult(WorksInfo data) {
                finishForResult(data);
            }
        });
    }

    private String[] getTitles() {
        return PAGER_TITLES;
    }

    private List<Fragment> getFragments() {
        return mPagerFragments;
    }

    @Override
    public void onChooseWorks(WorksInfo info) {
        // Only Suggest rewards on the three serial types go on to a pick inside the serial, which
        // skips the confirm dialog here.
        if (mRewardType == RewardType.Suggest &&
                (info.getType() == WorksType.ComicSerials || info.getType() == WorksType.PlaysSerials || info.getType() == WorksType.MovieSerials)) {

            RewardChooseWorksBySerialsActivity.openForResult(this, mRewardType, info.getType().getClassify(), info.getId(), info.getTitle(), info.getImageCover(), info.getIsPurchase());
            return;
        }

        // A tap while the dialog is showing is ignored, so only one confirmation can finish the
        // page.
        if (mConfimDialog != null && mConfimDialog.isShowing()) {
            return;
        }

        mConfimDialog = new RewardConfimDialog(this);
        mConfimDialog.setMessage(info.getTitle());
        mConfimDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
            @Override
            public void onConfirm(MessageDialog dialog) {
                super.onConfirm(dialog);
                finishForResult(info);
            }
        });
        mConfimDialog.show();
    }

    public void finishForResult(WorksInfo info) {
        Intent intent = new Intent();
        // handleOnResult needs RESULT_OK and the WorksInfo under EXTRA_WORKS.
        intent.putExtra(RewardChooseWorksActivity.EXTRA_WORKS, info);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity window, and the reference
        // is cleared as well.
        if (mConfimDialog != null) {
            mConfimDialog.dismiss();
            mConfimDialog = null;
        }
    }
}
