package com.evneren.gugu.module.channel.search;

import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.lib.core.common.CollectionUtils;

import java.util.Locale;

/**
 * Adapter for channel search rows, built on EmptyRecyclerAdapter. One ContentItem register binds
 * each ChannelInfo to item_channel_search, and three methods pick the empty placeholder through
 * setEmpty with first argument 0, 1 or 2. allowApply decides how the apply button looks and
 * whether it is enabled; changeApplyStatus sets it to 2 for a matching id and redraws. Taps reach
 * Listener: the button asks to apply, anywhere else on the row opens the channel. An optional
 * keyword highlights matches in the title.
 */
class ResultAdapter extends EmptyRecyclerAdapter {

    interface Listener {
        void showApplyJoinChannel(String channelId);

        void openChannelReadMain(String channelId);
    }

    /**
     * Single register instance kept as a field so setKeyword can reach its keyword.
     */
    private ContentItem contentItem;
    private Listener listener;

    public ResultAdapter(Listener listener) {
        this.listener = listener;
        contentItem = new ContentItem();
        // Without this registration the adapter has no binder for ChannelInfo rows.
        addRegister(contentItem);
    }

    public void setKeyword(String keyword) {
        // Read in bindData, so it only affects rows bound after this call.
        contentItem.keyword = keyword;
    }

    public void showLoadingState() {
        setEmptyBackground(R.color.color_ffffff);
        setEmpty(0, 0, 0);
    }

    public void showLoadErrorState() {
        setEmptyBackground(R.color.color_ffffff);
        setEmpty(1, 0, 0);
    }

    public void showNoDataState() {
        setEmptyBackgroundColor(R.color.color_ffffff);
        setEmpty(2, 0, 0);
    }

    public void changeApplyStatus(@NonNull String channelid) {
        // Linear scan that stops at the first matching id. With no match, nothing changes and
        // nothing is redrawn. Items with a null id never match, because equals is called on the
        // argument.
        for (ChannelInfo data : this.<ChannelInfo>getData()) {
            if (channelid.equals(data.id)) {
                // 2 selects the applied case in bindData, which disables the button.
                data.allowApply = 2;
                notifyDataSetChanged();
                return;
            }
        }
    }

    private final class ContentItem extends AbsSingleRecyclerRegister<ChannelInfo>
            implements View.OnClickListener {

        /**
         * Null or empty means the plain title is shown.
         */
        String keyword;

        ContentItem() {
            super(R.layout.item_channel_search);
        }

        @Override
        public Class<ChannelInfo> getDataClass() {
            return ChannelInfo.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<ChannelInfo> holder, ChannelInfo itemData) {
            super.bindData(holder, itemData);
            SimpleDraweeView sdv_img = (SimpleDraweeView) holder.getView(R.id.sdv_img);
            TextView tv_name = (TextView) holder.getView(R.id.name);
            TextView tv_desc = (TextView) holder.getView(R.id.desc);
            TextView tv_num = (TextView) holder.getView(R.id.num);
            TextView tv_tags = (TextView) holder.getView(R.id.tags);
            TextView tv_apply = (TextView) holder.getView(R.id.btn);

            // Cover URL sized by TPUtil with the 70 size constant, with img5 as the fallback
            // drawable.
            sdv_img.setImageURI(TPUtil.parseImgUrl(itemData.imageCover, TPUtil.IMAGE_SIZE_70, TPUtil.IMAGE_SIZE_70, R.drawable.img5));
            tv_name.setText(itemData.title);
            tv_desc.setText(itemData.description);
            // Formats worksNum with the default locale.
            tv_num.setText(String.format(Locale.getDefault(), "作品 %d", itemData.worksNum));

            if (CollectionUtils.isEmpty(itemData.tags)) {
                tv_tags.setText("");
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (Tag tag : itemData.tags) {
                    stringBuilder.append(tag.name);
                    stringBuilder.append("　");
                }
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                tv_tags.setText(stringBuilder.toString());
            }

            // Re-enabled on every bind because rows are recycled: a holder last bound with
            // allowApply 0 or 2 would otherwise stay disabled.
            tv_apply.setEnabled(true);
            //0不可申请  1可申请  2已申请
            switch (itemData.allowApply) {
                case 0:
                    // Each case sets its own width, because case 2 switches the shared layout
                    // params to WRAP_CONTENT.
                    tv_apply.getLayoutParams().width = ScreenUtil.dpToPx(40f);
                    tv_apply.setBackgroundResource(R.drawable.bg_e2e2e2_corner_3_border_dash_bdbdbd);
                    tv_apply.setTextColor(ContextCompat.getColor(tv_apply.getContext(), R.color.color_999999));
                    tv_apply.setText("申请");
                    tv_apply.setEnabled(false);
                    break;
                case 1:
                    tv_apply.getLayoutParams().width = ScreenUtil.dpToPx(40f);
                    tv_apply.setBackgroundResource(R.drawable.btn_bg_fc6970_corners_3_pre_e25e65);
                    tv_apply.setTextColor(ContextCompat.getColor(tv_apply.getContext(), R.color.white));
                    tv_apply.setText("申请");
                    break;
                case 2:
                    // The background is removed and the width wraps the longer label text.
                    tv_apply.setBackgroundResource(0);
                    tv_apply.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    tv_apply.setTextColor(ContextCompat.getColor(tv_apply.getContext(), R.color.color_fc6970));
                    tv_apply.setText("已申请");
                    tv_apply.setEnabled(false);
                    break;
            }

            // Replaces the plain title set above with the highlighted version.
            if (!TextUtils.isEmpty(keyword)) {
                tv_name.setText(StringUtil.parseRedWordStr(itemData.title, keyword, holder.itemView.getContext()));
            }

            // The item is stored in the tag so the one shared click listener can tell which row
            // and which view was tapped.
            tv_apply.setTag(itemData);
            tv_apply.setOnClickListener(this);
            holder.itemView.setTag(itemData);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Views whose tag is not set are ignored.
            ChannelInfo data = (ChannelInfo) v.getTag();
            if (data == null){
                return;
            }
            // Any tagged view other than the button counts as a tap on the row.
            if (v.getId() != R.id.btn) {
                listener.openChannelReadMain(data.id);
            } else {// 点击申请加入频道
                listener.showApplyJoinChannel(data.id);
            }
        }
    }
}
