/*
 * A list row that shows one ChannelNewContent: name, type label, cover, author, time and read
 * count. The constructor inflates the layout and init caches the child views. setData stores the
 * item and fills the views. Clicking the row posts a ChannelReadEvent with
 * ON_CLICK_CHANNEL_READ_NEW_LIST_ITEM and the stored item, which
 * ChannelReadNewListFragment.onResult turns into a detail screen. The cover height and the
 * read-count margin depend on obj_type.
 */
package com.evneren.gugu.modules.channel_read.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.channel_read.domain.ChannelNewContent;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.lib.core.common.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class ChannelReadNewListItem extends RelativeLayout {
    private SimpleDraweeView sdvCover;
    private TextView tvName;
    private TextView tvType;
    private TextView tvAuthor;
    private TextView tvTime;
    private TextView tvNum;
    /**
     * The item last given to setData. It is sent with the click event, so a reused row reports the
     * item it currently shows.
     */
    private Object mData;
    public final static String ON_CLICK_CHANNEL_READ_NEW_LIST_ITEM = "on_click_channel_read_new_list_item";

    public ChannelReadNewListItem(Context context) {
        super(context);
        inflate(getContext(), R.layout.channel_read_new_list_item, this);
        init();
    }

    private void init() {
        sdvCover = findViewById(R.id.sdv_cover);
        tvName = findViewById(R.id.tv_name);
        tvType = findViewById(R.id.tv_works_type);
        tvAuthor = findViewById(R.id.tv_author_name);
        tvTime = findViewById(R.id.tv_time);
        tvNum = findViewById(R.id.tv_num);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelReadEvent event = new ChannelReadEvent();
                event.type = ON_CLICK_CHANNEL_READ_NEW_LIST_ITEM;
                // mData is read at click time rather than when the listener was created.
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Null data leaves the previous content on screen.
     */
    public void setData(Object data) {
        mData = data;
        if(mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        ChannelNewContent channelNewContent = (ChannelNewContent)mData;
        tvName.setText(channelNewContent.obj_name);

        // Types 1 and 2 use a 71dp cover and a 13dp count margin; type 3 uses a 162dp cover and a
        // 35dp margin. For any other type the label, colours and cover settings stay as the reused
        // row last had them.
        if(channelNewContent.obj_type == 1) {
            tvType.setText(R.string.channel_works_type_comic);
            tvType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
            sdvCover.getHierarchy().setFailureImage(R.drawable.img5);
            sdvCover.getHierarchy().setPlaceholderImage(R.drawable.img5);
            ViewGroup.LayoutParams params = sdvCover.getLayoutParams();
            params.height = ScreenUtil.dpToPx(71);
            // The height passed to parseImg matches the 71dp layout height set above.
            sdvCover.setImageURI(TPUtil.parseImg(channelNewContent.obj_img, 112, 71));

            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) tvNum.getLayoutParams();
            params1.setMargins(0, ScreenUtil.dpToPx(13), 0, 0);
        } else if(channelNewContent.obj_type == 2) {
            tvType.setText(R.string.movie_tab_drama);
            tvType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffc440));
            sdvCover.getHierarchy().setFailureImage(R.drawable.mrt);
            sdvCover.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            ViewGroup.LayoutParams params = sdvCover.getLayoutParams();
            params.height = ScreenUtil.dpToPx(71);
            sdvCover.setImageURI(TPUtil.parseImg(channelNewContent.obj_img, 112, 71));

            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) tvNum.getLayoutParams();
            params1.setMargins(0, ScreenUtil.dpToPx(13), 0, 0);
        } else if(channelNewContent.obj_type == 3) {
            tvType.setText(R.string.channel_works_type_drama);
            tvType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3db781));
            sdvCover.getHierarchy().setFailureImage(R.drawable.pic_morentu);
            sdvCover.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
            ViewGroup.LayoutParams params = sdvCover.getLayoutParams();
            params.height = ScreenUtil.dpToPx(162);
            // The taller 112 by 162 size matches the 162dp layout height used for this type.
            sdvCover.setImageURI(TPUtil.parseImg(channelNewContent.obj_img, 112, 162));

            ViewGroup.MarginLayoutParams params1 = (ViewGroup.MarginLayoutParams) tvNum.getLayoutParams();
            params1.setMargins(0, ScreenUtil.dpToPx(35), 0, 0);
        }
        tvAuthor.setText(channelNewContent.obj_author);
        tvTime.setText(channelNewContent.obj_time);
        tvNum.setText(StringUtils.formatUnit(channelNewContent.obj_read_num));
    }
}
