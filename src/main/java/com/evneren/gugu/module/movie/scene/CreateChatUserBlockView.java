/*
 * Shows a heading and a three-column grid of chat characters. It has an optional leading add cell,
 * at most four avatars and a collapsed cell for the rest. setUserData rebuilds the adapter's list
 * from the given characters. The adapter is given three registers, one each for the add marker, a
 * character and the collapsed entry. Each register declares the data class it binds through
 * getDataClass. Every cell forwards its taps to the single listener stored by the overridden
 * setOnClickListener.
 */
package com.evneren.gugu.module.movie.scene;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.module.movie.data.ChatCharacter;

import java.util.List;

public class CreateChatUserBlockView extends FrameLayout {

    private TextView title;

    private BaseRecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Holds the full list as passed in, including entries past the fourth, so getUserData returns
     * every character and not just those shown.
     */
    private List<ChatCharacter> userData;
    private OnClickListener mOnClickListener;


    public CreateChatUserBlockView(@NonNull Context context) {
        this(context, null);
    }

    public CreateChatUserBlockView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateChatUserBlockView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_create_chat_user_block, this);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
        // Three columns: add cell, four avatars and the collapsed cell make at most six cells,
        // which is two full rows.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.setHasFixedSize(true);
        adapter = new BaseRecyclerAdapter();
        adapter.addRegister(new AddItem());
        adapter.addRegister(new ImageItem());
        adapter.addRegister(new ZippedImageItem());
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(@DrawableRes int iconRes, String titleText) {
        title.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        title.setText(titleText);
    }


    public void setUserData(@Nullable List<ChatCharacter> users) {
        setUserData(users, false);
    }

    /**
     * Returns the grid rather than this frame; CreateChatSceneMainView sets its layout height.
     */
    public View getContentView() {
        return recyclerView;
    }


    /**
     * Clears and refills the adapter on every call, then refreshes the whole list.
     */
    public void setUserData(@Nullable List<ChatCharacter> users, boolean noAddItem) {
        userData = users;
        // A null list shows only the add cell, even when noAddItem is true.
        if (users == null) {
            adapter.clearData();
            adapter.addData(new ItemAdd());
            adapter.notifyDataSetChanged();
            return;
        }
        adapter.clearData();
        if (!noAddItem) {
            adapter.addData(new ItemAdd());
        }
        // Past four users, the first four are shown and a collapsed cell shows the fifth's avatar
        // with the total. With 7 users there are avatars 0 to 3, then a cell with users.get(4) and
        // count 7.
        if (users.size() > 4) {
            ChatCharacter user = users.get(4);
            int size = users.size();
            // subList is a view backed by users, not a separate list.
            List<ChatCharacter> userList = users.subList(0, 4);
            adapter.addDataList(userList);
            adapter.addData(new ZippedItem(user, size));
        } else {
            adapter.addDataList(users);
        }
        adapter.notifyDataSetChanged();

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        mOnClickListener = l;
    }

    @Nullable
    public List<ChatCharacter> getUserData() {
        return userData;
    }

    /**
     * Binds the ItemAdd marker to the add layout. A tap goes to the same listener as the avatar
     * cells.
     */
    private class AddItem extends AbsSingleRecyclerRegister<ItemAdd> {

        AddItem() {
            super(R.layout.recycle_item_chat_user_add);
        }

        @Override
        public Class<? extends ItemAdd> getDataClass() {
            return ItemAdd.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<ItemAdd> holder, ItemAdd item) {
            // The listener is read when tapped, so one set after binding is still used.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            super.bindData(holder, item);
        }
    }

    private class ImageItem extends AbsSingleRecyclerRegister<ChatCharacter> {


        ImageItem() {
            super(R.layout.recycle_item_chat_user);
        }

        @Override
        public Class<? extends ChatCharacter> getDataClass() {
            return ChatCharacter.class;
        }

        @Override
        public void bindData(BaseRecyclerHolder<ChatCharacter> holder, ChatCharacter item) {
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
            ((SimpleDraweeView) holder.itemView.findViewById(R.id.avatar)).setImageURI(TPUtil.parseAvatarForSize45(item.avatar));
            super.bindData(holder, item);
        }
    }

    private class ZippedImageItem extends AbsSingleRecyclerRegister<ZippedItem> {
        ZippedImageItem() {
            super(R.layout.recycle_item_chat_user_zipped);
        }

        @Override
        public Class<? extends ZippedItem> getDataClass() {
            return ZippedItem.class;
        }

        @Override
        public BaseRecyclerHolder<ZippedItem> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<ZippedItem> {
            SimpleDraweeView avatar;
            TextView label;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                avatar = itemView.findViewById(R.id.avatar);
                label = itemView.findViewById(R.id.zipped_text);
            }

            @Override
            public void setData(ZippedItem data) {
                super.setData(data);
                // A half-transparent black overlay darkens the avatar under the count label.
                avatar.getHierarchy().setOverlayImage(new ColorDrawable(Color.argb(127, 0, 0, 0)));
                avatar.setImageURI(TPUtil.parseAvatarForSize45(data.user.avatar));
                // Shows the total number of users, not the hidden remainder, followed by a fixed
                // suffix.
                label.setText(data.count + "人");
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick(v);
                        }
                    }
                });
            }
        }
    }

    /**
     * Marker with no fields; one instance in the data list shows the add cell.
     */
    private class ItemAdd {

    }

    /**
     * Data for the collapsed cell: the user whose avatar is shown and the full list size.
     */
    private class ZippedItem {
        ChatCharacter user;
        int count;

        ZippedItem(ChatCharacter user, int count) {
            this.user = user;
            this.count = count;
        }
    }
}
