/*
 * Shows a post card whose body is the post text plus one preview image taken from the first
 * attachment, sized to keep that image's aspect ratio. onViewCreated finds both views, and
 * setUiData binds them after the shared card binding in AbsPostItemView. Only the first image is
 * used, even when more are attached.
 */
package com.evneren.gugu.modules.home.square.hot.view.post;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.home.square.hot.data.PostItem;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.lib.core.common.CollectionUtils;

public final class SchoolVideoPostView extends AbsPostItemView {
    private TextView fmTitle;
    private SimpleDraweeView fmImage;

    public SchoolVideoPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.layout_post_item_school_video, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        fmTitle = findViewById(R.id.fm_title);
        fmImage = findViewById(R.id.letter_image);
    }

    @Override
    public void setUiData(@NonNull PostItem item) {
        super.setUiData(item);
        // The post's content, not its title, fills this title view.
        fmTitle.setText(item.content);
        if (CollectionUtils.isEmpty(item.images)){
            fmImage.setVisibility(GONE);
        } else {
            fmImage.setVisibility(VISIBLE);
            WeiboInfoItemVal.ImgObjList img = item.images.get(0);
            // The ratio is width over height. It stays 1 when either dimension is 0, so an image
            // of unknown size is laid out as a 200dp square.
            float radio = 1f;
            if (img.max_width != 0 && img.max_height != 0){
                radio = ((float) img.max_width) / img.max_height;
            }
            int requestWidth;
            int requestHeight;
                // Wide images are fixed at 200dp wide and tall ones at 107dp wide, with the height
                // taken from the ratio. For example, 400x200 gives a ratio of 2 and a 200dp by
                // 100dp box, while 300x600 gives a ratio of 0.5 and a 107dp by 214dp box.
                if (radio >= 1f){//宽图
                    requestWidth = ScreenUtil.dpToPx(200f);
                    requestHeight = (int) (requestWidth  / radio);
                } else {//竖图
                    requestWidth = ScreenUtil.dpToPx(107f);
                    requestHeight = (int) (requestWidth /  radio);
                }

            ViewGroup.LayoutParams lp = fmImage.getLayoutParams();
            lp.width = requestWidth;
            lp.height = requestHeight;
            fmImage.setLayoutParams(lp);
            // The box's pixel size is passed to the Qiniu URL helper together with the
            // server-fixed image URL.
            String url = QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(img.url), requestWidth, requestHeight, 90);
            fmImage.setImageURI(Uri.parse(url));
        }
    }
}
