/*
 * Shows the topics a user has added as a horizontal list, newest first, with an empty-state button
 * while there are none. addTopicData prepends an item to both the backing list and the adapter,
 * and each row's delete button removes it from both again, so the two stay in step. Taps on the
 * more button and on the empty-state button are both reported to the OnTopicMoreListener.
 */
package com.evneren.gugu.modules.conference.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.modules.conference.model.BlogTopicItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:添加话题的view
 */

public class AddBlogTopicView extends LinearLayout implements View.OnClickListener {
    private View viewDivider;
    private RecyclerView rvTopic;
    /**
     * Mirrors the adapter's data in the same order; stays null until the first topic is added.
     */
    private List<BlogTopicItem> list;
    private BaseRecyclerAdapter topicAdapter;
    private OnTopicMoreListener onTopicMoreListener;
    private View btnEmpty;
    private View btnMore;

    public AddBlogTopicView(Context context) {
        this(context, null);
    }

    public AddBlogTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Inflating with this view as root attaches the layout as its
     * child; then the buttons are bound and the list is built, starting with the empty-state
     * button visible.
     */
    public AddBlogTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_add_blog_topic, this);
        btnMore = v.findViewById(R.id.btn_right);
        rvTopic = v.findViewById(R.id.rv_topic_list);
        btnEmpty = v.findViewById(R.id.btn_empty);
        viewDivider = v.findViewById(R.id.divider);
        btnMore.setOnClickListener(this);
        btnEmpty.setOnClickListener(this);
        configList();
    }

    private void configList() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTopic.setLayoutManager(layoutManager);
        rvTopic.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each topic row gets 16dp above it and 15dp to its right, which spaces the items
                // along the horizontal row.
                outRect.set(0, ScreenUtil.dpToPx(16), ScreenUtil.dpToPx(15), 0);
            }
        });
        topicAdapter = new BaseRecyclerAdapter();
        topicAdapter.addRegister(new AbsSingleRecyclerRegister<BlogTopicItem>(R.layout.item_blog_topic) {
            @Override
            public Class getDataClass() {
                return BlogTopicItem.class;
            }

            @Override
            public BaseRecyclerHolder<BlogTopicItem> onCreateHolder(View root, int layout) {
                return new TopicHolder(root, layout);
            }
        });
        rvTopic.setAdapter(topicAdapter);
        showEmpty(true);
    }

    private void showEmpty(boolean isShow) {
        btnEmpty.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Inserts at index 0 in both the list and the adapter and animates only that insertion, so the
     * newest topic appears first. The empty-state button is hidden once the list holds an item.
     */
    public void addTopicData(BlogTopicItem topicItem) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.add(0, topicItem);
        if (list != null && list.size() > 0) {
            showEmpty(false);
        } else {
            showEmpty(true);
        }
        if (topicAdapter != null) {
            topicAdapter.addData(0, topicItem);
            topicAdapter.notifyItemInserted(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler and the view id is not checked, so either one triggers
        // onClickMore.
        if (onTopicMoreListener != null) {
            onTopicMoreListener.onClickMore();
        }
    }

    public void setOnTopicMoreListener(OnTopicMoreListener onTopicMoreListener) {
        this.onTopicMoreListener = onTopicMoreListener;
    }

    public interface OnTopicMoreListener {
        void onClickMore();
    }

    /**
     * Returns the backing list itself rather than a copy, or null if no topic has been added yet.
     */
    public List<BlogTopicItem> getTopicList() {
        return list;
    }

    public void showDivider(boolean isShow) {
        viewDivider.setVisibility(isShow ? VISIBLE : GONE);
    }

    class TopicHolder extends BaseRecyclerHolder<BlogTopicItem> implements View.OnClickListener {
        private TextView tvTopicName;
        private View btnDel;

        public TopicHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            tvTopicName = getView(R.id.tv_topic_name);
            btnDel = getView(R.id.btn_del);
            itemView.setOnClickListener(this);
            btnDel.setOnClickListener(this);
        }

        @Override
        public void setData(BlogTopicItem data) {
            super.setData(data);
            // The topic name is inserted into the blog_topic_name format string, so the shown text
            // follows that resource's pattern.
            tvTopicName.setText(String.format(getResources().getString(R.string.blog_topic_name), data.getName()));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Deletion updates the adapter first and then the mirrored list. It brings back
                // the empty-state button when the last topic is gone.
                case R.id.btn_del:
                    topicAdapter.removeData(getData());
                    topicAdapter.notifyItemRemoved(getAdapterPosition());
                    list.remove(getData());
                    if (list.size() == 0) {
                        showEmpty(true);
                    }
                    break;
                default:
                    if (getData() != null) {
                    }
                    break;
            }
        }
    }
}
