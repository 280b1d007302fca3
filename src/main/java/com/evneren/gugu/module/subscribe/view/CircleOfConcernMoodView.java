/*
 * Binds an item to a title, content shortened to twenty characters, and a 170x170 image. Empty
 * title or content hides that text view. The image comes from the first image in the list when
 * there is no share object, otherwise from the share object's image. The views are found in
 * onViewCreated, which must run before setUiData.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;

public class CircleOfConcernMoodView extends AbsCircleOfConcernItemView {
    private TextView titleView;
    private TextView contentView;
    private SimpleDraweeView img;

    public CircleOfConcernMoodView(Context context) {
        super(context);
    }

    public CircleOfConcernMoodView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernMoodView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.view_circle_of_concern_mood, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        titleView = (TextView) findViewById(R.id.mood_title);
        contentView = (TextView) findViewById(R.id.mood_message);
        img = (SimpleDraweeView) findViewById(R.id.mood_image);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern data) {
        super.setUiData(data);

        // TextUtils.isEmpty treats both null and "" as empty, so either hides the title.
        if (TextUtils.isEmpty(data.getTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(data.getTitle());
        }

        if (TextUtils.isEmpty(data.getContent())) {
            contentView.setVisibility(GONE);
        } else {
            contentView.setVisibility(VISIBLE);
            String content = data.getContent();
            // Longer content is cut to its first 20 characters plus "...": 25 characters display
            // as 23. Content of 20 characters or fewer is shown whole.
            if(content.length() > 20) {
                content = content.substring(0, 20) + "...";
            }
            contentView.setText(content);
        }

        // A share object takes priority over the image list for the image source.
        if(data.getShare_obj() == null && data.getImg_obj_list() != null && data.getImg_obj_list().size() > 0) {
            img.setImageURI(TPUtil.parseImg(data.getImg_obj_list().get(0).getUrl(), 170, 170));
        } else if (data.getShare_obj() != null) {
            img.setImageURI(TPUtil.parseImg(data.getShare_obj().getObjImg(), 170, 170));
        } else {
            // The image view stays visible here, unlike the other item views. Setting Uri.EMPTY
            // clears any image left from an earlier binding of a reused view.
            img.setImageURI(Uri.EMPTY);
        }
    }
}
