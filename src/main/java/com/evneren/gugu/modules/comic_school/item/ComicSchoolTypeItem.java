/*
 * A wide category tile. setData stores a ComicSchoolColumn and, when it is non-null, init shows
 * its large image, passed to TPUtil.parseImg with 351 and 75, and the block name as a heading. It
 * also sets a tap handler that logs the tap and opens ComicSchoolDetailActivity with the column id
 * and the column.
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
import com.evneren.gugu.databinding.ComicSchoolTypeItemBinding;
import com.evneren.gugu.modules.comic_school.ComicSchoolDetailActivity;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumn;

public class ComicSchoolTypeItem extends FrameLayout{

    private Object mData;
    private ComicSchoolTypeItemBinding mItemBinding;

    public ComicSchoolTypeItem(Context context) {
        super(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        mItemBinding = DataBindingUtil.inflate(inflater, R.layout.comic_school_type_item, this, true);
    }

    private void init(){
        final ComicSchoolColumn val = (ComicSchoolColumn)mData;
        // A null img_big clears the image the view already shows.
        if(val.img_big != null){
            mItemBinding.img.setImageURI(TPUtil.parseImg(val.img_big,351,75));
        } else {
            mItemBinding.img.setImageURI((Uri) null);
        }
        // Only columns flagged first show the heading; for the others the whole title layout is
        // hidden, though its text is still set.
        mItemBinding.titleLayout.setVisibility(val.first ? VISIBLE:GONE);
        mItemBinding.title.setText(val.block_name);

        // Each bind replaces the listener, and the captured val keeps the tap tied to the column
        // bound at that moment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged through clickClassifyInAcademy, while the schedule tile uses
                // clickScheduleInAcademy; both tiles open the same detail screen.
                UmengTrackUtils.clickClassifyInAcademy(val.subject_name, val.block_name, val.title);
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
