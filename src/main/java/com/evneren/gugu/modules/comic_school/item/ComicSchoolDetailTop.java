/*
 * Header for a column's detail view. setData stores a ComicSchoolColumn and, when it is non-null,
 * init shows its title, its description and its small image, passed to TPUtil.parseImg with 120
 * and 90.
 */
package com.evneren.gugu.modules.comic_school.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.databinding.ComicSchoolDetailTopBinding;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;

public class ComicSchoolDetailTop extends FrameLayout {

    private Object mData;
    private ComicSchoolDetailTopBinding mItemBinding;

    public ComicSchoolDetailTop(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        mItemBinding = DataBindingUtil.inflate(inflater, R.layout.comic_school_detail_top, this, true);
    }

    private void init() {
        final ComicSchoolColumn val = (ComicSchoolColumn) mData;
        mItemBinding.titleText.setText(val.title);
        mItemBinding.desc.setText(val.desc);
        // An empty description collapses the view so it takes no space.
        mItemBinding.desc.setVisibility(val.desc.isEmpty() ? GONE : VISIBLE);
        // Without img_small the image view is left alone, so any earlier image stays.
        if (val.img_small != null) {
            mItemBinding.titleImg.setImageURI(TPUtil.parseImg(val.img_small, 120, 90));
        }
    }

    public void setData(Object data) {
        this.mData = data;
        if (this.mData != null) {
            init();
        }
    }
}
