/*
 * A background-music picker panel: it inflates a layout with a package list and a paged sound
 * list, loads the packages as soon as it is built, then selects the first one and fetches its
 * sounds page by page. Play and use clicks in the sound list go through playMusic, which lazily
 * adds a player view at the bottom, starts playback through MovieUtil and polls the play position
 * every second. A "current music" row mirrors the track in use, and its play or pause state lives
 * in the image view's tag. Callers get the chosen track, or null on cancel, through setListener,
 * and close detaches the panel and stops the music.
 */
package com.evneren.gugu.module.movie.create;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.menu.adapters.LeftColumnAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.MovieMusicAdapter;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.flash.menu.FlashMusicPlayView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BgMusicView extends RelativeLayout {

    /**
     * Polling subscription started by setPlayMusic; each new call disposes the previous one, and
     * it also ends itself once MovieUtil reports playback has stopped.
     */
    private Disposable playMusic;
    /**
     * Created on the first playMusic call with a non-null track and reused afterwards, so
     * pauseMusic, stopMusic and the show/close helpers must allow it to be null.
     */
    private FlashMusicPlayView musicPlayView;
    private TextView tvTitle;
    private TextView tvCurrentMusicName;
    private ImageView ivCurrentMusicPlay;
    private TextView tvCurrentEmpty;
    private LinearLayout llContainer;
    private RecyclerView rvContent;
    private MovieMusicAdapter musicAdapter;
    private RecyclerView rvPackage;
    private MultipleRecyclerAdapter adapterPackage;
    /**
     * The track marked as in use, kept as a SoundResource so it can be handed straight to
     * playMusic and the adapter; null means no track is chosen.
     */
    @Nullable
    private SoundResource currentUseMusic;

    /**
     * Next page number to request: a fresh load resets it to 1 and each successful response adds
     * one, even when that page is empty.
     */
    private int page;
    /**
     * In-flight sound-list request, kept so a fresh load can cancel the one before it.
     */
    private Disposable loadDataDisposable;
    /**
     * Receives the chosen track when one is used, and null when the cancel button is pressed.
     */
    private OnResultCallback<MovieMusicData> listener;

    public BgMusicView(@NonNull Context context) {
        super(context);
        // Inflating into this view must come first, because every findViewById below looks up
        // children of that layout.
        inflate(context, R.layout.view_movie_music, this);
        tvTitle = findViewById(R.id.tv_title);
        findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tvCurrentMusicName = findViewById(R.id.tv_name);
        ivCurrentMusicPlay = findViewById(R.id.iv_play);
        tvCurrentEmpty = findViewById(R.id.tv_empty);

        llContainer = findViewById(R.id.ll_container);
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        musicAdapter = new MovieMusicAdapter(getContext(), new MovieMusicAdapter.Listener() {

            @Override
            public void onClickPlay(int position, SoundResource info) {
                playMusic(info);
                // The current-use row shows as playing only when the clicked track has the same id
                // as the track in use; for example, in-use id "a" and clicked id "a" give the
                // playing drawable, while any other id gives the not-playing one.
                if (currentUseMusic != null) {
                    MovieMusicData usecurrentMusic = toMusicData(info);
                    setCurrentUseMusicPlayStatus(TextUtils.equals(currentUseMusic.id, usecurrentMusic.musicId));
                } else {
                    setCurrentUseMusicPlayStatus(false);
                }
            }

            @Override
            public void onClickCancelPlay(int position, SoundResource info) {
                musicAdapter.setCurrentPayPosition(null);
                musicAdapter.notifyDataSetChanged();
                setCurrentUseMusicPlayStatus(false);
                pauseMusic();
            }

            @Override
            public void onClickUse(int position, SoundResource info) {
                if (listener != null) {
                    listener.onResult(toMusicData(info));
                }
                setCurrentUseMusic(toMusicData(info));
                setCurrentUseMusicPlayStatus(true);
                playMusic(info);
            }
        });
        musicAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                try {
                    // Load-more always continues the package that is selected in the left list;
                    // any failure here, such as a bad cast or position, is only logged.
                    MenuColumn info = (MenuColumn) adapterPackage.getItem(adapterPackage.getSelectedPosition());
                    BgMusicView.this.loadData(true, info);
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });
        // Load-more stays off until a page with data arrives, which is what turns it on in
        // loadData.
        musicAdapter.setEnableLoadMore(false);
        rvContent.setAdapter(musicAdapter);

        rvPackage = findViewById(R.id.tv_menu_label_package);
        rvPackage.setHasFixedSize(true);
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10), 0));
        adapterPackage = MultipleRecyclerAdapter.create().register(new LeftColumnAdapterConvert() {
            @Override
            protected void onItemClick(MenuColumn info, int position) {
                adapterPackage.setSelectedPosition(position);
                adapterPackage.notifyDataSetChanged();
                loadData(false, info);
            }
        });
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);

        // throttleFirst drops further taps for one second. A null tag or the not-playing drawable
        // starts the track in use and highlights it in the list; the playing drawable pauses it.
        // With no track in use, taps do nothing.
        RxView.clicks(findViewById(R.id.layout_current_music)).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                if (currentUseMusic != null) {
                    if (ivCurrentMusicPlay.getTag() == null
                            || ((ivCurrentMusicPlay.getTag() instanceof Integer && ((Integer) ivCurrentMusicPlay.getTag()) == R.drawable.btn_bofang_pre)
                    )) {
                        setCurrentUseMusicPlayStatus(true);
                        musicAdapter.setCurrentPayPosition(currentUseMusic);
                        musicAdapter.notifyDataSetChanged();
                        playMusic(currentUseMusic);
                    } else if (ivCurrentMusicPlay.getTag() instanceof Integer
                            && ((Integer) ivCurrentMusicPlay.getTag()) == R.drawable.btn_zanting_pre) {
                        setCurrentUseMusicPlayStatus(false);
                        musicAdapter.setCurrentPayPosition(null);
                        musicAdapter.notifyDataSetChanged();
                        pauseMusic();
                    }
                }
            }
        });
        RxView.clicks(findViewById(R.id.tv_cancel)).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // Cancel reports null to the caller, clears the row, stops playback and hides the
                // player.
                if (listener != null) {
                    listener.onResult(null);
                }
                setCurrentUseMusic((MovieMusicData) null);
                stopMusic();
                closeMusicPlayView();
            }
        });
        // Packages load at construction, so the panel starts fetching as soon as it is created.
        loadClassifyList();
    }

    public BgMusicView setTitle(@NonNull String title) {
        tvTitle.setText(title);
        return this;
    }

    // The tag keeps the drawable currently shown, so a click can tell play from pause
    private void setCurrentUseMusicPlayStatus(boolean isPlaying) {
        if (!isPlaying) {
            ivCurrentMusicPlay.setTag(R.drawable.btn_bofang_pre);
            ivCurrentMusicPlay.setImageResource(R.drawable.btn_bofang_pre);
        } else {
            ivCurrentMusicPlay.setTag(R.drawable.btn_zanting_pre);
            ivCurrentMusicPlay.setImageResource(R.drawable.btn_zanting_pre);
        }
    }

    /**
     * Shows a loading state over the container while subscribing, an empty state for no packages,
     * and otherwise selects package 0 and loads its first page. On error it shows a toast and a
     * retry that repeats the whole call.
     */
    private void loadClassifyList() {
        RepositoryProvider.providerMovieMenu().listBgSoundPackageByCategory()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(llContainer).showLoading();
                    }
                })
                .compose(RxUtil.<List<MenuColumn>>bindToLifecycle(this))
                .subscribe(new Consumer<List<MenuColumn>>() {
                    @Override
                    public void accept(List<MenuColumn> menuColumns) throws Exception {
                        if (CollectionUtils.isEmpty(menuColumns)) {
                            StatefulWidget.from(llContainer).showEmpty("空空如也~");
                        } else {
                            StatefulWidget.from(llContainer).showContent();
                            adapterPackage.setData(menuColumns);
                            adapterPackage.setSelectedPosition(0);
                            adapterPackage.notifyDataSetChanged();
                            loadData(false, menuColumns.get(0));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(llContainer).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadClassifyList();
                            }
                        });
                    }
                });
    }

    /**
     * A fresh load (isLoadmore false) restarts at page 1 and replaces the list; a load-more
     * requests the current page and appends. Both share page and loadDataDisposable, so only one
     * chain of pages is followed at a time.
     */
    private void loadData(final boolean isLoadmore, final MenuColumn info) {
        if (!isLoadmore) {
            page = 1;
            // Cancelling the old request stops a slow response for the previous package from
            // landing in the list after the new package's data.
            if (loadDataDisposable != null) {
                loadDataDisposable.dispose();
            }
        }
        loadDataDisposable = RepositoryProvider.providerMovieMenu()
                .listSoundResourceByPackage(4, info.categoryId, info.columnId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only a fresh load covers the list with a loading state; a load-more
                        // keeps the rows visible while fetching.
                        if (!isLoadmore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on success and error alike, so the adapter's load-more indicator
                        // never stays stuck.
                        musicAdapter.loadmoreComplete();
                    }
                })
                .compose(RxUtil.<List<SoundResource>>bindToLifecycle(this))
                .subscribe(new Consumer<List<SoundResource>>() {
                    @Override
                    public void accept(List<SoundResource> soundResources) throws Exception {
                        // Trace: a fresh load requests page 1, then page becomes 2, so the next
                        // load-more asks for page 2 and leaves 3.
                        page++;
                        if (CollectionUtils.isEmpty(soundResources)) {
                            // An empty page ends paging; for a fresh load it also shows the empty
                            // state, while for a load-more the rows already shown stay.
                            musicAdapter.setEnableLoadMore(false);
                            if (!isLoadmore) {
                                StatefulWidget.from(rvContent).showEmpty("空空如也~");
                            }
                        } else {
                            musicAdapter.setEnableLoadMore(true);
                            if (!isLoadmore) {
                                musicAdapter.setData(soundResources);
                            } else {
                                musicAdapter.addData(soundResources);
                            }
                            musicAdapter.notifyDataSetChanged();
                            StatefulWidget.from(rvContent).showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        // A failed load-more only logs and toasts; the retry view is shown only
                        // when the first page fails, and it repeats the same request.
                        if (!isLoadmore) {
                            StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadData(isLoadmore, info);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Highlights the track in the list, or clears the highlight and pauses for null, then makes
     * sure the player view is attached and visible, shows the track in it, starts playback and
     * begins position polling.
     */
    public void playMusic(@Nullable final SoundResource info) {
        musicAdapter.setCurrentPayPosition(info);
        musicAdapter.notifyDataSetChanged();

        if (info == null) {
            pauseMusic();
            return;
        }

        // The player is built with the first track only; later calls reuse it and refresh its
        // content through setInfo below.
        if (musicPlayView == null) {
            musicPlayView = new FlashMusicPlayView(getContext(), toMusicInfo(info));
        }
        // Attaching only when there is no parent keeps repeated calls from adding the view twice.
        if (musicPlayView.getParent() == null) {
            addView(musicPlayView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // The listener is replaced on each call so its callbacks act on this call's track rather
        // than on an earlier one.
        musicPlayView.setListener(new FlashMusicPlayView.Listener() {
            @Override
            public void onClickPlayMusic(ResourceFlashMusicInfo musicInfo) {
                musicAdapter.setCurrentPayPosition(info);
                musicAdapter.notifyDataSetChanged();
                if (currentUseMusic != null) {
                    MovieMusicData usecurrentMusic = toMusicData(info);
                    setCurrentUseMusicPlayStatus(TextUtils.equals(currentUseMusic.id, usecurrentMusic.musicId));
                } else {
                    setCurrentUseMusicPlayStatus(false);
                }
                // Replaying from the player view restarts the same track and restarts polling,
                // matching what a list click does.
                MovieUtil.playMusic(getContext(), toMusicData(info));
                setPlayMusic();
            }

            @Override
            public void onClickPauseMusic() {
                musicAdapter.setCurrentPayPosition(null);
                musicAdapter.notifyDataSetChanged();
                setCurrentUseMusicPlayStatus(false);
                MovieUtil.pauseCurrentMusic(getContext());
                playMusic.dispose();
            }

            @Override
            public void onClickStopMusic() {
                musicAdapter.setCurrentPayPosition(null);
                musicAdapter.notifyDataSetChanged();
                setCurrentUseMusicPlayStatus(false);
                MovieUtil.stopCurrentMusic(getContext());
                // Stopping also hides the player and removes the bottom margin that was reserved
                // for it.
                closeMusicPlayView();
                playMusic.dispose();
            }

            @Override
            public void changeMusicPosition(int position) {
                // A seek first replays the track, then moves playback to the chosen position.
                onClickPlayMusic(toMusicInfo(info));
                MovieUtil.setCurrentMusicPosition(getContext(), position);
            }
        });

        showMusicPlayView();
        musicPlayView.setInfo(toMusicInfo(info));
        MovieUtil.playMusic(BgMusicView.this.getContext(), toMusicData(info));
        setPlayMusic();
    }

    /**
     * Every second on the main thread, reads the playback position, pushes it to the player view
     * and disposes itself once MovieUtil says nothing is playing. It is bound to this view's
     * lifecycle as well.
     */
    public void setPlayMusic(){
        if (playMusic != null) {
            playMusic.dispose();
        }
        playMusic = Observable
                .interval(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Long>bindToLifecycle(BgMusicView.this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        double currentMusicPosition = MovieUtil.getCurrentMusicPosition(getContext());
                        // The position is rounded up to a whole number, for example 12.3 becomes
                        // 13.
                        musicPlayView.setPosition((int) Math.ceil(currentMusicPosition));
                        if (!MovieUtil.isPlayMusic(BgMusicView.this.getContext())) {
                            playMusic.dispose();
                        }
                    }
                });
    }

    public void pauseMusic() {
        if (musicPlayView != null) {
            musicPlayView.pauseMusicSeekBar();
        }

        MovieUtil.pauseCurrentMusic(getContext());
    }

    public void stopMusic() {
        if (musicPlayView != null) {
            musicPlayView.stopMusicSeekBar();
        }
        MovieUtil.stopCurrentMusic(getContext());
    }

    /**
     * The three converters copy the same four fields (id, title, url, duration) between models, so
     * a track round-trips between MovieMusicData and SoundResource with those fields unchanged.
     */
    private static MovieMusicData toMusicData(@NonNull SoundResource info) {
        MovieMusicData data = new MovieMusicData();
        data.musicId = info.id;
        data.musicName = info.title;
        data.musicUrl = info.url;
        data.musicDuration = info.duration;
        return data;
    }

    private static ResourceFlashMusicInfo toMusicInfo(@NonNull SoundResource info) {
        ResourceFlashMusicInfo musicInfo = new ResourceFlashMusicInfo();
        musicInfo.music_id = info.id;
        musicInfo.title = info.title;
        musicInfo.url = info.url;
        musicInfo.length = info.duration;
        return musicInfo;
    }

    private static SoundResource toSoundResource(@NonNull MovieMusicData info) {
        SoundResource resource = new SoundResource();
        resource.id = info.musicId;
        resource.title = info.musicName;
        resource.url = info.musicUrl;
        resource.duration = info.musicDuration;
        return resource;
    }


    /**
     * Takes the track out of the cover data, or treats a missing cover as no track, and resets the
     * row to not playing.
     */
    public void setCurrentUseMusic(@Nullable MovieCoverJson current) {
        setCurrentUseMusic(current == null ? null : current.music);
        setCurrentUseMusicPlayStatus(false);
    }

    public void setCurrentUseMusic(@Nullable MovieMusicData current) {
        // A track with an empty id counts as none: the empty hint shows and currentUseMusic is
        // cleared, so later row taps do nothing.
        if (current == null || TPUtil.isStrEmpty(current.musicId)) {
            this.tvCurrentEmpty.setVisibility(View.VISIBLE);
            this.currentUseMusic = null;
        } else {
            this.tvCurrentEmpty.setVisibility(GONE);
            this.tvCurrentMusicName.setText(current.musicName);
            // Stored as a SoundResource so a row tap can pass it to playMusic and to the adapter
            // highlight.
            this.currentUseMusic = toSoundResource(current);
        }
        setCurrentUseMusicPlayStatus(false);
    }

    /**
     * Clears the list highlight, detaches this panel from its parent when it has one, stops
     * playback, resets the row icon and hides the player; it is safe to call when the panel is not
     * attached.
     */
    public void close() {
        musicAdapter.setCurrentPayPosition(null);
        musicAdapter.notifyDataSetChanged();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        stopMusic();
        setCurrentUseMusicPlayStatus(false);
        closeMusicPlayView();
    }

    /**
     * Pins the player to the bottom and gives the list container's parent a 72dp bottom margin so
     * the player does not cover the last rows.
     */
    private void showMusicPlayView() {
        if (musicPlayView != null) {
            musicPlayView.setVisible(true);
            if (musicPlayView.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) musicPlayView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
            }
        }
        if (llContainer.getParent() != null && ((View) llContainer.getParent()).getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) ((View) llContainer.getParent()).getLayoutParams()).setMargins(0, 0, 0, ScreenUtil.dpToPx(72));
        }
    }

    /**
     * Resets the player's progress to 0, hides it and removes the 72dp margin so the list fills
     * the panel again.
     */
    private void closeMusicPlayView() {
        if (musicPlayView != null) {
            musicPlayView.setPosition(0);
            musicPlayView.setVisible(false);
            if (musicPlayView.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) musicPlayView.getLayoutParams()).addRule(ALIGN_PARENT_BOTTOM);
            }
        }
        if (llContainer.getParent() != null && ((View) llContainer.getParent()).getLayoutParams() instanceof LayoutParams) {
            ((LayoutParams) ((View) llContainer.getParent()).getLayoutParams()).setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Only one listener is held; setting a new one replaces the old one.
     */
    public void setListener(OnResultCallback<MovieMusicData> listener) {
        this.listener = listener;
    }

}
