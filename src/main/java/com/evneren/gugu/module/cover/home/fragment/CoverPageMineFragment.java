/*
 * Shows a four-column grid whose header rows are the user's own cover templates and bought
 * templates, and whose body rows are local photos followed by one footer button. refreshData
 * fetches both template lists together and rebuilds the headers, then starts a local image scan
 * whose result arrives through onImagesLoaded. CoverHomeEvent messages from EventBus rebuild one
 * header section at a time, or mark the photo list for reload on the next resume or unhide. The
 * first load is lazy: it waits until the page is visible to the user and its view exists, and
 * resetLoadState can undo it while the page is hidden. Photos and the footer are only loaded when
 * CoverOpenConfig.isFromPencil() is false.
 */
package com.evneren.gugu.module.cover.home.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.FrescoUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.cover.CoverHomepageData;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.CoverOpenConfig;
import com.evneren.gugu.module.cover.home.event.CoverHomeEvent;
import com.evneren.gugu.module.cover.home.holder.BoughtTemplateHolder;
import com.evneren.gugu.module.cover.home.holder.MyTemplateHolder;
import com.evneren.gugu.modules.conference.imagepicker.ImageDataSource;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageFolder;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 封面-我的封面模板页面
 */
public class CoverPageMineFragment extends BaseFragment implements ImageDataSource.OnImagesLoadedListener {
    /**
     * Both spacing values also feed caculateImgSize, so a photo cell's height follows the column
     * width the item decoration leaves; changing one without the other makes cells non-square.
     */
    private static final int HORIZONTAL_SPEC_DP = ScreenUtil.dpToPx(13);
    private static final int LEFT_AND_RIGHT_MARGING = ScreenUtil.dpToPx(12);
    /**
     * Column count for the grid layout manager and the divisor in caculateImgSize.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * Request code that onRequestPermissionsResult matches before it starts the image scan.
     */
    private static final int REQUEST_PERMISSION_STORAGE = 1;
    private HeadFootRecyclerAdapter mAdapter;
    private ChuManRefreshLayout refreshLayout;
    private ComicLoadingWidget mLoadingLayout;
    /**
     * Lets onImagesLoaded apply only the first scan result after a reset; refreshData and
     * refreshPhotoImg set it back to false.
     */
    private boolean hasLoadedPhoto = false;
    //是否需要刷新图片本地列表
    private boolean refreshFlag = false;

    /**
     * Set once the first visible-to-user load has run; onViewCreated uses it to reload at once
     * when the view is rebuilt after that load.
     */
    private boolean hasLazyLoadedData = false;

    /**
     * Tells resetLoadState whether the adapter holds anything to clear; set in refreshData and
     * cleared in onDestroyView.
     */
    private boolean hasDataLoaded = false;

