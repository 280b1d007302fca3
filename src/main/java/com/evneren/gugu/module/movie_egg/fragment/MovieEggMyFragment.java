/*
 * Shows the user's card pools in a four-column grid, loading the list through MovieEggDataSource
 * in onViewCreated. A non-empty result goes through adapterSetDataHelper, which fills an empty
 * adapter directly or diffs it against the shown contents on a background AsyncTask. dataVersion
 * is bumped by every update, so a diff that finishes after a newer update is dropped. Each cell
 * shows poster, progress, name and a red dot whose visibility compares the item's reddot value
 * with the tag saved in CardMyRedPotDao. Tapping a cell saves the current value and opens the
 * pool's detail screen.
 */
package com.evneren.gugu.module.movie_egg.fragment;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.local.db.CardMyRedPotDao;
import com.evneren.gugu.data.model.movie_egg.CardPoolMyInfo;
import com.evneren.gugu.data.model.movie_egg.CardPoolRedPot;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.gugu.module.movie_egg.detail.MovieEggIpDetailActivity;
import com.evneren.gugu.module.movie_egg.view.MovieEggMyProgress;
import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MovieEggMyFragment extends BaseFragment {

    /**
     * Created only when a context is available in onViewCreated.
     */
    private MultipleTypeRecyclerAdapter mAdapter;
    private View mEmpty;
    /**
     * Update counter bumped on the main thread by every list change; a pending diff captures it
     * and compares on completion to detect that a newer update arrived.
     */
    private int dataVersion;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_movie_egg_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEmpty = view.findViewById(R.id.empty);
        // Stays hidden until a result reports an empty list.
        mEmpty.setVisibility(View.GONE);


        if (getContext() != null) {
            mAdapter = MultipleTypeRecyclerAdapter.create(getContext());

            mAdapter.register(new MyCardItem());

            RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(mAdapter);
        }

        // The subscription lasts until the DESTROY event, and results are observed on the main
        // thread because adapterSetDataHelper must run there.
        MovieEggDataSource
                .newInstance()
                .myListData()
                .compose(this.bindUntilEvent(FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataList -> {
                    if (dataList != null && dataList.size() > 0) {
                        // A copy, so the list the diff and the adapter hold is separate from the
                        // emitted one.
                        adapterSetDataHelper(new ArrayList<>(dataList));
                        mEmpty.setVisibility(View.GONE);
                    } else {
                        // The empty path skips the helper, so it bumps dataVersion itself;
                        // otherwise a diff still in flight would refill the grid right after it
                        // was cleared.
                        dataVersion++;
                        mAdapter.getContents().clear();
                        mAdapter.notifyDataSetChanged();
                        mEmpty.setVisibility(View.VISIBLE);
                    }

                }, LogUtils::e);
    }

    @SuppressLint("StaticFieldLeak")
    @MainThread
    public void adapterSetDataHelper(@Nullable List<Object> newItems) {
        // Bumped before any branch so even the synchronous paths invalidate a pending diff.
        // Example: update A starts a diff at version 5, update B sets 6, and A's onPostExecute
        // sees 5 != 6 and returns.
        dataVersion++;
        // With nothing shown there is nothing to diff, so a full refresh is used; an empty input
        // leaves the grid as it is.
        if (mAdapter.getContents().isEmpty()) {
            if (CollectionUtils.isEmpty(newItems)) {
                return;
            }
            mAdapter.getContents().addAll(newItems);
            mAdapter.notifyDataSetChanged();
        } else {
            if (CollectionUtils.isEmpty(newItems)) {
                // Size is read before clearing because the removal notice needs the old count.
                int size = mAdapter.getContents().size();
                mAdapter.getContents().clear();
                mAdapter.notifyItemRangeRemoved(0, size);
            } else {
                final int startVersion = dataVersion;
                // A reference to the adapter's live contents, which are replaced only in
                // onPostExecute after the diff.
                final AdapterData.DataList oldItems = mAdapter.getContents();
                final DiffUtil.Callback callback = new DiffUtil.Callback() {
                    @Override
                    public int getOldListSize() {
                        return oldItems.size();
                    }

                    @Override
                    public int getNewListSize() {
                        return newItems.size();
                    }

                    @Override
                    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                        // A position past the end yields null, which the comparison methods treat
                        // as different.
                        Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                        Object newItem = newItems.size() > newItemPosition ? newItems.get(newItemPosition) : null;

                        return isDataItemTheSame(oldItem, newItem);
                    }

                    @Override
                    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                        Object oldItem = oldItems.size() > oldItemPosition ? oldItems.get(oldItemPosition) : null;
                        Object newItem = newItems.size() > newItemPosition ? newItems.get(newItemPosition) : null;

                        return isDataItemContentsTheSame(oldItem, newItem);
                    }
                };
                // The diff runs off the main thread, and onPostExecute applies it back on the main
                // thread.
                @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, DiffUtil.DiffResult> asyncTask = new AsyncTask<Void, Void, DiffUtil.DiffResult>() {
                    @Override
                    @MainThread
                    protected DiffUtil.DiffResult doInBackground(Void... voids) {
                        return DiffUtil.calculateDiff(callback);
                    }

                    @Override
                    protected void onPostExecute(DiffUtil.DiffResult result) {
                        if (startVersion != dataVersion) {
                            return;
                        }
                        // Contents are replaced before dispatching so the adapter's counts already
                        // match the new list when the change notices arrive.
                        mAdapter.getContents().clear();
                        mAdapter.getContents().addAll(newItems);
                        result.dispatchUpdatesTo(mAdapter);
                    }
                };
                asyncTask.execute();
            }
        }
    }

    /**
     * Items match by id; a null or non-card item never matches, so it is treated as removed and
     * reinserted.
     */
    private boolean isDataItemTheSame(Object oldItem, Object newItem) {
        if (oldItem instanceof CardPoolMyInfo && newItem instanceof CardPoolMyInfo) {
            return TextUtils.equals(((CardPoolMyInfo) oldItem).id, ((CardPoolMyInfo) newItem).id);
        }
        return false;
    }

    /**
     * Id, ownNum, allNum, reddot, poster and name count as content. A change to any of them
     * rebinds the cell.
     */
    private boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Null or non-card input returns false, which forces a rebind.
        if (oldItem instanceof CardPoolMyInfo && newItem instanceof CardPoolMyInfo) {
            boolean same0 = TextUtils.equals(((CardPoolMyInfo) oldItem).id, ((CardPoolMyInfo) newItem).id);
            boolean same1 = ((CardPoolMyInfo) oldItem).ownNum == ((CardPoolMyInfo) newItem).ownNum;
            boolean same2 = ((CardPoolMyInfo) oldItem).allNum == ((CardPoolMyInfo) newItem).allNum
                    && ((CardPoolMyInfo) oldItem).reddot == ((CardPoolMyInfo) newItem).reddot
                    && TextUtils.equals(((CardPoolMyInfo) oldItem).poster, ((CardPoolMyInfo) newItem).poster)
                    && TextUtils.equals(((CardPoolMyInfo) oldItem).name, ((CardPoolMyInfo) newItem).name);
            return same0 && same1 && same2;
        }
        return false;
    }

    /**
     * Binds one CardPoolMyInfo into a grid cell; recycled holders are rebound, so every view is
     * set on each call.
     */
    private class MyCardItem extends AdapterItem<CardPoolMyInfo> {

        @Override
        protected int getLayoutResId(@NonNull CardPoolMyInfo cardPoolMyInfo) {
            return R.layout.view_movie_egg_my_card;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper viewHolderHelper, @NonNull CardPoolMyInfo cardPoolMyInfo, int index) {

            //卡牌
            SimpleDraweeView sdvCard = (SimpleDraweeView) viewHolderHelper.getView(R.id.sdv_card);
            // An empty poster or name clears the view.
            if(!TextUtils.isEmpty(cardPoolMyInfo.poster)) {
                sdvCard.setImageURI(QiniuUtil.fixQiniuServerUrl(cardPoolMyInfo.poster,72, 105));
            } else {
                sdvCard.setImageURI((String) null);
            }

            //进度
            MovieEggMyProgress progress= (MovieEggMyProgress) viewHolderHelper.getView(R.id.progress);
            // allNum of 0 resets the bar to a new bar's 0 of 0, so no earlier item's progress
            // stays.
            if(cardPoolMyInfo.allNum>0){
                progress.setProgress(cardPoolMyInfo.ownNum,cardPoolMyInfo.allNum);
            } else {
                progress.setProgress(0, 0);
            }

            //名字
            TextView tvName = (TextView) viewHolderHelper.getView(R.id.tv_name);
            if(!TextUtils.isEmpty(cardPoolMyInfo.name)) {
                tvName.setText(cardPoolMyInfo.name);
            } else {
                tvName.setText("");
            }

            //红点
            BubbleTextView redDot = (BubbleTextView) viewHolderHelper.getView(R.id.red_dot);
            redDot.setMode(1);
            // Hidden first so a recycled cell never keeps an earlier item's dot.
            redDot.setVisibility(View.INVISIBLE);
            // The dot shows only for a non-empty id and non-zero reddot, and then only if no
            // record is saved or its tag differs. Example: reddot 3 with saved tag "2" shows the
            // dot; saved tag "3" keeps it hidden.
            if(!TextUtils.isEmpty(cardPoolMyInfo.id)&&cardPoolMyInfo.reddot!=0){
                CardPoolRedPot cardPoolRedPot = CardMyRedPotDao.findById(cardPoolMyInfo.id);
                if(cardPoolRedPot==null){
                    redDot.setVisibility(View.VISIBLE);
                }else if(!TextUtils.equals(cardPoolRedPot.tag,String.valueOf(cardPoolMyInfo.reddot))){
                    redDot.setVisibility(View.VISIBLE);
                }
            }


            // The listener is set on each bind, so it always acts on the item now shown.
            viewHolderHelper.itemView.setOnClickListener(view -> {
                // Repeated quick taps are ignored.
                if (TPUtil.isFastClick()) {
                    return;
                }
                AnalyticsUtil.trackEvent("ryy318");
                // Saving the reddot as the tag keeps the dot hidden on later binds until the
                // server value changes.
                redDot.setVisibility(View.INVISIBLE);
                if(!TextUtils.isEmpty(cardPoolMyInfo.id)){
                    //保存
                    CardPoolRedPot cardPoolRedPot = new CardPoolRedPot();
                    cardPoolRedPot.id=cardPoolMyInfo.id;
                    cardPoolRedPot.tag= String.valueOf(cardPoolMyInfo.reddot);
                    CardMyRedPotDao.saveOrUpdate(cardPoolRedPot);

                    MovieEggIpDetailActivity.open(MovieEggMyFragment.this.getContextProxy(),cardPoolMyInfo.id);
                }
            });
        }
    }

}
