/*
 * Hosts the flash editor's menu area, showing either the main menu or a resource's settings panel,
 * plus a music playback bar. Switching menus removes all children and adds a fresh view, recording
 * it in currentMenuView so that later calls can check which menu is showing. The music bar is kept
 * across switches and added back when it is missing. Selections and playback actions from the
 * child views are forwarded to CreationFlashPresenter, which must be supplied through
 * setFlashPresenter before selections arrive, because selectAnimation, changeLoop, changeTime and
 * selectResourceNotCollapsed call it directly. First-run guides are shown after a short delay when
 * a menu is first created.
 */
package com.evneren.gugu.modules.creation.flash.menu;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.data.model.menu.AnimationInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashAtomInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.modules.creation.flash.CreationFlashPresenter;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.guide.flash.EditorFlashAddClassifyGuide;
import com.evneren.gugu.modules.creation.guide.flash.EditorFlashMoveSettingsGuide;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.common.LogUtils;

/**
 * 动画子菜单管理器
 */

public class FlashMenuView extends CreationMenuView{

    /**
     * Menu currently shown; init sets it in every constructor.
     */
    private IClassifyMenuView currentMenuView;
    /**
     * Created on first use and reused afterwards; a menu switch that calls removeAllViews detaches
     * it from this view.
     */
    private FlashMusicPlayView flashMusicPlayView;
    private CreationFlashPresenter mPresenter;

    public FlashMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public FlashMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlashMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public FlashMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor ends here, so the main menu is shown as soon as the view exists.
     */
    private void init(Context context) {
        showMainMenu();
    }

