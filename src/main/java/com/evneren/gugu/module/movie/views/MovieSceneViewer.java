/*
 * Shows a movie script's scenes as a three-column grid of thumbnails under a full-width header
 * row, with long-press drag to reorder, tap to select one scene, and a sliding menu to copy, edit
 * or delete the selected scene. setUiData copies the scene references into the adapter's own list,
 * with a placeholder object at index 0 for the header. Each reorder, copy or delete rewrites every
 * scene's order field from its list position. The done and edit actions copy the list back into
 * the MovieJson and pass it to the OnActionListener. Item holders read mInSingleSelectMode and
 * mCurrentScene while binding, so each change to them is followed by a full rebind.
 */
package com.evneren.gugu.module.movie.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.facebook.drawee.drawable.RoundedColorDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.movie.data.MovieJson;
import com.evneren.gugu.module.movie.data.MovieVideoData;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.BgColorAction;
import com.evneren.gugu.module.movie.data.action.BgDynamicAction;
import com.evneren.gugu.module.movie.data.action.BgImageAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.plan.helper.RecyclerViewItemTouchHelper;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 剧本编辑器
 */

public class MovieSceneViewer extends FrameLayout {

    /**
     * Receives the edit and complete callbacks; while it is null, the done button neither leaves
     * select mode nor reports anything.
     */
    private OnActionListener    mOnActionListener;
    /**
     * Its list holds the header placeholder at index 0 and the scenes after it, so adapter
     * position p shows the scene whose order is p - 1.
     */
    private SceneAdapter        mSceneAdapter;
    /**
     * Set by setUiData; sceneEditDone and editSelectScene write the reordered scene list back into
     * its scenes field.
     */
    @Nullable
    private MovieJson           mMovieJson;
    /**
     * The tapped scene while in single-select mode. It is compared by identity (==) when binding
     * and found with indexOf when copying or deleting.
     */
    @Nullable
    private BaseScene           mCurrentScene;
    /**
     * True while one scene is selected and the menu is shown. Bound items use it to draw masks,
     * and long press uses it to decide whether a drag may start.
     */
    private boolean             mInSingleSelectMode     = false;

    private RecyclerViewItemTouchHelper recyclerViewItemTouchHelper;
    private ItemTouchHelper itemTouchHelper;
    private View editorMenuView;
    private View menuCopyBtn;
    private View menuEditBtn;
    private View menuDeleteBtn;
    /**
     * Kept so that showEditMenuView can cancel a hide that is still running before it shows the
     * menu.
     */
    private AnimatorSet mHideAnimator;

    public MovieSceneViewer(@NonNull Context context) {
        this(context, null);
    }

    public MovieSceneViewer(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieSceneViewer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the parent inflates the layout straight into the FrameLayout, and the
        // returned root is this view itself. That is why initView can find the list and menu views
        // in it.
        initView(LayoutInflater.from(context).inflate(R.layout.dialog_movie_scene_editor, this));
    }

