/*
 * Option row in a topic dialog showing a price and a time. setData casts the stored object to
 * WeiboTopicTypeVal and draws the currency icon, the "x" price text, and colours that depend on
 * whether the option is flagged as clicked. A tap posts a WeiboEvent carrying the same data object
 * on the default EventBus. The row never changes click_flag itself, so its highlight only changes
 * when setData is called again with updated data.
 */
package com.evneren.gugu.modules.weibo.item;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.databinding.WeiboTopicDialogItemBinding;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.weibo.val.WeiboTopicTypeVal;

import org.greenrobot.eventbus.EventBus;

public class WeiboTopicDialogItem extends FrameLayout {

    /**
     * Event type that receivers compare against to recognise a tap on this row.
     */
    public static final String WEIBO_TOPIC_DIALOG_CLICK  = "weibo_topic_dialog_click";

    private Object mData;

    private WeiboTopicDialogItemBinding mItemBinding;

    public WeiboTopicDialogItem(Context context) {
        super(context);
        mItemBinding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.weibo_topic_dialog_item, this, true);
    }

    private void init() {
        final WeiboTopicTypeVal val = (WeiboTopicTypeVal) mData;
        Drawable drawable;
        // A res_type of 1 selects the zs icon, and every other value falls back to the gold icon.
        if(val.res_type == 1){
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.zs_28x28);
        }
        else{
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.gold_28x28);
        }
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
        // to its minimum size.
        drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mItemBinding.price.setCompoundDrawables(drawable,null,null,null);
        // For example a res_value of 50 shows as "x50".
        String str = "x" + val.res_value;
        mItemBinding.price.setText(str);
        int color;
        int bgRes;
        // A set click_flag gives the highlighted background with white text; otherwise the plain
        // background with the other colour. The same colour goes to both time labels.
        if(val.click_flag){
            bgRes = R.drawable.bg_ffd33c_corner_30_border_ff9600;
            color = ContextCompat.getColor(getContext(), R.color.color_ffffff);
        }
        else{
            bgRes = R.drawable.bg_ffffff_corner_30_border_f2f2f2;
            color = ContextCompat.getColor(getContext(), R.color.color_fc6970);
        }
        mItemBinding.bg.setBackgroundResource(bgRes);
        mItemBinding.timeDesc.setTextColor(color);
        mItemBinding.time.setTextColor(color);
        mItemBinding.time.setText(String.valueOf(val.time));
        mItemBinding.clickLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WeiboEvent event = new WeiboEvent();
                event.type = WEIBO_TOPIC_DIALOG_CLICK;
                // The event carries the original data object rather than a copy of its fields, so
                // a receiver can change that object and rebind it.
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }

    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            init();
        }
    }
}
