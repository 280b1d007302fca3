/*
 * Shows a 3-column grid of tags in a dialog and lets the user toggle which tags are selected. The
 * dialog requests the tag list through NewSelectTagApi and gets the result back as a
 * NewSelectEvent on the default EventBus. Each NewSelectTagItem posts a click event to the same
 * bus. The dialog toggles the tag's select flag and its entry in the selection list, keeping the
 * count between mMinSize and 3. The selection list is the one passed to setTags, and getTags
 * returns that same list.
 */
package com.evneren.gugu.modules.new_select_tag;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.new_select_tag.api.NewSelectTagApi;
import com.evneren.gugu.modules.new_select_tag.event.NewSelectEvent;
import com.evneren.gugu.modules.new_select_tag.widget.NewSelectTagItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 选择标签界面
 */
public class NewSelectTagDialog extends BaseDialog {
    /**
     * Lower bound on how many tags must stay selected, checked only when deselecting; defaults to
     * 1.
     */
    private int mMinSize = 1;

    /**
     * Loaded tags stored as Object and cast to ChannelTag on every read; the adapter binds
     * straight from this list.
     */
    private ArrayList<Object> mList;
    private NewSelectTagApi newSelectTagApi;
    private ComicLoadingWidget mLoadingWidget;
    private RecyclerView mRecyclerView;
    /**
     * Current selection; setTags keeps the caller's list itself, so toggles change that list and
     * getTags hands back the same instance.
     */
    private List<ChannelTag> mSelectTags;

    public NewSelectTagDialog(Context context) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.view_new_select_tag);
        setCanceledOnTouchOutside(true);
        // Fixed width of 290dp converted to pixels; height follows the content.
        setWidthAndHeight(ScreenUtil.dpToPx(290.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 设置最小标签数量
     *
     * @param size
     */
    public void setMinSize(int size) {
        this.mMinSize = size;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means both list results and item clicks
        // reach onResult only while the dialog is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ArrayList<>();
        mLoadingWidget = (ComicLoadingWidget) findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                onRequest();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // Three tags per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setAdapter(new NewSelectTagAdapter());
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Replaces any offsets with a single 15dp gap below each cell.
                outRect.set(0, 0, 0, ScreenUtil.dpToPx(15.0F));
            }
        });
        findViewById(R.id.tag_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Starts the first load as soon as the views exist; the retry listener above repeats the
        // same call.
        onRequest();
    }

    private void onRequest() {
        // Created once and reused for later retries; it is built with a null Activity.
        if (newSelectTagApi == null) {
            newSelectTagApi = new NewSelectTagApi(null);
        }
        newSelectTagApi.getTagListRequest();
    }

    /**
     * One subscriber handles both list results and tag clicks, told apart by event.type.
     */
    @Subscribe
    public void onResult(NewSelectEvent event) {
        if (event.type.equals(NewSelectTagApi.GET_TAG_LIST)) {
            if (event.action) {
                ArrayList<ChannelTag> list = (ArrayList<ChannelTag>) event.data;
                mList.clear();
                mList.addAll(list);
                // Guards against setTags never having been called, so the matching loop below and
                // later clicks have a list to use.
                if (mSelectTags == null) {
                    mSelectTags = new ArrayList<>();
                }
                // Marks each loaded tag whose id matches a selected tag, so a selection made
                // before loading shows as highlighted.
                for (int i = 0; i < mList.size(); i++) {
                    for (int j = 0; j < mSelectTags.size(); j++) {
                        ChannelTag bean1 = (ChannelTag) mList.get(i);
                        ChannelTag bean2 = mSelectTags.get(j);
                        if (bean1.getTag_id().equals(bean2.getTag_id())) {
                            bean1.setSelect(true);
                        }
                    }
                }
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mLoadingWidget.setVisibility(View.GONE);
            } else {
                // On failure the loading widget is shown again, and its retry click calls
                // onRequest.
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        }
        if (event.type.equals(NewSelectTagApi.CLICK_TAG)) {
            ChannelTag tag = (ChannelTag) event.data;
            // Finds the clicked tag by id rather than by reference, then stops at the first match.
            for (int pos = 0; pos < mList.size(); pos++) {
                ChannelTag bean = (ChannelTag) mList.get(pos);
                if (bean.getTag_id().equals(tag.getTag_id())) {
                    if (bean.isSelect()) {
                        // With mMinSize 1 and one tag selected, tapping that tag shows the message
                        // and leaves everything unchanged.
                        if (mSelectTags.size() == mMinSize) {
                            CreateUtils.trace(this, "", getContext(), "至少选择" + mMinSize + "个标签！");
                            return;
                        } else {
                            for (int i = 0; i < mSelectTags.size(); i++) {
                                ChannelTag info = mSelectTags.get(i);
                                if (info.getTag_id().equals(bean.getTag_id())) {
                                    mSelectTags.remove(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // The maximum is three: with A, B and C selected, tapping D is rejected
                        // with a message.
                        if (mSelectTags.size() >= 3) {
                            CreateUtils.trace(this, "", getContext(), R.string.gugu_last_tag_maximum);
                            return;
                        }
                        mSelectTags.add(bean);
                    }
                    // Reached only when the selection list was changed, so the flag and the list
                    // stay in step; only the changed cell is redrawn.
                    bean.setSelect(!bean.isSelect());
                    mRecyclerView.getAdapter().notifyItemChanged(pos);
                    break;
                }
            }
        }
    }

    /**
     * Can run before or after loading; if mList is still null, the flags are applied later in
     * onResult.
     */
    public void setTags(List<ChannelTag> selectTags) {
        if (selectTags == null) {
            mSelectTags = new ArrayList<>();
        } else {
            this.mSelectTags = selectTags;
        }
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                ChannelTag bean = (ChannelTag) mList.get(i);
                // Clears each flag first, so tags dropped from the new selection are shown
                // unselected.
                bean.setSelect(false);
                for (int j = 0; j < mSelectTags.size(); j++) {
                    ChannelTag bean2 = mSelectTags.get(j);
                    if (bean.getTag_id().equals(bean2.getTag_id())) {
                        bean.setSelect(true);
                    }
                }
            }
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    public List<ChannelTag> getTags() {
        return mSelectTags;
    }

    private class NewSelectTagAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NewSelectTagHolder(new NewSelectTagItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            NewSelectTagHolder h = (NewSelectTagHolder) holder;
            h.bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            // Reports zero before onCreate has created mList.
            return mList == null ? 0 : mList.size();
        }

        private class NewSelectTagHolder extends RecyclerView.ViewHolder {
            private NewSelectTagItem mItem;

            NewSelectTagHolder(View itemView) {
                super(itemView);
                mItem = (NewSelectTagItem) itemView;
            }

            public void bind(Object o) {
                mItem.setData(o);
            }
        }
    }
}
