/*
 * A deprecated view that binds an item to a text block with gray content and a 145x74 image inside
 * a container. The image comes from the first image in the list when there is no share object,
 * otherwise from the share object's image. If neither exists, the whole container is hidden. The
 * views are found in onViewCreated, which must run before setUiData.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;

@Deprecated
public class CircleOfConcernLetterView extends AbsCircleOfConcernItemView {
    private CircleOfConcernTextView text;

    private FrameLayout imageContainer;
    private SimpleDraweeView img;

    public CircleOfConcernLetterView(Context context) {
        super(context);
    }

    public CircleOfConcernLetterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernLetterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.view_circle_of_concern_letter, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        text = (CircleOfConcernTextView) findViewById(R.id.item_letter_text);
        imageContainer = (FrameLayout) findViewById(R.id.image_container);
        img = (SimpleDraweeView) findViewById(R.id.letter_image);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern data) {
        super.setUiData(data);
        text.setUiData(data);
        // This runs after text.setUiData, so it overrides any content color that call sets.
        text.getTvCircleConcernContent().setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));

        // Visibility is switched on the container, not on img, so its frame disappears with the
        // image. A share object takes priority over the image list.
        if (data.getShare_obj() == null && data.getImg_obj_list() != null && data.getImg_obj_list().size() > 0) {
            imageContainer.setVisibility(VISIBLE);
            img.setImageURI(TPUtil.parseImg(data.getImg_obj_list().get(0).getUrl(), 145, 74));
        } else if (data.getShare_obj() != null) {
            imageContainer.setVisibility(VISIBLE);
            img.setImageURI(TPUtil.parseImg(data.getShare_obj().getObjImg(), 145, 74));
        } else {
            imageContainer.setVisibility(GONE);
        }
    }
}
