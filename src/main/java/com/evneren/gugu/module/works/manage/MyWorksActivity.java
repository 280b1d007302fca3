/*
 * Displays a user's serial works as a pull-to-refresh, paged list, with an optional head row
 * leading to single works, a reward box and a message button with an unread dot. The activity is
 * the passive view of MyWorksActivityPresenter: list refreshes, load-more, retries and row clicks
 * are forwarded to the presenter, which calls back into the View methods here to fill the adapter,
 * switch loading and empty states, show the box, open dialogs and navigate. Results from the
 * creation and grading screens, and several EventBus events, trigger a further presenter refresh.
 * The adapter, the refresh layout and the box views are shared state; the box views carry the
 * current CreationNotice in their tags.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.DashedVerticalView;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.CreationNotice;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.drama.SerialLevelView;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.serial.create.CreateMovieSerialActivity;
import com.evneren.gugu.module.works.manage.presenter.MyWorksActivityPresenter;
import com.evneren.gugu.module.works.serials.grade.GainAwardEvent;
import com.evneren.gugu.module.works.serials.grade.GainBoxAwardAnimation;
import com.evneren.gugu.module.works.serials.grade.SerialsGradeTaskActivity;
import com.evneren.gugu.modules.channel.controllers.ChannelContributeOrInviteActivityController;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.serials.CreateComicSerialActivity;
import com.evneren.gugu.modules.web_h5.H5LevelHelpActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWorksActivity extends MvpActivity<MyWorksActivityPresenter> implements MyWorksActivityPresenter.View {

    /**
     * Starts this screen with an empty extras bundle; no arguments are needed because the list is
     * loaded by the presenter.
     */
    public static void open(Context context) {
        IntentUtil.startActivity(context, MyWorksActivity.class, new Bundle());
    }
    /**
     * Type codes compared against UserComicWorksGroup.getType() to choose row layout, delete
     * dialog, grading category and edit screen; a group with any other code gets none of these
     * branches.
     */
    public static final int TYPE_SERIALIZE_COMIC = 3;
    public static final int TYPE_SERIALIZE_PLAYS = 13;
    public static final int TYPE_SERIALIZE_MOVIE = 21;

    private ViewGroup emptyView;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView rvList;
    private LoadMoreRecyclerAdapter adapter;
    private ImageActionTitleBar imageActionTitleBarView;
    /**
     * Key returned by the title bar when the message button is added; updateUnreadMsg passes it
     * back to address that button's dot.
     */
    private String messageActionKey;
    /**
     * Created lazily in showBox and reused, being cleared before each reward text is built.
     */
    private HtmlStringBuilder builder;
    private TextView tvReward;
    private ImageView ivBox;
    @NonNull
    @Override
    protected MyWorksActivityPresenter createPresenter() {
        return new MyWorksActivityPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_works);
        imageActionTitleBarView = findViewById(R.id.view_title_bar);
        emptyView = findViewById(R.id.empty_view);
        tvReward = findViewById(R.id.tv_reward);
        ivBox = findViewById(R.id.iv_box);
        rvList = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh);
        // Called with null so the box and reward text start hidden and their tags hold null until
        // a notice arrives.
        showBox(null);
        // Each click stream keeps the first click and drops any further click within one second,
        // runs the handler on the main thread, and is disposed with the activity lifecycle.
        RxView.clicks(findViewById(R.id.new_comic))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goCreateComicSerials();
                    }
                });

        RxView.clicks(findViewById(R.id.new_drama))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        goCreateMovieSerials();
                    }
                });
        RxView.clicks(tvReward)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The tag is set by showBox; instanceof is also false for a null tag, so a
                        // click while no notice is shown does nothing.
                        if (tvReward.getTag() != null && tvReward.getTag() instanceof CreationNotice) {
                            getPresenter().onClickBox((CreationNotice) tvReward.getTag());
                        }
                    }
                });

        RxView.clicks(ivBox)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Same guard as the reward text: the box reacts only while showBox has
                        // stored a notice in its tag.
                        if (ivBox.getTag() != null && ivBox.getTag() instanceof CreationNotice) {
                            getPresenter().onClickBox((CreationNotice) ivBox.getTag());
                        }
                    }
                });

        imageActionTitleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping the bell clears its dot locally before opening the contribute/invite screen, so
        // the count reads zero on return until a later notice updates it.
        messageActionKey = imageActionTitleBarView.addImageButton(R.drawable.icon_tb_light_message_ring, ContextCompat.getColor(MyWorksActivity.this, R.color.color_222222), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("w40");
                updateUnreadMsg(0);
                ChannelContributeOrInviteActivityController.open(MyWorksActivity.this, 0);
            }
        });
        // Two registers share one adapter: each item is bound by the register whose data class
        // matches it, so the Integer head value uses the single-works row and each
        // UserComicWorksGroup uses SerializeViewHolder.
        adapter = new LoadMoreRecyclerAdapter(rvList);
        adapter.addRegister(new AbsSingleRecyclerRegister<Integer>(R.layout.recycle_item_my_single_works) {
            @Override
            public Class<? extends Integer> getDataClass() {
                return Integer.class;
            }

            @Override
            public void bindData(BaseRecyclerHolder<Integer> holder, Integer data) {
                super.bindData(holder, data);
                // The listener is set on every bind; the row carries no per-item data, so any
                // bound copy opens the same single-works screen.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtil.trackEvent("w42");
                        goSingleWorks();
                    }
                });
            }
        });
        adapter.addRegister(new AbsSingleRecyclerRegister<UserComicWorksGroup>(R.layout.recycle_item_my_works) {

            @Override
            public Class<? extends UserComicWorksGroup> getDataClass() {
                return UserComicWorksGroup.class;
            }

            @Override
            public BaseRecyclerHolder<UserComicWorksGroup> onCreateHolder(View itemView, int viewType) {
                return new SerializeViewHolder(itemView, viewType);
            }
        });
        // Retry from the adapter's failure row and the first load both call refresh(false), while
        // pull-to-refresh and the event handlers below call refresh(true).
        adapter.setOnLoadingAgainListener(new LoadMoreRecyclerAdapter.OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh(false);
            }
        });
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().refresh(true);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.LodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadMore();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        // Initial load starts only after the adapter and layout manager are attached, so the
        // presenter's callbacks find a ready list.
        getPresenter().refresh(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is guarded because onStart runs again after every stop, and EventBus
        // rejects registering the same subscriber twice; the matching unregister is in onDestroy,
        // so events are still received while the activity is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each helper receives every result; the listener passed to it is only called for the
        // results that helper recognises. A new comic serial refreshes the list only when a
        // non-empty id comes back.
        CreateComicSerialActivity.handleChooseOnResult(requestCode, resultCode, data, new CreateComicSerialActivity.ResultListener() {
            @Override
            public void onCreateResult(String id) {
                if(!StringUtil.isEmpty(id)){
                    getPresenter().refresh(true);
                }
            }
        });

        // Any result accepted by the grading-task helper refreshes the list, whatever id it
        // reports.
        SerialsGradeTaskActivity.handleOnResult(requestCode, resultCode, data, new SerialsGradeTaskActivity.ResultListener() {
            @Override
            public void onCreateResult(String id) {
                getPresenter().refresh(true);
            }
        });

        // The movie helper reports a flag, and the list refreshes only when it is true.
        MoviePresenter.handleCreateOnResult(requestCode, resultCode, data, isNeedRefresh -> {
            if(isNeedRefresh){
                getPresenter().refresh(true);
            }
        });
    }

    /**
     * Sticky delivery means an event posted before registration still arrives; only type 11
     * refreshes, but every delivered event is removed so it is not handed out again.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onActivityResult(CommonEvent event){
        if(event.type == 11){
            getPresenter().refresh(true);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResult(SerialEvent event){
        // A comic event with code 6 refreshes, and codes 3 and 1 refresh whatever the event's
        // kind; all other codes are ignored.
        if(event.isComicEvent() && event.event == 6){
            getPresenter().refresh(true);
        }else if(event.event == 3){
            getPresenter().refresh(true);
        }else if(event.event == 1){
            getPresenter().refresh(true);
        }
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onDramaAdd(DramaAddEvent event){
        // Types 4 and 6 refresh the list; the sticky event is removed in every case, including
        // types that cause no refresh.
        if(event.type == 4){
            getPresenter().refresh(true);
        }else if(event.type == 6){
            getPresenter().refresh(true);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGainAward(GainAwardEvent event){
        // Compared by identity with the shared constant, so only that exact instance triggers the
        // refresh and notice reload.
        if(GainAwardEvent.GAIN_WORKS_TASK_AWARD == event){
            getPresenter().refresh(true);

            // Fetches the creation notice again so the bell's unread count and the box state match
            // the award just taken; a failure is only logged and leaves both as they were.
            RepositoryProvider.getComicRepository().getCreationNotice().observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle()).subscribe(new Consumer<CreationNotice>() {
                @Override
                public void accept(CreationNotice creationNotice) throws Exception {
                    updateUnreadMsg(creationNotice.getMessage_unread_num());
                    showBox(creationNotice);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable);
                }
            });
        }
    }

    /**
     * Inner class so it can reach getPresenter() and getString(); its own tvReward field hides the
     * activity's box reward text, so inside this class tvReward is the row's star-reward label.
     */
    private class SerializeViewHolder extends BaseRecyclerHolder<UserComicWorksGroup> {
        private SimpleDraweeView img;
        private TextView tvTitle;
        private TextView tvDesc;
        private SerialLevelView serialLevelView;
        private TextView tvReward;
        private DashedVerticalView dashedView;
        private ImageView ivPayFlag;
        private SerializeViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            img = getView(R.id.image);
            tvTitle = getView(R.id.title);
            tvDesc = getView(R.id.desc);
            serialLevelView = getView(R.id.level_icon);
            tvReward = getView(R.id.tv_reward);
            dashedView = getView(R.id.view_dashed);
            ivPayFlag = getView(R.id.iv_pay_flag);
            // Listeners are attached once per holder and read getData() at click time, so a
            // recycled holder always reports the item currently bound to it.
            serialLevelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPresenter().onClickLevel(getData());
                }
            });
            tvReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().onClickLevel(getData());
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtil.trackEvent("w43");
                    getPresenter().onClickSerials(getData());
                }
            });
            // Returning true consumes the long press, so the row's normal click handler does not
            // also fire.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    getPresenter().onLongClickDel(getData());
                    return true;
                }
            });
        }

        /**
         * Fields common to all rows are set first; the description and cover depend on the type
         * code. A comic with latest_index 0 hides the update line, and one with latest_index 5
         * shows it formatted with 5.
         */
        @Override
        public void setData(UserComicWorksGroup data) {
            super.setData(data);
            tvTitle.setText(data.getTitle());
            dashedView.setLineColorRes(R.color.color_e2e2e2);
            serialLevelView.setData(data.getGroupLevel(), true);
            // The label shows only when at least one star can be collected; the text is set even
            // when hidden.
            tvReward.setVisibility(data.getAble_star_num() > 0 ? View.VISIBLE : View.GONE);
            tvReward.setText(getString(R.string.fragment_works_group_item_reward, data.getAble_star_num()));
            ivPayFlag.setVisibility((data.getIsPurchase() == 1) ? View.VISIBLE : View.GONE);
            if (data.getType() == TYPE_SERIALIZE_COMIC) {
                tvDesc.setVisibility(data.getLatest_index() != 0 ? View.VISIBLE : View.GONE);
                tvDesc.setText(getString(R.string.fragment_subscribe_works_item_update, data.getLatest_index()));
                img.getHierarchy().setFailureImage(R.drawable.img5);
                img.getHierarchy().setPlaceholderImage(R.drawable.img5);
                // Comic and drama covers are 71 dp high and requested at 112 by 71, while movie
                // covers below are 162 dp high and requested at 112 by 162.
                img.getLayoutParams().height = ScreenUtil.dpToPx(71);
                img.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            } else if (data.getType() == TYPE_SERIALIZE_PLAYS) {
                tvDesc.setVisibility(data.getLatest_index() != 0 ? View.VISIBLE : View.GONE);
                tvDesc.setText(getString(R.string.activity_my_works_movie_item_update, data.getLatest_index()));
                img.getHierarchy().setFailureImage(R.drawable.mrt);
                img.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                img.getLayoutParams().height = ScreenUtil.dpToPx(71);
                img.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            } else if (data.getType() == TYPE_SERIALIZE_MOVIE) {
                tvDesc.setVisibility(data.getLatest_index() != 0 ? View.VISIBLE : View.GONE);
                tvDesc.setText(getString(R.string.activity_my_works_movie_item_update, data.getLatest_index()));
                img.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                img.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                img.getLayoutParams().height = ScreenUtil.dpToPx(162);
                img.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 162));
            }
        }
    }

    @Override
    public void showBox(CreationNotice notice) {
        // The builder is kept across calls, so the reward text reuses one instance and is cleared
        // before each build.
        if(builder == null){
            builder = new HtmlStringBuilder();
        }
        // Tags are updated before the null check so the click handlers in onCreate see null, and
        // ignore clicks, once the notice is gone.
        ivBox.setTag(notice);
        tvReward.setTag(notice);
        if(notice==null){
            ivBox.setVisibility(View.GONE);
            tvReward.setVisibility(View.GONE);
            return;
        }else{
            ivBox.setVisibility(View.VISIBLE);
        }
        // Stops any shake left from an earlier status-1 notice before the new status decides
        // whether to start it again.
        GainBoxAwardAnimation.hideVibrateAnimation(ivBox);
        // Status 0 shows the closed box without text, status 1 shows the opened, shaking box with
        // the reward, and any other status hides both views.
        switch (notice.getGain_status()){
            case 0:
                tvReward.setVisibility(View.GONE);
                ivBox.setImageResource(R.drawable.bx_60);
                break;
            case 1:
                tvReward.setVisibility(View.VISIBLE);
                ivBox.setImageResource(R.drawable.bx_dkq);
                GainBoxAwardAnimation.showVibrateAnimation(ivBox);
                // Builds for example, with 5 gems and 10 coins: diamond icon, space, "x5", ",",
                // coin icon, space, "x10". With 0 gems only the coin part is added, and with both
                // zero the text is empty. A null reward leaves the previous text unchanged.
                if(notice.getReward() != null){
                    builder.clear();
                    if(notice.getReward().getGems()>0){
                        builder.appendDrawable(R.drawable.icon_diamond_24).appendSpace().appendStr("x"+notice.getReward().getGems());
                        if(notice.getReward().getCoins()>0){
                            builder.appendStr(",");
                        }
                    }
                    if(notice.getReward().getCoins()>0){
                        builder.appendDrawable(R.drawable.icon_coin_24).appendSpace().appendStr("x"+notice.getReward().getCoins());
                    }
                    tvReward.setText(builder.build());
                }
                break;
            default:
                ivBox.setVisibility(View.GONE);
                tvReward.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public WorksGainAwardDialog getWorksGainAwardDialog() {
        // Each call builds a new dialog bound to this activity.
        return new WorksGainAwardDialog(this);
    }

    /**
     * Replaces the whole list: data and head are cleared, then a single Integer 0 head is added
     * when isNextPage is true, and the refresh animation is ended.
     */
    @Override
    public void resetData(List<UserComicWorksGroup> data, boolean isNextPage) {
        adapter.clearData();
        adapter.clearHead();
        if (isNextPage) {
            adapter.addHead(0);
        }
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<UserComicWorksGroup> data) {
        adapter.addDataList(data);
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    @Override
    public void showLoading() {
        // showLoading and showLoadingFail both keep the list visible with the separate empty view
        // hidden, and differ only in the first argument passed to setEmpty.
        emptyView.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        emptyView.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        // Removes the adapter's placeholder row and turns pull-to-refresh back on.
        adapter.cancelEmpty();
        setRefreshing(true);
    }

    @Override
    public void showLoadingFail() {
        emptyView.setVisibility(View.GONE);
        rvList.setVisibility(View.VISIBLE);
        adapter.setEmpty(1, 0, 0);
    }

    @Override
    public void showEmpty(boolean isNextPage) {
        // The list stays visible behind the empty view, so a head row added by resetData can still
        // be seen above it.
        emptyView.setVisibility(View.VISIBLE);
        rvList.setVisibility(View.VISIBLE);
        fullEmptyView(isNextPage);
        refreshLayout.finishRefreshing();
    }

    public void fullEmptyView(boolean isNext) {
        // The cast requires the empty view's parent to be a FrameLayout. When isNext is true a 60
        // dp top margin is used, otherwise none; pull-to-refresh is then disabled.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        if (isNext) {
            layoutParams.setMargins(0, ScreenUtil.dpToPx(60), 0 ,0);
        } else {
            layoutParams.setMargins(0, ScreenUtil.dpToPx(0), 0 ,0);
        }
        setRefreshing(false);
    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void showDelDialog(UserComicWorksGroup data, final CommonDialog.ICommonDialogCallback confirmListener, final CommonDialog.ICommonDialogCancelCallback cancelListener) {
        // Builds a confirmation dialog whose wording depends on the type; each button calls its
        // callback when non-null and then dismisses. Comic and drama groups share a fixed title,
        // while movie groups get a title with the group name plus a message. A null group or any
        // other type shows nothing.
        if(data == null){
            return;
        }
        if (data.getType() == TYPE_SERIALIZE_COMIC) {
           new CommandDialog.Builder(MyWorksActivity.this)
                   .setTitle(getString(R.string.gugu_customdialog_message_delete_group))
                   .setPositiveButton(R.string.scene_editor_delete_cacel, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           if(confirmListener != null){
                               confirmListener.onClickConfirm();
                           }
                           dialog.dismiss();
                       }
                   })
                   .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           if(cancelListener != null){
                               cancelListener.onClickCancel();
                           }
                           dialog.dismiss();
                       }
                   })
                   .show();
        } else if (data.getType() == TYPE_SERIALIZE_PLAYS) {
            new CommandDialog.Builder(MyWorksActivity.this)
                    .setTitle(getString(R.string.gugu_customdialog_message_delete_group))
                    .setPositiveButton(R.string.scene_editor_delete_cacel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(confirmListener != null){
                                confirmListener.onClickConfirm();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(cancelListener != null){
                                cancelListener.onClickCancel();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (data.getType() == TYPE_SERIALIZE_MOVIE) {
            new CommandDialog.Builder(MyWorksActivity.this)
                    .setTitle(getString(R.string.activity_my_movie_del_serialize, data.getTitle()))
                    .setMessage(R.string.activity_my_movie_del_serialize_hint)
                    .setPositiveButton(R.string.scene_editor_delete_cacel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(confirmListener != null){
                                confirmListener.onClickConfirm();
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(cancelListener != null){
                                cancelListener.onClickCancel();
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void setRefreshing(boolean isClose) {
        refreshLayout.setEnableRefresh(isClose);
    }

    @Override
    public void setEnableLoadMore(boolean mEnable) {
        refreshLayout.setEnableLoadmore(mEnable);
    }

    @Override
    public void goSerialsGradeTask(UserComicWorksGroup data) {
        if(data == null){
            return;
        }
        if (data.getType() == TYPE_SERIALIZE_COMIC) {
            SerialsGradeTaskActivity.openForResult(new ContextProxy(MyWorksActivity.this), WorksClassify.Comic, data.getGroup_id());
        } else if (data.getType() == TYPE_SERIALIZE_PLAYS) {
            SerialsGradeTaskActivity.openForResult(new ContextProxy(MyWorksActivity.this), WorksClassify.Plays, data.getGroup_id());
        } else if (data.getType() == TYPE_SERIALIZE_MOVIE) {
            SerialsGradeTaskActivity.openForResult(new ContextProxy(MyWorksActivity.this), WorksClassify.Movie, data.getGroup_id());
        }
    }

    @Override
    public void goSerials(UserComicWorksGroup data) {
        if(data == null){
            return;
        }
        if (data.getType() == TYPE_SERIALIZE_COMIC) {
            ComicSerialsActivity.edit(new ContextProxy(MyWorksActivity.this), data.getGroup_id());
        } else if (data.getType() == TYPE_SERIALIZE_PLAYS) {
            DramaSerialsActivity.openToManage(new ContextProxy(MyWorksActivity.this), data.getGroup_id());
        } else if (data.getType() == TYPE_SERIALIZE_MOVIE) {
            MovieSerialActivity.edit(new ContextProxy(MyWorksActivity.this), data.getGroup_id());
        }
    }

    @Override
    public void goSingleWorks() {
        MyWorksSingleActivity.open(this);
    }

    @Override
    public void goCreateComicSerials() {
        if (SettingsManagement.isLogin()) {
            CreateComicSerialActivity.createComicSerial(new ContextProxy(this));
        } else {
            goLogin();
        }
    }

    @Override
    public void goCreateMovieSerials() {
        if (SettingsManagement.isLogin()) {
            CreateMovieSerialActivity.createMovieSerial(this);
        } else {
            goLogin();
        }
    }

    @Override
    public void goH5LevelHelp() {
        H5LevelHelpActivity.openWithUpgradeBonus(this);
    }

    @Override
    public void goLogin() {
        WelcomeActivity.openWelcome(this, true);
    }

    @Override
    public void updateUnreadMsg(int count) {
        imageActionTitleBarView.showActionDot(messageActionKey, count);
    }

    @Override
    public String getPageName() {
        return "5zp";
    }
}
