/*
 * Lets the user pick dramas from a paged list and add them to a drama serial. The parent list
 * fragment drives loading: setupRecyclerView installs a selection adapter whose load-more callback
 * calls loadNextPage, and createRequest fetches one page of groupable dramas. Each page is mapped
 * into ArtInfo rows. Tapping a row toggles its entry in the adapter's selection list. The title
 * bar's action button joins the selected ids and posts them with the serial id; on success a
 * sticky DramaAddEvent is posted, the activity result is set to OK, and the activity finishes.
 */
package com.evneren.gugu.modules.drama.serial.manage.add;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.modules.drama.domain.DramaInfo;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.gugu.modules.drama.serial.view.DramaSerialListFragment;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DramaSelectFragment extends DramaSerialListFragment {
    public static DramaSelectFragment newInstance(@NonNull String dramaSerialId) {
        DramaSelectFragment fragment = new DramaSelectFragment();
        fragment.setArguments(createBundle(dramaSerialId));
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar is found in the host activity's layout, not in this fragment's view, so
        // the host must provide a TextActionTitleBar with this id. onActivityCreated is the first
        // point where that layout is certain to exist.
        TextActionTitleBar titleBar = (TextActionTitleBar) getActivity().findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        titleBar.setActionLabel("完成");
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View view) {
                // The cast holds because setupRecyclerView always assigns a DramaDeleteAdapter to
                // mAdapter.
                DramaDeleteAdapter adapter = (DramaDeleteAdapter) mAdapter;
                String selectedIds = adapter.getSelectedIds();
                // getSelectedIds returns null when nothing is selected, so a toast is shown and no
                // request is sent.
                if (TextUtils.isEmpty(selectedIds)) {
                    ToastUtil.makeToast("请选择漫剧");
                    return;
                }
                addSelectedDramas(selectedIds);
            }
        });
    }

    /**
     * The loading dialog opens before the request and closes in doAfterTerminate, which runs after
     * both success and error. The lifecycle binding stops results once the fragment is destroyed,
     * and observeOn keeps the toast and finish calls on the main thread.
     */
    private void addSelectedDramas(@NonNull String selectedIds) {
        showLoadingDialog();
        Request.build("?m=Api&c=ChumanDramaGroup&a=add_drama_to_group").setMethod(1)
                .addBodyParams("group_id", getDramaSerialId())
                .addBodyParams("drama_id_str", selectedIds)
                .rx()
                .compose(RxUtil.bindUntilEvent(this, FragmentEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult apiResult) {
                        // Any ApiResult that reaches this consumer is handled as success; errors
                        // arrive in the second consumer and are shown as a toast.
                        notifyDeleteSuccess();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtil.makeToast(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Skipped when the fragment is detached. The event is posted as sticky so a subscriber that
     * registers later still receives it. The result is set before finish so the caller sees
     * RESULT_OK.
     */
    private void notifyDeleteSuccess() {
        if (getActivity() != null) {
            EventBus.getDefault().postSticky(new DramaAddEvent(4, null));
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // The adapter is stored in the inherited mAdapter, which the title-bar action and the row
        // click handlers later read.
        mAdapter = new DramaDeleteAdapter(recyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public Observable<List<ArtInfo>> createRequest() {
        // Reads mCurrentPage when the request is built and asks for 50 items per page. The first
        // map extracts the drama_list array as DramaInfo. The second copies the DramaInfo fields
        // into ArtInfo, putting viewNum into likeNum, which DeleteViewHolder then shows in its
        // view_num text.
        return Request.build("?m=Api&c=ChumanDramaGroup&a=get_can_group_drama_list").setMethod(0)
                .addUrlParams("page", String.valueOf(mCurrentPage))
                .addUrlParams("pagesize", String.valueOf(50))
                .rx()
                .map(new Function<ApiResult, List<DramaInfo>>() {
                    @Override
                    public List<DramaInfo> apply(ApiResult apiResult) {
                        return apiResult.getSuccessList(new TypeToken<List<DramaInfo>>() {
                        }.getType(), "drama_list");
                    }
                })
                .map(new Function<List<DramaInfo>, List<ArtInfo>>() {
                    @Override
                    public List<ArtInfo> apply(List<DramaInfo> dramaInfos) {
                        List<ArtInfo> artInfos = new ArrayList<>(dramaInfos.size());
                        for (DramaInfo info : dramaInfos) {
                            ArtInfo artInfo = new ArtInfo();
                            artInfo.id = info.id;
                            artInfo.coverUrl = info.coverUrl;
                            artInfo.title = info.title;
                            artInfo.updateTime = info.updateTime;
                            artInfo.likeNum = info.viewNum;
                            artInfo.wordNum = info.wordNumber;
                            artInfo.sortNo = info.sortNo;
                            artInfos.add(artInfo);
                        }
                        return artInfos;
                    }
                });
    }

    private class DramaDeleteAdapter extends DramaListAdapter {
        /**
         * Kept in tap order, and getSelectedIds joins ids in that order. contains and remove rely
         * on ArtInfo equality.
         */
        private List<ArtInfo> mSelectedData = new ArrayList<>();

        DramaDeleteAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
        }

        /**
         * Joins ids with commas and no trailing separator: selecting ids 12 then 7 gives "12,7".
         * An empty selection gives null rather than an empty string.
         */
        @Nullable
        String getSelectedIds() {
            if (mSelectedData == null || mSelectedData.size() == 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < mSelectedData.size(); i++) {
                builder.append(mSelectedData.get(i).id);
                if (i != mSelectedData.size() - 1) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

        @Override
        public void setupRegister() {
            addRegister(new DeleteRegister());
        }

        private class DeleteRegister extends AbsSingleRecyclerRegister<ArtInfo> {

            DeleteRegister() {
                super(R.layout.recycler_item_drama_list_right);
            }

            @Override
            public BaseRecyclerHolder<ArtInfo> onCreateHolder(View view, int viewType) {
                return new DeleteViewHolder(view, viewType);
            }

            @Override
            public Class<? extends ArtInfo> getDataClass() {
                return ArtInfo.class;
            }
        }

        private class DeleteViewHolder extends BaseRecyclerHolder<ArtInfo> {
            ImageView checkbox;
            SimpleDraweeView coverImage;
            TextView titleView;
            TextView timeView;
            TextView viewNum;
            TextView worldNum;
            ImageView editView;

            DeleteViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
                coverImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
                titleView = (TextView) itemView.findViewById(R.id.title);
                timeView = (TextView) itemView.findViewById(R.id.time);
                viewNum = (TextView) itemView.findViewById(R.id.view_num);
                worldNum = (TextView) itemView.findViewById(R.id.word_num);
                editView = (ImageView) itemView.findViewById(R.id.edit_btn);

                // The same drawable serves as placeholder while loading and as fallback on load
                // failure.
                coverImage.getHierarchy().setFailureImage(R.drawable.mrt);
                coverImage.getHierarchy().setPlaceholderImage(R.drawable.mrt);
            }

            @Override
            public void setData(final ArtInfo data) {
                // The parent's setData runs even for null data; the fields below are filled only
                // for non-null rows.
                super.setData(data);
                if (data == null) {
                    return;
                }
                coverImage.setImageURI(TPUtil.parseImg(data.coverUrl, 112, 71));
                titleView.setText(data.title);
                timeView.setText(data.updateTime);
                viewNum.setText(String.valueOf(data.likeNum));
                worldNum.setText(String.valueOf(data.wordNum));
                // The tick is worked out again on every bind, since recycled holders would
                // otherwise keep the previous row's state.
                if (mSelectedData.contains(data)) {
                    checkbox.setImageResource(R.drawable.icon_tick_new);
                } else {
                    checkbox.setImageResource(R.drawable.icon_untick);
                }
                // The listener is replaced on each bind so it always toggles the row currently
                // bound.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mSelectedData.contains(data)) {
                            mSelectedData.remove(data);
                        } else {
                            mSelectedData.add(data);
                        }
                        // Refreshes only the toggled row so setData redraws its tick; if the
                        // adapter has no data list it refreshes everything.
                        List artInfoList = mAdapter.getData();
                        if (artInfoList != null) {
                            int index = artInfoList.indexOf(data);
                            mAdapter.notifyItemChanged(index);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