    /**
     * A settings panel that is already showing is kept as is, so a different metaData passed now
     * is not loaded. Otherwise all current views, the music bar included, are replaced by a new
     * panel.
     */
    public void showSetMenu(FlashMetaData metaData) {
        setVisibility(VISIBLE);
        if(currentMenuView != null && currentMenuView instanceof FlashMenuSetView){
            return;
        }
        removeAllViews();
        FlashMenuSetView flashSetAction = new FlashMenuSetView(getContext(), metaData);
        flashSetAction.setVisible(true);
        addView(flashSetAction,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT ,
                FrameLayout.LayoutParams.MATCH_PARENT));
        currentMenuView = flashSetAction;
        showSetMenuGuide();
    }

    /**
     * 设置菜单的引导
     */
    private void showSetMenuGuide() {
        // Runs after a 100 ms delay and checks again that the settings panel is still current,
        // since the menu may have switched in between. The guide key is cleared only when the
        // guide is actually shown, so a later call tries again otherwise.
        if (BeginnerSettings.isShouldGuide("HL_FLASH_1")) {
            postDelayed(() -> {
                if(currentMenuView instanceof FlashMenuSetView) {
                    EditorFlashMoveSettingsGuide flashMoveSettingsGuide = new EditorFlashMoveSettingsGuide(((FlashMenuSetView) currentMenuView).findViewById(R.id.root_view));
                    if (flashMoveSettingsGuide.showInner()) {
                        BeginnerSettings.notShouldGuide("HL_FLASH_1");
                    }
                }
            }, 100);
        }
    }

    /**
     * Reuses the existing bar, adding it back if a menu switch detached it, and refreshes its
     * info. The first call creates the bar and wires its buttons to this view's music methods.
     */
    public void showMusicPlayView(ResourceFlashMusicInfo info) {
        if (flashMusicPlayView != null) {
            if (flashMusicPlayView.getParent() == null) {
                addView(flashMusicPlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
            }
            flashMusicPlayView.setVisible(true);
            flashMusicPlayView.setInfo(info);
        } else {
            FlashMusicPlayView playView = new FlashMusicPlayView(getContext(), info);
            addView(playView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            playView.setVisible(true);
            playView.setListener(new FlashMusicPlayView.Listener() {
                @Override
                public void onClickStopMusic() {
                    stopMusic();
                }

                @Override
                public void onClickPauseMusic() {
                    pauseMusic();
                }

                @Override
                public void onClickPlayMusic(ResourceFlashMusicInfo currentInfo) {
                    // Playing is passed on as a MUSIC_PLAY selection through
                    // selectResourceCollapsed.
                    selectResourceCollapsed(ResourceType.MUSIC_PLAY, currentInfo);
                }

                @Override
                public void changeMusicPosition(int position) {
                    // The qualified call reaches the outer method, because the listener's own
                    // method has the same name and signature.
                    FlashMenuView.this.changeMusicPosition(position);
                }
            });
            flashMusicPlayView = playView;
        }
    }

    /**
     * Does nothing until showMusicPlayView has created the bar; changeMusicP follows the same
     * rule.
     */
    public void playMusic(){
        if (flashMusicPlayView != null) {
            flashMusicPlayView.setVisible(true);
            flashMusicPlayView.setPlayMusic();
        }
    }

    public void changeMusicP(int position){
        if (flashMusicPlayView != null) {
            flashMusicPlayView.setVisible(true);
            flashMusicPlayView.setPosition(position);
        }
    }

    /**
     * Only the main menu has a music button, so the update is skipped while the settings panel is
     * showing.
     */
    public void upDataMusicBtn(boolean isShow) {
        if (currentMenuView != null && currentMenuView instanceof FlashMainMenuView) {
            ((FlashMainMenuView)currentMenuView).changeUseMusic(isShow);
        }
    }

    /**
     * Shows an existing main menu again instead of rebuilding it; otherwise it replaces all
     * children with a new one and queues its guide.
     */
    @Override
    public void showMainMenu() {
        setVisibility(VISIBLE);
        if(currentMenuView != null && currentMenuView instanceof FlashMainMenuView){
            currentMenuView.setVisible(true);
            return;
        }
        removeAllViews();
        FlashMainMenuView mainMenuView = new FlashMainMenuView(getContext());
        mainMenuView.setVisible(true);
        addView(mainMenuView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT , FrameLayout.LayoutParams.MATCH_PARENT));
        currentMenuView = mainMenuView;
        showGuide();
    }

    /**
     * 主菜单的引导
     */
    private void showGuide() {
        if (BeginnerSettings.isShouldGuide("HL_FLASH_0")) {
            postDelayed(() -> {
                // The guide targets whichever menu is current when the delay ends.
                EditorFlashAddClassifyGuide classifyGuide = new EditorFlashAddClassifyGuide(currentMenuView);
                if (classifyGuide.showInner()) {
                    BeginnerSettings.notShouldGuide("HL_FLASH_0");
                }
            }, 100);
        }
    }

    @Nullable
    public IClassifyMenuView getCurrentMenuView() {
        return currentMenuView;
    }

    /**
     * Back handling is delegated to the current menu, and the settings panel always returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (currentMenuView != null) {
            return currentMenuView.onBackPressed();
        }
        return false;
    }

    /**
     * A null type or payload is ignored. The payload's class picks the branch: a ResourceInfo adds
     * an entity, a flash atom changes the entity's atom, and music info is routed by resource type
     * to add or play a sound or music.
     */
    @Override
    public void selectResourceNotCollapsed(ResourceType resource_type, Object resource_or_category_info) {
        // this method is called when click a resource and the resource is not necessary to select child style
        if (resource_type!=null && resource_or_category_info!=null) {
            LogUtils.d("选中资源-" + resource_type + "   " + resource_or_category_info.getClass());
            if (resource_or_category_info instanceof ResourceInfo) {
                ResourceInfo resourceInfo = (ResourceInfo) resource_or_category_info;
                //添加素材
                getFlashPresenter().addFlashEntity(resourceInfo);
            }
            if (resource_or_category_info instanceof ResourceFlashAtomInfo) {
                ResourceFlashAtomInfo flashAtomInfo = (ResourceFlashAtomInfo) resource_or_category_info;
                //更改动画图集
                getFlashPresenter().changeEntityAtom(flashAtomInfo);
            }
            if (resource_or_category_info instanceof ResourceFlashMusicInfo) {
                ResourceFlashMusicInfo resourceFlashMusicInfo = (ResourceFlashMusicInfo) resource_or_category_info;
                if (resource_type == ResourceType.SOUND) {
                    //添加音效
                    getFlashPresenter().addSound(resourceFlashMusicInfo);
                } else if (resource_type == ResourceType.SOUND_PLAY) {
                    //播放音效
                    getFlashPresenter().playSound(resourceFlashMusicInfo);
                } else if (resource_type == ResourceType.MUSIC_PLAY) {
                    //播放音乐
                    getFlashPresenter().showMusic(resourceFlashMusicInfo);
                } else if (resource_type == ResourceType.MUSIC) {
                    //添加音乐
                    getFlashPresenter().addMusic(resourceFlashMusicInfo);
                }
            }
            // An Integer payload with type USE_STOP_MUSIC sends addMusic a music info with zero
            // length and empty strings.
            if (resource_or_category_info instanceof Integer) {
                if (resource_type == ResourceType.USE_STOP_MUSIC) {
                    ResourceFlashMusicInfo info = new ResourceFlashMusicInfo();
                    info.length = 0;
                    info.music_id = "";
                    info.title = "";
                    info.url = "";
                    getFlashPresenter().addMusic(info);
                }
            }

        }
    }

    /**
     * Called from the settings panel; this method and the two below forward straight to the
     * presenter.
     */
    public void selectAnimation(ResourceFlashInfo resourceFlashInfo, AnimationInfo animationInfo, String id) {
        getFlashPresenter().changeEntityAnimation(resourceFlashInfo, animationInfo, id);
    }

    public void changeLoop(int loop) {
        getFlashPresenter().changeEntityLoop(loop);
    }

    public void changeTime(float time) {
        getFlashPresenter().changeEntityTime(time);
    }

    public CreationFlashPresenter getFlashPresenter() {
        return mPresenter;
    }

    /**
     * Must be called before any selection reaches the forwarding methods that do not check for
     * null.
     */
    public void setFlashPresenter(CreationFlashPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /**
     * Closes the music in the presenter, pauses the bar's seek bar and resets the main menu's
     * music button; each step is skipped when its target is missing.
     */
    public void stopMusic() {
        if (getFlashPresenter()!= null) {
            getFlashPresenter().closeMusic();
        }
        if (flashMusicPlayView != null) {
            flashMusicPlayView.pauseMusicSeekBar();
        }
        if (currentMenuView != null && currentMenuView instanceof FlashMainMenuView) {
            ((FlashMainMenuView)currentMenuView).stopMusic();
        }
    }

    public void removeMusic() {
        if (getFlashPresenter()!= null) {
            getFlashPresenter().removeMusic();
        }
    }

    /**
     * Makes the same interface reset as stopMusic, but asks the presenter to pause instead of
     * close.
     */
    public void pauseMusic() {
        if (getFlashPresenter()!= null) {
            getFlashPresenter().pauseMusic();
        }
        if (currentMenuView != null && currentMenuView instanceof FlashMainMenuView) {
            ((FlashMainMenuView)currentMenuView).stopMusic();
        }
        if(flashMusicPlayView != null){
            flashMusicPlayView.pauseMusicSeekBar();
        }
    }

    /**
     * Only hides the bar and pauses its seek bar; the presenter is not told.
     */
    public void closePlayMusic() {
        if(flashMusicPlayView != null){
            flashMusicPlayView.setVisible(false);
            flashMusicPlayView.pauseMusicSeekBar();
        }
    }

    /**
     * Passes the bar's seek position to the presenter when one is set.
     */
    public void changeMusicPosition(int position) {
        if (getFlashPresenter()!= null) {
            getFlashPresenter().setMusicProgress(position);
        }
    }

}
