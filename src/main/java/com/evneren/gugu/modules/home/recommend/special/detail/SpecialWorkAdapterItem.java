/*
 * Binds one work of a special: title, author, description, a cover sized by work type, and a
 * palette chosen by the special's style. styleType is shared by every row and is set by
 * SpecialDetailActivity from the loaded special before the rows are rebound.
 */
package com.evneren.gugu.modules.home.recommend.special.detail;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.home.section.SpecialWork;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

class SpecialWorkAdapterItem extends AdapterItem<SpecialWork> {

    /**
     * Style 1 selects the second palette; any other value, including the default 0 before
     * setStyleType is called, selects the first.
     */
    private int styleType;

    @Override
    protected int getLayoutResId(@NonNull SpecialWork specialWork) {
        return R.layout.item_special_detail_group;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull SpecialWork specialWork, int position) {
        helper.setText(R.id.tv_name, specialWork.title);
        helper.setText(R.id.tv_author, specialWork.authorName);
        helper.setText(R.id.tv_description, specialWork.description);

        final SimpleDraweeView sdvImg = helper.getView(R.id.sdv_img);
        ViewGroup.LayoutParams layoutParams = sdvImg.getLayoutParams();
        // Movie serials get a 112×162 dp cover and every other type a 173×109 dp one; the layout
        // params are rewritten on each bind, so a recycled row takes the size for its current
        // work.
        if (specialWork.type == WorksType.MovieSerials.code) {
            layoutParams.width = DisplayUtils.dp2px(112f);
            layoutParams.height = DisplayUtils.dp2px(162f);
        } else {
            layoutParams.width = DisplayUtils.dp2px(173f);
            layoutParams.height = DisplayUtils.dp2px(109f);
        }
        // The image is requested at the pixel size just set on the view.
        Uri url = QiniuUtil.fixQiniuServerUrl(specialWork.image, layoutParams.width, layoutParams.height);
        helper.setImageURI(R.id.sdv_img, url);

        int backgroundResId;
        int authorIconResId;
        int lineResId;
        int authorTextColor;
        int roundBorderColor;
        if (styleType == 1) {
            backgroundResId = R.drawable.mb_bgk_02;
            authorIconResId = R.drawable.mb02_zz_icon;
            lineResId = R.drawable.mb_hw_02;
            authorTextColor = Color.parseColor("#d9dfe8");
            roundBorderColor = Color.parseColor("#656F7C");
        } else {
            backgroundResId = R.drawable.mb_bgk_01;
            authorIconResId = R.drawable.mb_zz_icon;
            lineResId = R.drawable.mb_hw_01;
            authorTextColor = Color.parseColor("#222222");
            roundBorderColor = Color.parseColor("#d5d6d8");
        }

        // Name, author and description share one text color, and the author's icon sits to the
        // left of its text.
        helper.setBackgroundResource(R.id.layout_parent, backgroundResId);
        helper.setTextColor(R.id.tv_name, authorTextColor);
        helper.setTextColor(R.id.tv_author, authorTextColor);
        TextView tvAuthor = helper.getView(R.id.tv_author);
        tvAuthor.setCompoundDrawablesWithIntrinsicBounds(authorIconResId, 0, 0, 0);

        // Only the border color is changed on the rounding params the view already has.
        sdvImg.getHierarchy().setRoundingParams(sdvImg.getHierarchy().getRoundingParams().setBorderColor(roundBorderColor));

        helper.setTextColor(R.id.tv_description, authorTextColor);
        helper.setImageResource(R.id.iv_line, lineResId);
    }

    void setStyleType(int styleType) {
        this.styleType = styleType;
    }
}
