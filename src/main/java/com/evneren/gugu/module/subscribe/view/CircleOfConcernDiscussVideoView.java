/*
 * Binds a feed item to a text block and at most one image. The image shows only when the item has
 * no share object and a non-empty image list. Its box is landscape or portrait depending on the
 * first image's dimensions. The views are looked up in onViewCreated, so setUiData must run after
 * it or text and img are still null.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;

public class CircleOfConcernDiscussVideoView extends AbsCircleOfConcernItemView {
    private CircleOfConcernTextView text;
    private SimpleDraweeView img;

    public CircleOfConcernDiscussVideoView(Context context) {
        super(context);
    }

    public CircleOfConcernDiscussVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernDiscussVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.view_circle_of_concern_discuss_video, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        text = (CircleOfConcernTextView) findViewById(R.id.item_fm_text);
        img = (SimpleDraweeView) findViewById(R.id.letter_image);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern data) {
        super.setUiData(data);
        text.setUiData(data);

        // A share object always wins and hides the image here, even if the item also carries an
        // image list. Only the first image in the list is used.
        if(data.getShare_obj() == null && data.getImg_obj_list() != null && data.getImg_obj_list().size() > 0) {
            ImgObj obj = data.getImg_obj_list().get(0);
            ViewGroup.LayoutParams params = img.getLayoutParams();
            int w, h;
            // A strict comparison, so a square image takes the portrait box: 800x600 gives
            // 200x127, while 600x600 and 600x800 give 127x183.
            if(obj.getWidth() > obj.getHeight()) {
                w = 200;
                h = 127;
            } else {
                w = 127;
                h = 183;
            }
            // The layout box uses dp2px of w and h, but the crop request below gets the same
            // numbers unconverted.
            params.width = dp2px(w);
            params.height = dp2px(h);
            img.setLayoutParams(params);
            img.setVisibility(VISIBLE);
            img.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(obj.getUrl(), w, h));
        } else {
            img.setVisibility(GONE);
        }
    }
}
