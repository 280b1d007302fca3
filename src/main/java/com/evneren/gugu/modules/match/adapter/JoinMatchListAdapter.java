/*
 * Shows match groups in a RecyclerView, one row per MatchGroup with a cover image and the group
 * name, and reports row taps to an optional listener. onCreateViewHolder inflates each row and
 * wraps it in a JoinMatchHolder. onBindViewHolder fetches the entry with getItem and passes the
 * image key and name to that holder. Click handlers are attached only while a row is being bound,
 * so the listener has to be set before binding for rows to respond.
 */
package com.evneren.gugu.modules.match.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseRecyclerViewAdapter;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.match.domain.MatchGroup;

/***
 * 评分列表适配器
 */
public class JoinMatchListAdapter extends BaseRecyclerViewAdapter<RecyclerView.ViewHolder, MatchGroup> {

    /**
     * Stays null until setOnItemClickListener is called; rows bound while it is null get no click
     * handler.
     */
    private OnItemClickListener onItemClickListener;

    public JoinMatchListAdapter(Context context) {
        super(context);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.adapter_serialcomic_item, parent, false);
        JoinMatchHolder holder = new JoinMatchHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder builds a JoinMatchHolder for every viewType.
        JoinMatchHolder itemholder = (JoinMatchHolder) holder;
        final MatchGroup matchGroup = getItem(position);
        itemholder.setIcon(matchGroup.getTitle_image());
        itemholder.setTitle(matchGroup.getGroup_name());
        if(onItemClickListener != null) {
            // The handler captures the position and the entry of this bind, and reads the listener
            // field only when the row is tapped.
            itemholder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItem(position, matchGroup);
                }
            });
        }
    }

    /**
     * Looks up the image and title views once by id, so binding only sets their content.
     */
    public class JoinMatchHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private SimpleDraweeView simpleDraweeView;
        private TextView title;

        public JoinMatchHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.gcci_ll_ivIconTop);
            title = (TextView) itemView.findViewById(R.id.gcci_ll_tvTitleBottom);
        }

        public View getItemView() {
            return itemView;
        }

        public void setIcon(String titleImg) {
            // An empty image key clears the view, so a recycled row does not keep the image it
            // showed before.
            if (TPUtil.isStrEmpty(titleImg)) {
                simpleDraweeView.setImageURI((Uri) null);
            } else {
                // The key is first adjusted by fixQiniuServerUrl and then resized to the full
                // screen width, with the height set to width / 1.6; a 1080 px wide screen gives
                // 1080 x 675, with 90 passed as the last argument.
                simpleDraweeView.setImageURI(Uri.parse(QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(titleImg), ScreenUtil.getWidthPixels(), (int) (ScreenUtil.getWidthPixels() / 1.6), 90)));
            }
        }

        public void setTitle(String titleText) {
            title.setText(titleText);
        }
    }

    public interface OnItemClickListener {
        void onItem(int position, MatchGroup matchGroup);
    }

}
