/*
 * Binds a post row that shows a text block and, when the post has no shared object but has images,
 * one cover image boxed by the first image's orientation. The parent item's binding runs first,
 * then this class fills the text view and sizes, shows or hides the image.
 */
package com.evneren.gugu.module.post.detail.normal.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.module.subscribe.view.CircleOfConcernTextView;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class SchoolVideoAdapterItem extends AbsPostAdapterItem {

	SchoolVideoAdapterItem(@NonNull BaseFragment host, @NonNull MultipleTypeRecyclerAdapter adapter) {
		super(host, adapter);
	}

	@Override
	protected int getLayoutResId(@NonNull CircleOfConcern data) {
		return R.layout.item_post_school_video;
	}

	@Override
	public void convert(@NonNull final ViewHolderHelper helper, @NonNull CircleOfConcern data, int position) {
		super.convert(helper, data, position);
		CircleOfConcernTextView circleOfConcernTextView = helper.getView(R.id.item_fm_text);
		final SimpleDraweeView mImageView = helper.getView(R.id.letter_image);
		circleOfConcernTextView.setUiData(data);

		// The image appears only with no shared object and a non-empty image list; any other case
		// sets it GONE, hiding an image left visible by an earlier binding of this recycled row.
		if (data.getShare_obj() == null && data.getImg_obj_list() != null && data.getImg_obj_list().size() > 0) {
			ImgObj imgObj = data.getImg_obj_list().get(0);
			ViewGroup.LayoutParams
					layoutParams = mImageView.getLayoutParams();
			// Only strictly wider counts as landscape: 1080x720 gets the 200x127 dp box, while a
			// square 500x500 image falls to the portrait 127x183 dp box.
			boolean isLandscape = imgObj.getWidth() > imgObj.getHeight();
			int width;
			int height;
			if (isLandscape) {
				width = 200;
				height = 127;
			} else {
				height = 183;
				width = 127;
			}
			layoutParams.width = DisplayUtils.dp2px(width);
			layoutParams.height = DisplayUtils.dp2px(height);
			mImageView.setLayoutParams(layoutParams);
			mImageView.setVisibility(View.VISIBLE);
			// The crop request is given the dp numbers, not the pixel sizes set on the layout
			// above.
			mImageView.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(imgObj.getUrl(), width, height));
		} else {
			mImageView.setVisibility(View.GONE);
		}
	}
}
