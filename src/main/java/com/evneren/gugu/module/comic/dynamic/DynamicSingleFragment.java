/*
 * Shows the current user's single comics as a paged list of 30 items per page. currentPage is the
 * shared state: loadFirstPageData resets it to 1, loadNextPageData increments it, and loadPageData
 * captures it so that each response knows which page it answers. bindUIData then either replaces
 * the list or appends to it. Reloads happen on creation, on the same event-bus events the group
 * list uses, and on a result with request code 999. Each row lets the user add or edit the comic's
 * animation, edit the comic or read it, and a beginner guide can point at the first row's button
 * once the fragment becomes visible.
 */
package com.evneren.gugu.module.comic.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.lib.app.ContextProxy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.flash.CreationFlashActivity;
import com.evneren.gugu.modules.creation.guide.flash.EditorFlashAddSingleFlashGuide;
import com.evneren.gugu.modules.home.square.ListFragment;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动画单本列表
 */
public class DynamicSingleFragment extends ListFragment {

    /**
     * Page numbers start at 1; the value is the last page requested, and a failed next-page
     * request rolls it back.
     */
    private int currentPage = 1;

    public static DynamicSingleFragment newInstance() {
        return new DynamicSingleFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView; registering twice would make EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @NonNull
    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new SingleItemRegister());
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        loadFirstPageData(true);
    }

    //region 加载数据
    @Override
    public void loadFirstPageData(boolean isForce) {
        if (isForce) {
            // Only forced loads show the full loading state; reloads driven by events or results
            // refresh in place.
            showForceLoading();
        }
        // Resetting to 1 makes the response take the page-1 path in bindUIData, which replaces the
        // list instead of appending.
        currentPage = 1;
        loadPageData();
    }

    @Override
    public void loadNextPageData(@Nullable Object lastItemData) {
        // Incremented before the request. Example: after page 2 has loaded, scrolling asks for
        // page 3; if that request fails, the error path rolls the counter back to 2, so the next
        // attempt asks for page 3 again.
        currentPage += 1;
        loadPageData();
    }

    /**
     * A protected hook that subclasses can override to page through a different source with the
     * same paging logic; by default it asks for the comics of the user id from SettingsManagement.
     */
    protected Observable<List<ArtInfo>> createRequest(int page, int count) {
        return RepositoryProvider.getComicRepository().getSingleComicList(SettingsManagement.getUserId(), page, count);
    }

    private void loadPageData() {
        // Captured because currentPage may change before the response arrives, for example when a
        // refresh resets it to 1 while page 3 is still loading.
        final int page = currentPage;
        // Page size is 30. A short page does not end paging; only an empty page turns load-more
        // off, in bindUIData.
        createRequest(page, 30)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ArtInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<List<ArtInfo>>() {
                    @Override
                    public void accept(List<ArtInfo> artInfoList) throws Exception {
                        mSwipeRefreshLayout.finishRefreshing();
                        // The page number is the one this request was made for. Page 1
                        // replaces the list, and any other page appends.
                        bindUIData(artInfoList, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        mSwipeRefreshLayout.finishRefreshing();
                        // On failure, a first page shows the error state. A later page closes the
                        // load-more footer and rolls the counter back only if no newer request has
                        // changed it. Example: page 3 fails while currentPage is still 3, so it
                        // becomes 2; if a refresh has meanwhile set it to 1, it stays 1.
                        if (page == 1) {
                            showLoadingError();
                        } else {
                            mAdapter.finishLoadMore();
                            if (currentPage == page) {
                                currentPage -= 1;
                            }
                        }
                    }
                });
    }

    /**
     * Subclasses that override this must call it. Page 1 replaces the rows and enables load-more,
     * or clears the rows and shows the empty state. Later pages close the load-more footer, then
     * either append their rows or end paging when the page is empty.
     */
    @CallSuper
    public void bindUIData(List<ArtInfo> data, boolean isFirstPage) {
        if (isFirstPage) {
            if (data.size() == 0) {
                mAdapter.clearData();
                mAdapter.setLoadMoreEnable(false);
                showLoadingEmpty();
            } else {
                showLoadingFinish();
                mAdapter.clearData();
                mAdapter.addDataList(data);
                mAdapter.setLoadMoreEnable(true);
                mAdapter.checkLoadMore(mRecyclerView);//主动请求查看是否需要加载更多
            }
        } else {
            mAdapter.finishLoadMore();
            if (data.size() == 0) {
                mAdapter.setLoadMoreEnable(false);
            } else {
                mAdapter.addDataList(data);
                mAdapter.setLoadMoreEnable(true);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void showLoadingEmpty() {
        // Empty state: the button goes to comic creation through CreationPresenter, unlike the
        // group list, which opens group creation.
        if (mComicLoadingWidget != null) {
            mComicLoadingWidget.setVisibility(View.VISIBLE);
            mComicLoadingWidget.setComicLoading(
                    2,
                    R.drawable.kzt_dp,
                    "立即创建",
                    R.color.btn_select_fc6970_nor_999999,
                    R.drawable.btn_dash_nor_bdbdbd_pre_fc6970
            );
            mComicLoadingWidget.setOnClickMsgListener(new ComicLoadingWidget.OnClickMsgListener(2) {
                @Override
                public void onClickMsg(int status, View msgView) {
                    CreationPresenter.createComic(msgView.getContext());
                }
            });
        }
    }
    //endregion

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(CommonEvent commonEvent) {
        // Same sticky handling as the group list: a reload for types 6, 13 and 7, the sticky copy
        // is removed, and a comic event with code 3 is posted. This fragment's SerialEvent handler
        // ignores that event, because it reacts only to code 6.
        if (commonEvent.type == 6 || commonEvent.type == 13 || commonEvent.type == 7) {
            loadFirstPageData(false);
            EventBus.getDefault().removeStickyEvent(commonEvent);
            EventBus.getDefault().post(SerialEvent.comicEvent(3));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditComicEvent(SerialEvent commonEvent) {
        if (!commonEvent.isComicEvent()) {
            // 只处理漫画事件
            return;
        }

        // Code 6 reloads page 1 quietly; every other comic event code is ignored.
        if (commonEvent.event == 6) {
            loadFirstPageData(false);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The guide is tried each time the fragment becomes visible, so it can appear after the
        // list has loaded.
        showFlashGuide();
    }

    public void showFlashGuide() {
        // Both HL_FLASH_5 and HL_FLASH_4 must still be set. Success clears both flags, so the
        // group list's HL_FLASH_4 guide will no longer show either. When the first row or its
        // button is not laid out yet, nothing happens and the flags stay set.
        if (BeginnerSettings.isShouldGuide("HL_FLASH_5")) {
            if (BeginnerSettings.isShouldGuide("HL_FLASH_4")) {
                if (mRecyclerView != null) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
                            if (viewHolder != null && viewHolder.itemView != null) {
                                View target = viewHolder.itemView.findViewById(R.id.button);
                                if (target != null) {
                                    if (showGuide(new EditorFlashAddSingleFlashGuide(target))) {
                                        BeginnerSettings.notShouldGuide("HL_FLASH_4");
                                        BeginnerSettings.notShouldGuide("HL_FLASH_5");
                                    }
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with request code 999 reloads the list; every other result is ignored
        // here.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            loadFirstPageData(false);
        }
    }

    private class SingleItemRegister extends AbsSingleRecyclerRegister<ArtInfo> {

        SingleItemRegister() {
            super(R.layout.recycler_item_dynamic_single);
        }

        @Override
        public Class<? extends ArtInfo> getDataClass() {
            return ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View root, int layout) {
            return new ViewHolder(root, layout);
        }

        class ViewHolder extends BaseRecyclerHolder<ArtInfo> {

            SimpleDraweeView simpleDraweeView;
            TextView titleTextView;
            View draftMark;
            View dynamicIndicator;
            TextView button;
            ImageView editorButton;

            ViewHolder(View itemView, int layoutRes) {
                super(itemView, layoutRes);
                simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.image);
                titleTextView = (TextView) itemView.findViewById(R.id.title);
                draftMark = itemView.findViewById(R.id.tv_mark);
                dynamicIndicator = itemView.findViewById(R.id.dynamic_indicator);
                button = (TextView) itemView.findViewById(R.id.button);
                editorButton = (ImageView) itemView.findViewById(R.id.edit_comic);
            }

            @Override
            public void setData(final ArtInfo data) {
                super.setData(data);
                // Listeners are set again on every bind so that a recycled row acts on the comic
                // it now shows.
                if (data != null) {
                    simpleDraweeView.setImageURI(TPUtil.parseImg(data.coverUrl, 112, 71));
                    titleTextView.setText(data.title);
                    // Unpublished comics show the draft mark, and published ones hide it.
                    if (data.isPublished()) {
                        draftMark.setVisibility(View.GONE);
                    } else {
                        draftMark.setVisibility(View.VISIBLE);
                    }

                    // Empty or null motionJson means the comic has no animation yet: the indicator
                    // is hidden and the button takes the add style. Otherwise the indicator shows
                    // and the button takes the edit style.
                    if (TextUtils.isEmpty(data.motionJson)) {
                        dynamicIndicator.setVisibility(View.GONE);
                        button.setText("＋ 动画");
                        button.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        button.setBackgroundResource(R.drawable.shape_circle_rect_fc6970);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {

                                // Comics with comicType 1 are stopped with a message instead of
                                // opening the animation editor; the same check guards both button
                                // states.
                                if (data.comicType == 1) {
                                    CreateUtils.trace(this, "全景漫画不能添加动画哦！", "全景漫画不能添加动画哦！");
                                    return;
                                }
                                // Opened from the fragment so that the result comes back through
                                // this fragment's onActivityResult.
                                CreationFlashActivity.openForResult(DynamicSingleFragment.this, data.id);
                            }
                        });
                    } else {
                        dynamicIndicator.setVisibility(View.VISIBLE);
                        button.setText("修改动画");
                        button.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                        button.setBackgroundResource(R.drawable.shape_circle_rect_ffeced_border_fdb4b7);
                        button.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (data.comicType == 1) {
                                    CreateUtils.trace(this, "全景漫画不能添加动画哦！", "全景漫画不能添加动画哦！");
                                    return;
                                }
                                CreationFlashActivity.openForResult(DynamicSingleFragment.this, data.id);
                            }
                        });
                    }
                    editorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Comic editing gets the view's context wrapped in a ContextProxy
                            // rather than the raw context.
                            CreationPresenter.editComic(new ContextProxy(v.getContext()), data.id);
                        }
                    });

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping anywhere else on the row opens the reader for this comic id.
                            ReadComicUtil.open(v.getContext(), data.id);
                        }
                    });
                }
            }
        }
    }
}
