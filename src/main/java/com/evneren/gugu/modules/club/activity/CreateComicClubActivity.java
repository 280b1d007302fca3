/*
 * Guides the user through a three-step club setup (name, then description, then logo), with each
 * step shown by its own fragment in one container. Each fragment callback stores its value and
 * sends a repository call. On success the activity moves mCurrentStep to the next index and swaps
 * the fragment in, and the logo step finishes the activity. Step 0 creates the club and saves its
 * id in SettingsManagement, and both later edit calls read that id, so steps 1 and 2 rely on step
 * 0 having succeeded. The step index and all three values are saved and restored when the activity
 * is recreated.
 */
package com.evneren.gugu.modules.club.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.club.fragment.ClubDescFragment;
import com.evneren.gugu.modules.club.fragment.ClubLogoFragment;
import com.evneren.gugu.modules.club.fragment.ClubNameFragment;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CreateComicClubActivity extends BaseActivity implements ClubNameFragment.OnCreateNameListener,
        ClubDescFragment.OnUpdateDescListener, ClubLogoFragment.OnUpdateLogoListener {

    /**
     * Fallback coin amount passed to payCoins when the user setting "create_club_coins" is empty;
     * it is parsed with TypeParseUtil when used.
     */
    public static final String DEFAULT_COINS = "100";
    /**
     * The list index equals the step number: 0 is name, 1 is description, 2 is logo. initFragment
     * rebuilds it.
     */
    private List<Fragment> mFragments = new ArrayList<>(3);

    private static final String SAVESTATE_CURRENT_STEP = "savestate_current_step";
    private static final String SAVESTATE_CURRENT_CLUBNAME = "savestate_current_clubname";
    private static final String SAVESTATE_CURRENT_CLUBDESC = "savestate_current_clubdesc";
    private static final String SAVESTATE_CURRENT_CLUBLOGO = "savestate_current_clublogo";

    /**
     * Index into mFragments of the visible step; the code only ever sets 0, 1 or 2.
     */
    private int mCurrentStep = 0;

    /**
     * Values entered so far. They seed the fragment arguments when fragments are rebuilt, and all
     * of them are re-sent because editComicClub takes name, description and logo together.
     */
    private String mClubName;
    private String mClubDesc;
    private String mClubLogo;

    public static void open(Context context) {
        IntentUtil.startActivity(context, new Intent(context, CreateComicClubActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_comic_club_new);

        // Restoring before initFragment lets the rebuilt fragments receive the saved values and
        // shows the saved step instead of step 0.
        if (savedInstanceState != null) {
            mCurrentStep = savedInstanceState.getInt(SAVESTATE_CURRENT_STEP, 0);
            mClubName = savedInstanceState.getString(SAVESTATE_CURRENT_CLUBNAME, null);
            mClubDesc = savedInstanceState.getString(SAVESTATE_CURRENT_CLUBDESC, null);
            mClubLogo = savedInstanceState.getString(SAVESTATE_CURRENT_CLUBLOGO, null);
        }
        initFragment();
    }

    /**
     * Wraps a single string argument; the value is null for any step not yet filled in.
     */
    private Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * Creates all three fragments up front, each seeded with its current value, but attaches only
     * the one at mCurrentStep. clear() keeps the list at exactly three entries if this runs again.
     */
    private void initFragment() {
        mFragments.clear();
        mFragments.add(Fragment.instantiate(this, ClubNameFragment.class.getName(), createBundle(ClubNameFragment.ARG_NAME, mClubName)));
        mFragments.add(Fragment.instantiate(this, ClubDescFragment.class.getName(), createBundle(ClubDescFragment.ARG_DESC, mClubDesc)));
        mFragments.add(Fragment.instantiate(this, ClubLogoFragment.class.getName(), createBundle(ClubLogoFragment.ARG_LOGO, mClubLogo)));

        attachFragment(mFragments.get(mCurrentStep));
    }

    private void attachFragment(@NonNull Fragment fragment) {
        // commitNow applies the replace synchronously, so the new step's fragment has replaced the
        // previous one before this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.comic_club_container, fragment).commitNow();
    }

    @Override
    public String getPageName() {
        return "4hycjst";
    }

    @Override
    public void onNameBack() {
        // The name fragment's back action closes the screen only while step 0 is showing.
        if (mCurrentStep == 0)
            onBackPressed();
    }

    @Override
    public void onDescBack() {
    }

    @Override
    public void onLogoBack() {
    }

    @Override
    public void onCreateClub(String clubName) {
        // Stores the name first, because createComicClub reads mClubName rather than taking a
        // parameter.
        this.mClubName = clubName;
        createComicClub();
    }

    @Override
    public void onUpdateDesc(String clubDesc) {
        // Stored before the request, so a recreation while the request is running still keeps the
        // entered description.
        this.mClubDesc = clubDesc;
        updateClubDesc(clubDesc);
    }

    @Override
    public void onUpdateLogo(String clubLogo) {
        this.mClubLogo = clubLogo;
        updateClubLogo(clubLogo);
    }

    /** 切换到下一步 */
    private void changeByStep(int step) {
        // No bounds check is made; step must be 0 to 2, the size of mFragments.
        mCurrentStep = step;
        attachFragment(mFragments.get(mCurrentStep));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the reads in onCreate, which restore the step and all three values.
        outState.putInt(SAVESTATE_CURRENT_STEP, mCurrentStep);
        outState.putString(SAVESTATE_CURRENT_CLUBNAME, mClubName);
        outState.putString(SAVESTATE_CURRENT_CLUBDESC, mClubDesc);
        outState.putString(SAVESTATE_CURRENT_CLUBLOGO, mClubLogo);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads only the step; the three values were already restored in onCreate.
        if (savedInstanceState != null)
            mCurrentStep = savedInstanceState.getInt(SAVESTATE_CURRENT_STEP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The back key does nothing on steps 1 and 2, so only step 0 lets it close the activity.
        if (mCurrentStep != 0) {
            return;
        }
        super.onBackPressed();
    }

    private void updateClubDesc(String clubDesc) {
        // Edits the club whose id createComicClub stored, sending a fixed logo path, the current
        // name and the new description. Success records an analytics event and shows step 2;
        // failure logs and toasts, and the screen stays on step 1.
        RepositoryProvider.providerClub()
                .editComicClub(SettingsManagement.getComicClubId(), "app/users/avatars/club/img.png", mClubName, clubDesc)
                .compose(bindLoadingAndLife(null, true))
                .subscribe(new Consumer<ClubInfo>() {
                    @Override
                    public void accept(ClubInfo clubInfo) throws Exception {
                        AnalyticsUtil.trackEvent("jy323");
                        changeByStep(2);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void updateClubLogo(String clubLogo) {
        // Sends the new logo with the stored name and description; success records an event and
        // closes the activity, and failure leaves step 2 showing.
        RepositoryProvider.providerClub()
                .editComicClub(SettingsManagement.getComicClubId(), clubLogo, mClubName, mClubDesc)
                .compose(bindLoadingAndLife(null, true))
                .subscribe(clubInfo -> {
                    AnalyticsUtil.trackEvent("jy324");
                    finish();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    private void createComicClub () {
        // Creates the club from the name alone, with empty strings for the other two arguments. On
        // success it stores the id and charges coins before moving to step 1.
        RepositoryProvider.providerClub()
                .createComicClub("", mClubName, "")
                .compose(bindLoadingAndLife(null, true))
                .subscribe(clubInfo -> {
                    AnalyticsUtil.trackEvent("jy322");
                    updateLocalSettings(clubInfo);
                    ToastUtils.show(R.string.toast_create_successed);
                    changeByStep(1);
                }, e -> {
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    LogUtils.e(e);
                });
    }

    /**
     * Stores the new club id as a string, then charges the creation cost: the user's
     * "create_club_coins" setting if non-empty, otherwise DEFAULT_COINS. For example, a setting of
     * "50" gives payCoins(50), and an empty setting gives payCoins(100).
     */
    private void updateLocalSettings(ClubInfo clubInfo) {
        SettingsManagement.setComicClubId(String.valueOf(clubInfo.id));
        Wallet.get().payCoins(
                !TPUtil.isStrEmpty(SettingsManagement.user().getString("create_club_coins"))
                        ? TypeParseUtil.parseInt(SettingsManagement.user().getString("create_club_coins"))
                        : TypeParseUtil.parseInt(DEFAULT_COINS)
        );
    }
}
