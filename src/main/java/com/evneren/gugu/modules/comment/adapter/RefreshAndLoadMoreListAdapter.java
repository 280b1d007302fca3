/*
 * The adapter hands every list decision to the presenter: item count, layout per view type, holder
 * creation and the data for each position. A layout of 0 means nothing is inflated and the
 * presenter gets a null view to build its own holder. Otherwise the layout is inflated against the
 * parent and the presenter wraps it. Each bind passes the position's data to the holder's setData.
 */
package com.evneren.gugu.modules.comment.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.modules.comment.interfaces.IRefreshAndLoadMoreListDialogPresenter;

public class RefreshAndLoadMoreListAdapter extends RecyclerView.Adapter<RefreshAndLoadMoreListAdapter.AbsRefreshAndLoadMoreItemHolder>{
    /**
     * The adapter only creates holders through the presenter and calls setData. Subclasses decide
     * how an item is shown and may keep it in the protected data field.
     */
    public static abstract class AbsRefreshAndLoadMoreItemHolder<T> extends RecyclerView.ViewHolder {
        protected T data;

        public AbsRefreshAndLoadMoreItemHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData(T data);
    }


    private IRefreshAndLoadMoreListDialogPresenter presenter;

    public RefreshAndLoadMoreListAdapter(IRefreshAndLoadMoreListDialogPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public AbsRefreshAndLoadMoreItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A layout resource of 0 marks a view type whose holder supplies its own view, so the
        // presenter receives null instead of an inflated view.
        if(presenter.getItemLayoutRes(viewType) == 0){
            return presenter.getItemHolder(null, viewType);
        }else{
            // Passing attachToRoot false leaves attaching the view to the RecyclerView.
            View itemView =
                    LayoutInflater.from(parent.getContext())
                    .inflate(presenter.getItemLayoutRes(viewType), parent, false);
            return presenter.getItemHolder(itemView, viewType);
        }
    }

    @Override
    public void onBindViewHolder(AbsRefreshAndLoadMoreItemHolder holder, int position) {
        holder.setData(presenter.getItemData(position));
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }
}
