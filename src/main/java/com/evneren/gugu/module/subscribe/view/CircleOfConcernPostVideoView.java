/*
 * Binds a video post. setUiData passes the item to the text block for its title and content, then
 * hands the item's video object to the SquarePostInfoItem. onViewCreated must have run before
 * setUiData, because it looks up both children.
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
import com.evneren.gugu.module.square.view.SquarePostInfoItem;

public class CircleOfConcernPostVideoView extends AbsCircleOfConcernItemView {

    private CircleOfConcernTextView text;
    private SquarePostInfoItem video;

    public CircleOfConcernPostVideoView(Context context) {
        super(context);
    }

    public CircleOfConcernPostVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernPostVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return inflater.inflate(R.layout.view_circle_of_concern_post_video, root, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // In this layout the text block has the item_fm_text id, not the id used by the other item
        // views.
        text = (CircleOfConcernTextView) findViewById(R.id.item_fm_text);
        video = (SquarePostInfoItem) findViewById(R.id.video_view);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern uiData) {
        super.setUiData(uiData);
        text.setUiData(uiData);
        // The post body comes only from getVideo_obj. The shared object, image list and type are
        // not read here.
        video.setVideoPost(uiData.getVideo_obj(), true);
    }
}
