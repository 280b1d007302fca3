/*
 * Hosts the creation editor's Android UI around a libGDX game, forwarding taps from its title
 * bars, the character-direction control, the selected-entity control and the creation menu to the
 * CreationPresenter. In the other direction, the presenter drives the fragment through the
 * EditorView methods, which switch which of four reusable screens the single CreationGame shows.
 * Each show method first sets which title bar and whether the menu is visible. It calls setScreen
 * only when that screen is not already current, so repeated calls just refresh its data. Most UI
 * changes requested by the presenter are moved onto the main thread by an Observable composed with
 * RxUtil.bindToLifecycle(this). Beginner guides are posted 100 ms later and marked done only when
 * showGuide returns true.
 */
package com.evneren.gugu.modules.creation;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.CharacterTurnAroundView;
import com.evneren.gugu.common.widget.MetaEntitySelectedControllerView;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.gdx.BlockEditorScreen;
import com.evneren.gugu.modules.creation.gdx.BlockListEditorScreen;
import com.evneren.gugu.modules.creation.gdx.CreationGame;
import com.evneren.gugu.modules.creation.gdx.ResetBlockSizeScreen;
import com.evneren.gugu.modules.creation.gdx.StoryboardBlockEditorScreen;
import com.evneren.gugu.modules.creation.gdx.VrBlockEditorScreen;
import com.evneren.gugu.modules.creation.guide.EditorCanvasResizeGuide;
import com.evneren.gugu.modules.creation.guide.EditorVrGuide;
import com.evneren.gugu.modules.creation.guide.fresh.EditorAddPageSuccessGuide;
import com.evneren.gugu.modules.creation.guide.fresh.EditorAdjustRoleGuide;
import com.evneren.gugu.modules.creation.guide.fresh.EditorBeginGuide;
import com.evneren.gugu.modules.creation.guide.old.EditorCanvasGuide;
import com.evneren.gugu.modules.creation.guide.old.EditorMenuCharDirectionGuide;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.gdx.backends.android.GuguAndroidFragmentApplication;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * CreationEditorFragment 是编辑器的 View
 */
