/*
 * Binds a discussion trend that shows a video cover. getLayoutResId picks the self or other-user
 * layout from trendType, and convert sizes the cover from the first image's orientation and loads
 * a cropped Qiniu URL at that size. Without images it uses a fixed portrait box and an empty URI.
 */
package com.evneren.gugu.module.comic.another.trend;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

/**
 * 讨论贴（视频）
 */
public class DiscussVideoAdapterItem extends AbsTrendAdapterItem{

    public DiscussVideoAdapterItem(RecyclerView mRecyclerView, MultipleTypeRecyclerAdapter adapter, int trendType) {
        super(mRecyclerView, adapter, trendType);
    }

    @Override
    protected int getLayoutResId(@NonNull TrendInfo item) {
        // 100 selects the self layout; any other value uses the other-user layout.
        if (trendType == 100) {
            return R.layout.item_self_trend_video;
        } else {
            return R.layout.item_another_trend_video;
        }
    }



    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull TrendInfo data, int position) {
        super.convert(helper, data, position);
        Uri uri ;
        ViewGroup.LayoutParams layoutParams = helper.getView(R.id.sdv_fm_image).getLayoutParams();
        if (!CollectionUtils.isEmpty(data.images)) {
            ImgObj imgObj = data.images.get(0);
            boolean isHorizontal;
            // Only strictly wider images count as landscape: 800x600 gives 200x127 dp, while
            // 600x800 or 500x500 give 127x183 dp.
            isHorizontal = imgObj.getWidth()>imgObj.getHeight() ;
            int w ;
            int h ;
            if(isHorizontal) {
                w = 200;
                h = 127;
            } else {
                w = 127;
                h = 183;
            }
            layoutParams.width = DisplayUtils.dp2px(w);
            layoutParams.height = DisplayUtils.dp2px(h);
            // The crop size is given in the same dp numbers as the box, not in the converted pixel
            // values.
            uri = QiniuUtil.fixQiniuServerUrlAndCrop(imgObj.getUrl(), w, h);
        } else {
            layoutParams.width = DisplayUtils.dp2px(127);
            layoutParams.height = DisplayUtils.dp2px(183);
            // Binding an empty URI replaces any image left in the view from a previous binding.
            uri = Uri.EMPTY;
        }
        // The params object is changed in place and then set again, so the view lays out at the
        // new size.
        helper.getView(R.id.sdv_fm_image).setLayoutParams(layoutParams);
        helper.setImageURI(R.id.sdv_fm_image,uri);
        helper.setVisible(R.id.tv_message,!TextUtils.isEmpty(data.content));
        helper.setText(R.id.tv_message,data.content);
    }
}
