/*
 * Connects the achievement view to the network calls. It keeps a final reference to the view and
 * creates each API client lazily from the host activity on first use, then reuses it. loadData
 * shows loading, fetches the medal list and hands the result or the error to the view.
 * clearTabNotify hides the tab dot once the clear call finishes. The remaining methods pass
 * straight through to the view.
 */
package com.evneren.gugu.modules.achievement;

import android.support.annotation.NonNull;

import com.evneren.gugu.modules.achievement.data.ClearMedalDotApi;
import com.evneren.gugu.modules.achievement.data.GetMedalApi;
import com.evneren.gugu.modules.user.domain.GetMedalInfo;
import com.evneren.gugu.modules.user.domain.GetMedalList;
import com.evneren.gugu.modules.user.domain.Medal;

public class MyAchievementPresenter implements MyAchievementContract.Presenter {
    private final MyAchievementContract.View mView;

    private GetMedalApi mMedalListApi = null;
    private ClearMedalDotApi mClearApi = null;

    public MyAchievementPresenter(MyAchievementContract.View view) {
        mView = view;
    }

    @Override
    public void loadData() {
        // Created on the first load and reused by later loads.
        if (mMedalListApi == null) {
            mMedalListApi = new GetMedalApi(mView.getHostActivity());
        }

        mView.showLoading(true);
        // Loading is turned off in both callbacks, so the indicator never stays shown after the
        // request finishes.
        mMedalListApi.getGetMedalList(new GetMedalApi.IGetMedalListApi() {
            @Override
            public void onGetMedalListApiSuccess(GetMedalList result) {
                mView.showLoading(false);
                mView.setAchievementData(result);
            }

            @Override
            public void onGetMedalListApiFail(String msg) {
                mView.showLoading(false);
                mView.showError(msg);
            }
        });
    }

    @Override
    public void openMedalInfoCard(@NonNull Medal medal) {
        mView.showMedalDialog(medal);
    }

    @Override
    public void openMyHonor() {
        mView.navigateToMyHonorPage();
    }

    @Override
    public void openHowToGetExperience() {
        mView.navigateToGetExperiencePage();
    }

    @Override
    public void openExperienceDetail() {
        mView.navigateToExperienceDetailPage();
    }

    @Override
    public void clearTabNotify(final int position, @NonNull GetMedalInfo info) {
        if (mClearApi == null) {
            mClearApi = new ClearMedalDotApi(mView.getHostActivity());
        }

        // position is captured for the callback. The dot is hidden whether the clear call succeeds
        // or fails, so it does not linger; the count text is ignored when hiding.
        mClearApi.clearDot(info, new ClearMedalDotApi.Callback() {
            @Override
            public void onSuccess(@NonNull GetMedalInfo info) {
                mView.updateTabDots(position, false, String.valueOf(info.getNum_new()));
            }

            @Override
            public void onFailed(@NonNull GetMedalInfo info, String message) {
                mView.updateTabDots(position, false, String.valueOf(info.getNum_new()));
            }
        });
    }

    @Override
    public void notifyShareSuccess(@NonNull Medal medal) {
        mView.showShareSuccess(medal);
    }
}
