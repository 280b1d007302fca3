/*
 * Child menu for browsing, previewing and adding flash audio in two tabs, background music and
 * sound effects. Selecting a tab fetches that tab's package list. The music tab hides the package
 * strip and loads the first package's tracks into a multi-type adapter headed by a stop-music row,
 * while the sound tab shows the strip and loads the first package's sounds. Preview and use clicks
 * go to the menu root view through selectResourceCollapsed with a ResourceType, and use clicks
 * also collapse the menu. Callbacks share the current package, the previewed sound, the playing
 * music id and the in-use flag.
 */
package com.evneren.gugu.modules.creation.flash.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.flash.menu.adapter.FlashMusicAdapterConvert;
import com.evneren.gugu.modules.creation.flash.menu.adapter.FlashMusicStopAdapterConvert;
import com.evneren.gugu.modules.creation.flash.menu.adapter.FlashSoundAdapter;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("ViewConstructor")
public class FlashAudioMenuView extends BaseChildrenMenuView {
    private LinearLayout llContainer;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private View ivClose;
    private FlashMusicAdapterConvert musicAdapterConvert;
    private FlashSoundAdapter soundAdapter;
    private RecyclerView rvPackage;
    private MultipleRecyclerAdapter musicAdapter;
    private QuickRecyclerAdapter<ResourcePackageInfo> adapterPackage;
    /**
     * Subscription for the latest package-list request. It is disposed before each new tab
     * request, so an earlier, slower response cannot overwrite the newly selected tab.
     */
    private Disposable packageListDisposable;

