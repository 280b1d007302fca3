/*
 * Renders one article entry from a ComicSchoolColumnContentList, showing its title, an author line
 * and a thumbnail. setData stores the entry and, when it is non-null, init fills the data-bound
 * views and installs a click listener. A tap is logged, and then type picks the destination: 1
 * opens a news page by target_id, 2 opens a web page at link_url, and 3 opens the comic reader.
 * Any other type value is only logged.
 */
package com.evneren.gugu.modules.comic_school.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.databinding.ComicSchoolDetailItemBinding;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.comic_school.val.ComicSchoolColumnContentList;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;

public class ComicSchoolDetailItem extends FrameLayout {

    private Object mData;
    private ComicSchoolDetailItemBinding mItemBinding;

    public ComicSchoolDetailItem(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        mItemBinding = DataBindingUtil.inflate(inflater, R.layout.comic_school_detail_item, this, true);
    }

    private void init() {
        final ComicSchoolColumnContentList val = (ComicSchoolColumnContentList) mData;
        mItemBinding.titleText.setText(val.title);
        // The label is built even for an empty name, and the next lines hide the view in that
        // case.
        String label = "By  " + val.author_name;
        mItemBinding.userName.setText(label);
        mItemBinding.userName.setVisibility(val.author_name.isEmpty() ? GONE : VISIBLE);
        // A null title_image leaves any image from an earlier setData call in place.
        if (val.title_image != null) {
            mItemBinding.titleImg.setImageURI(TPUtil.parseImg(val.title_image, 224, 142));
        }

        // Each init replaces the previous listener, and val is captured so the tap acts on the
        // entry bound at that moment.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengTrackUtils.clickClassifyInAcademySingle(val.title);
                // These are separate checks, but type holds one value, so at most one destination
                // opens.
                if (val.type == 1) {
                    // 漫画学院文章类型
                    NewsActivity.open(getContext(), String.valueOf(val.target_id));
                }

                if (val.type == 2) {
                    WebViewActivity.open(getContext(), val.title, val.link_url);
                }

                if (val.type == 3) {
                    // 单个漫画切块
                    ReadComicUtil.open(getContext(), String.valueOf(val.target_id));
                }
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
