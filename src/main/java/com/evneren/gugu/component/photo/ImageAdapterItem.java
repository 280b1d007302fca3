/*
 * Binds image files into a grid of thumbnails and, in multi-select mode, keeps the list of checked
 * files. Each bound checkbox carries its File as tag and sends clicks back to this adapter. The
 * adapter enforces the count limit from config, asks the optional choose filter, updates
 * mSelectedImages and then tells the Listener that the selection changed. The selection lives here
 * rather than in the views, so convert redraws the checkbox and mask from mSelectedImages each
 * time a cell is bound.
 */
package com.evneren.gugu.component.photo;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片层适配器
 */
class ImageAdapterItem extends AdapterItem<File> implements View.OnClickListener {
    /**
     * Thumbnails decode at a quarter of the screen width in both dimensions; a screen 1080 px wide
     * gives 270 by 270.
     */
    private final static int IMAGE_WIDTH = (int) (DisplayUtils.getWidthPixels() * 0.25);
    /**
     * Kept in selection order. Membership uses File.equals, so two File objects with the same path
     * count as one image.
     */
    @NonNull
    private final ArrayList<File> mSelectedImages = new ArrayList<>();
    @NonNull
    private ImageSelectorConfig config;
    @NonNull
    private Listener listener;

    ImageAdapterItem(@NonNull ImageSelectorConfig config, @NonNull Listener listener) {
        this.config = config;
        this.listener = listener;
    }

    @Override
    protected int getLayoutResId(@NonNull File file) {
        return R.layout.item_image_selector_images;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull File file, int position) {
        // GIF files show the cover and tag views; other files hide them.
        boolean isGif = isGifFile(file);
        helper.setVisible(R.id.iv_cover, isGif);
        helper.setVisible(R.id.tv_tag, isGif);

        // 加载图片
        loadImage((SimpleDraweeView) helper.getView(R.id.sdv_thumb), file);

        View mask = helper.getView(R.id.mask);
        CheckBox checkBox = (CheckBox) helper.getView(R.id.cb_check);
        // The tag lets onClick find the file a recycled checkbox now belongs to.
        checkBox.setTag(file);
        checkBox.setOnClickListener(this);
        if (config.isMultiMode) {
            helper.setVisible(R.id.cb_check, true);

            if (mSelectedImages.contains(file)) {
                mask.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
            } else {
                mask.setVisibility(View.GONE);
                checkBox.setChecked(false);
            }
        } else {
            // In single mode the checkbox is hidden.
            helper.setVisible(R.id.cb_check, false);
        }
    }

    /**
     * 加载图片
     * @param sdv 加载图片
     * @param file 文件对象
     */
    private void loadImage(@NonNull SimpleDraweeView sdv, @NonNull File file) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(UriUtil.getUriForFile(file))
                .setResizeOptions(new ResizeOptions(IMAGE_WIDTH, IMAGE_WIDTH))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(sdv.getController())
                .setImageRequest(request)
                .build();
        sdv.setController(controller);
    }

    @Override
    public void onClick(View v) {
        // By the time onClick runs, the CheckBox has already toggled, so isChecked() gives the
        // state the user is asking for.
        if (v.getId() == R.id.cb_check) {
            CheckBox checkBox = (CheckBox) v;
            View mask = ((View) checkBox.getParent()).findViewById(R.id.mask);
            File selectedImageItem = (File) v.getTag();
            int maxNum = config.maxNum;
            int selectCount = mSelectedImages.size();
            // 当前对象已处于选中状态 或者在点击后总选择数量小于等于最大数,则允许点击
            if (checkBox.isChecked() && selectCount >= maxNum) {
                ToastUtils.show(ResourcesUtils.getString(R.string.select_limit, maxNum));
                checkBox.setChecked(false);
                mask.setVisibility(View.GONE);
            } else {
                ImageChooseFilter chooseFilter = config.getChooseFilter();
                // No filter, or a null result, means the choice is allowed. The filter is asked on
                // both check and uncheck, but only a check can be refused.
                ShouldChooseResult result = chooseFilter != null ? chooseFilter.isShouldChoose(config, selectedImageItem) : null;
                if (checkBox.isChecked() && result != null && !result.isShouldChoose) {
                    ToastUtils.show(result.reason);
                    checkBox.setChecked(false);
                    mask.setVisibility(View.GONE);
                } else {
                    // Only this branch changes the selection and notifies the listener; both
                    // refusals above just undo the toggle.
                    addSelectedImageItem(selectedImageItem, checkBox.isChecked());
                    mask.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private boolean isGifFile(@NonNull File file) {
        // The suffix is compared case-sensitively.
        return file.getName().endsWith(".gif");
    }

    /**
     * 是否选择过
     * @param fileItem 文件Item
     * @return 是否选择过
     */
    public boolean isSelect(File fileItem) {
        return mSelectedImages.contains(fileItem);
    }

    /**
     * 获取选中的图片数量
     * @return 数量
     */
    public int getSelectImageCount() {
        return mSelectedImages.size();
    }

    /**
     * 获取选中的图片集合
     * @return 选中的图片集合
     */
    @NonNull
    public ArrayList<File> getSelectedImages() {
        // Returns the live list, so changes made by the caller change the adapter's selection.
        return mSelectedImages;
    }

    /**
     * 清理已经选择过的图片集合
     */
    public void clearSelectedImages() {
        // Doesn't notify the listener or redraw any cells.
        mSelectedImages.clear();
    }

    /**
     * 增加选中的图片Item
     * @param fileItem 文件item
     */
    public void addSelectedImageItem(File fileItem, boolean isSelect) {
        if (isSelect) {
            mSelectedImages.add(fileItem);
        } else {
            mSelectedImages.remove(fileItem);
        }
        // Called after both adds and removes.
        listener.onChangeSelectedImages();
    }

    interface Listener {
        void onChangeSelectedImages();
    }
}
