/*
 * Shows the settings panel for one flash resource placed in the editor. It loads the resource's
 * details by id, builds a list of setting rows and lets the user change the animation, atom, loop
 * count and play time. The constructor lays out a bottom-anchored content area holding a list,
 * then requests data through the flash repository, and the response is turned into rows for
 * FlashSetAdapter. Each adapter callback forwards the user's choice to the parent FlashMenuView,
 * which passes it to the presenter, and most callbacks then update the matching row so the list
 * shows the new value. The loaded ResourceFlashInfo is kept so that later animation choices can be
 * sent along with it.
 */
package com.evneren.gugu.modules.creation.flash.menu;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.AnimationGroupsInfo;
import com.evneren.gugu.data.model.menu.AnimationInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashAtomInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.flash.data.FlashAnimation;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashSetTimeVal;
import com.evneren.gugu.modules.creation.flash.menu.adapter.FlashSetAdapter;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.interfaces.IChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class FlashMenuSetView extends CoordinatorLayout implements IClassifyMenuView, INodeView {
    private RecyclerView rvContent;
    private BottomSheetBehavior bottomSheetBehavior;
    private FlashSetAdapter adapter;

    private View contentLayout;
    private View ivClose;
    /**
     * Response from the last successful load, passed with every animation choice; it stays null
     * until the request returns.
     */
    private ResourceFlashInfo mrResourceFlashInfo;
    /**
     * Settings of the selected entity; they decide which rows are built and supply the rows'
     * starting values.
     */
    private FlashMetaData metaData;

    /**
     * Views are built first because the request's subscribe step shows a loading state on
     * rvContent, which must already exist.
     */
    public FlashMenuSetView(@NonNull Context context, FlashMetaData metaData) {
        super(context);
        init(context);
        // Must be assigned before request, whose response handler reads it to build the rows.
        this.metaData = metaData;
        request(metaData.getResId());
    }

    private void init(Context context) {
        // Inflated without a parent, then placed at the bottom of a full-size FrameLayout at a
        // fixed 180dp height, so the panel sits at the bottom of this view.
        contentLayout = View.inflate(context, R.layout.view_flash_menu_children_set_action, null);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(contentLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DisplayUtils.dp2px(180),
                Gravity.BOTTOM)
        );

        addView(frameLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        );


        // These lookups work only after addView, since findViewById searches this view's own
        // children.
        findViewById(R.id.title).setVisibility(View.VISIBLE);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks the presenter to cancel the selected entity rather than hiding this
                // view directly.
                closeChildrenMenu();
            }
        });


        // Every callback except onChangeTime collapses the sheet first and then forwards to the
        // root view, which must be a FlashMenuView for the casts to hold.
        adapter = new FlashSetAdapter(getContext(), new FlashSetAdapter.FlashSetCallback() {
            @Override
            public void onCLickSet(AnimationInfo animationInfo, String gid) {
                setExpanded(false);
                ((FlashMenuView) getMenuRootView()).selectAnimation(mrResourceFlashInfo, animationInfo, gid);
                // Records the chosen animation as the group's default so that row redraws with the
                // new choice; only the first group with the same id is updated.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (adapter.getData().get(i) instanceof AnimationGroupsInfo) {
                        AnimationGroupsInfo info = (AnimationGroupsInfo) adapter.getData().get(i);
                        if (info.group_id.equals(gid)) {
                            info.default_animation_id = animationInfo.animation_id;
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onCLickAtom(ResourceFlashAtomInfo res_atom_info) {
                setExpanded(false);
                getMenuRootView().selectResourceCollapsed(ResourceType.FLASH, res_atom_info);
            }

            @Override
            public void onChangeLoop(int loop) {
                setExpanded(false);
                ((FlashMenuView) getMenuRootView()).changeLoop(loop);
                // Stores the new loop count on the first time-setting row, which is the only one
                // request adds, and redraws it.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (adapter.getData().get(i) instanceof FlashSetTimeVal) {
                        FlashSetTimeVal info = (FlashSetTimeVal) adapter.getData().get(i);
                        info.loopCount = loop;
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }

            // Time changes are only forwarded; no row is updated and the sheet state is left as it
            // is.
            @Override
            public void onChangeTime(float time) {
                ((FlashMenuView) getMenuRootView()).changeTime(time);
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        // Declares that adapter changes do not alter the RecyclerView's own size, so it need not
        // remeasure itself on updates.
        rvContent.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvContent.setLayoutManager(layoutManager);
        rvContent.setAdapter(adapter);
    }

    @Override
    public void setVisible(boolean isVisible) {
        setVisibility(isVisible ? VISIBLE : GONE);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Returns null instead of throwing when the parent is not a menu root, because the failed cast
     * is caught.
     */
    @Override
    public ICreationMenuRootView getMenuRootView() {
        ICreationMenuRootView creationMenuRootView = null;
        try {
            creationMenuRootView = (ICreationMenuRootView) getParent();
        } catch (Exception e) {
            // parent is not a menu root view
        }
        return creationMenuRootView;
    }

    @Override
    public void closeChildrenMenu() {
        // Each part of the check guards the next, so a missing parent or presenter turns closing
        // into a no-op.
        if (getMenuRootView() != null &&
                getMenuRootView() instanceof FlashMenuView &&
                ((FlashMenuView) getMenuRootView()).getFlashPresenter() != null) {
            ((FlashMenuView) getMenuRootView()).getFlashPresenter().cancelSelectEntity();
        }
    }

    @Override
    public void setExpanded(boolean v) {
        // State changes apply only once a BottomSheetBehavior is set; until then this call has no
        // effect and isExpanded reports false.
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(v ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean isExpanded() {
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    @Override
    public void close() {
    }

    @Override
    public void update(Class<? extends IChildrenMenuView> clazz) {

    }

    @Override
    public void setLastChildrenMenuViewVisible() {

    }

    /**
     * This panel has no child menus or nodes of its own, so both getters return null.
     */
    @Override
    public IChildrenMenuView getCurrentChildrenMenuView() {
        return null;
    }

    @Override
    public INodeView getCurrentNodeView() {
        return null;
    }

    @Override
    public void showResourcePackage(ResourcePackageInfo res_package_info, OnResultCallback<ResourceInfoAtom> callback) {

    }

    @Override
    public void showResourcePackageByHairstyle(ResourcePackageInfo res_package_info, int parseInt, int parseInt1, OnResultCallback<ResourcePackageInfo> callback) {

    }

    @Override
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }


    /**
     * Loads the resource details by id and handles them on the main thread: loading state when
     * subscribed, rows on success, and an error view with retry on failure.
     */
    private void request(final String res_id) {
        RepositoryProvider.providerFlashRepository()
                .getResInfo(res_id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<ResourceFlashInfo>bindToLifecycle(this))
                .subscribe(new Consumer<ResourceFlashInfo>() {
                    @Override
                    public void accept(ResourceFlashInfo response) {
                        // Stored before the rows are built, so later animation choices carry this
                        // response.
                        mrResourceFlashInfo = response;
                        List<Object> list = new ArrayList<>();
                        //设置元件原始可播放时长
                        int duration = 0;

                        // Duration starts from the first atom's frame duration, so res_atom_list
                        // must hold at least one entry; the default animation's duration is added
                        // when present.
                        List<ResourceFlashAtomInfo> resAtomInfoList = response.res_atom_list;
                        duration = resAtomInfoList.get(0).frames.duration + duration;
                        if (response.default_animation != null) {
                            duration = duration + response.default_animation.duration;
                        }
                        // Group rows are built only for animation type 1. For example, a
                        // first-atom duration of 40, a default animation of 20 and one matched
                        // group of 30 give a total of 90.
                        if (response.animation_groups != null && metaData.getAnimationType() == 1) {
                            for (int i = 0; i < response.animation_groups.size(); i++) {
                                AnimationGroupsInfo animationGroupsInfo = response.animation_groups.get(i);
                                // With selected animations, a group matches by group id and takes
                                // that animation as its default. Otherwise it matches when one of
                                // its animations has an id in the entity's animation id list. Each
                                // match adds the group's duration and adds the group as a row.
                                if (metaData.getSelectAnimation() != null) {
                                    for (FlashAnimation flashAnimation : metaData.getSelectAnimation()) {
                                        if (flashAnimation.getGroupId().equals(animationGroupsInfo.group_id)) {
                                            //设置动画可播放时长
                                            duration = animationGroupsInfo.duration + duration;
                                            animationGroupsInfo.default_animation_id = flashAnimation.getId();
                                            list.add(animationGroupsInfo);
                                        }
                                    }
                                } else {
                                    for (String s : metaData.getAnimationsId()) {
                                        for (AnimationInfo animationInf : animationGroupsInfo.animations) {
                                            if (animationInf.animation_id.equals(s)) {
                                                //设置动画可播放时长
                                                duration = animationGroupsInfo.duration + duration;
                                                animationGroupsInfo.default_animation_id = s;
                                                list.add(animationGroupsInfo);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The time row is added only for animation type 0 and carries the summed
                        // duration, the entity's loop count and its display percent.
                        if (metaData.getAnimationType() == 0) {
                            FlashSetTimeVal flashSetTimeVal = new FlashSetTimeVal();
                            flashSetTimeVal.duration = duration;
                            flashSetTimeVal.loopCount = metaData.getLoopCount();
                            flashSetTimeVal.timePercent = metaData.getDisplayPercent();
                            list.add(flashSetTimeVal);
                        }

                        // The atom picker row appears only when there is more than one atom to
                        // choose from, and the whole atom list becomes a single row.
                        if (response.res_atom_list != null && response.res_atom_list.size() > 1) {
                            list.add(response.res_atom_list);
                        }

                        // Rows are ordered as animation groups, then the time row, then the atom
                        // list; a response that yields none of them shows an empty list.
                        adapter.setData(list);
                        adapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure is logged, shown as a toast and shown as an error state whose
                        // retry runs the request again with the same id.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                request(res_id);
                            }
                        });
                    }
                });
    }
}
