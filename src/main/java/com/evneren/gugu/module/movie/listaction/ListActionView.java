/*
 * Shows one scene's list of actions in a RecyclerView and lays a MovieMenuRootView over it for
 * editing. Taps on rows (select, insert, copy, modify, delete, play voice) become edit ops that
 * are handed to the menu root view, and then the menu that matches the scene type is shown again.
 * The current scene lives in `scene` and is shared by the adapter listener and the menu listener.
 * bindData sets it, and later list changes come back through onActionListChanged, which reloads
 * the adapter from scene.actions. The pull handle switches the content panel between a collapsed
 * and an expanded height. The list's bottom padding follows both that state and whether a children
 * menu is open.
 */
package com.evneren.gugu.module.movie.listaction;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.MusicAction;
import com.evneren.gugu.module.movie.data.action.SoundAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.DialogueScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.data.scene.VideoScene;
import com.evneren.gugu.module.movie.guide.MovieAddEventSuccessGuide;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.OnActionChangedListener;
import com.evneren.gugu.module.movie.menu.children.ActionChildrenMenuView;
import com.evneren.gugu.module.movie.menu.op.ActionOp;
import com.evneren.gugu.module.movie.menu.op.DeleteActionOp;
import com.evneren.gugu.module.movie.menu.op.InsertActionOp;
import com.evneren.gugu.module.movie.menu.op.ModifyActionOp;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ListActionView extends FrameLayout {
    /**
     * Inflated list layout; hiding it through setListActionVisible leaves the menu root view in
     * place.
     */
    private View rootView;

    /**
     * A 60dp half-transparent clickable strip pinned to the bottom. It is added after the menu
     * root view, so it draws on top and takes taps meant for the bottom menu while it is visible.
     */
    private View bottomMenuCoverView;

    /**
     * Panel whose layout height setExpanded changes, either at once or with an animation.
     */
    private ViewGroup layoutContent;
    private ImageView ivPull;
    private View backgroundView;

    private RecyclerView recyclerView;

    private ListActionAdapter adapter;

    /**
     * Null until the first bindData call, which is why most callbacks below check it before
     * reading scene.actions.
     */
    @Nullable
    private BaseScene scene;

    /**
     * Created in every constructor before init runs, because init registers a listener on it and
     * adds it as a child.
     */
    @NonNull
    private final MovieMenuRootView menuRootView;

    private View guideView;

    private boolean isFirst;

    public ListActionView(@NonNull Context context) {
        super(context);
        menuRootView = new MovieMenuRootView(context);
        init(context);
    }

    public ListActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        menuRootView = new MovieMenuRootView(context);
        init(context);
    }

    public ListActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menuRootView = new MovieMenuRootView(context);
        init(context);
    }

    /**
     * Starts collapsed and changes only through setExpanded, which returns early when the
     * requested state is already set.
     */
    private boolean isExpanded = false;
    /**
     * Last padding state applied by resetRecyclerViewPadding, kept so the list is re-padded and
     * scrolled only when the state actually changes.
     */
    private boolean isPaddingBottom = false;
    /**
     * Set whenever this view starts music, a sound or a voice. stopMusic does nothing while it is
     * false, so audio started elsewhere is left alone.
     */
    private boolean hasPlayMusic = false;

    /**
     * Child order sets the z-order: the inflated list first, then the menu root view above it,
     * then the bottom cover on top. The findViewById lookups work only after rootView has been
     * added as a child.
     */
    private void init(Context context) {
        rootView = View.inflate(context, R.layout.movie_widget_listaction_view, null);
        addView(rootView);

        final OnActionChangedListener actionChangedListener = new OnActionChangedListener() {

            @Override
            public void onActionListChanged(@NonNull BaseScene scene) {
                // In first-create mode, a list of exactly two actions whose second entry is a
                // background loses its first entry. The removal is done on scene.actions itself,
                // not on a copy. For example, [X, Background] becomes [Background], while lists of
                // one or three actions are left as they are.
                if (adapter.isFirst() && scene.actions.size() == 2) {
                    ActionType type = ActionType.getActionOrDismissType(scene.actions.get(1));
                    if (type == ActionType.Background) {
                        scene.actions.remove(0);
                    }
                }
                adapter.setData(scene.actions);
                // Running row animations are cancelled before the full refresh so none keeps
                // running on a row whose data has just been replaced.
                adapter.cancelAnimator();
                adapter.notifyDataSetChanged();
                stopMusic();
            }

            @Override
            public void onUpdateAction(@NonNull BaseAction action) {
                startUpdateAnimator(action);
            }

            @Override
            public void onAfterChildrenMenuVisible(IChildrenMenuView menuView, boolean isVisible) {
                // Fires when a children menu opens or closes, which may change the bottom padding
                // the list needs and whether the happening guide should appear.
                adapter.cancelFlipAnimator();
                resetRecyclerViewPadding();
                showGuide(menuView, isVisible);
            }

        };
        menuRootView.addOnActionChangedListener(actionChangedListener);
        addView(menuRootView);

        // A plain TextView with no text, used only as a clickable blocking surface.
        bottomMenuCoverView = new TextView(context);
        bottomMenuCoverView.setBackgroundResource(R.color.color_transparent_50);
        bottomMenuCoverView.setClickable(true);
        bottomMenuCoverView.setVisibility(GONE);
        addView(bottomMenuCoverView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(60F), Gravity.BOTTOM));

        layoutContent = (ViewGroup) findViewById(R.id.layout_content);
        backgroundView = findViewById(R.id.view_background);

        ivPull = (ImageView) findViewById(R.id.iv_pull);
        // The pull handle toggles between the two heights; setExpanded does the animating.
        ivPull.setOnClickListener(v -> setExpanded(!isExpanded));

        guideView = findViewById(R.id.guide_root_view);
        // throttleFirst drops repeat taps that come within one second of the first. The
        // subscription is composed with this view's lifecycle binding.
        RxView.clicks(guideView).throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The guide always edits the first row of the adapter's data.
                    BaseAction action = adapter.getData().get(0);
                    // The Modify op is recorded before the menu is shown. Its index is -1 when no
                    // scene is bound.
                    getMenuRootView().putActionOp(new ModifyActionOp(scene != null ? scene.actions.indexOf(action) : -1));
                    if (scene instanceof DialogueScene) {
                        menuRootView.showDialogueMenu(action);
                    } else if (scene instanceof SubtitleScene) {
                        menuRootView.showSubtitlesMenu(action);
                    } else if (scene instanceof ChatScene) {
                        menuRootView.showChatMenu(action, (ChatScene) scene);
                    }
                    stopMusic();
                    if (scene != null) {
                        // Editing is started on the listener adapter only after the matching menu
                        // is on screen.
                        menuRootView.getActionListenerAdapter().onEditAction(scene, action);
                    }
                });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        final ListActionAdapter.Listener listener = new ListActionAdapter.Listener() {
            @Override
            public void showMainMenu() {
                // The menu is chosen by scene subclass, and any other scene type shows nothing.
                // The chat menu is opened with no action here, unlike the edit paths.
                if (scene instanceof DialogueScene) {
                    menuRootView.showDialogueMenu();
                } else if (scene instanceof SubtitleScene) {
                    menuRootView.showSubtitlesMenu();
                } else if (scene instanceof ChatScene) {
                    menuRootView.showChatMenu(null, (ChatScene) scene);
                } else if (scene instanceof VideoScene) {
                    menuRootView.showVideoMenu();
                }
            }

            @Override
            public void closeAllChildrenMenu() {
                menuRootView.closeAllChildrenMenu();
            }

            @Override
            public void stopInsertAction() {
                // Reloading from scene.actions drops the UNKNOW_ACTION placeholder row that
                // insertAction appended to the adapter's copy of the list.
                if (scene != null) {
                    adapter.setData(scene.actions);
                }
                adapter.notifyDataSetChanged();
                getMenuRootView().stopModifyAction();
            }

            @Override
            public void stopModifyAction() {
                getMenuRootView().stopModifyAction();
            }

            @Override
            public void deleteAction(@NonNull BaseAction action) {
                // Confirmation dialog. The negative button does nothing, and only the positive
                // button runs the delete steps below.
                CommonDialog.setView(getContext(), "删除本条信息吗？", "再想想", "删除", new CommonDialog.OnSetNegativeClickListener() {

                    @Override
                    public void onClicked() {

                    }
                }, new CommonDialog.OnSetPositiveClickListener() {

                    @Override
                    public void onClicked() {
                        adapter.cancelFlipAnimator();
                        // The delete op goes to the menu root view first, and only then is the
                        // adapter reloaded from scene.actions.
                        getMenuRootView().putActionOp(new DeleteActionOp(action));
                        if (scene != null) {
                            adapter.setData(scene.actions);
                        }
                        // Selection is cleared because the row positions shift once an item is
                        // gone.
                        adapter.setSelectPosition(-1);
                        adapter.notifyDataSetChanged();
                        if (scene instanceof DialogueScene) {
                            getMenuRootView().showDialogueMenu();
                        } else if (scene instanceof SubtitleScene) {
                            getMenuRootView().showSubtitlesMenu();
                        } else if (scene instanceof ChatScene) {
                            // Unlike the other scene types, the chat menu is given the deleted
                            // action.
                            getMenuRootView().showChatMenu(action, (ChatScene) scene);
                        }
                        getMenuRootView().closeAllChildrenMenu();
                        menuRootView.getActionListenerAdapter().closeEditorCharacter();
                        stopMusic();
                    }
                }).show();
            }

            @Override
            public void insertAction(@NonNull BaseAction action) {
                adapter.cancelFlipAnimator();
                // Stays 0 when there is no scene or the list is empty; in that case no placeholder
                // row is added and the op starts at index 0.
                int index = 0;
                if (scene != null && !CollectionUtils.isEmpty(scene.actions)) {
                    index = scene.actions.indexOf(action);
                    adapter.setData(scene.actions);
                    // A placeholder row goes in right after the chosen action. For example,
                    // choosing the action at index 2 puts UNKNOW_ACTION at 3 and records
                    // InsertActionOp(2). smoothScrollToCurrentOp later scrolls to source + 1 = 3,
                    // and isInsertStatus reports true while the row exists.
                    adapter.append(index + 1, ListActionAdapter.UNKNOW_ACTION);
                    adapter.setSelectPosition(-1);
                    adapter.notifyDataSetChanged();
                }
                getMenuRootView().putActionOp(new InsertActionOp(index));
                showMainMenu();
                closeAllChildrenMenu();
                menuRootView.getActionListenerAdapter().closeEditorCharacter();
                stopMusic();
            }

            @Override
            public void modifyAction(@NonNull BaseAction action) {
                getMenuRootView().putActionOp(new ModifyActionOp(scene != null ? scene.actions.indexOf(action) : -1));
                if (scene instanceof DialogueScene) {
                    menuRootView.showDialogueMenu(action);
                } else if (scene instanceof SubtitleScene) {
                    menuRootView.showSubtitlesMenu(action);
                } else if (scene instanceof ChatScene) {
                    menuRootView.showChatMenu(action, (ChatScene) scene);
                }
                // Observable.just(0), observed on the main thread, runs onEditAction on a later
                // main-thread pass, after the menu shown above. The chain is bound to this view's
                // lifecycle.
                Observable.just(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<Integer>bindToLifecycle(ListActionView.this))
                        .subscribe(integer -> menuRootView.getActionListenerAdapter().onEditAction(scene, action));
                stopMusic();
            }

            @Override
            public void copyAction(@NonNull BaseAction action) {
                adapter.cancelFlipAnimator();
                // Defaults to 0 when the scene is missing or empty, so the copy is queued as an
                // insert after index 0.
                int index = 0;
                if (scene != null && !CollectionUtils.isEmpty(scene.actions)) {
                    index = scene.actions.indexOf(action);
                }
                final InsertActionOp actionOp = new InsertActionOp(index);
                final BaseAction baseAction = BaseAction.cloneTo(action);
                // The clone gets a fresh random actionId so it does not share the original's id.
                baseAction.actionId = SecureUtil.getRandomInt();
                actionOp.target = baseAction;
                menuRootView.copyActionOp(actionOp);
                // The selection moves to the row just after the original, where the copy is
                // expected. For example, an original at 2 selects 3. If indexOf returned -1,
                // ++index is 0 and the selection is cleared.
                adapter.setSelectPosition(++index == 0 ? -1 : index);
                adapter.notifyDataSetChanged();
                showMainMenu();
                closeAllChildrenMenu();
                menuRootView.getActionListenerAdapter().closeEditorCharacter();
                stopMusic();
            }

            @Override
            public void onChangedPassEffectType(@NonNull BaseAction action) {
                menuRootView.getActionListenerAdapter().onChangedPassEffectType(action);
            }

            @Override
            public void onSelected(@NonNull BaseAction action) {
                menuRootView.getActionListenerAdapter().onItemSelected(action);
                showMainMenu();
                stopMusic();
                playMusic(action);
            }

            @Override
            public void onCancelSelected() {
                menuRootView.getActionListenerAdapter().onCancelItemSelected();
                stopMusic();
            }

            @Override
            public void onChooseVoice(@NonNull BaseAction action) {
                getMenuRootView().putActionOp(new ModifyActionOp(scene != null ? scene.actions.indexOf(action) : -1));
                menuRootView.onChooseVoice(action);
                stopMusic();
            }

            @Override
            public void onChooseVideo() {
                menuRootView.onChooseVideo();
            }

            @Override
            public void onPlayVoice(@NonNull BaseAction action) {
                // Tapping play while MovieUtil.isPlayVoice reports true only stops playback, so a
                // second tap acts as a stop.
                if (MovieUtil.isPlayVoice(getContext())) {
                    stopMusic();
                    return;
                }
                // The flag is set before playback starts so that a later stopMusic also stops this
                // voice.
                hasPlayMusic = true;
                menuRootView.getActionListenerAdapter().onItemSelected(action);
                showMainMenu();
                // Only these four action types have a voice played. Any other action is still
                // selected and its menu shown, but nothing plays.
                if (action instanceof DialogueCharacterAction) {
                    MovieUtil.playVoice(getContext(), ((DialogueCharacterAction) action).voice);
                } else if (action instanceof SubtitlesDialogueNAction) {
                    MovieUtil.playVoice(getContext(), ((SubtitlesDialogueNAction) action).voice);
                } else if (action instanceof DialogueNarratorAction) {
                    MovieUtil.playVoice(getContext(), ((DialogueNarratorAction) action).voice);
                } else if (action instanceof ChatUserAction) {
                    MovieUtil.playVoice(getContext(), ((ChatUserAction) action).voice);
                }
            }
        };
        // The adapter is created only after the listener, which captures this view's fields and
        // reads them when callbacks fire.
        adapter = new ListActionAdapter(getContext(), listener);
        recyclerView.setAdapter(adapter);
        new OnClickRecyclerViewListener(recyclerView).listener();
    }

    /**
     * Runs only when an ActionChildrenMenuView has just closed and the scene holds at least one
     * Happening action. The check on the scene uses parseType, while the row search below uses
     * getActionOrDismissType.
     */
    private void showGuide(IChildrenMenuView menuView, boolean isVisible) {
        if (!isVisible && menuView instanceof ActionChildrenMenuView && scene != null && scene.actions != null) {
            boolean hasHappening = false;
            for(int s = 0; s < scene.actions.size(); s++) {
                if (scene.actions.get(s) != null
                        && ActionType.parseType(scene.actions.get(s)) == ActionType.Happening) {
                    hasHappening = true;
                    break;
                }
            }
            if (hasHappening) {
                // Point the guide at the first happening item once no children menu is open
                postDelayed(() -> {
                    if (menuRootView.getCurrentClassifyMenuView() != null
                            && menuRootView.getCurrentClassifyMenuView().getCurrentChildrenMenuView() == null) {
                        for(int i = 0; i < adapter.getItemCount(); i++) {
                            BaseAction action = adapter.getItem(i);
                            ActionType actionType = ActionType.getActionOrDismissType(action);
                            if (actionType == ActionType.Happening) {
                                if (recyclerView != null) {
                                    // The holder is null for rows that are not currently laid out,
                                    // in which case no guide is shown and the search still stops
                                    // at the first Happening row.
                                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                                    if (holder != null && holder.itemView != null) {
                                        MovieAddEventSuccessGuide.show(holder.itemView);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }, 200);
            }
        }
    }

    /**
     * minHeight is 260dp. maxHeight is the parent's height minus 85dp. When maxHeight is not above
     * minHeight, for example before layout when the parent height is 0, the height jumps straight
     * to MATCH_PARENT or minHeight. At density 2 with a 1000px parent, the height animates 520px
     * to 830px over 350 ms.
     */
    final void setExpanded(boolean isExpanded) {
        if (this.isExpanded == isExpanded) {
            return;
        }
        this.isExpanded = isExpanded;

        // fixme: 处理实际高度
        final int minHeight = DisplayUtils.dp2px(260F);
        // fixme: 处理实际高度
        final int maxHeight = ((View) layoutContent.getParent()).getHeight() - DisplayUtils.dp2px(85F);

        if (maxHeight <= minHeight) {
            layoutContent.getLayoutParams().height = isExpanded ? LayoutParams.MATCH_PARENT : minHeight;
            layoutContent.requestLayout();
            onStateChanged(isExpanded);
        } else {
            final ValueAnimator animator;
            if (isExpanded) {
                animator = ValueAnimator.ofInt(minHeight, maxHeight);
            } else {
                animator = ValueAnimator.ofInt(maxHeight, minHeight);
            }
            animator.addUpdateListener(valueAnimator -> {
                layoutContent.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                layoutContent.requestLayout();
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The state change is applied only after the animation ends, so the background
                    // and padding update once the panel has reached its final height.
                    onStateChanged(isExpanded);
                }
            });
            animator.setDuration(350L);
            animator.start();
        }
    }

    private void resetRecyclerViewPadding() {
        // Padding is 250dp only while expanded with a children menu showing, and 60dp otherwise.
        // Switching to the larger padding also scrolls the current op's row into view.
        boolean isPaddingBottom = isExpanded && menuRootView.isShownChildrenMenuView();
        if (this.isPaddingBottom == isPaddingBottom) {
            return;
        }
        this.isPaddingBottom = isPaddingBottom;
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dp2px(isPaddingBottom ? 250F : 60F));

        if (isPaddingBottom) {
            smoothScrollToCurrentOp();
        }
    }

    private void smoothScrollToCurrentOp() {
        // Insert ops target source + 1, the placeholder row, and Modify ops target source. When
        // there is no op, the last row is used. Any other op type leaves -1, which means no
        // scroll.
        int position = -1;
        ActionOp actionOp = menuRootView.getCurrentActionOp();
        if (actionOp != null) {
            if (actionOp instanceof InsertActionOp) {
                position = ((InsertActionOp) actionOp).source + 1;
            }
            if (actionOp instanceof ModifyActionOp) {
                position = ((ModifyActionOp) actionOp).source;
            }
        } else {
            position = adapter.getItemCount() - 1;
        }
        // The position is clamped to the last row, and negative values, such as a Modify op with
        // index -1 or an empty list, skip the scroll.
        if (position >= adapter.getItemCount()) {
            position =  adapter.getItemCount() - 1;
        }
        if (position >= 0) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    void onStateChanged(boolean isExpanded) {
        // The background view shows only while expanded, and the pull handle's selected state
        // follows the same flag.
        backgroundView.setVisibility(isExpanded ? VISIBLE : GONE);
        ivPull.setSelected(isExpanded);
        resetRecyclerViewPadding();
    }

    public ListActionView bindData(@NonNull List<BaseScene> allScenes, @NonNull BaseScene currentScene) {
        return bindData(allScenes, currentScene, false);
    }

    /**
     * Scenes are compared by identity. A new scene resets the selection and first-create mode,
     * scrolls to the last row and decides whether to show the guide. Rebinding the same scene only
     * reloads the rows.
     */
    public ListActionView bindData(@NonNull List<BaseScene> allScenes, @NonNull BaseScene currentScene, boolean isFirst) {
        // The full scene list goes to the menu root view on every call, even when the current
        // scene is unchanged.
        menuRootView.bindAllScenes(allScenes);
        if (currentScene != scene) {
            stopMusic();
            this.scene = currentScene;
            menuRootView.bindData(currentScene);
            adapter.setData(currentScene.actions != null ? currentScene.actions : Collections.<BaseAction>emptyList());
            adapter.setFirst(currentScene.isFirstCreate || isFirst);
            adapter.setSelectPosition(-1);
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            // The guide shows only for a first-create DialogueScene whose first action is a
            // background BgColorAction. Its RGBA color, once converted to ARGB, must equal
            // Color.WHITE.
            boolean showGuide = (currentScene.isFirstCreate || isFirst)
                    && currentScene instanceof DialogueScene
                    && currentScene.actions != null
                    && currentScene.actions.size() > 0
                    && ActionType.getActionOrDismissType(currentScene.actions.get(0)) == ActionType.Background
                    && currentScene.actions.get(0) instanceof BgColorAction
                    && CreationUtil.convertRGBAToARGBColor(((BgColorAction) currentScene.actions.get(0)).color) == Color.WHITE;
            guideView.setVisibility(showGuide ? VISIBLE : GONE);
        } else {
            adapter.setData(currentScene.actions != null ? currentScene.actions : Collections.<BaseAction>emptyList());
            adapter.notifyDataSetChanged();
        }
        if (adapter != null) {
            // Tells the adapter whether it is rendering a chat scene, on both branches above.
            adapter.setChatTypeScene(currentScene instanceof ChatScene);
        }
        stopMusic();
        return this;
    }

    @NonNull
    public MovieMenuRootView getMenuRootView() {
        return menuRootView;
    }

    /**
     * Hides only the inflated list, and always hides the bottom cover too, whatever isVisible is.
     */
    public void setListActionVisible(boolean isVisible) {
        rootView.setVisibility(isVisible ? VISIBLE : View.GONE);
        setBottomMenuCoverVisible(false);
    }

    public void setBottomMenuCoverVisible(boolean isVisible) {
        bottomMenuCoverView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Clears the selection and redraws every row without reloading data from the scene.
     */
    public void notifyUpdateListAction() {
        stopMusic();
        adapter.setSelectPosition(-1);
        adapter.notifyDataSetChanged();
    }

    public void startUpdateAnimator(BaseAction action) {
        // With no scene or an empty list, nothing is animated; the view only scrolls to the
        // current op's row.
        if (scene == null || CollectionUtils.isEmpty(scene.actions)) {
            smoothScrollToCurrentOp();
            return;
        }
        try {
            // Updating an action ends first-create mode on both the scene and the adapter, and
            // hides the white-background guide.
            scene.isFirstCreate = false;
            guideView.setVisibility(GONE);
            adapter.setFirst(false);
            adapter.startUpdateAnimator(scene.actions.indexOf(action));
            adapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(scene.actions.indexOf(action));
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public boolean isInsertStatus() {
        // The view is in insert mode exactly while the adapter's list holds the UNKNOW_ACTION
        // placeholder.
        return adapter.getData().indexOf(ListActionAdapter.UNKNOW_ACTION) != -1;
    }

    /**
     * Tells a tap from a drag on the list. Any MOVE event between DOWN and UP or CANCEL means it
     * was not a tap. Only a tap closes the open children menus.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class OnClickRecyclerViewListener implements View.OnTouchListener {
        RecyclerView recyclerView;
        boolean isClick = true;

        private OnClickRecyclerViewListener(@NonNull RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        void listener() {
            recyclerView.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isClick = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isClick = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isClick) {
                        menuRootView.closeAllChildrenMenu();
                    }
                    break;
            }
            // Returns false so the RecyclerView still receives every event for scrolling and row
            // clicks.
            return false;
        }
    }

    /**
     * Stops current audio first. Music and sound actions with a null res play nothing and leave
     * hasPlayMusic unchanged.
     */
    private void playMusic(BaseAction action) {
        stopMusic();
        if (action instanceof MusicAction) {
            MusicAction musicAction = (MusicAction) action;
            if (musicAction.res != null) {
                hasPlayMusic = true;
                MovieUtil.playMusic(getContext(), musicAction.res);
            }
        }
        if (action instanceof SoundAction) {
            SoundAction soundAction = (SoundAction) action;
            if (soundAction.res != null) {
                hasPlayMusic = true;
                MovieUtil.playSound(getContext(), soundAction.res);
            }
        }
    }

    /**
     * Stops music, sound and voice together and cancels the adapter's voice animation. It only
     * acts when this view started playback.
     */
    public void stopMusic() {
        if (hasPlayMusic) {
            MovieUtil.stopCurrentMusic(getContext());
            MovieUtil.stopCurrentSound(getContext());
            MovieUtil.stopCurrentVoice(getContext());
            hasPlayMusic = false;
            adapter.cancelVoiceAnimator();
        }
    }
}
