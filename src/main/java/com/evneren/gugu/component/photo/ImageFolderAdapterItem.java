/*
 * Adapts image folders for a ListView. Each row shows a cover thumbnail, the folder name, the
 * image count and a mark: the selected icon for lastSelected and an arrow for every other row.
 * Data and selection change only through refreshData and setSelectIndex, and neither redraws, so
 * the caller must call notifyDataSetChanged after them. Rows reuse a ViewHolder kept in the view's
 * tag.
 */
package com.evneren.gugu.component.photo;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.evneren.gugu.R;
import com.evneren.gugu.data.model.media.ImageBucket;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文件夹适配器
 */
class ImageFolderAdapterItem extends BaseAdapter {
    /**
     * 文件夹封面宽度
     */
    private static final int IMAGE_WIDTH = DisplayUtils.dp2px(35.0F);
    /**
     * 选中的索引
     */
    private int lastSelected = 0;
    /**
     * 图片桶集合
     */
    private List<ImageBucket> imageBuckets = new ArrayList<>();
    /**
     * 填充器
     */
    private LayoutInflater mInflater;

    /**
     * 构造函数
     * @param context 上下文
     */
    ImageFolderAdapterItem(@NonNull Context context) {
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 刷新图片桶
     * @param data 数据
     */
    public void refreshData(@Nullable List<ImageBucket> data) {
        // A non-empty list is kept by reference, not copied; a null or empty list clears the
        // current one, so the adapter shows no rows.
        if (data != null && data.size() > 0) {
            imageBuckets = data;
        } else {
            imageBuckets.clear();
        }
    }

    @Override
    public int getCount() {
        return imageBuckets.size();
    }

    @Override
    public ImageBucket getItem(int i) {
        return imageBuckets.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids don't stay with a folder across refreshes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // New rows inflate the layout, and the ViewHolder constructor stores itself in the tag;
        // recycled rows read it back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_selector_folder, viewGroup, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ImageBucket bucket = getItem(position);
        // 设置文件夹名称
        holder.folderName.setText(bucket.displayName);
        // 设置包含图片数量
        holder.imageCount.setText(ResourcesUtils.getString(R.string.folder_image_count, bucket.imageCount));
        // 设置封面
        if (bucket.coverImage != null) {
            // Covers decode at 35 dp square.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(UriUtil.getUriForFile(bucket.coverImage))
                    .setResizeOptions(new ResizeOptions(IMAGE_WIDTH, IMAGE_WIDTH))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.cover.getController())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(
                                String id,
                                @Nullable ImageInfo imageInfo,
                                @Nullable Animatable anim) {
                            // Animated covers are stopped so they don't play; still images give a
                            // null anim and are left alone.
                            if (anim == null) {
                                return;
                            }
                            anim.stop();
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            // If the cover fails to load, the default image is shown in its place.
                            holder.cover.setImageURI(UriUtil.getUriForResourceId(R.mipmap.default_image));
                        }
                    })
                    .setImageRequest(request)
                    .build();
            holder.cover.setController(controller);
        } else {
            // Folders without a cover show the default image and make no request.
            holder.cover.setImageURI(UriUtil.getUriForResourceId(R.mipmap.default_image));
        }
        // 设置选中状态
        holder.folderCheck.setVisibility(View.VISIBLE);
        // Every bind resets the icon, so a recycled row never keeps a stale selected mark.
        if (lastSelected == position) {
            holder.folderCheck.setImageResource(R.mipmap.list_selected);
        } else {
            holder.folderCheck.setImageResource(R.drawable.arrow);
        }

        return convertView;
    }

    /**
     * 设置选择的索引
     * @param index 索引值
     */
    void setSelectIndex(int index) {
        // Only stores the index, and the same index again does nothing; rows change only after
        // notifyDataSetChanged.
        if (lastSelected == index) {
            return;
        }
        lastSelected = index;
    }

    private class ViewHolder {
        SimpleDraweeView cover;
        TextView folderName;
        TextView imageCount;
        ImageView folderCheck;

        public ViewHolder(View rootView) {
            this.cover = (SimpleDraweeView) rootView.findViewById(R.id.sdv_cover);
            this.folderName = (TextView) rootView.findViewById(R.id.tv_folder_name);
            this.imageCount = (TextView) rootView.findViewById(R.id.tv_image_count);
            this.folderCheck = (ImageView) rootView.findViewById(R.id.iv_folder_check);
            rootView.setTag(this);
        }
    }
}
