/*
 * First step of channel creation: builds cover image, title, tag and description editors on the
 * inflated layout, checks them when the next button is tapped, and posts the collected values as a
 * ChannelCreateEvent of type "click_create_next". The fragment listens on the default EventBus
 * only between onStart and onStop. While registered, it accepts "channel_create_photo" events
 * whose String data becomes the cover image. Checking stops at the first empty field, or when
 * fewer than two comma-separated tags are present, and passes a message to CreateUtils.trace
 * instead of posting.
 */
package com.evneren.gugu.modules.channel_create.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.channel.domain.ChannelAddVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_create.widget.ChannelCreateDescItem;
import com.evneren.gugu.modules.channel_create.widget.ChannelCreateHeadImgItem;
import com.evneren.gugu.modules.channel_create.widget.ChannelCreateTagItem;
import com.evneren.gugu.modules.channel_create.widget.ChannelCreateTitleItem;
import com.evneren.gugu.modules.create.game.CreateUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelCreateFragment extends BaseFragment {

    private ChannelCreateHeadImgItem mHeadImgItem;
    private ChannelCreateTitleItem mTitleItem;
    private ChannelCreateDescItem mDescItem;
    private ChannelCreateTagItem mTagItem;

    public ChannelCreateFragment() {
        // Required empty public constructor
    }

    public static ChannelCreateFragment newInstance() {
        return new ChannelCreateFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so photo results reach onResult only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CreateUtils.trace(this, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_channel_create, container, false);
        // Each item wraps views inside rootView, and the four fields are only assigned here, so
        // onClickNext and onSetPhoto depend on onCreateView having run.
        mHeadImgItem = new ChannelCreateHeadImgItem(getContext(), rootView);
        mTitleItem = new ChannelCreateTitleItem(getContext(), rootView);
        mTagItem = new ChannelCreateTagItem(getContext(), rootView);
        mDescItem = new ChannelCreateDescItem(getContext(), rootView);

        View btn_next = rootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickNext();
            }
        });
        return rootView;
    }

    private void onClickNext() {
        // Checks run in a fixed order (cover, title, description, tags) and return at the first
        // failure, so each tap traces at most one message.
        if (TPUtil.isStrEmpty(mHeadImgItem.getData())) {
            CreateUtils.trace(this, "请设置封面图片", "请设置封面图片");
            return;
        }
        if (TPUtil.isStrEmpty(mTitleItem.getData())) {
            CreateUtils.trace(this, "请输入频道标题", "请输入频道标题");
            return;
        }
        if (TPUtil.isStrEmpty(mDescItem.getData())) {
            CreateUtils.trace(this, "请输入频道简介", "请输入频道简介");
            return;
        }
        if (TPUtil.isStrEmpty(mTagItem.getData())) {
            CreateUtils.trace(this, "请设置频道标签", "请设置频道标签");
            return;
        }
        // Tags travel as one comma-joined string. For example, "a,b" splits into 2 parts and
        // passes, while "a" gives 1 and is rejected. String.split drops trailing empty strings, so
        // "a," also counts as 1.
        String[] tags = mTagItem.getData().split(",");
        if (tags.length < 2) {
            CreateUtils.trace(this, "至少需要2个标签", "至少需要2个标签");
            return;
        }
        // Only the four first-step fields are filled here, and whoever handles "click_create_next"
        // receives them as event.data.
        ChannelAddVal channelAddVal = new ChannelAddVal();
        channelAddVal.title_image = mHeadImgItem.getData();
        channelAddVal.title = mTitleItem.getData();
        channelAddVal.tags = mTagItem.getData();
        channelAddVal.desc = mDescItem.getData();

        ChannelCreateEvent event = new ChannelCreateEvent();
        event.type = "click_create_next";
        event.data = channelAddVal;

        EventBus.getDefault().post(event);
    }

    /**
     * Event type that onResult treats as a cover photo result, in which case data is cast to a
     * String file path.
     */
    public static final String CHANNEL_CREATE_PHOTO = "channel_create_photo";

    private void onSetPhoto(String filePath) {
        CreateUtils.trace(this, "onSetPhoto");

        // mHeadImgItem is only assigned in onCreateView, so the update is skipped if no view has
        // been created yet.
        if (mHeadImgItem != null) {
            mHeadImgItem.setData(filePath);
        }
    }

    /**
     * Also receives this fragment's own "click_create_next" posts, which fall through because only
     * the photo type is handled.
     */
    @Subscribe
    public void onResult(ChannelCreateEvent channelCreateEvent) {
        //设置封面图片
        if (channelCreateEvent.type.equals(CHANNEL_CREATE_PHOTO)) {
            // The cast requires the sender to have put a String in data. An empty path is ignored,
            // so the current cover is kept.
            String filePath = (String) channelCreateEvent.data;
            if (!TPUtil.isStrEmpty(filePath)) {
                onSetPhoto(filePath);
            }
        }
    }
}
