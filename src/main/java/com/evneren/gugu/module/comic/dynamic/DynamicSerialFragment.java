/*
 * Shows the user's comic groups in one vertical list, fetched in a single request with no paging.
 * The first load runs in onPostCreate. Later loads run when certain event-bus events arrive or
 * when the create-group screen returns a result. The fragment is registered on the default
 * EventBus only between onViewCreated and onDestroyView, and each load is bound to DESTROY_VIEW,
 * so no result reaches a torn-down view. An empty list shows a create button, and a non-empty one
 * may point a one-time beginner guide at the first row.
 */
package com.evneren.gugu.module.comic.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.creation.guide.flash.EditorFlashOthersSerializeAddFlashGuide;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.evneren.gugu.modules.serials.AddSerialsActivity;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动画系列分组列表
 */
public class DynamicSerialFragment extends ListFragment {

    public static DynamicSerialFragment newInstance() {
        return new DynamicSerialFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView; EventBus throws if an object is registered
        // twice, so the two calls must stay symmetric when the view is recreated.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(SerialEvent commonEvent) {
        if (!commonEvent.isComicEvent()) {
            // 只处理漫画事件
            return;
        }

        // Only code 6 reloads, quietly and without the forced loading state; every other comic
        // event code is ignored here.
        if (commonEvent.event == 6) {
            loadFirstPageData(false);
        }
    }

    /**
     * Being sticky, a matching event posted before this fragment registered is delivered as soon
     * as register runs in onViewCreated.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(CommonEvent commonEvent) {
        if (commonEvent.type == 6 || commonEvent.type == 13 || commonEvent.type == 7) {
            loadFirstPageData(false);
            // Removing the sticky copy stops the same event from being delivered again on the next
            // registration.
            EventBus.getDefault().removeStickyEvent(commonEvent);
            // The follow-up comic event carries code 3, not 6, so it does not re-enter this
            // fragment's SerialEvent handler and cannot loop.
            EventBus.getDefault().post(SerialEvent.comicEvent(3));
        }
    }

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @NonNull
    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // One register, so every row is a UserComicWorksGroup bound by SerialItemRegister.
        return toList(new SerialItemRegister());
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadFirstPageData(true);
    }

    //region 加载数据
    @Override
    public void loadFirstPageData(boolean isForce) {
        // The whole group list arrives in one emission and is handled on the main thread; the
        // subscription is dropped if the view is destroyed first.
        RepositoryProvider.getComicRepository().getComicGroupList()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<UserComicWorksGroup>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<List<UserComicWorksGroup>>() {
                    @Override
                    public void accept(List<UserComicWorksGroup> userComicWorksGroups) throws Exception {
                        mSwipeRefreshLayout.finishRefreshing();
                        // An empty result clears stale rows before the empty state is shown, so a
                        // list that became empty after a reload does not keep old groups.
                        if (userComicWorksGroups.size() == 0) {
                            mAdapter.clearData();
                            showLoadingEmpty();
                        } else {
                            showLoadingFinish();
                            mAdapter.clearData();
                            mAdapter.addDataList(userComicWorksGroups);
                            // Load-more stays off because loadNextPageData does nothing; the group
                            // list has no further pages.
                            mAdapter.setLoadMoreEnable(false);
                            showFlashGuide();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        showLoadingError();
                    }
                });
    }

    @Override
    public void loadNextPageData(@Nullable Object lastItemData) {
        // 分组列表不分页加载
    }

    @Override
    protected void showLoadingEmpty() {
        if (mComicLoadingWidget != null) {
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            // Empty state: its button starts group creation for a result, which comes back through
            // onActivityResult below.
            mComicLoadingWidget.setComicLoading(
                    2,
                    R.drawable.kzt_lz,
                    "立即创建",
                    R.color.btn_select_fc6970_nor_999999,
                    R.drawable.btn_dash_nor_bdbdbd_pre_fc6970
            );
            mComicLoadingWidget.setOnClickMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
                @Override
                public void onClickMsg(int status, View msgView) {
                    AddSerialsActivity.openCreateForResult(DynamicSerialFragment.this);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //创建组
        AddSerialsActivity.handleChooseOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
            @Override
            public void onResult(String s) {
                loadFirstPageData(false);
            }
        });
    }

    /**
     * The guide runs only while the HL_FLASH_4 beginner flag is set. The flag is cleared only when
     * showGuide reports success, so a failed attempt is retried on the next successful load.
     */
    private void showFlashGuide() {
        if (BeginnerSettings.isShouldGuide("HL_FLASH_4")) {
            if (mRecyclerView != null) {
                // The 500 ms delay gives the RecyclerView time to lay out the rows just added;
                // before layout, the holder for position 0 is null and no guide is shown.
                mRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
                        if (viewHolder != null && viewHolder.itemView != null) {
                            if (showGuide(new EditorFlashOthersSerializeAddFlashGuide(viewHolder.itemView))) {
                                BeginnerSettings.notShouldGuide("HL_FLASH_4");
                            }
                        }
                    }
                }, 500);
            }
        }
    }
    //endregion

    private class SerialItemRegister extends AbsSingleRecyclerRegister<UserComicWorksGroup> {

        SerialItemRegister() {
            super(R.layout.recycler_item_dynamic_serial);
        }

        @Override
        public Class<? extends UserComicWorksGroup> getDataClass() {
            return UserComicWorksGroup.class;
        }

        @Override
        public BaseRecyclerHolder<UserComicWorksGroup> onCreateHolder(View root, int layout) {
            return new ViewHolder(root, layout);
        }

        class ViewHolder extends BaseRecyclerHolder<UserComicWorksGroup> {

            SimpleDraweeView simpleDraweeView;
            TextView titleTextView;
            TextView countTextView;

            ViewHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
                simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                titleTextView = (TextView) itemView.findViewById(R.id.title);
                countTextView = (TextView) itemView.findViewById(R.id.count_text);
            }

            @Override
            public void setData(final UserComicWorksGroup data) {
                super.setData(data);
                if (data != null) {
                    //设置封面
                    simpleDraweeView.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
                    titleTextView.setText(data.getTitle());
                    countTextView.setText("共" + data.getComic_count() + "话");
                    // The listener is set again on every bind, so a recycled row opens the group
                    // it now shows, not the one it showed before.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DynamicComicSingleActivity.open(v.getContext(), data.getGroup_id(), data.getTitle());
                        }
                    });
                }
            }
        }
    }

}
