/*
 * Binds an item to a text block with its content cleared, plus one 127x127 image. The image comes
 * from the first image in the list when there is no share object, otherwise from the share
 * object's image. If neither exists, the image is hidden. The views are found in onViewCreated,
 * which must run before setUiData.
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
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;

public class CircleOfConcernFMView extends AbsCircleOfConcernItemView {
    private CircleOfConcernTextView text;
    private SimpleDraweeView img;

    public CircleOfConcernFMView(Context context) {
        super(context);
    }

    public CircleOfConcernFMView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernFMView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.view_circle_of_concern_fm, parent, false);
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
        // This writes into the caller's model before text binding, so the text view sees no
        // content. The cleared content stays on that object for anyone else holding it.
        data.setContent(null);
        text.setUiData(data);
        // The image list is used only when no share object exists. A share object switches the
        // source to its image, and with neither the view is GONE.
        if(data.getShare_obj() == null && data.getImg_obj_list() != null && data.getImg_obj_list().size() > 0) {
            img.setVisibility(VISIBLE);
            img.setImageURI(TPUtil.parseImg(data.getImg_obj_list().get(0).getUrl(), 127, 127));
        } else if (data.getShare_obj() != null) {
            img.setVisibility(VISIBLE);
            img.setImageURI(TPUtil.parseImg(data.getShare_obj().getObjImg(), 127, 127));
        } else {
            img.setVisibility(GONE);
        }
    }
}
