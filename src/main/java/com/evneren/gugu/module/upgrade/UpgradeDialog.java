/*
 * Shows a non-cancelable upgrade prompt that loads upgrade details and lets the user either start
 * a download or back out. onCreateView builds a horizontal, page-snapping carousel of content
 * cards and shows a placeholder and a loading image. onActivityCreated then fetches the info for
 * the configured version, spins the loading image while it waits, fills the shared content list
 * and, when there are two or more cards, starts a three-second auto-advance. The dot indicator
 * follows the carousel both when scrolling stops and when auto-advance picks the next page.
 */
package com.evneren.gugu.module.upgrade;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseDialogFragment;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.SmallDotView;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.upgrade.UpgradeContent;
import com.evneren.gugu.data.model.upgrade.UpgradeInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 版本更新dialog
 */
public class UpgradeDialog extends BaseDialogFragment implements  View.OnClickListener{

    /**
     * The confirm button; its text is replaced with a reward line when the fetched info carries a
     * positive resource value.
     */
    private TextView tvUpgrade;
    private RecyclerView rvUpgrade;
    private SmallDotView sdvPointer;
    /**
     * Placeholder image shown until at least one content card arrives; it stays visible if the
     * list comes back empty or the request fails.
     */
    private ImageView ivEmpty;
    private ImageView ivLoading;

    /**
     * Reused for every reward line, so it is cleared before each build.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    private LinearLayoutManager linearLayoutManager;
    /**
     * Single list shared by the adapter, the holders, the dot indicator and the auto-advance; it
     * is only changed in place and is followed by notifyDataSetChanged.
     */
    private final List<UpgradeContent> upgradeContentList = new ArrayList<>();
    private UpgradeContentAdapter upgradeContentAdapter;

