/*
 * Shows a block of cooperation posts as a vertical list by overriding the layout manager, spacing
 * and register hooks inherited from ArtBlockView. The register's holder binds each Cooperation
 * into a cover, a type tag, a title, the poster's avatar, the author kind sought and an apply
 * button. Avatar, button and row taps go to onUserClick, onCooperationClick and onItemClick. Every
 * branch in setData writes all the views it affects, because the recycled holders would otherwise
 * keep values from an earlier item.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.cooperation.Cooperation;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

/**
 * 作品集体block ， list样式
 */
public class ArtListBlockView extends ArtBlockView {

    public ArtListBlockView(@NonNull Context context) {
        super(context);
    }

    public ArtListBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtListBlockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.LayoutManager provideLayoutManager() {
        // LinearLayoutManager defaults to vertical, so posts stack one per row.
        return new LinearLayoutManager(getContext());
    }

    @Override
    protected void setItemDecoration(RecyclerView listView) {
        // Passes 10dp for the first spacing argument and 0 for the second, where the grid passes
        // 10dp for both.
        listView.addItemDecoration(new SpaceItemDecoration(false, dp2px(10) , 0));
    }

    @Override
    public AbsRecyclerRegister provideRegister() {
        // Returns a fresh register that pairs Cooperation items with the list item layout.
        return new LinearRegister();
    }

    /**
     * Binds Cooperation items to the list item layout, and getDataClass names Cooperation as the
     * handled type.
     */
    private class LinearRegister extends AbsSingleRecyclerRegister<Cooperation> {

        LinearRegister() {
            super(R.layout.recycler_item_cooperation_list);
        }

        @Override
        public Class<? extends Cooperation> getDataClass() {
            return Cooperation.class;
        }

        @Override
        public BaseRecyclerHolder<Cooperation> onCreateHolder(View itemView, int viewType) {
            return new ViewHolder(itemView, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<Cooperation> {
            SimpleDraweeView simpleDraweeView;
            TextView artType;
            TextView artTitle;
            UserAvatar userAvatar;
            TextView cooperateType;
            TextView button;

            /**
             * The view ids match the grid item layout, so both holders bind the same fields.
             */
            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                this.simpleDraweeView = itemView.findViewById(R.id.image);
                this.artType = itemView.findViewById(R.id.art_type);
                this.artTitle = itemView.findViewById(R.id.title);
                this.userAvatar = itemView.findViewById(R.id.user_avatar);
                this.cooperateType = itemView.findViewById(R.id.type_text);
                this.button = itemView.findViewById(R.id.button);
            }

            @Override
            public void setData(final Cooperation data) {
                super.setData(data);
                // Returning on null skips every write below, so the views keep the previous item's
                // values.
                if (data == null) {
                    return;
                }

                // Uses the same 170 and 107 image arguments as the grid holder. content is read
                // without a null check, so it must be present.
                simpleDraweeView.setImageURI(TPUtil.parseImg(data.content.cover, 170, 107));
                // Type 3 shows 漫画 in fc6970, and any other value shows 对话剧 in ffc440.
                if (data.content.type == 3) {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    artType.setText("漫画");
                } else {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffc440));
                    artType.setText("对话剧");
                }
                artTitle.setText(data.content.title);

                // The else branch clears the avatar, sets identity -1 and removes the listener, so
                // a reused holder does not keep an earlier poster.
                if (data.userInfo != null) {
                    userAvatar.setUserAvatar(data.userInfo.isVip(), TPUtil.parseImg(data.userInfo.avatar, 25, 25));
                    userAvatar.setIdentity(data.userInfo.identityLevel);
                    userAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onUserClick(data.userInfo);
                        }
                    });
                } else {
                    userAvatar.setUserAvatar(false, (Uri) null);
                    userAvatar.setIdentity(-1);
                    userAvatar.setOnClickListener(null);
                }

                // Type 1 maps to 找脚本作者, and every other value maps to 找漫画作者.
                if (data.type == 1) {
                    cooperateType.setText("找脚本作者");
                } else {
                    cooperateType.setText("找漫画作者");
                }

                // Here status.status 2 only changes the button's text, colour and background. The
                // button is not disabled as it is in the grid holder.
                if (data.status != null && data.status.status == 2) {
                    button.setText("已申请");
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.color_bdbdbd));
                    button.setBackgroundResource(R.drawable.shape_rect_radius_3dp_bg_f2f2f2);
                } else {
                    button.setText("合作");
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    button.setBackgroundResource(R.drawable.shape_rect_radius_3dp_bg_fc6970);
                }
                // The listener is attached in both states, so a tap on 已申请 still calls
                // onCooperationClick.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCooperationClick(data);
                    }
                });

                // Set on every bind so the closure captures the current item rather than one from
                // an earlier binding.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(data);
                    }
                });
            }
        }
    }
}