public class CreationEditorFragment extends BaseFragment implements CreationPresenter.EditorView,
                                                                    View.OnClickListener,
                                                                    GuguAndroidFragmentApplication.IAndroidFragmentApplicationSupport {
    /**
     * Filled either by setPresenter or lazily by getPresenter; every holder of the presenter (menu
     * and all four screens) must receive the same instance, which setPresenter takes care of.
     */
    private CreationPresenter creationPresenter; // 作品编辑器页面 Presenter
    /**
     * Null until onViewCreated runs; isCreationEditorMenuEnable uses that null check to tell
     * whether the menu exists yet.
     */
    private CreationMenuView cmvMenu; // 创作编辑器菜单视图
    // gdx
    private CreationGame creationGame = new CreationGame(); // 创作 GDX
    /**
     * The screens are built with the fragment and never reassigned in this class, so each one
     * keeps its state across screen switches instead of being recreated.
     */
    private BlockListEditorScreen blockListEditorScreen = new BlockListEditorScreen();
    private ResetBlockSizeScreen resetBlockSizeScreen = new ResetBlockSizeScreen();
    private StoryboardBlockEditorScreen storyboardBlockEditorScreen = new StoryboardBlockEditorScreen();
    private VrBlockEditorScreen vrBlockEditorScreen = new VrBlockEditorScreen();
    // 块顶部标题
    private RelativeLayout rlBlockListEditorTitleBar;
    /**
     * Shows the formatted block count and serves as the anchor view for the add-page guide.
     */
    private TextView tvOverview;
    // 确认顶部标题
    private RelativeLayout rlConfirmTitleBar;
    /**
     * Shared by the reset-size, storyboard and VR editors; each show method writes its own title
     * before revealing the confirm bar.
     */
    private TextView tvConfirmTitle;
    // 角色朝向
    private CharacterTurnAroundView vCharacterTurnAround;
    // 选中物体操作
    private MetaEntitySelectedControllerView vMetaEntitySelectedController;

    /**
     * Inflates with attachToRoot false because the fragment framework adds the returned view to
     * the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_creation, container, false);
    }

    /**
     * Looks up the views once and wires every click to this fragment or to presenter calls; the
     * view fields stay null until this has run.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 块顶部标题
        rlBlockListEditorTitleBar = (RelativeLayout) view.findViewById(R.id.rl_block_list_editor_title_bar);
        // Back, overview and finish belong to the block list title bar; close and ok further down
        // belong to the confirm title bar.
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        tvOverview = (TextView) view.findViewById(R.id.tv_overview);
        tvOverview.setOnClickListener(this);
        view.findViewById(R.id.tv_create_finish).setOnClickListener(this);
        // 确认顶部标题
        rlConfirmTitleBar = (RelativeLayout) view.findViewById(R.id.rl_confirm_title_bar);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        tvConfirmTitle = (TextView) view.findViewById(R.id.tv_confirm_title);
        view.findViewById(R.id.iv_ok).setOnClickListener(this);
        // 角色朝向
        vCharacterTurnAround = (CharacterTurnAroundView) view.findViewById(R.id.v_character_turn_around);
        // The chosen direction is passed straight to the presenter, which applies it to the
        // current character.
        vCharacterTurnAround.setOnCharacterDirectionListener( (direction) -> getPresenter().turnCurrentCharacterDirection(direction) );
        // 选中物体操作
        vMetaEntitySelectedController = (MetaEntitySelectedControllerView) view.findViewById(R.id.v_meta_entity_selected_controller);
        // Each button acts on the entity currently selected in the current block; the presenter
        // decides what that entity is.
        vMetaEntitySelectedController.setOnMetaEntitySelectedControllerListener(new MetaEntitySelectedControllerView.OnMetaEntitySelectedControllerListener() {
            @Override
            public void onClickPushDown() {
                getPresenter().pushSelectedEntityDownInCurrentBlock();
            }

            @Override
            public void onClickPullUp() {
                getPresenter().pullSelectedEntityUpInCurrentBlock();
            }

            @Override
            public void onClickCopy() {
                getPresenter().copySelectedEntityInCurrentBlock();
            }

            @Override
            public void onClickClose() {
                getPresenter().onCloseSelectedEntityTitleBar();
            }
        });
        // 创作菜单
        cmvMenu = (CreationMenuView) view.findViewById(R.id.cmv_create);
        // getPresenter may pull the presenter from the activity at this point if none was set
        // before the view existed.
        cmvMenu.setPresenter(getPresenter());
    }

    /**
     * On each resume at most one guide is scheduled: the old canvas guide wins when it should
     * show; otherwise the fresh-user begin guide runs once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (EditorCanvasGuide.isShouldShow()) {
            if (getView() != null) {
                // Posted with a 100 ms delay so the guide is built after onResume returns rather
                // than during it.
                getView().postDelayed( () -> EditorCanvasGuide.show(cmvMenu.getCurrentClassifyMenuView()), 100L);
            }
        } else if (BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide("HL_100") && getView() != null) {
            getView().postDelayed( () -> {
                if (showGuide(new EditorBeginGuide(cmvMenu.getCurrentClassifyMenuView()))) {
                    // The flag is cleared only when the guide really showed, so a failed attempt
                    // is tried again on the next resume.
                    BeginnerSettings.notShouldGuide("HL_100");
                }
            }, 100L);
        }
    }

    @Override
    public void onClick(View v) {
        // Both iv_back in the list title bar and iv_close in the confirm bar map to onBack,
        // leaving it to the presenter to decide what back means in the current mode.
        switch (v.getId()) {
            case R.id.iv_back:
                getPresenter().onBack();
                break;
            case R.id.tv_overview:
                getPresenter().gotoOverPreview();
                break;
            case R.id.tv_create_finish:
                getPresenter().gotoPublish();
                break;
            case R.id.iv_close:
                getPresenter().onBack();
                break;
            // The confirm action depends on which confirm screen is current; when none of the
            // three is showing, the tap does nothing.
            case R.id.iv_ok:
                if (resetBlockSizeScreen.isShow()) {
                    // The height the user dragged to in the resize screen is handed to the
                    // presenter to apply.
                    getPresenter().resetBlockSize(resetBlockSizeScreen.getNewHeight());
                } else if (storyboardBlockEditorScreen.isShow()) {
                    getPresenter().saveStoryboardEditor();
                } else if (vrBlockEditorScreen.isShow()) {
                    getPresenter().saveVrBlockEditor();
                }
                break;
        }
    }

    /**
     * May be called before onViewCreated, when cmvMenu is still null; in that case the menu gets
     * its presenter later in onViewCreated.
     */
    @Override
    public void setPresenter(CreationPresenter presenter) {
        creationPresenter = presenter;
        if (cmvMenu != null) {
            cmvMenu.setPresenter(presenter);
        }
        if (blockListEditorScreen != null) {
            blockListEditorScreen.setPresenter(presenter);
        }
        if (resetBlockSizeScreen != null) {
            resetBlockSizeScreen.setPresenter(presenter);
        }
        if (storyboardBlockEditorScreen != null) {
            storyboardBlockEditorScreen.setPresenter(presenter);
        }
        if (vrBlockEditorScreen != null) {
            vrBlockEditorScreen.setPresenter(presenter);
        }
    }

    @NonNull
    @Override
    public CreationPresenter getPresenter() {
        // When no presenter is set and the host activity implements CreationPresenter.View, the
        // activity's presenter is adopted and pushed to the menu and all screens through
        // setPresenter.
        if (creationPresenter == null && getActivity() instanceof CreationPresenter.View) {
            setPresenter(((CreationPresenter.View) getActivity()).getPresenter());
        }
        return creationPresenter;
    }

    /**
     * Uses Fragment.isVisible, which is true only while the fragment is added, not hidden and its
     * view is attached and visible.
     */
    @Override
    public boolean isShow() {
        return isVisible();
    }

    @Override
    public boolean isShowBlockListEditor() {
        return blockListEditorScreen.isShow();
    }

    /**
     * Nothing happens until the caller subscribes. interval emits 0 at 100 ms, 1 at 200 ms, 2 at
     * 300 ms and so on on RxJava's computation scheduler. If the game finishes creating at 250 ms,
     * tick 2 passes the filter, take(1) ends the stream, and the screen setup runs on the main
     * thread.
     */
    @Override
    public Observable<Long> preInitBlockListEditor() {
        // 等待 Gdx  启动 100ms 轮询，如果Gdx 启动完成了，就可以预初始化块列表编辑器
        return Observable.interval(100, TimeUnit.MILLISECONDS)
                .filter(aLong -> creationGame.isCreated())
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> {
                    // This runs on the main thread. The block list screen is installed only if it
                    // is not already current, so an earlier showBlockListEditor is not replaced.
                    // preInitBlockList runs only in that case.
                    if (!blockListEditorScreen.isShow()) {
                        blockListEditorScreen.setPresenter(getPresenter());
                        creationGame.setScreen(blockListEditorScreen);
                        // Runs after setScreen so the pre-initialisation happens on the screen
                        // that is now current.
                        blockListEditorScreen.preInitBlockList();
                    }
                });
    }

    @Override
    public void showBlockListEditor() {
        // Observable.just only carries the call onto the main thread; the emitted fragment itself
        // is unused.
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(attachActivity -> {
                    // List mode shows its own title bar and the menu and hides the confirm bar,
                    // undoing whatever a confirm editor changed.
                    rlBlockListEditorTitleBar.setVisibility(View.VISIBLE);
                    rlConfirmTitleBar.setVisibility(View.GONE);
                    cmvMenu.setVisibility(View.VISIBLE);
                    if (!blockListEditorScreen.isShow()) {
                        blockListEditorScreen.setPresenter(getPresenter());
                        creationGame.setScreen(blockListEditorScreen);
                    }
                });
    }

    @Override
    public void setBlockListEditorTitleCount(int currentBlockCount, int maxBlockCount) {
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(attachActivity -> {
                    tvOverview.setText(Html.fromHtml(AppUtils.getApplication().getString(R.string.creation_format_block_count, currentBlockCount, maxBlockCount)));
                    // Re-evaluated on every count update, so the guide appears as soon as the
                    // count first reaches its threshold.
                    showAddCanvasGuide(tvOverview, currentBlockCount);
                });
    }

    /**
     * Shown only for fresh users once at least two blocks exist: a count of 1 schedules nothing,
     * while a count of 2 posts the guide anchored to the given view.
     */
    public void showAddCanvasGuide(View view, int currentBlockCount) {
        if (BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide("HL_108") && currentBlockCount >= 2 && getView() != null) {
            getView().postDelayed(() -> {
                if (showGuide(new EditorAddPageSuccessGuide(view))) {
                    BeginnerSettings.notShouldGuide("HL_108");
                }
            }, 100);

        }
    }

    @Override
    public void scrollBlockListEditorToBlock(BlockData blockData) {
        // Ignored unless the block list screen is current, because scrolling only applies there.
        if (blockListEditorScreen.isShow()) {
            blockListEditorScreen.scrollToBlock(blockData);
        }
    }

    @Override
    public Observable<BlockData> captureBlockListEditorChangedBlocks() {
        // Wrapping the screen in just and flatMap means the capture starts only when the returned
        // Observable is subscribed; its items are whatever captureChangedBlock emits.
        return Observable.just(blockListEditorScreen)
                .flatMap(BlockListEditorScreen::captureChangedBlock);
    }

    @Override
    public void checkAddNewEntityLocationInBlockListEditor(MetaData metaData) {
        // Only the block list screen checks placement; entities added in any other editor skip
        // this.
        if (blockListEditorScreen.isShow()) {
            // 层级为 0 和 200 的物体不检查位置
            if (metaData.getLayer() != 0 && metaData.getLayer() != 200) {
                // Lets the block list screen decide whether the new entity lies within the visible
                // area.
                blockListEditorScreen.checkEntityInScreen(metaData);
            }
        }
    }

    @Override
    public boolean isShowResetBlockSizeEditor() {
        return resetBlockSizeScreen.isShow();
    }

    @Override
    public void showResetBlockSizeEditor(BlockData blockData) {
        // Enters resize mode: the list title bar and the menu are hidden, and the confirm bar is
        // titled for resetting block height.
        Observable.just(blockData)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<BlockData>bindToLifecycle(this))
                .subscribe(blockData1 -> {
                    rlBlockListEditorTitleBar.setVisibility(View.GONE);
                    tvConfirmTitle.setText(R.string.creation_title_reset_block_height);
                    rlConfirmTitleBar.setVisibility(View.VISIBLE);
                    if (!resetBlockSizeScreen.isShow()) {
                        resetBlockSizeScreen.setPresenter(getPresenter());
                        creationGame.setScreen(resetBlockSizeScreen);
                    }
                    // initBlock runs even when the resize screen is already current, so a second
                    // call replaces the block being resized.
                    resetBlockSizeScreen.initBlock(blockData1);
                    cmvMenu.setVisibility(View.GONE);
                    // Called after the screen switch because showResizeBlockGuide checks that the
                    // resize editor is current.
                    showResizeBlockGuide();
                });
    }

    private void showResizeBlockGuide() {
        if (isShowResetBlockSizeEditor()) {
            // This guide has no fresh-user condition, unlike the begin and add-page guides.
            if (BeginnerSettings.isShouldGuide("HL_OLD_008") && getView() != null) {
                getView().postDelayed(() -> {
                    if (showGuide(new EditorCanvasResizeGuide(getView()))) {
                        BeginnerSettings.notShouldGuide("HL_OLD_008");
                    }
                }, 100L);
            }
        }
    }

    @Override
    public boolean isShowStoryboardBlockEditor() {
        return storyboardBlockEditorScreen.isShow();
    }

    @Override
    public void showStoryboardBlockEditor(BlockData blockData, String maskUrl) {
        // Unlike the resize editor, storyboard mode keeps the menu visible so entities can still
        // be added.
        Observable.just(blockData)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<BlockData>bindToLifecycle(this))
                .subscribe(blockData1 -> {
                    rlBlockListEditorTitleBar.setVisibility(View.GONE);
                    tvConfirmTitle.setText(R.string.creation_edit_block);
                    rlConfirmTitleBar.setVisibility(View.VISIBLE);
                    cmvMenu.setVisibility(View.VISIBLE);
                    // Mask URL and block are set before the screen is made current, so they are in
                    // place when setScreen switches to it.
                    storyboardBlockEditorScreen.setMaskUrl(maskUrl);
                    storyboardBlockEditorScreen.setBlock(blockData1);
                    if (!storyboardBlockEditorScreen.isShow()) {
                        storyboardBlockEditorScreen.setPresenter(getPresenter());
                        creationGame.setScreen(storyboardBlockEditorScreen);
                    }
                });
    }

    @Override
    public void setStoryboardBlockEditorMaskUrl(String maskUrl) {
        // Updates the mask directly on the calling thread, without the main-thread hop the show
        // methods use.
        storyboardBlockEditorScreen.setMaskUrl(maskUrl);
    }

    @Override
    public Observable<BlockData> captureStoryboardBlock(int maxWidth, int maxHeight) {
        // Delegates to the storyboard screen, which produces the captured block within the given
        // maximum size.
        return storyboardBlockEditorScreen.capture(maxWidth, maxHeight);
    }

    @Override
    public boolean isShowVrBlockEditor() {
        return vrBlockEditorScreen.isShow();
    }

    @Override
    public void showVrBlockEditor(VrBlockData vrBlockData) {
        // Same pattern as the storyboard editor: confirm bar titled for VR editing, menu visible,
        // data set before the screen becomes current.
        Observable.just(vrBlockData)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<VrBlockData>bindToLifecycle(this))
                .subscribe(vrBlockData1 -> {
                    rlBlockListEditorTitleBar.setVisibility(View.GONE);
                    tvConfirmTitle.setText(R.string.creation_edit_vr_block);
                    rlConfirmTitleBar.setVisibility(View.VISIBLE);
                    cmvMenu.setVisibility(View.VISIBLE);
                    vrBlockEditorScreen.setBlockData(vrBlockData1);
                    if (!vrBlockEditorScreen.isShow()) {
                        vrBlockEditorScreen.setPresenter(getPresenter());
                        creationGame.setScreen(vrBlockEditorScreen);
                    }
                    // The guide check runs on every call, whether or not the VR screen was already
                    // current.
                    showVrEditorGuide();
                });

    }

    private void showVrEditorGuide() {
        // Returns early when the guide is no longer wanted or the root view is gone, so nothing is
        // posted.
        if (!BeginnerSettings.isShouldGuide("HL_OLD_014") || getView() == null) {
            return;
        }
        getView().postDelayed(() -> {
            if (showGuide(new EditorVrGuide(getView()))) {
                BeginnerSettings.notShouldGuide("HL_OLD_014");
            }
        }, 100L);
    }

    @Override
    public Observable<VrBlockData> captureVrBlock(final int maxWidth, final int maxHeight) {
        // Delegates to the VR screen, which emits the captured VR block within the given maximum
        // size.
        return vrBlockEditorScreen.capture(maxWidth, maxHeight);
    }

    @Override
    public void showSelectedEntityTitleBar(boolean isOnlyOneSelected) {
        // Makes the selected-entity controller visible on the main thread.
        Observable.just(isOnlyOneSelected)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Boolean>bindToLifecycle(this))
                .subscribe(selected -> vMetaEntitySelectedController.setVisibility(View.VISIBLE));
    }

    @Override
    public void hideSelectedEntityTitleBar() {
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(view -> vMetaEntitySelectedController.setVisibility(View.GONE));
    }

    @Override
    public void showCharacterDirectionTitleBar(final int direction) {
        // The direction is applied before the control becomes visible so it never shows a stale
        // direction.
        Observable.just(direction)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<Integer>bindToLifecycle(this))
                .subscribe(integer -> {
                    vCharacterTurnAround.setCurrentDirection(integer);
                    vCharacterTurnAround.setVisibility(View.VISIBLE);
                    // Hides the selected-entity controller so the two controls are not visible
                    // together while a direction is being picked.
                    vMetaEntitySelectedController.setVisibility(View.GONE);
                    showCharDirectionGuide(vCharacterTurnAround);
                });
    }

    /**
     * Returns if there is no anchor view. Users who are not fresh get the old direction guide on
     * the title bar; fresh users get the adjust-role guide anchored to both the menu's current
     * classify view and the title bar.
     */
    private void showCharDirectionGuide(View titleBarView) {
        if (titleBarView == null) {
            return;
        }
        if (!BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide("HL_OLD_011")) {
            titleBarView.postDelayed(() -> {
                if (showGuide(new EditorMenuCharDirectionGuide(titleBarView))) {
                    BeginnerSettings.notShouldGuide("HL_OLD_011");
                }
            }, 100);
        } else if (BeginnerSettings.isFreshUser() && BeginnerSettings.isShouldGuide("HL_105")) {
            titleBarView.postDelayed(() -> {
                if (showGuide(EditorAdjustRoleGuide.create(getCreationEditorMenu().getCurrentClassifyMenuView(), titleBarView))) {
                    BeginnerSettings.notShouldGuide("HL_105");
                }
            }, 100L);
        }
    }

    @Override
    public void hideCharacterDirectionTitleBar() {
        // Hides only the direction control; the selected-entity controller is left as it is.
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(view -> vCharacterTurnAround.setVisibility(View.GONE));
    }

    @Override
    public CreationMenuView getCreationEditorMenu() {
        // Null before onViewCreated, so callers can check isCreationEditorMenuEnable first.
        return cmvMenu;
    }

    @Override
    public boolean isCreationEditorMenuEnable() {
        return cmvMenu != null;
    }

    @Override
    public void hideCreationEditorMenu() {
        // cmvMenu must be non-null here, since RxJava 2's Observable.just throws on a null item.
        Observable.just(cmvMenu)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<View>bindToLifecycle(this))
                .subscribe(view -> view.setVisibility(View.GONE));
    }

    @Override
    public Observable<MetaData> selectEntityInCurrentBlockEditor(MetaData targetMeta) {
        // Only BlockEditorScreen screens support selection; with any other screen, or none, the
        // target is emitted back unchanged.
        if (creationGame.getScreen() != null && creationGame.getScreen() instanceof BlockEditorScreen) {
            return ((BlockEditorScreen) creationGame.getScreen()).selectEntity(targetMeta);
        }
        return Observable.just(targetMeta);
    }

    @Override
    public void cancelSelectedEntityInCurrentBlockEditor() {
        // With a screen that is not a BlockEditorScreen this is a no-op.
        if (creationGame.getScreen() != null && creationGame.getScreen() instanceof BlockEditorScreen) {
            ((BlockEditorScreen) creationGame.getScreen()).cancelSelectEntity();
        }
    }

    @Override
    public void previewCurrentEditBlock(int maxWidth, int maxHeight) {
        // The preview is produced by the current BlockEditorScreen and delivered through
        // getCurrentEditBlockPreviewSubject rather than returned.
        if (creationGame.getScreen() != null && creationGame.getScreen() instanceof BlockEditorScreen) {
            ((BlockEditorScreen) creationGame.getScreen()).captureCurrentEditBlockPreview(maxWidth, maxHeight);
        }
    }

    @Override
    public void previewCurrentSelectedEntity(int maxWidth, int maxHeight) {
        // The entity preview arrives through getCurrentSelectedEntityPreviewSubject; nothing
        // happens if the current screen cannot edit blocks.
        if (creationGame.getScreen() != null && creationGame.getScreen() instanceof BlockEditorScreen) {
            ((BlockEditorScreen) creationGame.getScreen()).captureCurrentSelectedEntityPreview(maxWidth, maxHeight);
        }
    }

    @Nullable
    @Override
    public PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject() {
        // Returns null when the current screen is not a BlockEditorScreen, so callers must handle
        // null before subscribing.
        if (creationGame.getScreen() != null && creationGame.getScreen() instanceof BlockEditorScreen) {
            return ((BlockEditorScreen) creationGame.getScreen()).getCurrentEditBlockPreviewSubject();
        }
        return null;
    }

    @Nullable
    @Override
    public PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject() {
        // Same rule as the block preview subject: null unless a BlockEditorScreen is current.
        if (creationGame.getScreen() != null && creationGame.getScreen() instanceof BlockEditorScreen) {
            return ((BlockEditorScreen) creationGame.getScreen()).getCurrentSelectedEntityPreviewSubject();
        }
        return null;
    }

    @Override
    public AndroidApplicationConfiguration getConfig() {
        // Turns off accelerometer and compass input, which the editor does not read, and asks for
        // 4 samples per pixel for multisample anti-aliasing.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        config.numSamples = 4;
        return config;
    }

    @Override
    public CreationGame getGame() {
        // Always the same CreationGame instance, so screens set through setScreen act on the game
        // this fragment hands to the libGDX backend.
        return creationGame;
    }

    @Override
    public void exit() {
    }

    @Override
    public String getPageName() {
        // Returns a fixed page identifier string.
        return "3mhbj";
    }
}