    private void initView(@NonNull View root) {
        //剧本列表
        RecyclerView sceneList = root.findViewById(R.id.movie_scene_list);
        //完成按钮
        root.findViewById(R.id.btn_done).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sceneEditDone();
            }
        });

        editorMenuView = root.findViewById(R.id.editor_menu);
        menuEditBtn = editorMenuView.findViewById(R.id.menu_edit);
        menuEditBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editSelectScene();
            }
        });
        menuDeleteBtn = editorMenuView.findViewById(R.id.menu_delete);
        menuDeleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectScene();
            }
        });
        menuCopyBtn = editorMenuView.findViewById(R.id.menu_copy);
        menuCopyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copySelectScene();
            }
        });

        // Three columns per row; the span lookup below lets the header take a whole row.
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getContext(), 3);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header and spans all 3 columns; every scene takes one cell.
                return position == 0 ? 3 : 1;
            }
        });
        sceneList.setLayoutManager(mGridLayoutManager);
        sceneList.setHasFixedSize(true);
        // Spaces the scene cells evenly. The header gets no offsets, and each scene's index is
        // shifted down by one to skip the header.
        sceneList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                if(pos == 0){
                    outRect.set(0, 0, 0, 0);
                    return ;
                }
                pos -= 1;
                int space = ScreenUtil.dpToPx(20);
                int v_space = ScreenUtil.dpToPx(15);
                int column = pos % 3;
                // Because the header fills row zero on its own, scene index 4 gives column 1 and
                // row 1 of the scene grid.
                int row = (pos - column) / 3;
                // The left and right offsets of every cell add up to two thirds of space, so all
                // columns stay the same width. With a space of 60 px, columns 0, 1 and 2 get
                // left/right offsets of 0/40, 20/20 and 40/0.
                outRect.left = column * space / 3;
                outRect.right = space - (column + 1) * space / 3;
                // Only rows after the first get a top gap, so the first row of scenes sits
                // directly under the header.
                if(row != 0){
                    outRect.top = v_space;
                }
            }
        });
        mSceneAdapter = new SceneAdapter();
        sceneList.setAdapter(mSceneAdapter);

        // Bridges ItemTouchHelper to the adapter list. Moves reorder the list live, and order
        // numbers are rewritten only once the helper reports that nothing is selected.
        recyclerViewItemTouchHelper = new RecyclerViewItemTouchHelper(new RecyclerViewItemTouchHelper.IOnItemTouchCallBack() {
            @Override
            public boolean onMove(int srcPosition, int dstPosition) {
                // Tracked on every move callback, including moves rejected below.
                AnalyticsUtil.trackEvent("xqb96");
                List<Object> adapterData = mSceneAdapter.getAdapterData();
                // Position 0 is the header placeholder, so no drag may move it or move a scene
                // into its slot.
                if(adapterData == null || adapterData.isEmpty() || srcPosition == 0 || dstPosition == 0){
                    return false;
                }
                if(srcPosition < 0 || srcPosition >= adapterData.size() ||
                        dstPosition < 0 || dstPosition >= adapterData.size()){
                    return false;
                }
                Object object = adapterData.get(srcPosition);
                // Removing first and then inserting at dstPosition moves one item step by step.
                // Moving from 2 to 4 shifts the items at 3 and 4 up by one and puts the dragged
                // scene at 4.
                adapterData.remove(srcPosition);
                adapterData.add(dstPosition, object);
                mSceneAdapter.notifyItemMoved(srcPosition, dstPosition);
                return true;
            }

            @Override
            public void onSwiped(int position) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // A null holder means no item is held any more. The order fields are rewritten
                // once here rather than on every step, and the full rebind refreshes the sort
                // numbers on the cards.
                if(viewHolder == null){
                    List<Object> adapterData = mSceneAdapter.getAdapterData();
                    if(adapterData == null || adapterData.isEmpty()){
                        return;
                    }
                    reCalculateOrder(adapterData);
                    mSceneAdapter.notifyDataSetChanged();
                }
            }
        });

        itemTouchHelper = new ItemTouchHelper(recyclerViewItemTouchHelper);
        itemTouchHelper.attachToRecyclerView(sceneList);
    }

    /**
     * Gives the scene at list index i an order of i - 1, starting at index 1 to skip the header.
     * Bound cards show order + 1, so the first scene shows 1.
     */
    private void reCalculateOrder(List<Object> adapterData){
        for(int i = 1; i < adapterData.size(); i += 1){
            Object object = adapterData.get(i);
            if(object instanceof BaseScene){
                ((BaseScene) object).order = i - 1;
            }
        }
    }

    /**
     * A null or empty scene list leaves whatever the adapter already shows. Otherwise the adapter
     * gets the same scene objects, so order changes affect them in place.
     */
    public void setUiData(@NonNull MovieJson movieJson){
        mMovieJson = movieJson;
        if(movieJson.scenes != null && !movieJson.scenes.isEmpty()){
            mSceneAdapter.setAdapterData(movieJson.scenes);
        }
    }

    /**
     * 将列表中的场景写回剧本数据，并回调完成事件
     */
    private void sceneEditDone(){
        //更新数据
        if(mMovieJson != null && mSceneAdapter != null && mSceneAdapter.getAdapterData().size() > 1){
            // More than one entry means there is at least one scene besides the header. The
            // instanceof filter drops the placeholder, so the written list has only scenes, in
            // their current order.
            List<Object> all = mSceneAdapter.getAdapterData();
            List<BaseScene> baseScenes = new ArrayList<>();
            for(Object o : all){
                if(o instanceof BaseScene){
                    baseScenes.add((BaseScene) o);
                }
            }
            mMovieJson.scenes = baseScenes;
        }

        if(mOnActionListener != null){
            // Without animation the menu is hidden at once before the listener is told the edit is
            // complete.
            exitEditMode(false);
            mOnActionListener.onComplete(MovieSceneViewer.this, mMovieJson);
        }
    }

    private void copySelectScene(){
        List<Object> adapterData = mSceneAdapter.getAdapterData();
        if(adapterData == null || adapterData.isEmpty()){
            return;
        }
        if(mCurrentScene != null){
            // The scene is looked up with equals. If it is not found, nothing is inserted, but the
            // renumbering, rebind and success toast still run.
            int index = adapterData.indexOf(mCurrentScene);
            if(index != -1){
                BaseScene copy = mCurrentScene.duplicate();
                // Inserting at the original's index puts the copy before it and pushes the
                // original one place later. The selection stays on the original, so the menu stays
                // open.
                adapterData.add(index, copy);
            }
            reCalculateOrder(adapterData);
            mSceneAdapter.notifyDataSetChanged();
            ToastUtils.show(R.string.creation_copy_success);
        }
    }

    private void deleteSelectScene(){
        // A count of 2 is the header plus a single scene. The last remaining scene is refused with
        // a warning instead of going to the dialog.
        if(mSceneAdapter.getItemCount() == 2){
            ToastUtils.show(R.string.message_delete_scene_waring);
            return;
        }
        CommonDialog.
                setView(getContext(), getResources().getString(R.string.scene_editor_delete_tips), getResources().getString(R.string.scene_editor_delete_cacel), getResources().getString(R.string.scene_editor_delete_confirm), null, new CommonDialog.ICommonDialogCancelCallback() {
                    @Override
                    public void onClickCancel() {
                        // The removal runs in the dialog's onClickCancel callback. It stops if
                        // there is no data or no selected scene at the time the callback runs.
                        List<Object> adapterData = mSceneAdapter.getAdapterData();
                        if(adapterData == null || adapterData.isEmpty() || mCurrentScene == null){
                            return;
                        }
                        int index = adapterData.indexOf(mCurrentScene);
                        if(index != -1){
                            // remove(Object) takes out the first entry equal to the selected
                            // scene, the same one indexOf found.
                            adapterData.remove(mCurrentScene);
                        }
                        reCalculateOrder(adapterData);
                        // exitEditMode clears the selection, rebinds the list to show the removal
                        // and the new numbers, and slides the menu out.
                        exitEditMode(true);
                        ToastUtils.show(R.string.plan_delete_success);
                        AnalyticsUtil.trackEvent("xqb99");
                    }
                });
    }

    private void editSelectScene(){
        // Writes the current order back the same way sceneEditDone does, so the listener sees the
        // reordered scenes. Select mode is left on here.
        if(mMovieJson != null && mSceneAdapter != null && mSceneAdapter.getAdapterData().size() > 1){
            List<Object> all = mSceneAdapter.getAdapterData();
            List<BaseScene> baseScenes = new ArrayList<>();
            for(Object o : all){
                if(o instanceof BaseScene){
                    baseScenes.add((BaseScene) o);
                }
            }
            mMovieJson.scenes = baseScenes;
        }
        if(mOnActionListener != null){
            // mCurrentScene is passed as it is and may be null; the listener declares it
            // @Nullable.
            mOnActionListener.onItemEdit(MovieSceneViewer.this, mCurrentScene, mMovieJson);
        }
    }

    private void exitEditMode(boolean animate){
        // Clearing the selection before the rebind makes every card bind without a mask or
        // highlight.
        mInSingleSelectMode = false;
        mCurrentScene = null;
        //退出编辑单个场景模式，去掉所有场景遮罩
        mSceneAdapter.notifyDataSetChanged();
        hideEditMenuView(animate);
    }

    private void entryEditMode(BaseScene baseScene){
        //进入编辑单个场景模式
        mInSingleSelectMode = true;
        mCurrentScene = baseScene;
        // Rebinds all items so the chosen card is highlighted and all the others are masked.
        mSceneAdapter.notifyDataSetChanged();
        showEditMenuView(true);
    }

    private void showEditMenuView(boolean animate){
        // Cancelling an Animator also runs its end listener, so a hide that is still running sets
        // the menu INVISIBLE here. The visibility check below then lets the show run.
        if(mHideAnimator != null){
            mHideAnimator.cancel();
            mHideAnimator = null;
        }
        if(editorMenuView.getVisibility() == VISIBLE){
            return;
        }
        if(animate){
            AnimatorSet animatorSet = new AnimatorSet();
            // Each button starts pushed down by the menu's height and slides up over 200 ms.
            // Delete starts at once, copy after 100 ms and edit after 200 ms, so the whole set
            // takes 400 ms.
            Animator comp2 = createMoveUpAnimator(menuDeleteBtn, 0);
            Animator comp3 = createMoveUpAnimator(menuCopyBtn, 100);
            Animator comp4 = createMoveUpAnimator(menuEditBtn, 200);
            animatorSet.playTogether(comp2, comp3, comp4);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The menu becomes visible only when the set starts, after
                    // createMoveUpAnimator has already moved the buttons below their resting
                    // place.
                    editorMenuView.setVisibility(VISIBLE);
                }
            });
            animatorSet.start();
        }else{
            // Without animation the buttons go straight back to their resting positions before the
            // menu is shown.
            menuDeleteBtn.setTranslationY(0);
            menuEditBtn.setTranslationY(0);
            menuCopyBtn.setTranslationY(0);
            editorMenuView.setVisibility(VISIBLE);
        }
    }

    private Animator createMoveUpAnimator(View view, long startDelay){
        // The start offset is applied right away rather than when the delay ends, so delayed
        // buttons do not flash at their resting place first.
        view.setTranslationY(editorMenuView.getHeight());
        Animator animator = ObjectAnimator.ofFloat(view, "translationY", editorMenuView.getHeight(), 0);
        animator.setStartDelay(startDelay);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * Mirrors showEditMenuView. The buttons slide down by the menu's height in reverse order
     * (copy, edit, then delete), and the menu is made INVISIBLE only once all of them have
     * finished.
     */
    private void hideEditMenuView(boolean animate){
        if(editorMenuView.getVisibility() != VISIBLE){
            return;
        }
        if(animate){
            AnimatorSet animatorSet = new AnimatorSet();
            Animator comp2 = createMoveDownAnimator(menuDeleteBtn, 200);
            Animator comp3 = createMoveDownAnimator(menuEditBtn, 100);
            Animator comp4 = createMoveDownAnimator(menuCopyBtn, 0);
            animatorSet.playTogether(comp2, comp3, comp4);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    editorMenuView.setVisibility(INVISIBLE);
                }
            });
            // Stored so that showing the menu again in the middle of a hide can cancel it.
            mHideAnimator = animatorSet;
            animatorSet.start();
        }else{
            // Without animation the buttons are pushed below the menu at once, which matches the
            // state the show animation starts from.
            menuDeleteBtn.setTranslationY(editorMenuView.getHeight());
            menuCopyBtn.setTranslationY(editorMenuView.getHeight());
            menuEditBtn.setTranslationY(editorMenuView.getHeight());
            editorMenuView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Resets the button to its resting place, then animates it down by the menu's height over 200
     * ms after startDelay.
     */
    private Animator createMoveDownAnimator(View view, long startDelay){
        view.setTranslationY(0);
        Animator animator = ObjectAnimator.ofFloat(view, "translationY", 0, editorMenuView.getHeight());
        animator.setStartDelay(startDelay);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    private class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.ViewHolder>{

        /**
         * The layout resource ids double as view types, so onCreateViewHolder can use the type to
         * pick the layout to inflate.
         */
        private final static int TYPE_HEADER = R.layout.recycler_item_movie_scene_header;
        private final static int TYPE_ITEM = R.layout.recycler_item_movie_scene_pic;

        private List<Object> dataList;

        public SceneAdapter(){
            dataList = new ArrayList<>();
        }

        /**
         * Copies the scene references into the adapter's own list after a fresh placeholder at
         * index 0. Later list changes do not affect the caller's list, but order changes reach the
         * shared scene objects.
         */
        void setAdapterData(List<BaseScene> dataList){
            this.dataList.clear();
            this.dataList.add(new Object());
            this.dataList.addAll(dataList);
            reCalculateOrder(this.dataList);
            notifyDataSetChanged();
        }

        /**
         * Returns the live list. Callers change it directly and must then notify the adapter
         * themselves.
         */
        public List<Object> getAdapterData(){
            return dataList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Header and scene layouts each get their own holder; any other type falls back to a
            // plain holder wrapped around the parent.
            if(viewType == TYPE_HEADER){
                return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_movie_scene_header, parent, false));
            }
            if(viewType == TYPE_ITEM){
                return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_movie_scene_pic, parent, false));
            }
            return new ViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if(viewType == TYPE_HEADER && holder instanceof HeaderHolder){
                holder.bindUiData(null);
            }else if(viewType == TYPE_ITEM && holder instanceof ItemHolder){
                // getItemViewType returns TYPE_ITEM for every position after 0, and only scenes
                // follow the placeholder, so the cast holds for list data built by setAdapterData.
                BaseScene baseScene = (BaseScene) dataList.get(position);
                holder.bindUiData(baseScene);
            }else{
                holder.bindUiData(null);
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        class ViewHolder extends RecyclerView.ViewHolder{

            public ViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Does nothing by default, so binding the header leaves it unchanged.
             */
            void bindUiData(BaseScene data){

            }
        }

        class HeaderHolder extends ViewHolder{

            public HeaderHolder(View itemView) {
                super(itemView);
            }
        }

        class ItemHolder extends ViewHolder{

            View rootView;
            MovieSceneSortView sortText;
            SimpleDraweeView simpleDraweeView;
            private View maskView;
            private SimpleDraweeView imageDecor;
            private View playIndicator;
            /**
             * Set once the constructor has looked up all child views; bindUiData does nothing
             * until then.
             */
            private boolean isViewInit;

            ItemHolder(View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.scene_root);
                sortText = itemView.findViewById(R.id.tv_sort);
                simpleDraweeView = itemView.findViewById(R.id.image);
                maskView = itemView.findViewById(R.id.mask_view);
                imageDecor = itemView.findViewById(R.id.image_decor);
                playIndicator = itemView.findViewById(R.id.play_mark);
                isViewInit = true;
            }

            @Override
            void bindUiData(final BaseScene data) {
                if(!isViewInit){
                    return;
                }
                //处理遮罩
                if(mInSingleSelectMode){
                    // In single-select mode the selected card gets the selected background and
                    // highlighted number, and every other card is covered by the mask. Outside
                    // that mode every card is drawn plain.
                    if(data == mCurrentScene){
                        rootView.setBackgroundResource(R.drawable.movie_scene_select_bg);
                        maskView.setVisibility(INVISIBLE);
                        sortText.setHighLight(true);
                    }else{
                        rootView.setBackgroundResource(R.drawable.movie_scene_unselect_bg);
                        sortText.setHighLight(false);
                        maskView.setVisibility(VISIBLE);
                    }
                }else{
                    rootView.setBackgroundResource(R.drawable.movie_scene_unselect_bg);
                    maskView.setVisibility(INVISIBLE);
                    sortText.setHighLight(false);
                }

                //处理剧本排序
                sortText.setText(String.valueOf(data.order + 1));

                //处理图片
                imageDecor.setVisibility(GONE);
                // Holders are reused, so the decor, overlay and play mark from an earlier scene
                // are cleared before this scene sets its own.
                simpleDraweeView.getHierarchy().setOverlayImage(null);
                playIndicator.setVisibility(GONE);
                if(data instanceof ChatScene){
                    imageDecor.setVisibility(VISIBLE);
                    imageDecor.setImageURI(Uri.parse("res://" + itemView.getContext().getPackageName() + "/" + R.drawable.dialog_scene));
                    ChatScene scene = (ChatScene) data;
                    if(TextUtils.isEmpty(scene.backgroundImage)){
                        // Without a background image the thumbnail is a solid fill with 5 dp
                        // rounded corners.
                        simpleDraweeView.setImageDrawable(new RoundedColorDrawable(ScreenUtil.dpToPx(5), Color.parseColor("#EEEEF1")));
                    }else{
                        //没有边框的灰色遮罩
                        simpleDraweeView.getHierarchy().setOverlayImage(new ColorDrawable(Color.parseColor("#DBEEEEF1")));
                        // With a background image, a translucent overlay is set and the image is
                        // loaded cropped to 102 x 180 dp, converted to pixels.
                        simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(QiniuUtil.fixQiniuServerUrl(scene.backgroundImage), ScreenUtil.dpToPx(102), ScreenUtil.dpToPx(180)));
                    }
                }else{
                    // For other scenes the thumbnail comes from the first action only. No actions,
                    // or a type not checked below, gives an empty URI.
                    if(CollectionUtils.isEmpty(data.actions)){
                        simpleDraweeView.setImageURI(Uri.EMPTY);
                    }else{
                        BaseAction baseAction = data.actions.get(0);
                        if(baseAction instanceof BgColorAction){
                            //背景色
                            String color = ((BgColorAction) baseAction).color;
                            // The action's color string goes through CreationUtil before being
                            // used as the rounded 5 dp fill.
                            simpleDraweeView.setImageDrawable(new RoundedColorDrawable(ScreenUtil.dpToPx(5), CreationUtil.convertRGBAToARGBColor(color)));
                        }else if(baseAction instanceof BgBlockAction){
                            //背景图
                            simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrl(((BgBlockAction) baseAction).img, 102, 180));
                        }else if(baseAction instanceof BgDynamicAction){
                            //动态背景
                            simpleDraweeView.setImageURI(QiniuUtil.fixQiniuPublicUrl(((BgDynamicAction) baseAction).img, 102, 180));
                        }else if(baseAction instanceof BgImageAction){

                            // Image and dynamic backgrounds both go through fixQiniuPublicUrl,
                            // while block backgrounds and video frames use fixQiniuServerUrl. All
                            // four pass 102 and 180 directly.
                            simpleDraweeView.setImageURI(QiniuUtil.fixQiniuPublicUrl(((BgImageAction) baseAction).img, 102, 180));
                        }else if(baseAction instanceof VideoAction){
                            // Video scenes always show the play mark, even when they have no video
                            // data and so no thumbnail.
                            playIndicator.setVisibility(VISIBLE);
                            MovieVideoData movieVideoData = ((VideoAction) baseAction).res;
                            if(movieVideoData != null){
                                simpleDraweeView.setImageURI(QiniuUtil.fixQiniuServerUrl(movieVideoData.img, 102, 180));
                            }else{
                                simpleDraweeView.setImageURI(Uri.EMPTY);
                            }
                        }else{
                            simpleDraweeView.setImageURI(Uri.EMPTY);
                        }
                    }
                }

                //点击事件监听器和事件分发
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //选中状态
                        if(data == mCurrentScene){
                            exitEditMode(true);
                        }else{
                            //未选中状态
                            entryEditMode(data);
                        }
                    }
                });
                //移动排序事件
                itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //单选模式下禁掉拖动排序
                        if(!mInSingleSelectMode){
                            recyclerViewItemTouchHelper.setDragEnable(true);
                            itemTouchHelper.startDrag(ItemHolder.this);
                            return true;
                        }
                        recyclerViewItemTouchHelper.setDragEnable(false);
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Implemented by the host to react when the selected scene is edited or the whole script is
     * finished. Both callbacks get the MovieJson after the current list has been written back into
     * it.
     */
    public interface OnActionListener {
        /**
         * 编辑选中的场景
          * @param baseScene 当前选中的场景
         */
        void onItemEdit(View view, @Nullable BaseScene baseScene, @Nullable MovieJson json);

        /**
         * 完成剧本编辑
         * @param json 完整的剧本数据
         */
        void onComplete(View view, @Nullable MovieJson json);
    }

    /**
     * A null listener turns off both the done callback and the edit callback.
     */
    public void setOnActionListener(OnActionListener listener){
        mOnActionListener = listener;
    }
}
