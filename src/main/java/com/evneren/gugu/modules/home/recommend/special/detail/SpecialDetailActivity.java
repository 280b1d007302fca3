/*
 * Shows one special, loaded by the id passed in the Intent, as a header image, a tiled background
 * and a list of works. onCreate checks the id, builds a multi-type adapter with header, work and
 * empty/loading items, and calls loadData. loadData switches the empty item between loading, error
 * and the loaded content. While the list scrolls, updateHeaderBars turns the first item's scroll
 * position into a 0 to 1 progress that fades in the title bar and status bar.
 */
package com.evneren.gugu.modules.home.recommend.special.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.section.SpecialInfo;
import com.evneren.gugu.data.model.home.section.SpecialWork;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class SpecialDetailActivity extends BaseActivity {

    /**
     * Intent extra holding the special id; open writes it and onCreate reads it.
     */
    public static final String KEY_SPECIAL_ID = "key_special_id";

    private TitleBar titleBar;
    private SimpleDraweeView sdvBg;
    private RecyclerView recyclerView;
    private MultipleTypeRecyclerAdapter adapter;

    private String specialId;
    private SpecialWorkAdapterItem specialWorkAdapterItem;

    public static void open(ContextProxy proxy, String id) {
        Intent intent = new Intent(proxy.getContext(), SpecialDetailActivity.class);
        intent.putExtra(KEY_SPECIAL_ID, id);
        proxy.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        StatusBarUtil.appOverlayStatusBar(this, true, false);

        // An empty id or "0" closes the screen at once, and the return keeps the views, adapter
        // and request from being set up.
        specialId = getIntent().getStringExtra(KEY_SPECIAL_ID);
        if (TextUtils.isEmpty(specialId) || "0".equals(specialId)) {
            finish();
            return;
        }

        titleBar = findViewById(R.id.title_bar);
        // The bar starts fully transparent over the header; updateHeaderBarElements raises its
        // alpha as the list scrolls.
        titleBar.setBackgroundAlpha(0);
        sdvBg = findViewById(R.id.sdv_bg);
        recyclerView = findViewById(R.id.recycler_view);
        // Kept in a field so loadData can pass the special's style to it before the works are
        // bound.
        specialWorkAdapterItem = new SpecialWorkAdapterItem();
        adapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new SpecialHeaderAdapterItem())
                .register(specialWorkAdapterItem.itemClick(new OnItemClickListener<SpecialWork>() {
                    @Override
                    public void onItemClick(SpecialWork data, int position) {
                        // Works without a usable id are ignored; movie serials open through
                        // MoviePresenter and every other type opens as a comic.
                        if (TextUtils.isEmpty(data.id) || "0".equals(data.id)) {
                            return;
                        }
                        if (data.type == WorksType.MovieSerials.code) {
                            MoviePresenter.readMovieSerials(new ContextProxy(SpecialDetailActivity.this), data.id);
                        } else {
                            ComicSerialsActivity.read(SpecialDetailActivity.this, data.id);
                        }
                    }
                }))
                .register(new EmptyAdapterItem()
                        .onLoadingAgain(new OnLoadingAgainListener() {
                            @Override
                            public void onLoadingAgain(View view) {
                                loadData();
                            }
                        }));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recomputed on every scroll step so the bars follow the header continuously.
                updateHeaderBars();
            }
        });

        loadData();
    }

    /**
     * Turns the header's scroll state into a progress for updateHeaderBarElements, working in dp.
     * Scrolling the first 10% of the header's height changes nothing; after that progress grows
     * linearly and reaches 1 once the scroll passes 60% of the height. Example: a 300 dp header
     * gives pastTop 30, animStart 120 and headerHeight 270; scrolled 100 dp, scrollDelta is 70,
     * 70+120 is under 270, so progress is 70/150, about 0.47.
     */
    private void updateHeaderBars() {
        float density = getResources().getDisplayMetrics().density;
        View firstChildView = recyclerView.getLayoutManager().findViewByPosition(0);
        // Position 0 is off screen or not laid out, so the header counts as fully scrolled past.
        if (firstChildView == null) {
            updateHeaderBarElements(1D);
        } else {
            double pastTopHeight = firstChildView.getHeight() / density * 0.1D;
            double animStartHeight = firstChildView.getHeight() / density * 0.4D;
            double scrollDelta = Math.abs(firstChildView.getTop()) / density - pastTopHeight;
            double headerHeight = firstChildView.getHeight() / density - pastTopHeight;
            if (scrollDelta > 0) {
                if (scrollDelta + animStartHeight < headerHeight) {
                    updateHeaderBarElements(scrollDelta / (headerHeight - animStartHeight));
                } else {
                    updateHeaderBarElements(1D);
                }
            } else {
                // Still within the first 10%, the bars stay fully transparent.
                updateHeaderBarElements(0);
            }
        }
    }

    private void updateHeaderBarElements(double progress) {
        // Progress from 0 to 1 is scaled to an alpha from 0 to 255; 0.47 gives 119.
        int alphaColor = (int) (255D * progress);
        // The status bar color is chosen by API level, with SDK 23 and above taking color_ffffff,
        // and it gets the same alpha as the title bar.
        UITools.setStatusBarColor(SpecialDetailActivity.this, alphaColor, ResourcesUtils.getColor(Build.VERSION.SDK_INT >= 23 ? R.color.color_ffffff : R.color.color_fc6970));
        titleBar.setBackgroundAlpha(alphaColor);
        titleBar.getTitleTextView().setAlpha((float) progress);
        // Light-theme mode switches on only once progress exceeds 0.95, when the bars are nearly
        // opaque.
        StatusBarUtil.setLightThemeStatusBar(SpecialDetailActivity.this, progress > 0.95f);
    }

    /**
     * Requests the special and fills the adapter; it is called from onCreate and again from the
     * empty item's retry.
     */
    private void loadData() {
        RepositoryProvider.providerSpecial()
                .getSpecialInfo(specialId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The loading placeholder is shown, with a transparent background, as soon
                        // as the request is subscribed.
                        EmptyAdapterItem.showLoading(adapter).setBackgroundColor(R.color.transparent);
                        adapter.notifyDataSetChanged();
                    }
                })
                .subscribe(new Consumer<SpecialInfo>() {
                    @Override
                    public void accept(SpecialInfo specialInfo) {
                        titleBar.setTitle(specialInfo.title);
                        // The background is requested at full-screen dp size and tiled vertically
                        // to the view's size; if the view is not yet measured, its 0 width or
                        // height makes the postprocessor fall back to screen sizes.
                        Uri localUri = QiniuUtil.fixQiniuServerUrl(specialInfo.bgImage, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp());
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(localUri)
                                .setPostprocessor(new TileModeRepeatPostprocessor(localUri, sdvBg.getWidth(), sdvBg.getHeight()))
                                .build();
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(sdvBg.getController())
                                .setImageRequest(request)
                                .build();
                        sdvBg.setController(controller);
                        // Set before notifyDataSetChanged so the rebound work rows use this
                        // special's palette.
                        specialWorkAdapterItem.setStyleType(specialInfo.style);
                        EmptyAdapterItem.hideLoading(adapter);
                        // Headers and contents are cleared before adding so a retry does not
                        // duplicate the special or its works.
                        adapter.getHeaders().clear();
                        adapter.getHeaders().add(specialInfo);
                        adapter.getContents().clear();
                        adapter.getContents().addAll(specialInfo.works);
                        adapter.notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // On failure the error is logged and shown as a toast, and the empty item
                        // switches to its error state, from which a retry reruns loadData.
                        EmptyAdapterItem.showError(adapter).setBackgroundColor(R.color.transparent);
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
