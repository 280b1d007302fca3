/*
 * Shows a cover-picking screen and hands the chosen image address back to its caller as the
 * "extra_img" result extra. The screen is a pager with a fixed "mine" page followed by one goods
 * page per tag fetched from the cover-menu repository. Callers launch it through openForResult,
 * which stores type, pencil flag and url in the CoverOpenConfig singleton before starting it with
 * REQUEST_CODE. The caller's own onActivityResult then passes its arguments to
 * onHandleChoiceCover. An image can come from the cover editor, from MyCoverActivity, or from a
 * pick, crop and upload flow; each path sets the result and finishes.
 */
package com.evneren.gugu.module.cover.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.cover.CoverHomepageTag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.editor.CoverEditorActivity;
import com.evneren.gugu.module.cover.home.event.CoverHomeEvent;
import com.evneren.gugu.module.cover.home.fragment.CoverGoodsPageFragment;
import com.evneren.gugu.module.cover.home.fragment.CoverPageMineFragment;
import com.evneren.gugu.module.cover.home.view.CoverTabView;
import com.evneren.gugu.module.cover.home.view.CoverTypeTabView;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.FileUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CoverHomeActivity extends BaseActivity {

    /**
     * Shared by openForResult and onHandleChoiceCover, so the handler only reacts to results
     * started by this class.
     */
    private static final int REQUEST_CODE = 999;

    private BackTitleBar titleBar;
    private CoverTypeTabView vCoverTab;
    private MPagerSlidingTabStrip mPagerIndicator;
    private ViewPager mPagerCoverHome;
    private SimpleDraweeView sdvPromotionImg;

    /**
     * These two lists stay index-aligned: the tab view at index i labels the fragment at index i,
     * and the pager adapter reads both by position.
     */
    private List<CoverTabView> mCoverTabViews = new ArrayList<>();
    private List<Fragment> fragmentList = new ArrayList<>();

    public static void openForResult(ContextProxy proxy, int type, String url) {
        openForResult(proxy, type, url, false);
    }

    /**
     * Reopens on the last type saved under "cover_home_index" (default 1) and sets the pencil
     * flag, which shows the type tabs instead of the title.
     */
    public static void openFromPencil(ContextProxy proxy) {
        openForResult(proxy, SettingsManagement.user().getInt("cover_home_index", 1), null, true);
    }

    public static void openForResult(ContextProxy proxy, int type, String url, boolean isFrom) {
        Intent intent = new Intent(proxy.getContext(), CoverHomeActivity.class);
        // Launch settings are kept in a singleton rather than in intent extras, so a later launch
        // overwrites them and the opened screen reads them back from CoverOpenConfig.
        CoverOpenConfig.getInstance().config(type, isFrom, url);
        proxy.startActivityForResult(intent, REQUEST_CODE);
    }

    private int diamondCount;
    private int coinCount;


    /**
     * The picker's global flags as they were before this screen changed them, kept so that
     * onDestroy can put them back.
     */
    private boolean defaultIsShowFmpz;
    private boolean defaultIsShowCamera;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AnalyticsUtil.trackEvent("xqb140");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_home);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        // initCameraState runs first. initView must run before initTagData because the data
        // callback uses the promotion image, pager and indicator fields that initView assigns.
        initCameraState();
        initView();
        initTagData();
    }

    private void initCameraState() {
        defaultIsShowFmpz = ImagePicker.getInstance().isShowFmpz();
        defaultIsShowCamera = ImagePicker.getInstance().isShowCamera();
        // While this screen is open, the shared picker shows the camera option and hides the other
        // option.
        ImagePicker.getInstance().setShowFmpz(false);
        ImagePicker.getInstance().setShowCamera(true);
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        vCoverTab = findViewById(R.id.v_cover_type_tab);
        // On a type change the page updates the shared type, posts event code 103 and resets every
        // page's load state so the pages reload for that type. It also saves the choice so the
        // next pencil launch reopens on it.
        vCoverTab.setOnTabSelectedLinstener(item -> {
            CoverOpenConfig.getInstance().setType(item);
            EventBus.getDefault().post(new CoverHomeEvent(103));
            resetFragmentsState();
            SettingsManagement.user().put("cover_home_index", item);
        });
        // The saved value is one higher than the position passed here, so the default of 1 selects
        // position 0.
        vCoverTab.onSelectTab(SettingsManagement.user().getInt("cover_home_index", 1) - 1);

        // The type tabs are shown only when the screen was opened from the pencil; otherwise the
        // title text shows. INVISIBLE keeps the hidden view's layout space.
        if (CoverOpenConfig.getInstance().isFromPencil()) {
            // 是否是从铅笔打开
            titleBar.getTitleTextView().setVisibility(View.INVISIBLE);
            vCoverTab.setVisibility(View.VISIBLE);
        } else {
            titleBar.getTitleTextView().setVisibility(View.VISIBLE);
            vCoverTab.setVisibility(View.INVISIBLE);
        }

        mPagerIndicator = findViewById(R.id.tabStrip);
        mPagerIndicator.setOnItemSelectedListener((prePos, currentPos) -> {
            // A previous position of -1 means nothing was selected before, so there is no tab to
            // deselect.
            if (prePos != -1) {
                mCoverTabViews.get(prePos).setState(false);
            }
            mCoverTabViews.get(currentPos).setState(true);
        });
        mPagerCoverHome = findViewById(R.id.pager_cover_home);
        // The same title bar view is looked up again as an ImageActionTitleBar so the shop button
        // can be added to it.
        ImageActionTitleBar imageActionTitleBar = findViewById(R.id.title_bar);
        imageActionTitleBar.addImageButton(R.drawable.icon_cover_shop_40, v -> {
            AnalyticsUtil.trackEvent("xqb142");
            if (TPUtil.isFastClick()) return;
            // Users who are not logged in are sent to the welcome screen instead of the shop.
            if (!SettingsManagement.isLogin()) {
                WelcomeActivity.openWelcome(this, false);
                return;
            }

            String url = Config.getShopUrl();
            // With no shop url configured, a toast is shown instead of opening a web page.
            if (!TextUtils.isEmpty(url)) {
                GuguWebActivity.open(new ContextProxy(v.getContext()), url);
            } else {
                ToastUtils.show(getString(R.string.cover_home_can_not_get_url));
            }
        });

        sdvPromotionImg = findViewById(R.id.sdv_promotion_img);
    }

    /**
     * Each page is reset through its concrete type; fragments of any other type are skipped.
     */
    private void resetFragmentsState() {
        for (Fragment
                fragment : fragmentList) {
            if (fragment instanceof CoverPageMineFragment) {
                ((CoverPageMineFragment) fragment).resetLoadState();
            } else if (fragment instanceof CoverGoodsPageFragment) {
                ((CoverGoodsPageFragment) fragment).resetLoadState();
            }
        }
    }

    /**
     * The "mine" page is added first, so it is always at index 0 and the tag pages follow it.
     */
    private void initDefaultTab() {
        mCoverTabViews.add(CoverTabView.create(this, ResourcesUtils.getString(R.string.cover_home_tab_mine), R.drawable.icon_cover_hp_60));
        fragmentList.add(CoverPageMineFragment.newInstance());
    }

    private void initTagData() {
        initDefaultTab();
        // The subscription is tied to the activity lifecycle, and results are observed on the main
        // thread because the callback touches views.
        RepositoryProvider.providerCoverMenu()
                .getCoverTagList()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(coverHomepageTagList -> {
                    // 优惠信息
                    if (!TextUtils.isEmpty(coverHomepageTagList.discountImgUrl)) {
                        sdvPromotionImg.setVisibility(View.VISIBLE);
                        // The promotion image url is adjusted for the screen width and a 75dp
                        // height before it is loaded.
                        sdvPromotionImg.setImageURI(QiniuUtil.fixQiniuServerUrl(coverHomepageTagList.discountImgUrl, DisplayUtils.getWidthPixels(), DisplayUtils.dp2px(75)));
                    } else {
                        sdvPromotionImg.setVisibility(View.GONE);
                    }

                    for (CoverHomepageTag coverHomepageTag : coverHomepageTagList.list) {
                        mCoverTabViews.add(CoverTabView.create(this, coverHomepageTag.name, coverHomepageTag.imgUrl));
                        // The tag id arrives as a string and is parsed to an int for the goods
                        // page.
                        fragmentList.add(CoverGoodsPageFragment.newInstance(TypeParseUtil.parseInt(coverHomepageTag.id)));
                    }

                    initPagerWithTag();
                }, throwable -> {
                    // If the fetch fails, the pager is still built, with only the "mine" page.
                    LogUtils.e(throwable);
                    initPagerWithTag();
                });
    }

    private void initPagerWithTag() {
        // The adapter is created only after the fetch completes, whether it succeeded or failed,
        // so the lists are complete before the pager reads them.
        mPagerCoverHome.setAdapter(new CoverHomePagerAdapter(getSupportFragmentManager(), fragmentList, mCoverTabViews));
        mPagerIndicator.setViewPager(mPagerCoverHome);

        // When at least one tag page exists, the screen opens on the first tag page (index 1);
        // with only "mine", it stays on index 0.
        if (mCoverTabViews.size() > 1) {
            mPagerCoverHome.setCurrentItem(1);
        }
    }

    /**
     * Supplies the fragments to the pager and, by the same position, the custom tab views to the
     * tab strip.
     */
    private class CoverHomePagerAdapter extends FragmentPagerAdapter implements MPagerSlidingTabStrip.CustomTabProvider {
        private List<Fragment> fragmentList;
        private List<CoverTabView> tabViews;

        CoverHomePagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<CoverTabView> tabViews) {
            super(fm);
            this.fragmentList = fragmentList;
            this.tabViews = tabViews;
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public View getCustomTabView(int position) {
            return tabViews.get(position);
        }
    }

    public int getDiamondCount() {
        return diamondCount;
    }

    public void setDiamondCount(int diamondCount) {
        this.diamondCount = diamondCount;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    /** Receives the image address of the cover chosen on this screen. */
    public static abstract class ChoiceCoverCallback implements OnResultCallback<String> {
        public abstract void onChoiceCover(String img);

        @Override
        public void onResult(String img) {
            onChoiceCover(img);
        }
    }

    /**
     * Returns true and calls the callback only when the request code is this class's, the result
     * is OK, data is present and "extra_img" is non-empty. A null callback returns false at once.
     */
    public static boolean onHandleChoiceCover(int requestCode, int resultCode, Intent data, OnResultCallback<String> callback) {
        if (callback == null) return false;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            String url = data.getStringExtra("extra_img");
            if (!TextUtils.isEmpty(url)) {
                callback.onResult(url);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each handler below checks the request code itself, so all of them are called in turn and
        // only the one whose code matches acts.
        super.onActivityResult(requestCode, resultCode, data);
        // 从页面编辑界面返回
        CoverEditorActivity.onHandleCreateCover(requestCode, resultCode, data, result -> {
            Intent intent = new Intent();
            intent.putExtra("extra_img", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        // 相册本地拍照后裁剪
        ImageOperateHelper.handleChooseOnResult(requestCode, resultCode, data, result -> {
            // Type 2 crops to 716 by 1036; every other type crops to 640 by 400.
            if (CoverOpenConfig.getInstance().getType() == 2) {
                // Only the first picked image is cropped.
                ImageOperateHelper.openCrop(getContextProxy(), result.get(0), 716, 1036);
            } else {
                ImageOperateHelper.openCrop(getContextProxy(), result.get(0), 640, 400);
            }
        });
        //我的封面返回
        MyCoverActivity.onHandleChoiceCover(requestCode, resultCode, data, result -> {
            Intent intent = new Intent();
            intent.putExtra("extra_img", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });

        ImageOperateHelper.handleCropOnResult(requestCode, resultCode, data, file -> {
            // The cropped file is renamed into the server directory under a randomly numbered
            // name, and that name determines the upload path.
            File newImage = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.newCoverTemplateImageFileName(SecureUtil.getRandomInt()));
            FileUtils.rename(file, newImage);
            UploadConfig config = UploadConfig.fromGlobalSettings();
            // The loading dialog is shown before the upload and dismissed in both the success
            // branch and the error branch.
            showLoadingDialog();
            ImageUploadManager.upload(QiniuUtil.newQiniuCoverTemplateImagePath(newImage.getName()), newImage, config)
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        dismissLoadingDialog();
                        Intent intent = new Intent();
                        // The first element of the upload result is returned to the caller as the
                        // image address.
                        intent.putExtra("extra_img", pair.first);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }, throwable -> {
                        // On failure the screen stays open and shows the error as a toast, so the
                        // user can try again.
                        dismissLoadingDialog();
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        LogUtils.e(throwable);
                    });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the picker flags saved in initCameraState.
        ImagePicker.getInstance().setShowFmpz(defaultIsShowFmpz);
        ImagePicker.getInstance().setShowCamera(defaultIsShowCamera);
    }
}
