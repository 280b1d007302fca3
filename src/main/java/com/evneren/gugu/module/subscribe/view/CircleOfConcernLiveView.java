/*
 * Binds an item to a title from its content and a live entry from its share object. A tap on that
 * entry opens LiveAudienceActivity with the share object's id. Without a share object, the live
 * title is cleared and the entry stops responding to taps. Because views are reused, each binding
 * resets the entry's listener.
 */
package com.evneren.gugu.module.subscribe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.lib.app.ContextProxy;

public class CircleOfConcernLiveView extends AbsCircleOfConcernItemView{
    private TextView tvTitle;
    private TextView tvLiveTitle;
    private View liveItem;

    public CircleOfConcernLiveView(Context context) {
        super(context);
    }

    public CircleOfConcernLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleOfConcernLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    @Override
    public View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflater.inflate(R.layout.view_circle_of_concern_live, parent, false);
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvLiveTitle = (TextView) findViewById(R.id.tv_live_title);
        liveItem = findViewById(R.id.live_item);
    }

    @Override
    public void setUiData(@NonNull CircleOfConcern data) {
        super.setUiData(data);
        tvTitle.setText(data.getContent());
        if(data.getShare_obj() != null) {
            tvLiveTitle.setText(data.getShare_obj().getObjTitle());
            // The lambda reads data.getShare_obj() at tap time, not at bind time. Taps that
            // isFastClick reports as too quick do nothing.
            liveItem.setOnClickListener(v -> {
                if(TPUtil.isFastClick()){
                    return;
                }
                LiveAudienceActivity.open(new ContextProxy(getContext()), data.getShare_obj().getObjId());
            });
        } else {
            tvLiveTitle.setText(null);
            // On Android, setting any click listener, even null, marks the view clickable.
            // setClickable(false) must follow, or the entry keeps showing pressed feedback from an
            // earlier binding.
            liveItem.setOnClickListener(null);
            liveItem.setClickable(false);
        }
    }
}
