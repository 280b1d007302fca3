/*
 * Mixed-type RecyclerView adapter: the runtime class of each element in mData picks its view type.
 * onCreateViewHolder builds a matching view and onBindViewHolder casts the element back. Module
 * cells bind through ModuleHolder, whose click listener opens a web page, starts a screen or posts
 * an event. setData only replaces the list, so the caller must notify the adapter afterwards.
 */
package com.evneren.gugu.modules.new_user.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.module.NewUserClickVal;
import com.evneren.gugu.module.subscribe.SubscribeActivity;
import com.evneren.gugu.module.task.TaskNewActivity;
import com.evneren.gugu.module.works.manage.MyWorksActivity;
import com.evneren.gugu.modules.new_user.activity.NewUserComicActivity;
import com.evneren.gugu.modules.new_user.event.ClickItemEvent;
import com.evneren.gugu.modules.new_user.item.UserHeaderItem;
import com.evneren.gugu.modules.tribe.activity.TribeMainActivity;
import com.evneren.gugu.modules.user.activity.ReadHistoryActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.lib.app.ContextProxy;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The "me" page list. Position 0 holds the header mode (an Integer, see UserHeaderItem), a String
 * is a section title over the full row, a NewUserClickVal is one module cell and null leaves an
 * empty cell. A tapped module opens its link when it has one, else the screen of its obj_id
 * (NewUserClickVal.ID_TYPE_*); any other id is posted as a ClickItemEvent for the fragment to handle.
 */
public class NewUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types follow the element class: Integer, String, NewUserClickVal, and anything else
     * including null.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_MODULE = 2;
    private static final int TYPE_EMPTY = 3;

    private final List<Object> mData = new ArrayList<>();

    /**
     * Copies the given entries into mData; a null list leaves it empty, and no notify call is made
     * here.
     */
    public void setData(List<Object> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    /**
     * Null for an empty cell or a position outside the list.
     */
    public Object getItemByPosition(int position) {
        // This lookup is bounds-checked, unlike getItemViewType and onBindViewHolder, which index
        // mData directly.
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // instanceof is false for null, so a null element falls through every check to TYPE_EMPTY;
        // for example, [3, "Tools", val, null] gives types 0, 1, 2, 3.
        Object o = mData.get(position);
        if (o instanceof Integer) {
            return TYPE_HEADER;
        } else if (o instanceof String) {
            return TYPE_TITLE;
        } else if (o instanceof NewUserClickVal) {
            return TYPE_MODULE;
        }
        return TYPE_EMPTY;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                // UserHeaderItem is itself the row view, which is why binding casts itemView to
                // it.
                return new SimpleHolder(new UserHeaderItem(parent.getContext()));
            case TYPE_TITLE:
                return new SimpleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_user_title_item, parent, false));
            case TYPE_MODULE:
                return new ModuleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.new_user_module_item, parent, false));
            default:
                // An empty cell is a bare View with nothing bound to it.
                return new SimpleHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object o = mData.get(position);
        // The type is recomputed from the same element, so each cast below matches the check that
        // chose the holder.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((UserHeaderItem) holder.itemView).setData((Integer) o);
                break;
            case TYPE_TITLE:
                ((TextView) holder.itemView.findViewById(R.id.tv_title)).setText((String) o);
                break;
            case TYPE_MODULE:
                ((ModuleHolder) holder).bind((NewUserClickVal) o);
                break;
            default:
                break;
        }
    }

    /**
     * Holder with no extra state, used for the header, title and empty rows.
     */
    private static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    private static class ModuleHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView sdvIcon;
        private final TextView tvName;
        private final TextView tvSubhead;
        private final View vRedDot;

        ModuleHolder(View itemView) {
            super(itemView);
            sdvIcon = itemView.findViewById(R.id.sdv_icon);
            tvName = itemView.findViewById(R.id.tv_name);
            tvSubhead = itemView.findViewById(R.id.tv_subhead);
            vRedDot = itemView.findViewById(R.id.v_red_dot);
        }

        void bind(NewUserClickVal val) {
            // An empty image clears the icon with a null Uri, so a recycled cell does not keep the
            // previous module's picture; the cast selects the Uri overload of setImageURI.
            if (!TextUtils.isEmpty(val.objImg)) {
                sdvIcon.setImageURI(QiniuUtil.fixQiniuServerUrl(val.objImg));
            } else {
                sdvIcon.setImageURI((Uri) null);
            }
            tvName.setText(val.objName);
            tvSubhead.setText(val.objSubhead);
            // The subhead is hidden when empty, and the red dot shows only for a positive
            // objCount, so 0 or a negative count hides it.
            tvSubhead.setVisibility(TextUtils.isEmpty(val.objSubhead) ? View.GONE : View.VISIBLE);
            vRedDot.setVisibility(val.objCount > 0 ? View.VISIBLE : View.GONE);
            // The listener is set on each bind and captures this val, so a recycled row always
            // acts on its current entry.
            itemView.setOnClickListener(v -> {
                Context context = v.getContext();
                // A link takes priority over objId: any objUrl starting with "http" (https
                // included) opens in GuguWebActivity, whatever the id.
                if (!TextUtils.isEmpty(val.objUrl) && val.objUrl.startsWith("http")) {
                    GuguWebActivity.open(new ContextProxy(context), val.objUrl);
                } else if (val.objId == NewUserClickVal.ID_TYPE_COMIC) {
                    // NewUserFragment.onSetView puts "groupCount,comicCount" in this entry's objUrl
                    NewUserComicActivity.open(context, val.objUrl);
                } else if (val.objId == NewUserClickVal.ID_TYPE_WORKS) {
                    MyWorksActivity.open(context);
                } else if (val.objId == NewUserClickVal.ID_TYPE_EARN_GOLD) {
                    TaskNewActivity.open(context);
                } else if (val.objId == NewUserClickVal.ID_TYPE_CHANNEL) {
                    SubscribeActivity.open(context);
                } else if (val.objId == NewUserClickVal.ID_TYPE_TRIBE) {
                    TribeMainActivity.open(context);
                } else if (val.objId == NewUserClickVal.ID_TYPE_HISTORY) {
                    ReadHistoryActivity.open(context);
                } else {
                    // Ids not handled above go to whoever subscribes to ClickItemEvent on the
                    // default EventBus; nothing is posted when a link or a known id matched.
                    EventBus.getDefault().post(new ClickItemEvent(val.objId));
                }
            });
        }
    }
}
