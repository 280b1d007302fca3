/*
 * Channel avatar picker: tapping the image or the add button posts a click_create_photo event, and
 * when an image URL string is bound through setData the image is shown and the add button hidden.
 */
package com.evneren.gugu.modules.channel_create.widget;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;

import org.greenrobot.eventbus.EventBus;

public class ChannelCreateHeadImgItem extends ChannelCreateBaseItem {
    private SimpleDraweeView mSdvImg;
    private View mBtnAddImg;
    public ChannelCreateHeadImgItem(Context context, View view) {
        super(context, view);
    }

    @Override
    protected void init() {
        super.init();

        mSdvImg = (SimpleDraweeView) mView.findViewById(R.id.sdv_img);
        mSdvImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
        mBtnAddImg = mView.findViewById(R.id.btn_add_img);
        mBtnAddImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
    }

    public void openPhoto(){
        ChannelCreateEvent event = new ChannelCreateEvent();
        event.type = "click_create_photo";
        EventBus.getDefault().post(event);
    }

    /**
     * Returns whatever was last passed to setData, null if nothing was.
     */
    public String getData(){
        return (String) mData;
    }

    @Override
    protected void CommitData() {
        super.CommitData();
        String imgUrl = (String) mData;
        // Loads the URL through TPUtil.parseImg with 250 and 250 as its size arguments.
        mSdvImg.setImageURI(TPUtil.parseImg(imgUrl, 250, 250));

        // Once an image is set the add button stays hidden; only the image itself remains tappable
        // to pick again.
        mBtnAddImg.setVisibility(View.GONE);
    }
}
