/*
 * Binds a post whose body is one of three kinds: a web post, a shared work card or an image post.
 * setUiData fills the text block, then checks in order for type 11, a present shared object and a
 * non-empty image list. Each case shows either the SquarePostInfoItem or the
 * CircleOfConcernWorkView and hides the other; when none applies, both are hidden. Clicks on the
 * work card go back through the inherited itemActionListener with both the item and the clicked
 * shared object.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.works.ShareObj;
import com.evneren.gugu.module.square.view.SquarePostInfoItem;

import java.util.ArrayList;
import java.util.List;

public class CircleOfConcernPostView extends AbsCircleOfConcernItemView {

    private CircleOfConcernTextView text;
    private CircleOfConcernWorkView work;
    private SquarePostInfoItem video;

    public CircleOfConcernPostView(Context context) {
        super(context);
    }

    public CircleOfConcernPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return inflater.inflate(R.layout.view_circle_of_concern_post, root, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        text = (CircleOfConcernTextView) findViewById(R.id.item_post_text);
        work = (CircleOfConcernWorkView) findViewById(R.id.item_post_work);
        video = (SquarePostInfoItem) findViewById(R.id.video_view);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern uiData) {
        super.setUiData(uiData);
        text.setUiData(uiData);

        // Type 11 is checked first, so a type 11 item shows as a web post even when it also has a
        // shared object or images.
        if (uiData.getType() == 11) {
            video.setVisibility(VISIBLE);
            work.setVisibility(GONE);
            video.setWebPost(uiData.getShare_obj(), uiData.getJump_url());
        } else if (uiData.getShare_obj() != null) {
            video.setVisibility(GONE);
            work.setVisibility(VISIBLE);
            work.setUiData(uiData.getShare_obj());
            // A new listener is set on every bind, so the callback always reports the item bound
            // last.
            work.setItemWorkListener(new CircleOfConcernWorkView.OnItemWorkListener() {
                @Override
                public void onClickWork(@Nullable ShareObj shareObj) {
                    itemActionListener.onClickWork(uiData, shareObj);
                }
            });
        } else if (uiData.getImg_obj_list() != null && uiData.getImg_obj_list().size() > 0) {
            video.setVisibility(VISIBLE);
            work.setVisibility(GONE);
            // Each image is copied into a new ImgObj carrying only url, width and height.
            // setImagePost therefore gets its own objects rather than the item's list.
            List<ImgObj> imgObjList = new ArrayList<>();
            for (int i = 0; i < uiData.getImg_obj_list().size(); i++) {
                ImgObj imgObj = uiData.getImg_obj_list().get(i);
                ImgObj newImgObj = new ImgObj();
                newImgObj.setUrl(imgObj.getUrl());
                newImgObj.setWidth(imgObj.getWidth());
                newImgObj.setHeight(imgObj.getHeight());
                imgObjList.add(newImgObj);
            }
            video.setImagePost(imgObjList);
        } else {
            video.setVisibility(GONE);
            work.setVisibility(GONE);
        }
    }
}
