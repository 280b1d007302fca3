/*
 * Declares the presenter contract for the comic creation screen and the static entry points that
 * open it. Every launcher builds an Intent for CreationActivity through createIntent, which stores
 * an editing mode, then adds extras for a serial, shop resource, comic id or auto-open flag.
 * Subclasses supply the behaviour behind the abstract methods, driving the nested view interfaces:
 * CreationView hosts the editor, overview, publish and confirm views. The Model interface
 * describes the whole comic (metadata plus 1-based ordered blocks) that the presenter edits and
 * previews. checkViewEnable is the shared guard for reaching a view that may be null or hidden.
 */
package com.evneren.gugu.modules.creation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 创作绘制流程Presenter
 */

public abstract class CreationPresenter extends MvpPresenter<CreationPresenter.CreationView> {

    /**
     * Wraps a plain Context so callers without a ContextProxy reach the same launch path; no
     * extras beyond the mode are added.
     */
    public static void createComic(Context context) {
        createComic(new ContextProxy(context));
    }

    /**
     * 新建漫画
     */
    public static void createComic(ContextProxy proxy) {
        // Mode 0 matches Model.MODE_NEW, and no serial or shop extras are set, so the new comic
        // starts unbound.
        proxy.startActivity(createIntent(proxy.getContext(), 0));
    }

    /**
     * 新建漫画并自动打开系列对话框
     */
    public static void createComicAutoOpenSerialize(ContextProxy proxy) {
        Intent intent = createIntent(proxy.getContext(), 0);
        // Same new-comic launch as createComic, plus a boolean flag; the serial and comic-edit
        // launchers that add this flag use the same key.
        intent.putExtra("extra_auto_open_serials", true);
        proxy.startActivity(intent);
    }

    /**
     * 从商店资源新建漫画
     */
    public static void createComicForShop(ContextProxy proxy, String metaType, ResourceInfoAtom atom) {
        Intent intent = createIntent(proxy.getContext(), 0);
        // The resource atom and its type string travel together under two keys, so a reader of the
        // Intent gets both or neither from this launcher.
        intent.putExtra("extra_meta", atom);
        intent.putExtra("extra_meta_type", metaType);
        proxy.startActivity(intent);
    }

    /**
     * Callers without a purchase type start a free comic (payable false).
     */
    public static void createComicForSerial(Context context, @NonNull String serialId, @NonNull String serialName) {
        // Delegates to the four-argument overload, so the Intent gets the serial id, name, lock
        // flag and a purchase type of 0.
        createComicForSerial(new ContextProxy(context), serialId, serialName, false);
    }

    /**
     * 在指定系列下新建漫画
     */
    public static void createComicForSerial(ContextProxy proxy, @NonNull String serialId, @NonNull String serialName, boolean payable) {
        Intent intent = createIntent(proxy.getContext(), 0);
        // Only the serial launchers write extra_serial_lock, and they always set it to true
        // alongside the serial id and name.
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra("extra_serial_name", serialName);
        intent.putExtra("extra_serial_lock", true);
        // The boolean becomes an int extra: payable true stores 2, false stores 0, so a call
        // through the Context overload always yields 0.
        intent.putExtra("extra_purchase_type", payable ? 2 : 0);
        proxy.startActivity(intent);
    }

    /**
     * Context convenience overload; like createComicForSerial it fixes payable to false, giving
     * purchase type 0.
     */
    public static void createComicForSerialAutoOpenSerialize(Context context, @NonNull String serialId, @NonNull String serialName) {
        createComicForSerialAutoOpenSerialize(new ContextProxy(context), serialId, serialName, false);
    }

    /**
     * 在指定系列下新建漫画并自动打开系列对话框
     */
    public static void createComicForSerialAutoOpenSerialize(ContextProxy proxy, @NonNull String serialId, @NonNull String serialName,
            boolean payable) {
        // Builds the same serial extras as createComicForSerial and adds the auto-open flag; the
        // two methods differ only in that extra.
        Intent intent = createIntent(proxy.getContext(), 0);
        intent.putExtra("extra_serial_id", serialId);
        intent.putExtra("extra_serial_name", serialName);
        intent.putExtra("extra_serial_lock", true);
        intent.putExtra("extra_auto_open_serials", true);
        intent.putExtra("extra_purchase_type", payable ? 2 : 0);
        proxy.startActivity(intent);
    }