    /**
     * The arguments bundle is empty; nothing is read back from it here.
     */
    public static CoverPageMineFragment newInstance() {
        CoverPageMineFragment fragment = new CoverPageMineFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cover_page_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with the unregister in onDestroyView, so events only arrive while
        // the view and adapter exist.
        EventBus.getDefault().register(this);
        RecyclerView mRecyclerView = view.findViewById(R.id.rv_cover_list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
        mRecyclerView.setFocusableInTouchMode(false);
        mAdapter = new HeadFootRecyclerAdapter(mRecyclerView);
        // The adapter picks a register by the item's data class: CoverHomepageData for header
        // sections, ImageItem for photos, PlaceHolderData for the footer.
        mAdapter.addRegister(new MinePageRegister());
        mAdapter.addRegister(new PhotoImageRegister());
        mAdapter.addRegister(new PhotoFootRegister());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(LEFT_AND_RIGHT_MARGING, ScreenUtil.dpToPx(15), LEFT_AND_RIGHT_MARGING, 0, HORIZONTAL_SPEC_DP, ScreenUtil.dpToPx(13)));
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        mLoadingLayout.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                refreshData(true);
            }
        });
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData(false);
            }
        });
        // On a first creation this is false and loading waits for setUserVisibleHint; after a view
        // is destroyed and rebuilt, data is fetched again right away.
        if (hasLazyLoadedData) {
            refreshData(true);
        }
    }

    /**
     * Rebuilds every header section from two network calls and restarts the local photo scan;
     * isShowLoading shows the full-page loading widget, which is used for the first load and retry
     * but not for pull-to-refresh.
     */
    private void refreshData(final boolean isShowLoading) {
        hasLoadedPhoto = false;
        // zip emits only after both requests succeed; if either fails the error consumer runs and
        // neither list is shown. The list sizes requested are four own templates and six bought
        // ones, each from page 1.
        Observable
                .zip(
                        RepositoryProvider.providerCoverMenu().getMyCoverList(CoverOpenConfig.getInstance().getType(),
                                1, 4),
                        RepositoryProvider.providerCoverMenu().getBoughtCoverList(CoverOpenConfig.getInstance().getType
                                (), 1, 6),
                        new BiFunction<List<CoverTemplate>, List<CoverTemplate>, List<CoverHomepageData>>() {
                            @Override
                            public List<CoverHomepageData> apply(List<CoverTemplate> coverTemplates, List<CoverTemplate>
                                    coverTemplates2) {
                                // Heads are added with the flag-100 section first and flag 101
                                // second. The single-section refreshes below look for flag 100
                                // only at index 0 and flag 101 right after it.
                                List<CoverHomepageData> coverHomepageDataList = new ArrayList<>();
                                // An empty or null list produces no section, so the header list
                                // can hold zero, one or two sections.
                                if (coverTemplates != null && coverTemplates.size() > 0) {
                                    CoverHomepageData coverHomepageData = new CoverHomepageData();
                                    coverHomepageData.covers = coverTemplates;
                                    coverHomepageData.type = CoverOpenConfig.getInstance().getType();
                                    coverHomepageData.flag = 100;
                                    coverHomepageDataList.add(coverHomepageData);
                                }
                                if (coverTemplates2 != null && coverTemplates2.size() > 0) {
                                    CoverHomepageData coverHomepageData = new CoverHomepageData();
                                    coverHomepageData.covers = coverTemplates2;
                                    coverHomepageData.type = CoverOpenConfig.getInstance().getType();
                                    coverHomepageData.flag = 101;
                                    coverHomepageDataList.add(coverHomepageData);
                                }
                                return coverHomepageDataList;
                            }
                        })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // doOnSubscribe runs when subscribe is called here, so the loading widget
                        // is shown before the requests start.
                        if (isShowLoading) {
                            mLoadingLayout.setVisibility(View.VISIBLE);
                            mLoadingLayout.setComicLoading(0, 0, 0);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(CoverPageMineFragment.this.<List<CoverHomepageData>>bindToLifecycle())
                .subscribe(new Consumer<List<CoverHomepageData>>() {
                    @Override
                    public void accept(List<CoverHomepageData> coverHomepageDataList) throws Exception {
                        // Old sections are cleared only when new results arrive, so a failed
                        // reload keeps the previous headers visible.
                        mAdapter.clearHead();
                        mLoadingLayout.setVisibility(View.GONE);
                        for (CoverHomepageData coverHomepageData : coverHomepageDataList) {
                            mAdapter.addHead(coverHomepageData);
                        }
                        mAdapter.notifyDataSetChanged();
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefreshing();
                        }
                        // Runs after the heads are replaced, because checkIsEmpty decides from the
                        // header list size.
                        checkIsEmpty();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        mLoadingLayout.setComicLoading(4, 0, 0);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.finishRefreshing();
                        }
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        LogUtils.e(e);
                    }
                });
        // The photo scan does not wait for the template requests; both run side by side.
        refreshPhotoImg();
        // Set as soon as loading starts, before either result arrives.
        hasDataLoaded = true;
    }

    /**
     * Reloads only the own-template section, for example after a delete in MyTemplateHolder or an
     * event of type 100 or 104, leaving the bought section alone.
     */
    private void refreshMyTemplet() {
        RepositoryProvider.providerCoverMenu().getMyCoverList(CoverOpenConfig.getInstance().getType(), 1, 4)
                .compose(this.<List<CoverTemplate>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CoverTemplate>>() {
                    @Override
                    public void accept(List<CoverTemplate> coverTemplates) throws Exception {
                        // The old section is dropped only when the first head is a flag-100
                        // section; if the user had no templates before, nothing is removed and the
                        // new section is inserted in front.
                        if (mAdapter.getHeadList().size() > 0 && mAdapter.getHeadList().get(0) instanceof
                                CoverHomepageData && ((CoverHomepageData) mAdapter.getHeadList().get(0)).flag == 100) {
                            mAdapter.removeHead(mAdapter.getDataByPosition(0));
                        }
                        if (coverTemplates != null && coverTemplates.size() > 0) {
                            CoverHomepageData coverHomepageData = new CoverHomepageData();
                            coverHomepageData.covers = coverTemplates;
                            coverHomepageData.type = CoverOpenConfig.getInstance().getType();
                            coverHomepageData.flag = 100;
                            // Index 0 keeps own templates above bought ones; if the new list is
                            // empty, the section simply disappears.
                            mAdapter.addHead(0, coverHomepageData);
                        }
                        mAdapter.notifyDataSetChanged();
                        checkIsEmpty();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        LogUtils.e(e);
                    }
                });
    }

    /**
     * Reloads only the bought-template section, triggered by an event of type 101.
     */
    private void refreshBoughtTemplet() {
        RepositoryProvider.providerCoverMenu().getBoughtCoverList(CoverOpenConfig.getInstance().getType(), 1, 6)
                .compose(this.<List<CoverTemplate>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CoverTemplate>>() {
                    @Override
                    public void accept(List<CoverTemplate> coverTemplates) throws Exception {
                        // The old bought section is removed only when it sits right after the
                        // my-template section (or first, if there is none) with flag 101.
                        int index = mAdapter.getHeadList().size() > 0 && mAdapter.getHeadList().get(0) instanceof
                                CoverHomepageData && ((CoverHomepageData) mAdapter.getHeadList().get(0)).flag == 100 ? 1 : 0;
                        // Example: heads [100, 101] give index 1, so the old bought section at 1
                        // is removed; heads [101] give index 0, and the section at 0 is removed.
                        if (mAdapter.getHeadList().size() > index && mAdapter.getHeadList().get(index) instanceof
                                CoverHomepageData && ((CoverHomepageData) mAdapter.getHeadList().get(index)).flag == 101) {
                            mAdapter.removeHead(mAdapter.getDataByPosition(index));
                        }
                        if (coverTemplates != null && coverTemplates.size() > 0) {
                            CoverHomepageData coverHomepageData = new CoverHomepageData();
                            coverHomepageData.covers = coverTemplates;
                            coverHomepageData.type = CoverOpenConfig.getInstance().getType();
                            coverHomepageData.flag = 101;
                            // Inserting at the same index puts the new bought section back where
                            // the old one was, after any own-template section.
                            mAdapter.addHead(index, coverHomepageData);
                        }
                        mAdapter.notifyDataSetChanged();
                        checkIsEmpty();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        LogUtils.e(e);
                    }
                });
    }

    //判断是否完全没有数据 即「我的」tab下没有任何作品，则展示自定义空布局
    private void checkIsEmpty() {
        // The custom empty layout is shown only in the isFromPencil case, where no photos are
        // loaded; otherwise the photo rows keep the page from looking empty.
        if (CoverOpenConfig.getInstance().isFromPencil() && mAdapter.getHeadList().size() == 0) {
            mAdapter.setEmpty(2, 0, 0);
        } else {
            mAdapter.cancelEmpty();
        }
    }

    /**
     * Both subscriber methods take CoverHomeEvent, so EventBus delivers every such event to each
     * of them; each method ignores the types the other handles.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCoverHomeEvent(CoverHomeEvent coverHomeEvent) {
        if (coverHomeEvent.eventType == 100
                || coverHomeEvent.eventType == 104) {
            refreshMyTemplet();
        } else if (coverHomeEvent.eventType == 101) {
            refreshBoughtTemplet();
        } else if (coverHomeEvent.eventType == 102) {
            //置标志位，页面再次显示时刷新本地照片列表
            refreshFlag = true;
        }
    }

    /**
     * Type 103 reloads the whole page, with the loading widget, but only while the page is
     * visible; a hidden page is not reloaded by this event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeShowType(CoverHomeEvent event) {
        if (event.eventType == 103) {
            if (isVisible) {
                refreshData(true);
            }
        }
    }

    //计算imageview 宽度
    private int caculateImgSize() {
        // Example: with a 1080 px screen, 36 px margins and 39 px spacing, (1080 - 72 - 117) / 4 =
        // 891 / 4 = 222 px, the remainder being dropped by integer division.
        return (ScreenUtil.getWidthPixels() - LEFT_AND_RIGHT_MARGING * 2 - HORIZONTAL_SPEC_DP * 3) / SPAN_COUNT;
    }

    /**
     * Turns a header section into one of two layouts chosen by its flag, and uses the layout id as
     * the view type.
     */
    private class MinePageRegister extends AbsRecyclerRegister<CoverHomepageData> {
        MinePageRegister() {
            super(R.layout.v_my_cover, R.layout.v_my_bought_cover);
        }

        @Override
        public Class<? extends CoverHomepageData> getDataClass() {
            return CoverHomepageData.class;
        }

        @Override
        public int getLayoutRes(CoverHomepageData data) {
            switch (data.flag) {
                case 100:
                    return R.layout.v_my_cover;
                case 101:
                    return R.layout.v_my_bought_cover;
                default:
                    // Any other flag gets layout 0, and onCreateHolder then falls back to the base
                    // holder.
                    return 0;
            }
        }

        @Override
        public BaseRecyclerHolder<CoverHomepageData> onCreateHolder(View itemView, int viewType) {
            switch (viewType) {
                case R.layout.v_my_cover:
                    return new MyTemplateHolder(itemView, viewType, new MyTemplateHolder.TempletActionListener() {
                        @Override
                        public void onDeleteItem() {
                            // A delete inside the own-template section reloads only that section.
                            refreshMyTemplet();
                        }
                    });
                case R.layout.v_my_bought_cover:
                    return new BoughtTemplateHolder(itemView, viewType);
                default:
                    return super.onCreateHolder(itemView, viewType);
            }
        }
    }

    /**
     * One layout for every ImageItem, including the placeholder with id -1, which PhotoHolder
     * treats separately.
     */
    private class PhotoImageRegister extends AbsRecyclerRegister<ImageItem> {

        PhotoImageRegister() {
            super(R.layout.item_cover_photo);
        }

        @Override
        public Class<? extends ImageItem> getDataClass() {
            return ImageItem.class;
        }

        @Override
        public int getLayoutRes(ImageItem data) {
            return R.layout.item_cover_photo;
        }

        @Override
        public BaseRecyclerHolder<ImageItem> onCreateHolder(View itemView, int viewType) {
            return new PhotoHolder(itemView, viewType);
        }
    }

    private class PhotoHolder extends BaseRecyclerHolder<ImageItem> {

        PhotoHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // Width fills the grid column and height is caculateImgSize, so each cell is about
            // square.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    caculateImgSize());
            itemView.setLayoutParams(layoutParams);
        }

        @Override
        public void setData(final ImageItem data) {
            super.setData(data);
            int imgSize = caculateImgSize();
            View photoEntranceView = itemView.findViewById(R.id.ll_photo_entrance);
            // Id -1 marks the placeholder that onImagesLoaded puts first in the list; it shows the
            // entrance view and opens the image chooser instead of a thumbnail.
            if (data.id == -1) {
                photoEntranceView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fast repeated tap returns before tracking or opening the chooser.
                        if (TPUtil.isFastClick()) {
                            return;
                        }
                        AnalyticsUtil.trackEvent("xqb162");
                        ImageOperateHelper.openChoose(new ContextProxy(getActivity()), 1);
                    }
                });
            } else {
                photoEntranceView.setVisibility(View.GONE);
                SimpleDraweeView iconDraweeView = itemView.findViewById(R.id.iv_thumb);
                // The thumbnail is decoded at the cell size instead of full resolution, which
                // keeps up to 100 photos cheap to show.
                FrescoUtils.loadAndResize(iconDraweeView, Uri.fromFile(new File(data.path)), imgSize, imgSize);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("xqb161");
                        // The crop size passed to openCrop depends on the configured type: type 2
                        // uses one pair of dimensions, every other type the second pair.
                        if (CoverOpenConfig.getInstance().getType() == 2) {
                            //进行图片剪裁
                            ImageOperateHelper.openCrop(new ContextProxy(getActivity()), new File(data.path),
                                    716, 1036);
                        } else {
                            //进行图片剪裁
                            ImageOperateHelper.openCrop(new ContextProxy(getActivity()), new File(data.path),
                                    640, 400);
                        }
                    }
                });
            }
        }
    }


    /**
     * Footer row with a button that opens the same image chooser as the placeholder cell.
     */
    private class PhotoFootRegister extends AbsRecyclerRegister<PlaceHolderData> {
        PhotoFootRegister() {
            super(R.layout.v_my_cover_footer);
        }

        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }

        @Override
        public int getLayoutRes(PlaceHolderData data) {
            return R.layout.v_my_cover_footer;
        }

        @Override
        public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View itemView, int viewType) {
            // The click listener is set once when the holder is created, because the footer holds
            // no data that changes between binds.
            itemView.findViewById(R.id.btn_my_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageOperateHelper.openChoose(new ContextProxy(getActivity()), 1);
                }
            });
            return super.onCreateHolder(itemView, viewType);
        }
    }

    //调用本地线程获取图片列表
    private void refreshPhotoImg() {
        // In the isFromPencil case no scan starts, so body rows stay empty and checkIsEmpty can
        // show the custom empty layout.
        if (!CoverOpenConfig.getInstance().isFromPencil()) {
            hasLoadedPhoto = false;
            if (getActivity() != null) {
                // Without the storage permission the scan waits for the permission dialog;
                // onRequestPermissionsResult starts it if access is granted.
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new ImageDataSource(getActivity(), null, this);
                } else {
                    requestPermissions(new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_STORAGE && getActivity() != null) {
            // Only one permission is requested, so only the first result is checked; a denial
            // shows a toast and leaves the photo rows as they were.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new ImageDataSource(getActivity(), null, this);
            } else {
                ToastUtils.show("权限被禁止，无法选择本地图片");
            }
        }
    }

    /**
     * 使用官方图片加载器回调拿到图片列表
     */
    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // A null or empty folder list is ignored, so the current photo rows stay unchanged.
        if (imageFolders != null && imageFolders.size() > 0) {
            // Later callbacks are skipped until a new refresh resets the flag, which keeps the
            // placeholder from being added twice in one load.
            if (!hasLoadedPhoto) {
                //往图片列表前面增加占位数据
                ImageItem placeHolderImage = new ImageItem();
                placeHolderImage.id = -1;
                placeHolderImage.path = "";
                // Only the first folder is shown, with the placeholder inserted at its front.
                imageFolders.get(0).images.add(0, placeHolderImage);

                // The cut counts the placeholder: 250 photos become 251 items and only the first
                // 100 are shown, the placeholder and 99 photos.
                List<ImageItem> imageItems = (imageFolders.get(0).images.size() > 100) ? imageFolders.get(0).images
                        .subList(0, 100) : imageFolders.get(0).images;
                mAdapter.clearData();
                mAdapter.addDataList(imageItems);
                // A single footer is added on the first load; later loads keep the existing one.
                if (mAdapter.getFootList().size() == 0) {
                    mAdapter.addFoot(new PlaceHolderData(0));
                }
                // The photo count and footer may both change, so the whole list is refreshed.
                mAdapter.notifyDataSetChanged();
                // Set after the list has been filled, so only this first result of the scan is
                // shown.
                hasLoadedPhoto = true;
            }
        }
    }

    /**
     * 检查权限
     *
     * @param permission 权限
     * @return 是否已授权
     */
    private boolean checkPermission(@NonNull String permission) {
        // With no activity attached there is nothing to check against, so this returns false and
        // the caller asks for permission.
        if (getActivity() == null) {
            return false;
        }
        return ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasDataLoaded = false;
        // Pairs with the register in onViewCreated; hasDataLoaded is reset here so resetLoadState
        // does not clear an adapter whose view is gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads photos on resume once an event of type 102 has set the flag.
        if (refreshFlag) {
            refreshPhotoImg();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Same reload as onResume, for the case where the page is shown again by a show/hide
        // change and not by a resume.
        if (!hidden) {
            if (refreshFlag) {
                refreshPhotoImg();
            }
        }
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first time the page becomes visible, data loads only once the view is ready; later
        // visibility changes do nothing until resetLoadState clears hasLazyLoadedData.
        if (isVisibleToUser && !hasLazyLoadedData) {
            if (isViewInitiated) {
                refreshData(true);
                hasLazyLoadedData = true;
            } else {
                // If the view is not ready yet, this method calls itself again after 300 ms on the
                // main thread, and keeps retrying until the view exists or the lifecycle ends the
                // timer.
                Observable.timer(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .compose(this.<Long>bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> setUserVisibleHint(isVisibleToUser));
            }
        }
    }

    /**
     * 清理数据
     */
    public void resetLoadState() {
        // Only a page that is not visible is reset, so the next time it is shown
        // setUserVisibleHint loads it again from scratch.
        if (!isVisible) {
            hasLazyLoadedData = false;
            // The adapter is cleared only if a load has started since the last reset; heads,
            // photos and footer are all removed.
            if (hasDataLoaded) {
                mAdapter.clearHead();
                mAdapter.clearData();
                mAdapter.clearFoot();
                mAdapter.notifyDataSetChanged();
                hasDataLoaded = false;
            }
        }
    }
}
