/*
 * RecyclerView adapter for the home list rows. getItemViewType turns each HomeData.Item type into
 * a view type, and onCreateViewHolder builds the matching item view. Each holder's setData fills
 * that view and routes its clicks to the Delegate given at construction. Rows of an unknown type
 * get an empty View and stay blank.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.module.assessment.home.data.HomeData;

import java.util.ArrayList;
import java.util.List;

public class AssessmentHomeAdapter extends RecyclerView.Adapter<AssessmentHomeAdapter.ViewHolder> {
    private final Delegate mDelegate;
    /**
     * Starts empty so the count and lookups work before any data arrives.
     */
    private List<HomeData.Item> dataList = new ArrayList<>();


    public AssessmentHomeAdapter(@NonNull Delegate delegate) {
        this.mDelegate = delegate;
    }

    public void setDataList(@NonNull List<HomeData.Item> list) {
        // The list is kept by reference, not copied. A caller that changes it must call
        // setDataList again or notify the adapter.
        this.dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Kept separate from HomeData.Item's type values; getItemViewType translates between the two.
     */
    private static final int VIEW_TYPE_ASSESSMENT = 202;
    private static final int VIEW_TYPE_TASK = 203;
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_ASSESSMENT:
                holder = new ItemHolder(new AssessmentItemView(parent.getContext()));
                break;
            case VIEW_TYPE_TASK:
                holder = new TaskHolder(new TaskItemView(parent.getContext()));
                break;
            default:
                // Fallback for view type 0 from super.getItemViewType, which a null item or an
                // unknown row type produces.
                holder = new ViewHolder(new View(parent.getContext()));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder != null) {
            holder.setData(dataList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from the base value 0, so unmatched rows fall through to the plain holder.
        int viewType = super.getItemViewType(position);
        HomeData.Item item = dataList.get(position);
        if (item != null) {
            if (item.type == HomeData.Item.TYPE_ASSESSMENT) {
                viewType = VIEW_TYPE_ASSESSMENT;
            } else if (item.type == HomeData.Item.TYPE_TASK){
                viewType = VIEW_TYPE_TASK;
            }
        }
        return viewType;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The base holder binds nothing; subclasses override this.
         */
        void setData(HomeData.Item item) {

        }
    }

    class ItemHolder extends ViewHolder {
        private AssessmentItemView assessmentItemView;
        ItemHolder(View itemView) {
            super(itemView);
            assessmentItemView = (AssessmentItemView) itemView;
        }

        @Override
        void setData(final HomeData.Item data) {
            assessmentItemView.setUiData(data.data);
            // A new listener is set on every bind, so a recycled view reports the type of the row
            // it now shows.
            assessmentItemView.setOnActionListener(new AssessmentItemView.OnActionListener() {
                @Override
                public void onButtonClick(View v) {
                    mDelegate.openChallengeByType(data.data.type);
                }
            });
        }
    }

    class TaskHolder extends ViewHolder {
        private TaskItemView taskItemView;
        TaskHolder(View itemView) {
            super(itemView);
            taskItemView = (TaskItemView) itemView;
        }

        @Override
        void setData(HomeData.Item item) {
            // Passes the rank comment message carried in extra along with the item.
            taskItemView.setUiData(item.data, item.extra);
            taskItemView.setOnActionListener(new TaskItemView.OnActionListener() {
                // A rank click opens the prestige page, and the button opens the comment task.
                @Override
                public void onRankClick(View v) {
                    mDelegate.openMyPrestigePage();
                }

                @Override
                public void onButtonClick(View v) {
                    mDelegate.openCommentTask();
                }
            });
        }
    }

    public interface Delegate {
        void openChallengeByType(int type);
        void openCommentTask();
        void openMyPrestigePage();
    }
}