    /**
     * 编辑已有漫画
     */
    public static void editComic(ContextProxy proxy, String comicId) {
        // Mode 1 matches Model.MODE_EDIT; the comic id tells the opened screen which existing
        // comic to load, and no serial extras are passed.
        Intent intent = createIntent(proxy.getContext(), 1);
        intent.putExtra("extra_comic_id", comicId);
        proxy.startActivity(intent);
    }

    /**
     * 编辑已有漫画并自动打开系列对话框
     */
    public static void editComicAutoOpenSerialize(ContextProxy proxy, String comicId) {
        Intent intent = createIntent(proxy.getContext(), 1);
        intent.putExtra("extra_comic_id", comicId);
        intent.putExtra("extra_auto_open_serials", true);
        proxy.startActivity(intent);
    }

    /**
     * 恢复损坏的漫画
     */
    public static void recoverComic(ContextProxy proxy) {
        // Mode 2 matches Model.MODE_RECOVER and carries no other extras, so the recovery flow must
        // find its data without an id.
        proxy.startActivity(createIntent(proxy.getContext(), 2));
    }

    /**
     * Every launcher goes through here, so the mode extra is always present; the int is stored as
     * given, with no check against the CreationMode values.
     */
    private static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, CreationActivity.class);
        intent.putExtra("extra_mode", mode);
        return intent;
    }

    /**
     * The view is passed straight to MvpPresenter, which holds it for the presenter's lifetime.
     */
    public CreationPresenter(@NonNull CreationView view) {
        super(view);
    }

    /**
     * 初始化
     *
     * @param intent
     * @param savedInstanceState
     */
    abstract void init(Intent intent, Bundle savedInstanceState);

    /**
     * 退出编辑
     */
    public abstract void quit();

    /**
     * 保存作品
     */
    public abstract void saveComicAsDraft();

    /**
     * 预览作品
     */
    public abstract void previewComic();

    /**
     * 响应Activity返回事件
     *
     * @return true 消费(消费后Activity将不再继续处理) false 不消费
     */
    abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 响应Back事件
     * 可能会做一些缓存而不马上退出Activity
     */
    public abstract void onBack();

    /**
     * Paired with onCloseSelectedEntityTitleBar; EditorView offers the matching
     * showSelectedEntityTitleBar(boolean) and hideSelectedEntityTitleBar for the UI side.
     */
    public abstract void showSelectedEntityTitleBar();

    public abstract void onCloseSelectedEntityTitleBar();

    /**
     * 恢复当前操作菜单父级菜单
     */
    public abstract void restoreCurrentChildrenMenu();

    /**
     * 隐藏当前操作菜单
     */
    public abstract void hideCurrentChildrenMenu();

    /**
     * 显示默认操作菜单
     */
    public abstract void showDefaultMenu();

    /**
     * Unlike selectEntityOnlyUpdateAndroidUI, this entry point is meant to run the presenter's
     * selection logic, not just move the UI.
     */
    public abstract void selectEntity(MetaData metaData);

    /**
     * 直接更新Android UI，仅用于内部进行选中操作（不建议用于逻辑代码）。
     * <p>
     * 比如选中某个场景部件直接定位UI，而不需要通过presenter的selectEntity方法来执行内部逻辑。
     *
     * @param newSelected 新要选中的部件
     * @return 当前被选中的部件
     */
    public abstract Observable<MetaData> selectEntityOnlyUpdateAndroidUI(MetaData newSelected);

    /**
     * Counterpart of selectEntity; EditorView.cancelSelectedEntityInCurrentBlockEditor is the UI
     * call available for undoing a selection.
     */
    public abstract void cancelSelectEntity();

    /**
     * Marked nullable, so callers must handle the case where no entity is selected.
     */
    @Nullable
    public abstract MetaData getCurrentSelectedMetaData();

    /**
     * Nullable subject that emits preview bitmaps of the selected entity;
     * previewCurrentSelectedEntityByWidth takes only a width, while the EditorView variant takes
     * width and height.
     */
    @Nullable
    public abstract PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject();

    public abstract void previewCurrentSelectedEntityByWidth(int width);

    public abstract void copySelectedEntityInCurrentBlock();

    public abstract void deleteEntityInCurrentBlock(MetaData meta);

    public abstract void deleteEntityByTypeInCurrentBlock(String type);

    public abstract void turnCurrentCharacterToNextDirection();

    public abstract void turnCurrentCharacterDirection(int direction);

    /**
     * Returns an Observable, so the status check is lazy until subscribed;
     * PublishView.showWorkPayPublishStatusView accepts the same result type for display.
     */
    public abstract Observable<CheckWorksPayPublishStatus> checkComicPayStatus();

    public abstract String getComicName();

    public abstract void setComicName(String name);

    public abstract String getComicGroupName();

    public abstract void setAuthorSay(String say);

    public abstract String getAuthorSay();

    public abstract void showComicSerialize();

    public abstract String getComicTitleImage();

    public abstract void chooseComicTitleImage(String cover);

    public abstract int getPurchaseType();

    public abstract String getMotionJsonUrl();

    public abstract void setMotionJson(String motionJsonUrl);

    /**
     * The three ConfirmCommand methods take the same command object; CreationView.showConfirmView
     * and dismissConfirmView are the view calls available for showing and closing it.
     */
    public abstract void gotoConfirmCommend(ConfirmCommand command);

    public abstract void acceptConfirmCommend(ConfirmCommand command);

    public abstract void rejectConfirmCommend(ConfirmCommand command);

    public abstract boolean isAutoOpenSerialize();

    /**
     * The boolean is passed in by the caller rather than read from the model, so the caller
     * decides whether publishing is allowed.
     */
    public abstract void publishComic(boolean enablePublish);

    public abstract void gotoCloudShop(int which, int id);

    public abstract void pullSelectedEntityUpInCurrentBlock();

    public abstract void pushSelectedEntityDownInCurrentBlock();

    /**
     * Nullable: callers must handle a null block instead of assuming one was created.
     */
    @Nullable
    public abstract BlockData createAndEditNewBlock();

    /**
     * Takes cloud entity data as input, unlike createAndEditNewBlock which takes none, and is not
     * marked nullable.
     */
    public abstract VrBlockData createAndEditNewVrBlock(CloudEntityData cloudEntityData);

    /**
     * Nullable when no block is being edited; setCurrentEditBlock changes which block later
     * block-level calls act on.
     */
    @Nullable
    public abstract BlockData getCurrentEditBlock();

    public abstract void setCurrentEditBlock(BlockData blockData);

    @Nullable
    public abstract Properties getCurrentBlockProperties();

    @Nullable
    public abstract PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject();

    public abstract void previewCurrentEditBlockScaleByWidth(int width);

    public abstract void clearLayerOfCurrentBlock(int layerIndex);

    public abstract void deleteLastBlock();

    /**
     * 简化的场景部件到当前场景的添加
     */
    public abstract void addEntityToCurrentBlock(final MetaData metaData);

    /**
     * 加载其他场景布局并转向场景列表编辑器
     */
    public abstract void gotoBlockListEditor();

    /**
     * 保存漫画分镜
     */
    public abstract void saveStoryboardEditor();

    /**
     * 保存VR场景
     */
    public abstract void saveVrBlockEditor();

    public abstract void gotoStoryboardEditor(final StoryboardEntityData storyboardEntityData);

    public abstract void gotoVrBlockEditor();

    /**
     * Width and height are floats here while Model.newBlockData takes ints, so implementations
     * convert between them; order follows the same 1-based numbering as the other block methods.
     */
    @Nullable
    public abstract BlockData insertNewBlockToOrder(final String templateId, final float width, final float height, final int order);

    /**
     * Block orders in this contract start at 1, as the IntRange bounds on switch, copy, delete,
     * edit and swap declare.
     */
    public abstract void switchBlock(@IntRange(from = 1L) final int order);

    public abstract void copyBlock(@IntRange(from = 1L) final int order);

    public abstract void deleteBlock(@IntRange(from = 1L) final int order);

    public abstract void editBlock(@IntRange(from = 1L) final int order);

    public abstract void resetBlockSize(int order);

    /**
     * Positions are 1-based orders, the same numbering as Model.swapBlockData, which reports
     * success as a boolean.
     */
    public abstract void swapBlockData(@IntRange(from = 1L) int oldPosition, @IntRange(from = 1L) int newPosition);

    /**
     * Together with getBlockLength this exposes the block list; OverviewView.updateBlockList
     * accepts such a list for display.
     */
    public abstract List<BlockData> getAllBlocks();

    public abstract int getBlockLength();

    public abstract boolean isComicGroupLock();

    public abstract void gotoEditBlockSize(BlockData blockData);

    public abstract void gotoOverPreview();

    public abstract void gotoPublish();

    public abstract void onClickEntity(MetaData metaData);

    public abstract long getLastBlockChangedTime();

    /**
     * The three overloads return transformers applied to an Observable chain; the no-argument and
     * boolean forms take fewer options than the message-and-back-event form.
     */
    public abstract <T> ObservableTransformer<T, T> bindLoadingAndLife();

    public abstract <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean allowBackEvent);

    public abstract <T> ObservableTransformer<T, T> bindLoadingAndLife(String message, boolean allowBackEvent);

    /**
     * View层 接口声明
     */
    public interface View {
        /**
         * Non-null, so every view must be wired to a presenter via setPresenter before this is
         * called.
         */
        @NonNull
        CreationPresenter getPresenter();

        /**
         * Read by checkViewEnable, so a hidden view is treated the same as a missing one.
         */
        boolean isShow();

        void setPresenter(CreationPresenter presenter);
    }

    /**
     * The root view joins the shared View contract, the MVP base view and dialog management, and
     * hosts each sub-view through get, show and dismiss calls.
     */
    public interface CreationView extends View, MvpView, IDialogManager {
        /**
         * showEditorView returns the shown editor, while the overview and publish views also get
         * matching dismiss methods.
         */
        EditorView getEditorView();

        EditorView showEditorView();

        void dismiss();

        OverviewView getOverviewView();

        OverviewView showOverviewView();

        void dismissOverviewView();

        PublishView getPublishView();

        PublishView showPublishView();

        void dismissPublishView();

        ConfirmView showConfirmView(ConfirmCommand command);

        void dismissConfirmView();

        /**
         * Receives the whole Model rather than a URL, so the view can read any comic field it
         * needs for the preview.
         */
        void previewH5Comic(Model model);

        void showCloudShop(int which, int id);

        void publishSuccess(Comics comicJson);

        void showComicSerialize(String serializeId);
    }

    /**
     * Covers the block editors, including block list, storyboard, VR and reset-size, each with an
     * isShow query and a show call.
     */
    public interface EditorView extends View {
        /**
         * Nullable, like the presenter's method of the same name, for when no block preview is
         * available.
         */
        @Nullable
        PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject();

        void previewCurrentEditBlock(int width, int height);

        void cancelSelectedEntityInCurrentBlockEditor();

        void hideSelectedEntityTitleBar();

        void showSelectedEntityTitleBar(boolean animator);

        void hideCreationEditorMenu();

        /**
         * Returns an Observable that emits the selected metadata, so selection in the editor is
         * asynchronous.
         */
        Observable<MetaData> selectEntityInCurrentBlockEditor(MetaData metaData);

        void showBlockListEditor();

        boolean isShowBlockListEditor();

        /**
         * Both counts are 1-based; a first block of three is shown as 1 and 3.
         */
        void setBlockListEditorTitleCount(@IntRange(from = 1L) final int currentOrder, @IntRange(from = 1L) final int size);

        void checkAddNewEntityLocationInBlockListEditor(MetaData metaData);

        /**
         * Emits the blocks changed in the block list editor as an Observable, so callers subscribe
         * to collect them.
         */
        Observable<BlockData> captureBlockListEditorChangedBlocks();

        boolean isShowStoryboardBlockEditor();

        /**
         * Capture methods take a target width and height and emit the rendered block data
         * asynchronously.
         */
        Observable<BlockData> captureStoryboardBlock(int width, int height);

        void scrollBlockListEditorToBlock(BlockData entity);

        void showStoryboardBlockEditor(BlockData blockData, String url);

        void setStoryboardBlockEditorMaskUrl(String maskUrl);

        boolean isShowVrBlockEditor();

        void showVrBlockEditor(VrBlockData vrBlockData);

        Observable<VrBlockData> captureVrBlock(int width, int height);

        boolean isShowResetBlockSizeEditor();

        void showResetBlockSizeEditor(BlockData blockData);

        @Nullable
        PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject();

        void previewCurrentSelectedEntity(int width, int height);

        CreationMenuView getCreationEditorMenu();

        void showCharacterDirectionTitleBar(int lastDirection);

        void hideCharacterDirectionTitleBar();

        boolean isCreationEditorMenuEnable();

        /**
         * Returns an Observable of Long, so callers subscribe to learn when pre-initialisation
         * completes.
         */
        Observable<Long> preInitBlockListEditor();
    }

    /**
     * Receives the same ConfirmCommand type the presenter accepts or rejects.
     */
    public interface ConfirmView extends View {
        void setCommend(ConfirmCommand command);
    }

    /**
     * Receives the full block list on each update.
     */
    public interface OverviewView extends View {
        void updateBlockList(List<BlockData> blocks);
    }

    /**
     * Cover, name and serial name are set one field at a time; showSaveDraftSuccessView is the
     * result view for saving a draft.
     */
    public interface PublishView extends View {
        void showSaveDraftSuccessView();

        void setComicCover(String src);

        void setComicName(String title);

        void setComicSerialsName(String seriesName);

        void showWorkPayPublishStatusView(CheckWorksPayPublishStatus status);

        void updatePayPublishStatus();
    }

    /**
     * Model
     * 创作数据 整体漫画数据结构 包含所有的信息
     */
    public interface Model {
        /**
         * 漫画名称
         */
        String getComicTitle();

        /**
         * Setter and getter pairs hold plain strings for the comic's descriptive fields.
         */
        void setComicTitle(String title);

        /**
         * 漫画标题图片
         */
        String getComicTitleImage();

        void setComicTitleImage(String url);

        /**
         * A separate flag from the image URL, so the model records whether the cover was changed
         * by hand.
         */
        boolean isComicTitleImageChangedManually();

        void setComicTitleImageChangedManually(boolean changMan);

        /**
         * 漫画作者
         */
        String getComicAuthor();

        void setComicAuthor(String author);

        /**
         * 作者ID
         */
        String getComicAuthorID();

        void setComicAuthorID(String authorID);

        String getComicID();

        void setComicID(String comicID);

        void setAppVersion(String versionName);

        String getAppVersion();

        /**
         * 作者想说的话
         */
        void setAuthorSay(String authorSay);

        String getAuthorSay();

        /**
         * 动作数据链接
         */
        String getMotionJsonUrl();

        void setMotionJsonUrl(String motionJsonUrl);

        /**
         * 系列名称
         */
        String getGroupName();

        void setGroupName(String groupName);

        /**
         * 所在系列ID
         */
        String getGroupID();

        void setGroupID(String groupID);

        String getCreateTime();

        void setCreateTime(String time);

        String getLastUpdateTime();

        void setLastUpdateTime(String time);

        String getPublishedTime();

        void setPublishedTime(String time);

        /**
         * 获取编辑类型 {@link CreationMode}
         *
         * @return {@link CreationMode}
         */
        int getMode();

        /**
         * 创建一个新的区块数据
         *
         * @param templateId 模板资源ID
         * @param width      区块宽度
         * @param height     区块高度
         * @return 新区块数据
         */
        BlockData newBlockData(String templateId, int width, int height);

        /**
         * Overload of newBlockData that also takes an order, in addition to template id, width and
         * height.
         */
        BlockData newBlockData(String templateId, int width, int height, int order);

        /**
         * 漫画区块数据列表大小
         */
        int getBlockSize();

        /**
         * 添加新区块
         *
         * @param data 新区块数据
         */
        BlockData addBlockData(BlockData data);

        /**
         * Bulk form of addBlockData; unlike addBlockData it returns nothing.
         */
        void addBlockDataList(List<BlockData> data);


        /**
         * 更新已保存的区块排版数据
         */
        void requestLayoutBlocks();

        /**
         * 拷贝区块
         *
         * @param order 区块顺序
         * @return 拷贝的区块
         */
        BlockData copyBlockData(@IntRange(from = 1L) int order);

        /**
         * 区块交换位置
         *
         * @param oldPosition 旧位置
         * @param newPosition 新位置
         * @return 是否交换成功
         */
        boolean swapBlockData(@IntRange(from = 1L) int oldPosition, @IntRange(from = 1L) int newPosition);


        /**
         * 删除一个区块数据
         *
         * @param order 区块顺序
         * @return 是否删除成功
         */
        boolean delBlockData(@IntRange(from = 1L) int order);

        /**
         * 重置区块大小
         *
         * @param data   待重置的区块
         * @param width  新宽度
         * @param height 新高度
         */
        void resetBlockSize(BlockData data, float width, float height);

        /**
         * 获得指定顺序的区块数据
         *
         * @param order 区块顺序
         * @return 区块数据
         */
        @Nullable
        BlockData getBlockDataByOrder(@IntRange(from = 1L) int order);

        /**
         * 获得评估后的漫画Json地址
         */
        String getComicJsonUrl();

        /**
         * Pairs with getComicJsonUrl; getLocalComicJsonFile gives the on-device JSON file
         * separately.
         */
        void setComicJsonUrl(String url);

        /**
         * 生成漫画预览图
         */
        void takeSnapshot();

        /**
         * 获得本地漫画Json文件
         */
        File getLocalComicJsonFile();

        /**
         * Holds the same int written by the serial launchers' extra_purchase_type, which stores 0
         * or 2.
         */
        int getPurchaseType();

        void setPurchaseType(int purchaseType);

        /**
         * Membership test for a block, used before acting on a block that may no longer belong to
         * the comic.
         */
        boolean hasBlock(BlockData data);

        /**
         * Declared 1-based, matching the block order numbering throughout this contract.
         */
        @IntRange(from = 1L)
        int getLastEditBlockOrder();

        boolean hasVrBlock();

        void setLastEditBlockOrder(@IntRange(from = 1L) int order);

        long getLastBlockChangedTime();

        /**
         * Declared alongside the last-edit-order accessors and takes no arguments, so it works on
         * the model's own stored order.
         */
        void checkLastEditBlockOrder();

        String getDevice();

        void setDevice(String device);

        /** 是否自动唤醒序列化对话框 */
        boolean isAutoOpenSerialize();

        /** 是否是季的锁定状态 */
        boolean isGroupLock();

        /**
         * Returns the model's blocks; the presenter's getAllBlocks has the same signature.
         */
        List<BlockData> getAllBlocks();

        /**
         * 漫画编辑方式
         * <ul>
         * <li>{@link #MODE_NEW}</li>
         * <li>{@link #MODE_EDIT}</li>
         * <li>{@link #MODE_RECOVER}</li>
         * </ul>
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({MODE_NEW, MODE_EDIT, MODE_RECOVER})
        @interface CreationMode {
        }

        /**
         * 新漫画
         */
        int MODE_NEW = 0;
        /**
         * 编辑漫画
         */
        int MODE_EDIT = 1;
        /**
         * 恢复损坏的漫画
         */
        int MODE_RECOVER = 2;
    }
    /**
     * Returns false for a null view without calling isShow, so callers can skip a view that is
     * absent or not showing; for example a null EditorView yields false, and a view whose isShow
     * returns false also yields false.
     */
    protected boolean checkViewEnable(View view) {
        return view != null && view.isShow();
    }
}