    /**
     * setCancelable(false) means back presses and outside touches do not close the dialog, so only
     * the two buttons in onClick dismiss it.
     */
    public UpgradeDialog() {
        Config.setShowUpdateDialog(false);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        View view = inflater.inflate(R.layout.dialog_upgrade, container, false);
        rvUpgrade = (RecyclerView) view.findViewById(R.id.rv_upgrade);
        sdvPointer = (SmallDotView) view.findViewById(R.id.sdv_pointer);
        tvUpgrade = (TextView) view.findViewById(R.id.tv_ok);
        ivEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        ivLoading = (ImageView) view.findViewById(R.id.iv_loading);

        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        tvUpgrade.setOnClickListener(this);

        rvUpgrade.setVisibility(View.GONE);

        // Horizontal manager whose smoothScrollToPosition uses a slower scroller, so auto-advance
        // glides instead of jumping.
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
                // 调整RecyclerView的滚动速度
                LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel: at densityDpi 480 this is about 0.21 ms, so a
                        // 1080 px page takes roughly 225 ms, four times the scroller's default of
                        // 25f/densityDpi.
                        return 100f / displayMetrics.densityDpi;
                    }
                };
                linearSmoothScroller.setTargetPosition(position);
                startSmoothScroll(linearSmoothScroller);
            }
        };
        rvUpgrade.setLayoutManager(linearLayoutManager);
        upgradeContentAdapter = new UpgradeContentAdapter();
        rvUpgrade.setAdapter(upgradeContentAdapter);
        // Snaps to one card per page, so when scrolling is idle the first visible item is the page
        // being shown.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvUpgrade);

        rvUpgrade.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 在停止滚动的时候设置圆点指示器
                    setControllerState();
                }
            }
        });

        // Starts in the loading state: carousel and dots hidden but still laid out, with the
        // placeholder and loading images visible.
        rvUpgrade.setVisibility(View.INVISIBLE);
        sdvPointer.setVisibility(View.INVISIBLE);
        ivEmpty.setVisibility(View.VISIBLE);
        ivLoading.setVisibility(View.VISIBLE);
        return view;
    }

    private void setControllerState() {
        // NO_POSITION comes back when the carousel has no children yet, for example before the
        // adapter is filled; the indicator is left unchanged then.
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem != RecyclerView.NO_POSITION) {
            setControllerState(firstVisibleItem);
        }
    }

    private void setControllerState(int firstVisibleItem) {
        // Guards against positions outside the adapter, so the dot index always stays below the
        // count given to setCount.
        if (firstVisibleItem >= 0 && firstVisibleItem < upgradeContentAdapter.getItemCount()) {
            sdvPointer.setIndex(firstVisibleItem);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request runs for Config.getUpdateVersion() and is passed through
        // RxUtil.bindToLifecycle with this fragment; it is made here because the views bound in
        // onCreateView must already exist.
        RepositoryProvider.getUpgradeRepository()
                .getUpgradeInfo(Config.getUpdateVersion())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<UpgradeInfo>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Re-enters the loading state and spins the loading image about its own
                        // center, one full turn per 1000 ms, repeating until doFinally stops it.
                        if (!disposable.isDisposed()) {
                            rvUpgrade.setVisibility(View.INVISIBLE);
                            sdvPointer.setVisibility(View.INVISIBLE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            ivLoading.setVisibility(View.VISIBLE);

                            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            animation.setDuration(1000);
                            animation.setRepeatCount(Animation.INFINITE);
                            ivLoading.startAnimation(animation);
                        }
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() {
                        // doFinally runs after success, error or disposal, so the spinner is
                        // always stopped and hidden whichever way the request ends.
                        ivLoading.clearAnimation();
                        ivLoading.setVisibility(View.GONE);
                    }
                })
                .subscribe(new Consumer<UpgradeInfo>() {
                    @Override
                    public void accept(UpgradeInfo upgradeInfo) {
                        // With a positive value the button reads: award text, space, icon
                        // (resource type 1 uses icon_diamond_24, any other type icon_coin_24),
                        // space, then the value; otherwise the button keeps its layout text.
                        if (upgradeInfo.getResourceValue() > 0) {
                            htmlStringBuilder.clear();
                            htmlStringBuilder.appendStrRes(R.string.upgrade_get_award).appendSpace();
                            if (upgradeInfo.getResourceType() == 1) {
                                htmlStringBuilder.appendDrawable(R.drawable.icon_diamond_24);
                            } else {
                                htmlStringBuilder.appendDrawable(R.drawable.icon_coin_24);
                            }
                            htmlStringBuilder.appendSpace().appendInt(upgradeInfo.getResourceValue());
                            tvUpgrade.setText(htmlStringBuilder.build());
                        }

                        // A null content list is treated as empty, which leaves the placeholder
                        // showing and starts no auto-advance.
                        upgradeContentList.clear();
                        if (upgradeInfo.getContentList() != null) {
                            upgradeContentList.addAll(upgradeInfo.getContentList());
                        }
                        if (upgradeContentList.size() > 0) {
                            rvUpgrade.setVisibility(View.VISIBLE);
                            sdvPointer.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.GONE);
                            // The dot count must be set before any index is chosen, since
                            // setControllerState only accepts positions below the item count.
                            sdvPointer.setCount(upgradeContentList.size());
                            upgradeContentAdapter.notifyDataSetChanged();

                            // 必定在第一页
                            setControllerState(0);
                            setAutoScroll();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are logged and shown as a toast; the dialog stays open in its
                        // placeholder state.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    private void setAutoScroll() {
        // A single card has nowhere to advance to, so the timer is only started for two or more.
        if (upgradeContentList.size() > 1) {
            Observable.interval(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<Long>bindToLifecycle(this))
                    .doOnNext(new Consumer<Long>() {
                        @Override
                        public void accept(Long tick) {
                            int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                            if (firstVisibleItem != RecyclerView.NO_POSITION) {
                                // Skips a tick while the user is dragging or a scroll is still
                                // settling, so auto-advance never fights a touch scroll.
                                if (rvUpgrade.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                    // 移动到下一个项，判断是否到尾巴
                                    firstVisibleItem = firstVisibleItem + 1;
                                    // Wraps to the start: with 3 cards and page 2 visible, 2 + 1
                                    // equals the size 3, so the target becomes 0.
                                    if (firstVisibleItem == upgradeContentList.size()) {
                                        firstVisibleItem = 0;
                                    }
                                    // The indicator is set to the target right away, and the idle
                                    // scroll listener sets it again once the snap finishes.
                                    rvUpgrade.smoothScrollToPosition(firstVisibleItem);
                                    // 设置控制器
                                    setControllerState(firstVisibleItem);
                                }
                            }
                        }
                    })
                    .subscribe();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                // Under a forced update, cancelling also closes the host activity, provided the
                // dialog is still attached to it.
                dismiss();
                if (Config.IS_FORCE_UPDATE && getActivity() != null) {
                    IntentUtil.closeActivity(getActivity());
                }
                break;
            case R.id.tv_ok:
                // With an empty address or a detached dialog, nothing is downloaded and a failure
                // toast is shown; the dialog is dismissed in both cases.
                String url = Config.getUpdateUrl();
                if (!TextUtils.isEmpty(url) && getActivity() != null) {
                    //下载更新最新版
                    downloadCheckWifiToast();
                    Intent intent = new Intent(getActivity(), UpdateAppService.class);
                    // The download address reaches UpdateAppService through the "KEY_URL" extra.
                    intent.putExtra("KEY_URL", url);
                    getActivity().startService(intent);
                    ToastUtils.show(R.string.dialog_update_toast);
                } else {
                    ToastUtils.show(R.string.upgrade_fail);
                }
                dismiss();
                break;
        }
    }

    private void downloadCheckWifiToast() {
        // Returns without a warning when the fragment is no longer attached to a context.
        if (getContext() == null) {
            return;
        }
        ConnectivityManager connectMgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr != null) {
            NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!mWifi.isConnected()) {
                ToastUtils.show(R.string.upgrade_without_wifi_toast);
            }
        }
    }

    /**
     * Reads the dialog's shared list directly, so its item count and contents always follow
     * upgradeContentList.
     */
    private class UpgradeContentAdapter extends RecyclerView.Adapter<UpgradeContentHolder> {

        @NonNull
        @Override
        public UpgradeContentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new UpgradeContentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_upgrade_content, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull UpgradeContentHolder holder, int position) {
            holder.setDate(upgradeContentList.get(position));
        }

        @Override
        public int getItemCount() {
            return upgradeContentList.size();
        }
    }

    /**
     * Holds the image, title and description views of one carousel card.
     */
    private class UpgradeContentHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView sdvImage;
        private TextView tvTitle;
        private TextView tvContent;

        UpgradeContentHolder(View itemView) {
            super(itemView);
            sdvImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_image);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_upgrade_content_title);
            tvContent = (TextView) itemView.findViewById(R.id.tv_upgrade_content);
        }

        void setDate(UpgradeContent upgradeContent) {
            // A null entry leaves the recycled holder showing whatever it last bound.
            if (upgradeContent != null) {
                // The image address is first passed through fixQiniuServerUrl, then through the
                // crop helper with the converted 180 dp size given as both width and height.
                sdvImage.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(upgradeContent.getImageUrl()), ScreenUtil.dpToPx(180), ScreenUtil.dpToPx(180)));
                tvTitle.setText(upgradeContent.getTitle());
                tvContent.setText(upgradeContent.getDesc());
            }
        }
    }
}
