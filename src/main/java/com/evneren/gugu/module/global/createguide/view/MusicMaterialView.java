/*
 * Shows a paged list of sound resources for one package and lets the user preview any of them
 * through a single looping MediaPlayer. withData must be called before anything loads: it stores
 * the package id and page size and requests the first page. The loading widget covers loading,
 * empty and error states, and its retry click repeats the last kind of load. Each row's play
 * button toggles playback, and the shared curPlayId field decides both which row shows the pause
 * icon and whether the player must load a new source. The player is released when the view is
 * detached.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TimeUtil;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class MusicMaterialView extends LinearLayout {
    /**
     * Caps the requested page size and is also the fullness threshold for keeping load-more on: a
     * page with at least 20 items enables the next load-more.
     */
    private static final int PAGE_SIZE = 20;
    private MusicMaterialAdapter mAdapter;
    private ComicLoadingWidget loadingWidget;
    private int packageId;
    /**
     * Page size sent to the repository, set by withData and never above PAGE_SIZE.
     */
    private int pageSize;
    private MediaPlayer mMediaPlayer;
    /**
     * Id of the resource last started, empty until the first play; an empty value makes
     * continueMusic do nothing.
     */
    private String curPlayId = "";
    private OnViewDismissListener listener;
    /**
     * Next page number to request, advanced to requestPage + 1 after each non-empty page.
     */
    private int curPage = 1;

    public MusicMaterialView(Context context) {
        this(context, null);
    }

    public MusicMaterialView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.activity_music_material, this);
        RecyclerView recyclerView = findViewById(R.id.rv_music_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, 1, R.color.color_e2e2e2));
        mAdapter = new MusicMaterialAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        BackTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(view -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        loadingWidget = findViewById(R.id.loading_layout);
        // curPage > 1 means at least one page has already loaded, so the retry is a load-more of
        // curPage; otherwise page 1 is requested again.
        loadingWidget.setOnLoadingAgainClickListener(view -> loadData(curPage > 1));

        // Playback starts in the prepared callback after prepareAsync finishes, and looping
        // repeats the clip until it is paused.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mMediaPlayer.setLooping(true);
    }

    /**
     * Example: pageSize 10 requests 10 items per page and registers no load-more listener, while
     * pageSize 50 is clamped to 20 and registers one. Returns this so it can be chained with
     * dismissListener.
     */
    public MusicMaterialView withData(int packageId, int pageSize) {
        this.packageId = packageId;
        if (pageSize <= PAGE_SIZE) {
            this.pageSize = pageSize;
        } else {
            this.pageSize = PAGE_SIZE;
            mAdapter.setOnLoadMoreListener(() -> loadData(true));
        }
        loadData(false);
        return this;
    }

    public MusicMaterialView dismissListener(OnViewDismissListener listener) {
        this.listener = listener;
        return this;
    }


    private void pauseMusic(SoundResource resource) {
        mMediaPlayer.pause();
    }

    /**
     * A new id resets the player and prepares the new URL asynchronously, and the prepared
     * listener set in init starts it. The same id resumes the source the player already holds. The
     * full refresh after updating curPlayId moves the pause icon to this row. An IOException from
     * setDataSource reaches the click subscription's error handler, which logs it.
     */
    private void playMusic(SoundResource resource) throws IOException {
        if (!StringUtil.isEqual(curPlayId, resource.id)) {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(QiniuUtil.fixQiniuPublicUrl(resource.url));
            mMediaPlayer.prepareAsync();
        } else {
            mMediaPlayer.start();
        }
        curPlayId = resource.id;
        mAdapter.notifyDataSetChanged();
    }


    /**
     * 暂停声音(pause)
     */
    public void pauseMusic() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 恢复音频
     */
    public void continueMusic() {
        // Resumes only when something was started before and is not already playing, using start
        // without preparing again.
        if (mMediaPlayer == null || TextUtils.isEmpty(curPlayId) || mMediaPlayer.isPlaying()) {
            return;
        }
        mMediaPlayer.start();
    }

    private void loadData(boolean isLoadMore) {
        // A first load requests page 1. Load-more, and a retry after a failed load-more, requests
        // curPage.
        int requestPage = (!isLoadMore ? 1 : curPage);
        // Example: after pages 1 and 2 have loaded, curPage is 3, so a load-more requests page 3.
        // On error the widget gets state 4 and the list keeps its rows.
        RepositoryProvider.getHomeRepository().getRecommendSoundList(packageId, requestPage, pageSize)
                .compose(RxUtil.bindToLifecycle(this))
                .doOnSubscribe(disposable -> {
                    loadingWidget.setVisibility(VISIBLE);
                    // 0: 加载中
                    loadingWidget.setComicLoading(0, 0, 0);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(soundResources -> {
                    // Load-more stays on only for a full page: 20 items enables it, 12 disables
                    // it. The comparison is against PAGE_SIZE, not pageSize.
                    if (soundResources != null && soundResources.size() > 0) {
                        if (isLoadMore) {
                            mAdapter.loadmoreComplete();
                        }
                        // Derived from requestPage, so a first load sets curPage to 2 again.
                        curPage = requestPage + 1;
                        loadingWidget.setVisibility(GONE);
                        mAdapter.setEnableLoadMore(soundResources.size() >= PAGE_SIZE);
                        mAdapter.addData(soundResources);
                        mAdapter.notifyDataSetChanged();
                    } else if (!isLoadMore) {
                        // 2: 无数据
                        loadingWidget.setComicLoading(2, 0, 0);
                    } else {
                        // An empty load-more page marks the end of the list, so the widget is
                        // hidden and load-more is turned off.
                        loadingWidget.setVisibility(GONE);
                        mAdapter.loadmoreComplete();
                        mAdapter.setEnableLoadMore(false);
                    }
                }, error -> loadingWidget.setComicLoading(4, 0, 0));
    }

    /**
     * Binds each SoundResource to a row, and each row's play button drives the shared player.
     */
    private class MusicMaterialAdapter extends QuickRecyclerAdapter<SoundResource> {


        public MusicMaterialAdapter(@NonNull Context context) {
            super(context);
        }

        @Override
        protected int getLayoutResId(int type) {
            return R.layout.item_music_material;
        }

        @Override
        protected void convert(int position, ViewHolderHelper mHelper, final SoundResource resource, int type) {
            TextView tvMusicName = mHelper.getView(R.id.tv_music_name);
            tvMusicName.setText(resource.title);
            TextView tvDuration = mHelper.getView(R.id.tv_music_duration);
            // The duration is multiplied by 1000 before formatting, so 75 is formatted from 75000.
            tvDuration.setText(TimeUtil.getCurrentMSStr(resource.duration * 1000));
            ImageView ivMusicPic = mHelper.getView(R.id.iv_music_pic);
            // Category "1" gets the background-music icon, and any other category gets the sound
            // icon.
            if (StringUtil.isEqual(resource.category, "1")) {
                ivMusicPic.setImageResource(R.drawable.icon_resource_bgm);
            } else {
                ivMusicPic.setImageResource(R.drawable.icon_resource_sound);
            }
            ImageView ivPlay = mHelper.getView(R.id.btn_play_music);
            if (StringUtil.isEqual(resource.id, curPlayId)) {
                ivPlay.setImageResource(R.drawable.btn_zanting_pre);
            } else {
                ivPlay.setImageResource(R.drawable.btn_bofang_nor);
            }
            // A recycled holder keeps its earlier click subscription in a tag keyed by the button
            // id. Disposing that subscription before subscribing again leaves one live
            // subscription per button, so a click is not also handled for a previously bound
            // resource.
            Object oldClicks = ivPlay.getTag(R.id.btn_play_music);
            if (oldClicks instanceof Disposable) {
                ((Disposable) oldClicks).dispose();
            }
            // throttleFirst ignores clicks in the 500 ms after an accepted click, and the
            // subscription ends with the view's lifecycle.
            Disposable clicks = RxView.clicks(ivPlay)
                    .throttleFirst(500, TimeUnit.MILLISECONDS)
                    .compose(RxUtil.bindToLifecycle(MusicMaterialView.this))
                    .subscribe(o -> {
                        boolean isCurrent = StringUtil.isEqual(curPlayId, resource.id);
                        // Pausing happens only when this row is current and playing, and it swaps
                        // just this button's icon. A current row that is paused goes through
                        // playMusic, which resumes it with start.
                        if (isCurrent && mMediaPlayer.isPlaying()) {
                            pauseMusic(resource);
                            ivPlay.setImageResource(R.drawable.btn_bofang_nor);
                        } else {
                            playMusic(resource);
                        }
                    }, e -> LogUtils.e(e.getMessage()));
            ivPlay.setTag(R.id.btn_play_music, clicks);
        }


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player's resources once the view leaves the window.
        mMediaPlayer.release();
    }

    /**
     * Invoked when the title bar's back button is clicked, if a listener was set.
     */
    public interface OnViewDismissListener {
        void onDismiss();
    }

}
