/*
 * Shows a block of cooperation posts as a two-column grid by overriding the layout manager,
 * spacing and register hooks inherited from ArtBlockView. The register's holder binds each
 * Cooperation into a cover image, an art-type tag, a title, the poster's avatar, the kind of
 * author sought and an apply button. Taps go to onUserClick, onCooperationClick and onItemClick.
 * Because RecyclerView reuses holders, each branch in setData sets every view it touches on both
 * sides, so no value from an earlier item stays on screen.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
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
 * 作品集体block ， 网格样式
 */
public class ArtGridBlockView extends ArtBlockView {

    public ArtGridBlockView(@NonNull Context context) {
        super(context);
    }

    public ArtGridBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ArtGridBlockView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public RecyclerView.LayoutManager provideLayoutManager() {
        // Two spans, so posts are laid out two per row.
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    protected void setItemDecoration(RecyclerView listView) {
        // Both spacing arguments are 10dp here, where the list variant passes 0 for the second
        // one.
        listView.addItemDecoration(new SpaceItemDecoration(false, dp2px(10) , dp2px(10)));
    }

    @Override
    public AbsRecyclerRegister provideRegister() {
        // Returns a fresh register that pairs Cooperation items with the grid item layout.
        return new GridRegister();
    }

    /**
     * Binds Cooperation items to the grid item layout, and getDataClass reports Cooperation as the
     * type this register handles.
     */
    private class GridRegister extends AbsSingleRecyclerRegister<Cooperation> {

        GridRegister() {
            super(R.layout.recycler_item_cooperation_grid);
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
             * Child views are looked up once per holder, so each later setData call only writes
             * values into these cached references.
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
                // A null item returns right after the base setData, so the views keep whatever the
                // previous binding put in them.
                if (data == null) {
                    return;
                }

                // Only data itself is null-checked, so content must be non-null: its cover, type
                // and title are read directly here and below.
                simpleDraweeView.setImageURI(TPUtil.parseImg(data.content.cover, 170, 107));
                // Only type 3 gets the 漫画 tag in the fc6970 colour, and every other value, unknown
                // ones included, falls through to 对话剧 in ffc440.
                if (data.content.type == 3) {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    artType.setText("漫画");
                } else {
                    artType.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffc440));
                    artType.setText("对话剧");
                }
                artTitle.setText(data.content.title);

                // Without userInfo the avatar is cleared, the identity is set to -1 and the
                // listener is removed, so a recycled holder never shows or opens an earlier
                // poster.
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

                // Only type 1 reads 找脚本作者, and any other value shows 找漫画作者.
                if (data.type == 1) {
                    cooperateType.setText("找脚本作者");
                } else {
                    cooperateType.setText("找漫画作者");
                }

                // A status.status of 2 greys the button, disables it and drops its listener. A
                // null status or any other value gives the active 合作 button, which calls
                // onCooperationClick.
                if (data.status != null && data.status.status == 2) {
                    button.setText("已申请");
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.color_bdbdbd));
                    button.setBackgroundResource(R.drawable.shape_rect_radius_3dp_bg_f2f2f2);
                    button.setEnabled(false);
                    button.setOnClickListener(null);
                } else {
                    button.setText("合作");
                    button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    button.setBackgroundResource(R.drawable.shape_rect_radius_3dp_bg_fc6970);
                    button.setEnabled(true);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCooperationClick(data);
                        }
                    });
                }

                // The row listener is replaced on every bind, so its closure always refers to the
                // item currently shown.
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
