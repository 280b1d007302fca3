/*
 * Shows a two-tab picker for a movie's background music and sound effects, and keeps the "current
 * music" row in step with playback. Picking a tab loads its packages into the left column through
 * loadClassifyList; the first package, or any package clicked, loads paged resources into the
 * right list through loadData, and the list's load-more callback continues paging. Play, stop and
 * use actions go to the menu root view when it implements IMovieMenuRootView, which reports
 * playback changes back to this view. The music in use is stored as the tag of tvCurrentMusicName,
 * while currentPlayMusic tracks what is playing, and the row's play or pause icon is worked out by
 * comparing the two.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.SoundResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.OnCurrentMusicChangedListener;
import com.evneren.gugu.module.movie.menu.adapters.LeftColumnAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.MovieMusicAdapter;
import com.evneren.gugu.module.movie.menu.adapters.SoundAdapter;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicChildrenMenuView extends BaseChildrenMenuView {

    /**
     * Next page to request for the selected package: loadData resets it to 1 for a fresh load, and
     * each successful response adds one.
     */
    private int page;
    private View ivClose;
    private LinearLayout llContainer;
    private RecyclerView rvContent;

    private SoundAdapter soundAdapter;
    private MovieMusicAdapter musicAdapter;
    private RecyclerView rvPackage;
    private MultipleRecyclerAdapter adapterPackage;
    private TabLayout tabClassify;

    private ViewGroup layoutCurrentMusic;
    private TextView tvCurrentMusicName;
    private TextView tvCurrentEmpty;

    /**
     * Music that is playing according to the last playMusic call or root-view callback; null after
     * stopMusic or when the root reports nothing playing.
     */
    private MovieMusicData currentPlayMusic;
    /**
     * Handle of the latest resource-page request, disposed before a new load so an older response
     * cannot land in the list.
     */
    private Disposable loadDisposable;

    public MusicChildrenMenuView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.view_flash_menu_children_audio, contentLayout);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        // Any tabs from the layout are cleared so the list holds exactly the two categories, whose
        // tag ids "1" and "2" are read back by getSelectedCategoryId.
        tabClassify.removeAllTabs();
        MenuClassify menuClassify1 = new MenuClassify("1", "背景音乐");
        MenuClassify menuClassify2 = new MenuClassify("2", "音效");
        tabClassify.addTab(tabClassify.newTab().setText(menuClassify1.name).setTag(menuClassify1));
        tabClassify.addTab(tabClassify.newTab().setText(menuClassify2.name).setTag(menuClassify2));
        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19.0F));

        layoutCurrentMusic = (ViewGroup) findViewById(R.id.layout_current_music);
        tvCurrentMusicName = (TextView) findViewById(R.id.tv_name);
        tvCurrentEmpty = (TextView) findViewById(R.id.tv_empty);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        RxView.clicks(layoutCurrentMusic).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    // The tag holds the music marked as in use; it is set only by
                    // setCurrentUseMusicView.
                    MovieMusicData useMusicData = (MovieMusicData) tvCurrentMusicName.getTag();
                    // Tapping the row plays the in-use music when nothing is playing, when the
                    // playing URL is empty, or when a different URL is playing; it stops playback
                    // only when the in-use music is the one playing or no music is in use.
                    if (currentPlayMusic == null || TextUtils.isEmpty(currentPlayMusic.musicUrl) ||
                        !(useMusicData == null || TextUtils.equals(useMusicData.musicUrl, currentPlayMusic.musicUrl))) {
                        // nothing to play when no music is in use
                        if (useMusicData != null) {
                            playMusic(toSoundResource(useMusicData));
                        }
                    } else {
                        stopMusic();
                    }
                }
            });

        RxView.clicks(findViewById(R.id.tv_cancel)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) {
                    // Cancel clears the in-use music, which also tells the root view to drop the
                    // music, then stops playback and closes the root's music.
                    selectResourceMusic(null);
                    stopMusic();
                    if (getMenuRootView() instanceof MovieMenuRootView) {
                        ((MovieMenuRootView) getMenuRootView()).closeMusic();
                    }
                }
            });

        soundAdapter = new SoundAdapter(getContext(), new SoundAdapter.Listener() {
            @Override
            public void onClickPlay(SoundResource sound) {
                // Sound effects are previewed locally through MovieUtil rather than the root view,
                // so stopMusic also stops that sound.
                MovieUtil.playSound(getContext(), toMusicData(sound));
            }

            @Override
            public void onClickUse(SoundResource sound) {
                if (getMenuRootView() != null) {
                    // A sound effect is applied as soon as it is used and the menu closes; unlike
                    // background music, it does not update the current-music row.
                    getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_SOUND, toMusicData(sound));
                    ToastUtils.show(R.string.movie_toast_use_success);
                    close();
                }
            }
        });
        soundAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                MusicChildrenMenuView.this.loadMore();
            }
        });

        musicAdapter = new MovieMusicAdapter(getContext(), new MovieMusicAdapter.Listener() {
            @Override
            public void onClickPlay(int position, SoundResource sound) {
                playMusic(sound);
            }

            @Override
            public void onClickCancelPlay(int position, SoundResource sound) {
                stopMusic();
            }

            @Override
            public void onClickUse(int position, SoundResource sound) {
                selectResourceMusic(sound);
                ToastUtils.show(R.string.movie_toast_use_success);
                close();
            }
        });
        musicAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                MusicChildrenMenuView.this.loadMore();
            }
        });

        rvPackage = (RecyclerView) findViewById(R.id.tv_menu_label_package);
        rvPackage.setHasFixedSize(true);
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10.0F), 0));
        adapterPackage = MultipleRecyclerAdapter.create()
            .register(new LeftColumnAdapterConvert() {
                @Override
                protected void onItemClick(MenuColumn item, int position) {
                    // The clicked package is highlighted and its resources are loaded from page 1.
                    adapterPackage.setSelectedPosition(position);
                    adapterPackage.notifyDataSetChanged();
                    loadData(false, item);
                }
            });
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);

        // Selecting the first tab also attaches the tab listener and starts the first package
        // load.
        selectTab(0);
    }

    @Override
    protected void onInitData() {
        // The package list is loaded again here, which refreshes what the constructor's
        // selectTab(0) loaded.
        loadClassifyList();

        if (getMenuRootView() instanceof IMovieMenuRootView) {
            ((IMovieMenuRootView) getMenuRootView()).setOnCurrentMusicChangedListener(new OnCurrentMusicChangedListener() {
                @Override
                public void onPlayMusicChanged(@Nullable SoundResource sound) {
                    // Playback changes are only reflected while the background-music tab is shown,
                    // since the row and the music adapter are only shown there.
                    if (isSelectedBackgroundMusic()) {
                        musicAdapter.setCurrentPayPosition(sound);
                        musicAdapter.notifyDataSetChanged();

                        // A null sound means playback stopped, so the row shows the play icon;
                        // otherwise it shows the pause icon.
                        currentPlayMusic = (sound == null ? null : toMusicData(sound));

                        tvCurrentMusicName.setCompoundDrawablesWithIntrinsicBounds(sound == null ?
                            R.drawable.btn_bofang_pre : R.drawable.btn_zanting_pre, 0, 0, 0);

                        MovieMusicData tag = (MovieMusicData) tvCurrentMusicName.getTag();
                        // If the playing sound is not the in-use music, the row keeps the play
                        // icon, because the row stands for the in-use music only.
                        if (tag != null && sound != null && !tag.musicId.equals(sound.id)) {
                            tvCurrentMusicName.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.btn_bofang_pre, 0, 0, 0);
                        }
                    }
                }
            });
        }
    }

    public void selectTab(int position) {
        // Listeners are removed before selecting, so a programmatic selection does not notify the
        // root view or close its music; the listener is added again afterwards.
        tabClassify.clearOnTabSelectedListeners();
        TabLayout.Tab tab = tabClassify.getTabAt(position);
        if (tab != null) {
            tab.select();
            // After the tab changes, the current-music row is rebuilt from the root's last music
            // action before the packages load.
            resetCurrentMusic();
            loadClassifyList();
        }
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab the user selects tells the root to refresh the child menu and action list,
                // and stops the root's music, before loading that category.
                if (getMenuRootView() instanceof MovieMenuRootView) {
                    ((MovieMenuRootView) getMenuRootView()).notifyChangeChildrenMenu();
                    ((MovieMenuRootView) getMenuRootView()).notifyUpdateListAction();
                    ((MovieMenuRootView) getMenuRootView()).closeMusic();
                }
                loadClassifyList();
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // Becoming visible refreshes the in-use row from the root's history; hiding stops any
        // preview so no sound keeps playing off-screen.
        if (visible) {
            resetCurrentMusic();
        } else {
            stopMusic();
            if (getMenuRootView() instanceof MovieMenuRootView) {
                ((MovieMenuRootView) getMenuRootView()).closeMusic();
            }
        }
    }

    private void resetCurrentMusic() {
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            // Only a MusicAction fills the row; a null or other action leaves the row empty.
            setCurrentUseMusic(((IMovieMenuRootView) getMenuRootView()).findLastActionByCurrentOp(ActionType.Music));
        }
    }

    private void loadClassifyList(){
        // Disposing the running page request first keeps a response from the previous tab out of
        // the adapter that is about to be swapped in.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The right list and the current-music row follow the selected tab: music adapter with the
        // row for background music, sound adapter without it for sound effects.
        if (isSelectedBackgroundMusic()) {
            layoutCurrentMusic.setVisibility(VISIBLE);
            rvContent.setAdapter(musicAdapter);
        } else {
            layoutCurrentMusic.setVisibility(GONE);
            rvContent.setAdapter(soundAdapter);
        }

        RepositoryProvider.providerMovieMenu().listSoundPackageByCategory(getSelectedCategoryId())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindLifecycle())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) {
                    StatefulWidget.from(llContainer).showLoading();
                }
            })
            .doOnDispose(new Action() {
                @Override
                public void run() {
                    // On dispose, an error state with a retry that reloads the packages is shown
                    // on the content list if no package has been shown yet.
                    if (adapterPackage.getItemCount() == 0) {
                        StatefulWidget.from(rvContent).showError(null, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadClassifyList();
                            }
                        });
                    }
                }
            })
            .subscribe(new Consumer<List<MenuColumn>>() {
                @Override
                public void accept(List<MenuColumn> data) {
                    // An empty package list shows the empty state and loads no resources.
                    if (CollectionUtils.isEmpty(data)) {
                        StatefulWidget.from(llContainer).showEmpty("空空如也~");
                        return;
                    }
                    StatefulWidget.from(llContainer).showContent();
                    adapterPackage.setData(data);
                    // The first package is selected by default, and its resources are loaded
                    // straight away as a fresh load.
                    adapterPackage.setSelectedPosition(0);
                    adapterPackage.notifyDataSetChanged();
                    loadData(false, data.get(0));
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    // A failed package request shows an error on the container whose retry calls
                    // this method again.
                    StatefulWidget.from(llContainer).showError(e, new StatefulWidget.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            loadClassifyList();
                        }
                    });
                }
            });
    }

    private void loadMore() {
        MenuColumn selectedColumn = getSelectedColumn();
        // With no selected package, or when reading it throws, load-more does nothing.
        if (selectedColumn == null) {
            return;
        }
        loadData(true, selectedColumn);
    }

    private void loadData(final boolean isLoadmore, final MenuColumn selectedColumn) {
        if (!isLoadmore) {
            // A fresh load starts at page 1; a load-more keeps the page advanced by the last
            // success, so after the first page arrives page is 2 and the next load-more asks for
            // page 2.
            page = 1;
        }
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        // The tab is captured when the request starts so doFinally ends the loading indicator on
        // the adapter that issued the request.
        final boolean forMusic = isSelectedBackgroundMusic();
        loadDisposable = RepositoryProvider.providerMovieMenu().listSoundResourceByPackage(
            4, selectedColumn.categoryId, selectedColumn.columnId, page)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) {
                    // Load-more shows no full-list loading state; the adapter's own footer covers
                    // it.
                    if (!isLoadmore) {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                }
            })
            .doFinally(new Action() {
                @Override
                public void run() {
                    // The adapter is chosen from the tab selected when the request started.
                    if (forMusic) {
                        musicAdapter.loadmoreComplete();
                    } else {
                        soundAdapter.loadmoreComplete();
                    }
                }
            })
            .compose(RxUtil.<List<SoundResource>>bindToLifecycle(this))
            .subscribe(new Consumer<List<SoundResource>>() {
                @Override
                public void accept(List<SoundResource> data) {
                    // The page advances on every successful response, including an empty one.
                    page ++;
                    if (CollectionUtils.isEmpty(data)) {
                        // An empty page turns off load-more on both adapters, and only a fresh
                        // load shows the empty state; a later non-empty page turns it back on.
                        musicAdapter.setEnableLoadMore(false);
                        soundAdapter.setEnableLoadMore(false);
                        if (!isLoadmore) {
                            StatefulWidget.from(rvContent).showEmpty("空空如也~");
                        }
                        return;
                    }

                    musicAdapter.setEnableLoadMore(true);
                    soundAdapter.setEnableLoadMore(true);
                    if (!isLoadmore) {
                        // The target adapter is chosen from the tab selected at response time, not
                        // from forMusic.
                        if (isSelectedBackgroundMusic()) {
                            musicAdapter.setData(data);
                        } else {
                            soundAdapter.setData(data);
                        }
                    } else {
                        if (isSelectedBackgroundMusic()) {
                            musicAdapter.addData(data);
                        } else {
                            soundAdapter.addData(data);
                        }
                    }
                    if (isSelectedBackgroundMusic()) {
                        musicAdapter.notifyDataSetChanged();
                    } else {
                        soundAdapter.notifyDataSetChanged();
                    }
                    StatefulWidget.from(rvContent).showContent();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    // Only a failed fresh load replaces the list with an error view; a failed
                    // load-more just logs and shows a toast, and page is left as it was.
                    if (!isLoadmore) {
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Retry repeats the same kind of load for the same package, so a
                                // fresh load starts again from page 1.
                                loadData(isLoadmore, selectedColumn);
                            }
                        });
                    }
                }
            });
    }

    /**
     * Playback is handed to the root view; the row switches to the pause icon only when the sound
     * has the same id as the in-use music.
     */
    public void playMusic(@Nullable SoundResource sound) {
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            ((IMovieMenuRootView) getMenuRootView()).playMusic(sound);
        }
        MovieMusicData useMusicData = (MovieMusicData) tvCurrentMusicName.getTag();
        if (useMusicData != null && sound != null && useMusicData.musicId.equals(sound.id)) {
            currentPlayMusic = useMusicData;
            tvCurrentMusicName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_zanting_pre, 0, 0, 0);
        }
    }

    public void stopMusic() {
        // A null position clears the playing highlight in the music list.
        musicAdapter.setCurrentPayPosition(null);
        musicAdapter.notifyDataSetChanged();
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            ((IMovieMenuRootView) getMenuRootView()).stopMusic();
        }
        // Stops the MovieUtil sound used for effect previews, along with the root's music.
        MovieUtil.stopCurrentSound(getContext());

        currentPlayMusic = null;
        tvCurrentMusicName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_bofang_pre, 0, 0, 0);
    }

    private void setCurrentUseMusic(@Nullable BaseAction action) {
        // The null check is covered by instanceof, which is false for null.
        if (action != null && action instanceof MusicAction) {
            setCurrentUseMusicView(((MusicAction) action).res);
        } else {
            setCurrentUseMusicView(null);
        }
    }

    private void setCurrentUseMusicView(@Nullable MovieMusicData useMusicData) {
        // A null music or an empty id shows the empty hint and clears the tag, so later id
        // comparisons see no in-use music; the name text is left as it was.
        if (useMusicData == null || TPUtil.isStrEmpty(useMusicData.musicId)) {
            tvCurrentEmpty.setVisibility(VISIBLE);
            tvCurrentMusicName.setTag(null);
        } else {
            tvCurrentEmpty.setVisibility(GONE);
            tvCurrentMusicName.setText(useMusicData.musicName);
            tvCurrentMusicName.setTag(useMusicData);
        }
    }

    public void selectResourceMusic(@Nullable SoundResource res) {
        // The row is updated first; the root is then told to use the resource only when its id is
        // not empty, otherwise it is told to dismiss the music.
        setCurrentUseMusicView(res != null ? toMusicData(res) : null);
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            if (res != null && !TPUtil.isStrEmpty(res.id)) {
                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_MUSIC, toMusicData(res));
            } else {
                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_MUSIC_DISMISS, true);
            }
        }
    }

    /**
     * Copies id, title, url and duration field by field; toSoundResource copies the same four
     * fields back.
     */
    private static MovieMusicData toMusicData(@NonNull SoundResource sound) {
        MovieMusicData musicData = new MovieMusicData();
        musicData.musicId = sound.id;
        musicData.musicName = sound.title;
        musicData.musicUrl = sound.url;
        musicData.musicDuration = sound.duration;
        return musicData;
    }

    private static SoundResource toSoundResource(@NonNull MovieMusicData musicData) {
        SoundResource sound = new SoundResource();
        sound.id = musicData.musicId;
        sound.title = musicData.musicName;
        sound.url = musicData.musicUrl;
        sound.duration = musicData.musicDuration;
        return sound;
    }

    @Override
    protected void onStateChanged(boolean isRoot) {
        // The close button shows only when this menu is opened as a child, not as the root.
        ivClose.setVisibility(isRoot ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.movie_menu_music);
    }

    // category "1" is background music, "2" is sound effects
    private boolean isSelectedBackgroundMusic() {
        return "1".equals(getSelectedCategoryId());
    }

    @NonNull
    private String getSelectedCategoryId() {
        try {
            // A missing tab makes getTabAt return null and throw; the exception is logged and the
            // background-music id is returned.
            MenuClassify tab = (MenuClassify) tabClassify.getTabAt(getSelectedTabPosition()).getTag();
            if (tab != null && !TextUtils.isEmpty(tab.id)) {
                return tab.id;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // Also the fallback when the tag is null or has an empty id, so callers always get a
        // category id.
        return "1";
    }

    private int getSelectedTabPosition() {
        try {
            // Any exception is logged and position 0, the background-music tab, is used.
            return tabClassify.getSelectedTabPosition();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return 0;
    }

    @Nullable
    private MenuColumn getSelectedColumn() {
        try {
            // A failure, such as an empty package list, is logged and gives null, which loadMore
            // treats as nothing to load.
            return (MenuColumn) adapterPackage.getItem(adapterPackage.getSelectedPosition());
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }
}
