/*
 * One tile in the horizontal schedule list. setData stores a ComicSchoolColumn and, when it is
 * non-null, init shows its large image, passed to TPUtil.parseImg with 88 and 75, and sets a tap
 * handler. A tap logs the subject, block and title, then opens ComicSchoolDetailActivity with the
 * column id and the column itself.
 */
package com.evneren.gugu.modules.comic_school.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.databinding.ComicSchoolTimeItemBinding;
import com.evneren.gugu.modules.comic_school.ComicSchoolDetailActivity;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;

public class ComicSchoolTimeItem extends FrameLayout{

    private Object mData;
    private ComicSchoolTimeItemBinding mItemBinding;

    public ComicSchoolTimeItem(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        mItemBinding = DataBindingUtil.inflate(inflater, R.layout.comic_school_time_item, this, true);
    }

    private void init(){
        final ComicSchoolColumn val = (ComicSchoolColumn)mData;
        // A null img_big clears the image the view already shows.
        if(val.img_big != null){
            mItemBinding.img.setImageURI(TPUtil.parseImg(val.img_big,88,75));
        } else {
            mItemBinding.img.setImageURI((Uri) null);
        }

        // The listener captures this bind's column, and rebinding a recycled tile replaces it, so
        // a tap uses the latest data.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.clickScheduleInAcademy(val.subject_name, val.block_name, val.title);
                ComicSchoolDetailActivity.open(getContext(),val.column_id,val);
            }
        });
    }

    public void setData(Object data) {
        this.mData = data;
        if (this.mData != null) {
            init();
        }
    }

}