    /**
     * isUseMusic seeds the header row's status before the adapters are built. The constructor ends
     * with loadMenu, which adds the tabs and so starts the first load.
     */
    public FlashAudioMenuView(@NonNull Context context, boolean isUseMusic/*是否正在使用背景音乐*/) {
        super(context);

        // currentUseMusic already exists here because field initializers run right after
        // super(context), wherever they appear in the class.
        currentUseMusic.isUseMusic = isUseMusic;

        // Inflates into the inherited contentLayout, so the findViewById lookups below find the
        // views there.
        View.inflate(context, R.layout.view_flash_menu_children_audio, contentLayout);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        //音效adapter
        soundAdapter = new FlashSoundAdapter(getContext(), new FlashSoundAdapter.FlashSoundClick() {
            @Override
            public void onClickPlay(ResourceFlashMusicInfo item) {
                // Preview runs only when a root menu is attached. currentSound is the row that
                // convert highlights, so the full refresh redraws both the old and the new
                // selection.
                if (getMenuRootView() != null) {
                    currentSound = item;
                    getMenuRootView().selectResourceCollapsed(ResourceType.SOUND_PLAY, item);
                    soundAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickUse(ResourceFlashMusicInfo item) {
                AnalyticsUtil.trackEvent("xqb26", "点击添加", "音乐");
                if (getMenuRootView() != null) {
                    getMenuRootView().selectResourceCollapsed(ResourceType.SOUND, item);
                }
                // Adding a sound collapses the menu even when no root view is present.
                setExpanded(false);
            }
        }) {
            @Override
            protected void convert(int position, ViewHolderHelper helper, ResourceFlashMusicInfo item, int type) {
                // Name and time labels are selected only for the item that is the very same object
                // as currentSound. Once the list is reloaded with new objects, no row matches, so
                // the highlight is gone.
                super.convert(position, helper, item, type);
                ((TextView) helper.getView(R.id.tv_name)).setSelected(currentSound == item);
                ((TextView) helper.getView(R.id.tv_time)).setSelected(currentSound == item);
            }
        };

        //背景音乐adapter
        musicAdapterConvert = new FlashMusicAdapterConvert(new FlashMusicAdapterConvert.FlashMusicClick() {
            @Override
            public void onClickPlay(ResourceFlashMusicInfo item) {
                // Marks this track as playing in the convert so that its row shows the playing
                // state, then asks the root to play it.
                changeCurrentPlayMusicId(item.music_id);
                if (getMenuRootView() != null) {
                    getMenuRootView().selectResourceCollapsed(ResourceType.MUSIC_PLAY, item);
                }
            }

            @Override
            public void onClickCancelPlay() {
                // Clearing the id unmarks every row. Pausing casts the root to FlashMenuView, so
                // the root must be that type or the cast throws.
                changeCurrentPlayMusicId(null);
                if (getMenuRootView() != null) {
                    ((FlashMenuView)getMenuRootView()).pauseMusic();
                }
            }

            @Override
            public void onClickUse(ResourceFlashMusicInfo item) {
                AnalyticsUtil.trackEvent("xqb26", "点击添加", "音乐");
                // Using a track sets the header's in-use status to true before the track is handed
                // to the root.
                changeCurrentUseMusicStatus(true);
                if (getMenuRootView() != null) {
                    getMenuRootView().selectResourceCollapsed(ResourceType.MUSIC, item);
                }
                setExpanded(false);
            }
        });
        // Registers one convert for track rows and one for the stop-music row. currentUseMusic is
        // added as the header at position 0, which changeCurrentUseMusicStatus rebinds.
        musicAdapter = MultipleRecyclerAdapter.create(getContext())
                .register(musicAdapterConvert)
                .register(new FlashMusicStopAdapterConvert(new FlashMusicStopAdapterConvert.Listener() {
                    @Override
                    public void onClickUseStopMusic() {
                        if (getMenuRootView() != null) {
                            // Stop-music use passes 0 as the resource instead of an item.
                            getMenuRootView().selectResourceCollapsed(ResourceType.USE_STOP_MUSIC, 0);
                        }
                        setExpanded(false);
                    }
                }));
        musicAdapter.addHeader(currentUseMusic);

        //专辑adapter
        rvPackage = (RecyclerView) findViewById(R.id.tv_menu_label_package);
        rvPackage.setHasFixedSize(true);
        // 10 dp horizontal space between package labels.
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10), 0));
        adapterPackage = new QuickRecyclerAdapter<ResourcePackageInfo>(getContext()) {
            @Override
            protected void convert(int position, ViewHolderHelper helper, final ResourcePackageInfo item, int type) {
                // Null items bind nothing.
                if (item != null) {
                    helper.setVisible(R.id.iv_flag_new, item.hasNew == 1);
                    TextView tvName = helper.getView(R.id.text);
                    tvName.setText(item.name);
                    // Relies on currentPackage being set. In the sound branch, changePackage sets
                    // it in the same callback that fills this adapter, before the labels are
                    // bound.
                    tvName.setSelected(item.id.equals(currentPackage.id));
                    tvName.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Labels are visible only on the sound tab, because the music branch
                            // hides the strip, so a click loads type "2".
                            changePackage("2",item);
                        }
                    });
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.item_creation_menu_label_left_package;
            }
        };
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);

        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {

            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                MenuClassify menuClassify = (MenuClassify) tab.getTag();
                // The tag is the MenuClassify attached in loadMenu; a missing tag falls back to an
                // empty id.
                String id = menuClassify == null ? "" : menuClassify.id;
                if (packageListDisposable != null) {
                    packageListDisposable.dispose();
                }
                packageListDisposable = RepositoryProvider.providerFlashRepository()
                        .getMusicPackageList(id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(FlashAudioMenuView.this))
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                StatefulWidget.from(llContainer).showLoading();
                            }
                        })
                        .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                            @Override
                            public void accept(List<ResourcePackageInfo> list) {
                                // A null or empty package list shows the empty state over the
                                // whole container and leaves the content adapter as it was.
                                if (CollectionUtils.isEmpty(list)) {
                                    StatefulWidget.from(llContainer).showEmpty("空空如也~");
                                } else {
                                    StatefulWidget.from(llContainer).showContent();
                                    //如果是背景音乐tab 对应背景音乐
                                    if (isSelectedVoiceOverTab()) {
                                        rvContent.setAdapter(musicAdapter);
                                        rvPackage.setVisibility(GONE);
                                        // The music tab always loads its first package and never
                                        // shows the strip.
                                        changePackage("1", list.get(0));
                                    } else {//如果是音效 对应音效
                                        rvContent.setAdapter(soundAdapter);
                                        rvPackage.setVisibility(VISIBLE);
                                        adapterPackage.setData(list);
                                        adapterPackage.notifyDataSetChanged();
                                        if (list.size() > 0) {
                                            changePackage("2",list.get(0));
                                        } else {
                                            musicAdapter.clear();
                                            soundAdapter.clear();
                                            rvContent.getAdapter().notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(final Throwable throwable) {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                // Retry reruns this handler for the same tab, which disposes the
                                // old subscription and issues a fresh request.
                                StatefulWidget.from(llContainer).showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        onTabSelected(tab);
                                    }
                                });
                            }
                        });
            }
        });
        // Must run after the tab listener is registered, because adding the first tab to an empty
        // TabLayout selects it, and that selection starts the first load.
        loadMenu();
    }

    /**
     * The header sits at adapter position 0, so only that row is rebound.
     */
    public void changeCurrentUseMusicStatus(boolean isUseMusic) {
        currentUseMusic.isUseMusic = isUseMusic;
        musicAdapter.notifyItemChanged(0);
    }

    /**
     * Tab ids "1" and "2" match the type values that changePackage uses, although the branch
     * choice reads the tab text.
     */
    private void loadMenu() {
        tabClassify.removeAllTabs();
        MenuClassify classify_music = new MenuClassify("1", "背景音乐");
        MenuClassify classify_sound = new MenuClassify("2", "音效");
        tabClassify.addTab(tabClassify.newTab().setText(classify_music.name).setTag(classify_music));
        tabClassify.addTab(tabClassify.newTab().setText(classify_sound.name).setTag(classify_sound));
    }


    private ResourcePackageInfo currentPackage;
    private ResourceFlashMusicInfo currentSound;
    //正在使用的音乐状态
    private final FlashMusicStopAdapterConvert.CurrentUseMusicStatus currentUseMusic = new FlashMusicStopAdapterConvert.CurrentUseMusicStatus();

    /**
     * Marks the package as seen, makes it current and refreshes the labels before fetching its
     * tracks. Type "2" fills the sound adapter, "1" fills the music adapter, and any other type
     * fills neither.
     */
    private void changePackage(final String type, final ResourcePackageInfo item) {
        // Clearing hasNew hides this label's new flag on its next bind.
        item.hasNew = 0;
        currentPackage = item;
        adapterPackage.notifyDataSetChanged();

        RepositoryProvider.providerFlashRepository()
                .getMusicList(type, item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<List<ResourceFlashMusicInfo>>bindToLifecycle(this))
                .subscribe(
                        new Consumer<List<ResourceFlashMusicInfo>>() {
                            @Override
                            public void accept(List<ResourceFlashMusicInfo> list) {
                                // An empty result shows the empty state but leaves the previous
                                // package's items in the adapters.
                                if (list == null || list.size() == 0) {
                                    StatefulWidget.from(rvContent).showEmpty("空空如也~");
                                } else {
                                    if (type.equals("2")) {
                                        soundAdapter.setData(list);
                                        soundAdapter.notifyDataSetChanged();
                                    } else if (type.equals("1")) {
                                        musicAdapter.setData(list);
                                        musicAdapter.notifyDataSetChanged();
                                    }
                                    StatefulWidget.from(rvContent).showContent();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        // Retry repeats the request with the same type and
                                        // package.
                                        changePackage(type, item);
                                    }
                                });
                            }
                        });
    }

    @Override
    protected void onStateChanged(boolean expanded) {
        // The close icon shows only while the menu is collapsed.
        ivClose.setVisibility(expanded ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return "音乐";
    }

    /**
     * Returns true only when the selected tab's text contains "背景音乐". With no selection, getTabAt
     * gets -1 and returns null, and any exception also ends in false, which picks the sound
     * branch.
     */
    private boolean isSelectedVoiceOverTab() {
        try {
            int selectedIndex = tabClassify.getSelectedTabPosition();
            TabLayout.Tab selectedTab = tabClassify.getTabAt(selectedIndex);
            if (selectedTab != null) {
                CharSequence chs = selectedTab.getText();
                if (chs != null && chs.toString().contains("背景音乐")) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * The null checks let this run before the adapters exist, and null clears the playing marker.
     * The full refresh redraws every row because the position of the previously playing row is not
     * tracked.
     */
    public void changeCurrentPlayMusicId(@Nullable String musicId) {
        if (musicAdapterConvert != null) {
            musicAdapterConvert.setCurrentPlayMusicId(musicId);
        }
        if (musicAdapter != null) {
            musicAdapter.notifyDataSetChanged();
        }
    }
}
